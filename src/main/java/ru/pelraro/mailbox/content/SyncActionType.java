/*
 * Lists three kinds of mail category change. Each constant holds a factory that builds two
 * commands. The first is built per mail from a MailboxContext and that type's params object. The
 * second is built from only a profile id, and for all three types it is a
 * ChangeMailCategorySyncCommand tagged with the constant. Callers get the factory through
 * getSyncActionsFactory and must supply the params class that the factory expects.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;

import ru.pelraro.mailbox.cmd.ChangeMailCategorySyncCommand;
import ru.pelraro.mailbox.cmd.ChangeMailThreadCategoryCommand;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.DropMailCategoryCommand;
import ru.pelraro.mailbox.cmd.database.ChangeMailTransactionCategoryCommand;

public enum SyncActionType {

    /**
     * Its factory takes ChangeMetaThreadParams.
     */
    CHANGE_MAIL_META_THREAD(new SyncChangeMetaThreadFactory()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_META_THREAD";
        }
    },
    /**
     * Its factory takes DropCategoryParams.
     */
    DROP_MAIL_CATEGORY(new SyncDropCategoriesFactory()) {
        @Override
        public String toString() {
            return "DROP_MAIL_CATEGORY";
        }
    },
    /**
     * Its factory takes ChangeMailCategoryParams.
     */
    CHANGE_MAIL_TRANSACTION_CATEGORY(new SyncChangeTransactionsCategoriesFactory()) {
        @Override
        public String toString() {
            return "CHANGE_MAIL_TRANSACTION_CATEGORY";
        }
    };

    /**
     * Stored as a raw type so that each constant can hold a factory for a different params class.
     */
    private final SyncActionsFactory mSyncActionsFactory;

    SyncActionType(SyncActionsFactory syncActionsFactory) {
        mSyncActionsFactory = syncActionsFactory;
    }

    @SuppressWarnings("unchecked")
    public <T> SyncActionsFactory<T> getSyncActionsFactory() {
        return mSyncActionsFactory;
    }

    /**
     * Pairs a per-mail command built from typed params with a per-profile command built from only
     * a profile id.
     */
    public static abstract class SyncActionsFactory<T> {

        public abstract Command createAddSyncOperationCommand(
                Context context,
                MailboxContext mailboxContext,
                T params);

        public abstract Command createSyncOperationCommand(Context context, Integer profileId);
    }

    /**
     * Immutable input for SyncChangeMetaThreadFactory: the target meta thread id, the mail id and
     * the add-filter flag.
     */
    public static class ChangeMetaThreadParams {
        private final long mMetaThreadId;
        private final boolean mAddFilter;
        private final String mMailId;

        public ChangeMetaThreadParams(long metaThreadId, String mailId, boolean addFilter) {
            mMetaThreadId = metaThreadId;
            mMailId = mailId;
            mAddFilter = addFilter;
        }

        public boolean isAddFilter() {
            return mAddFilter;
        }

        public long getMetaThreadId() {
            return mMetaThreadId;
        }

        public String getMailId() {
            return mMailId;
        }
    }

    public static class SyncChangeMetaThreadFactory extends SyncActionsFactory<ChangeMetaThreadParams> {
        @Override
        public Command createAddSyncOperationCommand(
                Context context,
                MailboxContext mailboxContext,
                ChangeMetaThreadParams params) {
            // Unpacks the params in the order the command's constructor takes them, which differs
            // from the params constructor's order.
            return new ChangeMailThreadCategoryCommand(context, mailboxContext, params.getMailId(),
                    params.getMetaThreadId(), params.isAddFilter());
        }

        @Override
        public Command createSyncOperationCommand(Context context, Integer profileId) {
            // Passes its own constant so that the sync command knows which kind of change it
            // handles.
            return new ChangeMailCategorySyncCommand(
                        context,
                        profileId,
                        SyncActionType.CHANGE_MAIL_META_THREAD);
        }
    }

    /**
     * Immutable input for SyncChangeTransactionsCategoriesFactory: the new transaction category,
     * the add-filter flag and the mail id.
     */
    public static class ChangeMailCategoryParams {
        private final MailItemTransactionCategory mCategory;
        private final boolean mAddFilter;
        private final String mMailId;

        public ChangeMailCategoryParams(MailItemTransactionCategory category, boolean addFilter, String mailId) {
            mCategory = category;
            mAddFilter = addFilter;
            mMailId = mailId;
        }

        public boolean isAddFilter() {
            return mAddFilter;
        }

        public MailItemTransactionCategory getCategory() {
            return mCategory;
        }

        public String getMailId() {
            return mMailId;
        }
    }

    public static class SyncChangeTransactionsCategoriesFactory extends SyncActionsFactory<ChangeMailCategoryParams> {
        @Override
        public Command createAddSyncOperationCommand(Context context, MailboxContext mailboxContext, ChangeMailCategoryParams params) {
            return new ChangeMailTransactionCategoryCommand(context, mailboxContext, params.getMailId(), params.getCategory(), params.isAddFilter());
        }

        @Override
        public Command createSyncOperationCommand(Context context, Integer profileId) {
            return new ChangeMailCategorySyncCommand(context, profileId, SyncActionType.CHANGE_MAIL_TRANSACTION_CATEGORY);
        }
    }

    /**
     * Immutable input for SyncDropCategoriesFactory. It has no category field, since only the mail
     * id and the add-filter flag are passed on.
     */
    public static class DropCategoryParams {
        private final boolean mAddFilter;
        private final String mMailId;

        public DropCategoryParams(boolean addFilter, String mailId) {
            mAddFilter = addFilter;
            mMailId = mailId;
        }

        public boolean isAddFilter() {
            return mAddFilter;
        }

        public String getMailId() {
            return mMailId;
        }
    }

    public static class SyncDropCategoriesFactory extends SyncActionsFactory<DropCategoryParams> {
        @Override
        public Command createAddSyncOperationCommand(Context context, MailboxContext mailboxContext, DropCategoryParams params) {
            // Builds the drop command from only the mail id and the add-filter flag.
            return new DropMailCategoryCommand(context, mailboxContext, params.getMailId(), params.isAddFilter());
        }

        @Override
        public Command createSyncOperationCommand(Context context, Integer profileId) {
            // Reuses the same sync command class as the other two factories, told apart only by
            // the DROP_MAIL_CATEGORY constant.
            return new ChangeMailCategorySyncCommand(context, profileId, SyncActionType.DROP_MAIL_CATEGORY);
        }
    }
}
