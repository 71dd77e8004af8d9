/*
 * Builds a new LoadAccountsUseCase.AccountsState from an existing one: the current profile is
 * passed on as the same reference, while the accounts list is rebuilt element by element through
 * ProfileDescriptor.
 */
package ru.pelraro.mailbox.content.eventcache.descriptor;

import ru.pelraro.fragments.adapter.AdapterFolderItem;
import ru.pelraro.mailbox.content.usecase.LoadAccountsUseCase;

public class AccountsStateDescriptor extends BaseFieldDescriptor<LoadAccountsUseCase.AccountsState> {

    private final ListFieldDescriptor<AdapterFolderItem> mDescriptor;

    public AccountsStateDescriptor() {
        mDescriptor = new ListFieldDescriptor<>(new ProfileDescriptor());
    }

    @Override
    public LoadAccountsUseCase.AccountsState copy(LoadAccountsUseCase.AccountsState obj) {
        // A null state or a null accounts list ends in a NullPointerException here.
        return new LoadAccountsUseCase.AccountsState(obj.getCurrentProfile(), mDescriptor.copy(obj.getAccounts()));
    }
}
