/*
 * Fills a meta-thread toolbar with mass-operation actions chosen by configuration. The folder's
 * unread count picks one of two toolbar configurations. Overflow operations are added as menu
 * items in list order, then the main operation becomes the main button, or the title text for
 * JUST_TEXT. A static table maps each operation to role and title entries. The mute toggle is
 * resolved from the push filter state, and a missing filter is reported through the callbacks
 * instead of adding an item.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.pushfilters.PushFilter;
import ru.pelraro.ui.MetaThreadToolBar;

class MassOperationMenuBinder {
    /**
     * Each entry is a cycle of role and title pairs. EDIT cycles between entering edit mode and a
     * cancel entry; every other operation has a single entry. MUTE_UNMUTE_NOTIFICATIONS and
     * JUST_TEXT have no entry and are handled before any lookup.
     */
    private static final Map<Configuration.MassOperation, CyclicIterator<RoleTitle>> operationsByType = new HashMap<>();

    static {
        operationsByType.put(Configuration.MassOperation.EDIT,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.ENTER_EDIT_MODE, R.string.massive_operation_edit), new RoleTitle(UiRole.EXIT_EDIT_MODE, R.string.cancel)}));
        operationsByType.put(Configuration.MassOperation.DELETE_ALL,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.DELETE_ALL, R.string.massive_operation_delete_all)}));
        operationsByType.put(Configuration.MassOperation.SELECT_ALL,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.SELECT_ALL, R.string.massive_operation_select_all)}));
        operationsByType.put(Configuration.MassOperation.MARK_ALL_READ,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.MARK_ALL_READ, R.string.massive_operation_mark_all_read)}));
        operationsByType.put(Configuration.MassOperation.MUTE_NOTIFICATIONS,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.MUTE_NOTIFICATIONS, R.string.massive_operation_mute)}));
        operationsByType.put(Configuration.MassOperation.UNMUTE_NOTIFICATIONS,
                CyclicIterator.of(new RoleTitle[]{new RoleTitle(UiRole.UNMUTE_NOTIFICATIONS, R.string.massive_operation_unmute)}));
    }

    private final Context context;
    private final MassOperationCallbacks callbacks;

    /**
     * Supplies the push filter used to resolve the mute toggle, and is told when that filter is
     * null.
     */
    public interface MassOperationCallbacks {
        PushFilter getPushFilter();
        void onPushFilterMissing();
    }

    MassOperationMenuBinder(@NonNull Context context, @NonNull MassOperationCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /**
     * Any unread message selects the with-unread configuration; a count of 0 selects the other
     * one. Overflow items are bound before the main operation.
     */
    void bindToolBar(@NonNull MetaThreadToolBar toolbar, @NonNull Configuration config, @NonNull MailBoxFolder folder,
                 boolean enableAlternativeMessages) {
        Configuration.MassOperationToolBarConfiguration massOpConfig = hasUnread(folder) ?
                config.getMassOpConfigWithUnread() : config.getMassOpConfigWithoutUnread();
        MetaThreadToolBar.ToolbarBuilder menuBuilder = toolbar.createBuilder();
        bindOperations(menuBuilder, massOpConfig.getOverflowOperations(), enableAlternativeMessages);

        bindOperationItem(menuBuilder, massOpConfig.getMainOperation(), enableAlternativeMessages);
    }

    private void bindOperations(MetaThreadToolBar.ToolbarBuilder menuBuilder, List<Configuration.MassOperation> overflowOperations, boolean enableAlternativeMessages) {
        for (Configuration.MassOperation operation : overflowOperations) {
            // The mute toggle has no fixed table entry, so it goes through the push filter first;
            // every other operation is looked up directly.
            if(isMuteToggle(operation)) {
                bindMuteOperation(operation, enableAlternativeMessages, menuBuilder);
            } else {
                bindOperation(operation, enableAlternativeMessages, menuBuilder);
            }
        }
    }

    private boolean isMuteToggle(Configuration.MassOperation operation) {
        return Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation;
    }

    private void bindOperation(Configuration.MassOperation operation, boolean enableAlternativeMessages, MetaThreadToolBar.ToolbarBuilder menuBuilder) {
        // The operation must have a table entry; callers turn the mute toggle into MUTE or UNMUTE
        // first. next() and current() are called on copy() rather than on the shared iterator held
        // in the static map.
        CyclicIterator<RoleTitle> group = operationsByType.get(operation).copy();
        final RoleTitle item = enableAlternativeMessages ? group.next() : group.current();
        menuBuilder.addMenuItem(item);
    }

    private void bindMuteOperation(Configuration.MassOperation operation, boolean enableAlternativeMessages, MetaThreadToolBar.ToolbarBuilder menuBuilder) {
        if (Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation) {
            final PushFilter pushFilter = callbacks.getPushFilter();
            if(pushFilter != null) {
                // A push filter state of true offers MUTE_NOTIFICATIONS, and false offers
                // UNMUTE_NOTIFICATIONS.
                Configuration.MassOperation toggledOperation =
                        pushFilter.getState() ?
                        Configuration.MassOperation.MUTE_NOTIFICATIONS :
                        Configuration.MassOperation.UNMUTE_NOTIFICATIONS;
                bindOperation(toggledOperation, enableAlternativeMessages, menuBuilder);
            } else {
                // With no push filter, no menu item is added for this operation, and the callback
                // decides what follows.
                callbacks.onPushFilterMissing();
            }
        }
    }

    private void bindOperationItem(MetaThreadToolBar.ToolbarBuilder menuBuilder, Configuration.MassOperation mainOperation, boolean enableAlternativeMessages) {
        // JUST_TEXT puts the no-unread text in the toolbar title instead of setting a main button.
        if(mainOperation == Configuration.MassOperation.JUST_TEXT) {
            menuBuilder.setTitle(getString(R.string.massive_operation_no_unread));
        } else {
            Configuration.MassOperation operation = mainOperation;
            if (isMuteToggle(mainOperation)) {
                final PushFilter pushFilter = callbacks.getPushFilter();
                if (pushFilter == null) {
                    callbacks.onPushFilterMissing();
                    // Returning here leaves the toolbar with no main button for this bind.
                    return;
                }
                operation = pushFilter.getState() ?
                        Configuration.MassOperation.MUTE_NOTIFICATIONS :
                        Configuration.MassOperation.UNMUTE_NOTIFICATIONS;
            }
            // This is the same table lookup and alternative-message choice as in bindOperation,
            // but the result becomes the main button instead of a menu item.
            CyclicIterator<RoleTitle> group = operationsByType.get(operation).copy();
            final RoleTitle item = enableAlternativeMessages ? group.next() : group.current();
            menuBuilder.setMainButton(item);
        }
    }
    private String getString(@StringRes int resId) {
        // The string is resolved through the application context's resources.
        return context.getApplicationContext().getResources().getString(resId);
    }

    private boolean hasUnread(MailBoxFolder folder) {
        return folder.getUnreadMessagesCount() > 0;
    }
}
