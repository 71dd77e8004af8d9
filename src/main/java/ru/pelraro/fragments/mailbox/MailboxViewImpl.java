/*
 * Mailbox view that keeps no UI state of its own and routes each call onward. Folder and account
 * loading, lifecycle, banner, readiness and profile calls go to the nav-drawer data source
 * provider. Opened folders, cleared selection and changed items go to the presenter.
 * launchLoadEvents instead asks the event factory to run folder and account loading with this view
 * as the target.
 */
package ru.pelraro.fragments.mailbox;

import com.my.target.nativeads.banners.NativeAppwallBanner;

import java.util.List;

import ru.pelraro.fragments.adapter.AdapterMailItem;
import ru.pelraro.fragments.mailbox.newmail.filepicker.NavDrawerDataSourceProvider;
import ru.pelraro.mailbox.content.AccessibilityErrorDelegate;
import ru.pelraro.mailbox.content.MailboxContext;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.event.EventFactory;

public class MailboxViewImpl implements MailboxView {

    private final AccessibilityErrorDelegate accessibilityErrorDelegate;
    private final MailboxPresenter presenter;
    private final NavDrawerDataSourceProvider dataSourceProvider;
    private final EventFactory eventFactory;

    public MailboxViewImpl(AccessibilityErrorDelegate accessibilityErrorDelegate, MailboxPresenter presenter, NavDrawerDataSourceProvider dataSourceProvider, EventFactory eventFactory) {
        this.accessibilityErrorDelegate = accessibilityErrorDelegate;
        this.presenter = presenter;
        this.dataSourceProvider = dataSourceProvider;
        this.eventFactory = eventFactory;
        // The provider gets a cross-promo event bound to this view while the view is still being
        // constructed, so the provider holds the view from the start.
        dataSourceProvider.setCrossPromoEvent(new CrossPromoPresenterEvent(this));
    }

    @Override
    public void loadFolders() {
        dataSourceProvider.loadFolders();
    }

    @Override
    public void loadAccount() {
        dataSourceProvider.loadAccount();
    }

    @Override
    public void showBanner(NativeAppwallBanner nativeAppwallBanner, int position) {
        dataSourceProvider.showBanner(nativeAppwallBanner, position);
    }

    @Override
    public void onStart() {
        dataSourceProvider.onStart();
    }

    @Override
    public void onStop() {
        dataSourceProvider.onStop();
    }

    @Override
    public void openFolder(long id) {
        // Opening a folder only tells the presenter; this class does no loading itself.
        presenter.onFolderOpened(id);
    }

    @Override
    public void onContextChanged(MailboxContext mailboxContext) {
        // Any mailbox context change clears the current selection and shows the new context's folder.
        presenter.onSelectionCleared();
        // Selection is cleared before the folder opens, so the presenter never shows the old
        // selection against the new folder.
        openFolder(mailboxContext.getFolderId());
    }

    @Override
    public boolean isAccountReady() {
        return dataSourceProvider.isAccountReady();
    }

    @Override
    public void reloadFolders() {
        dataSourceProvider.reloadFolders();
    }

    @Override
    public void launchLoadEvents() {
        // The folders event is launched before the accounts event, and both get this view as their
        // target.
        eventFactory.launchLoadFoldersEvent(this);
        eventFactory.launchLoadAccountEvent(this);
    }

    @Override
    public MailboxPresenter getComponentView() {
        // Returns the presenter passed to the constructor, which ComponentHost exposes as the
        // component view.
        return presenter;
    }

    @Override
    public NavDrawerDataSourceProvider getDataSourceProvider() {
        return dataSourceProvider;
    }

    @Override
    public void onItemsChanged(List<AdapterMailItem> adapterMailItems) {
        presenter.onItemsLoaded(adapterMailItems);
    }

    @Override
    public AccessibilityErrorDelegate createDelegate() {
        // Returns the delegate given at construction on every call rather than making a new one.
        return accessibilityErrorDelegate;
    }

    @Override
    public void onProfileSelected(MailboxProfile mailboxProfile) {
        // A profile selection only changes the provider's current profile.
        dataSourceProvider.setCurrentProfile(mailboxProfile);
    }
}
