/*
 * Shows device account names as sign-in suggestions, read through the settings that onCreate asks
 * the subclass for. The tapped name goes back to the hosting activity as its OK result, and then
 * the activity finishes. The settings can be replaced later. The shown list is refreshed only once
 * the view and its adapter exist.
 */
package ru.pelraro.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggests logins to sign in with: the device's accounts of the types the settings name, on the domains they name.
 * A tapped login ends the screen with it ({@code login}) and the way it signs in ({@code authenticator_type}).
 */
public abstract class LoginSuggestFragment extends Fragment {

    /**
     * Where the suggestions come from.
     */
    public interface LoginSuggestSettings {
        boolean isAccountManagerEnabled();

        List<String> getAccountTypes();

        List<String> getDomains();
    }

    private LoginSuggestSettings settings;
    private ArrayAdapter<String> adapter;

    protected abstract Authenticator.Type getAuthenticatorType(String login);

    public abstract LoginSuggestSettings createLoginSuggestSettings();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings must exist before onCreateView, because getSuggestions reads them there.
        settings = createLoginSuggestSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, getSuggestions());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String login = adapter.getItem(position);
                getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("login", login)
                        .putExtra("authenticator_type", getAuthenticatorType(login).name()));
                getActivity().finish();
            }
        });
        return list;
    }

    public void setLoginSuggestSettings(LoginSuggestSettings settings) {
        this.settings = settings;
        // Before the view is built there is no adapter; the new settings then take effect when
        // onCreateView runs.
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(getSuggestions());
        }
    }

    private List<String> getSuggestions() {
        List<String> logins = new ArrayList<>();
        // With the account manager switched off, no account is suggested, whatever the types and
        // domains say.
        if (!settings.isAccountManagerEnabled()) {
            return logins;
        }
        for (String type : settings.getAccountTypes()) {
            for (Account account : AccountManager.get(getContext()).getAccountsByType(type)) {
                String domain = account.name.substring(account.name.indexOf('@') + 1);
                // A name found under several account types is listed once, in the order it was
                // first seen.
                if (account.name.contains("@") && settings.getDomains().contains(domain) && !logins.contains(account.name)) {
                    logins.add(account.name);
                }
            }
        }
        return logins;
    }
}
