/*
 * Models each optional mail feature as a constant that holds a fixed, non-empty set of requirement
 * checks, all typed by the one parameter type P that the feature's checks receive. A caller takes
 * the checks from getRequirements and calls isSatisfied on each with a MailboxContext and the
 * params; this class builds the checks but never evaluates or combines them. Transport checks
 * compare the mailbox profile's transport type and ignore the params. Configuration checks resolve
 * Configuration through Locator from a single Context, and the archive and spam checks read their
 * own params objects. Because every check of a feature shares P, one params array serves them all.
 */
package ru.pelraro.mailbox.content;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.auth.Authenticator;
import ru.pelraro.mailbox.content.impl.HttpTransportComposite;
import ru.pelraro.utils.AccountTypeChecker;
import ru.pelraro.utils.Locator;

public class MailFeature<P> {

    /**
     * Features typed Void hold only a transport check, which never reads params, so they can be
     * evaluated with no params at all; HTTP is required by every Void feature except the two IMAP
     * ones below.
     */
    public static final MailFeature<Void> REDIRECT_MAIL = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> THREADS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> HELPERS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> EDIT_FOLDERS_LIST = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> USER_DATA = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SAVE_TO_CLOUD = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> FILTERS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ADDRESS_BOOK = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> NOTIFICATIONS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ATTACHMENTS_SEARCH = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SEARCH_SUGGESTIONS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> SEARCH_BY_TRANSACTIONS_CATEGORY = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    /**
     * These two require the IMAP transport instead, so they hold only for mailboxes whose profile
     * reports IMAP.
     */
    public static final MailFeature<Void> SAVE_SENT_MESSAGES_SETTINGS = new MailFeature<Void>(new ImapTransportRequirement<Void>());
    public static final MailFeature<Void> NULL_WEBVIEW_BASE_URL = new MailFeature<Void>(new ImapTransportRequirement<Void>());
    public static final MailFeature<Void> DENY_PERSONAL_DATA_PROCESSING = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> META_THREADS = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    public static final MailFeature<Void> ADD_PHONE = new MailFeature<Void>(new HttpTransportRequirement<Void>());
    /**
     * Context-typed features pair the HTTP transport check with configuration checks, and every
     * configuration check needs exactly one Context in the params or getSingleParam throws.
     */
    public static final MailFeature<Context> COMMON_MAIL_LIST = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new CommonMailListRequirement());
    public static final MailFeature<Context> UNSUBSCRIBE_MAIL = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new UnsubscribeRequirement());
    /**
     * Typed by GoogleArchiveParams, so callers pass one params object carrying the all-mail folder
     * flag and the account type instead of a Context.
     */
    public static final MailFeature<GoogleArchiveParams> GOOGLE_ARCHIVE_ACTION = new MailFeature<GoogleArchiveParams>(new HttpTransportRequirement<GoogleArchiveParams>(),
            new GoogleArchiveRequirement());
    /**
     * SCHEDULE_SEND, CLOUD_UPLOAD and MONEY_TRANSFER each need the send API entry checked by
     * TornadoSendingApiRequirement on top of their own configuration flag.
     */
    public static final MailFeature<Context> SCHEDULE_SEND = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new ScheduleSendRequirement());
    public static final MailFeature<Context> CLOUD_UPLOAD = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new CloudStockRequirement());
    public static final MailFeature<Context> MONEY_TRANSFER = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new TornadoSendingApiRequirement(), new MoneyTransferRequirement());
    /**
     * This feature's only requirement is the cloud upload flag, with no transport check, unlike
     * CLOUD_UPLOAD, which reads the same flag.
     */
    public static final MailFeature<Context> CLOUD_DOWNLOAD = new MailFeature<Context>(new CloudStockRequirement());
    /**
     * There is no transport check here either: the send API entry and the auto block quote flag
     * are its two requirements.
     */
    public static final MailFeature<Context> AUTO_BLOCK_QUOTATION = new MailFeature<Context>(new TornadoSendingApiRequirement(), new AutoBlockQuoteRequirement());
    public static final MailFeature<Context> SMART_REPLY = new MailFeature<Context>(new HttpTransportRequirement<Context>(), new SmartReplyRequirement());
    /**
     * Needs exactly one RemoveAfterSpamParams, whose Context serves both the configuration lookup
     * and the account type check.
     */
    public static final MailFeature<RemoveAfterSpamParams> REMOVE_AFTER_SPAM = new MailFeature<RemoveAfterSpamParams>(new HttpTransportRequirement<RemoveAfterSpamParams>(), new RemoveAfterSpamRequirement());
    /**
     * The configuration check comes first in this array and in the copy that getRequirements
     * returns; it needs a non-empty clean master URL.
     */
    public static final MailFeature<Context> MANAGE_SUBSCRIPTIONS = new MailFeature<Context>(new ManageSubscriptionRequirement(), new HttpTransportRequirement<Context>() );
    public static final MailFeature<Context> RESTORE_ACCESS = new MailFeature<Context>(new RestoreAccessRequirement(), new HttpTransportRequirement<Context>());
    public static final MailFeature<Context> PAYMENTS = new MailFeature<Context>(new HttpTransportRequirement<Context>());

    /**
     * Shared by every caller of the constant; it is only ever handed out as a copy.
     */
    private final FeatureRequirement<P>[] mRequirements;

    /**
     * Rejects a null or empty array, so every feature has at least one requirement. With the
     * varargs call sites above, Java creates a fresh array for each constant.
     */
    private MailFeature(FeatureRequirement<P>... requirements) {
        if (requirements == null || requirements.length <= 0) {
            throw new IllegalArgumentException("please put checkers into params");
        }
        mRequirements = requirements;
    }

    /**
     * Returns a shallow copy, so callers may reorder or replace its entries without affecting the
     * feature. The requirement objects themselves are shared, and the only field any of them has
     * is the final transport type.
     */
    public FeatureRequirement<P>[] getRequirements() {
        return Arrays.copyOf(mRequirements, mRequirements.length);
    }

    private static class RestoreAccessRequirement extends ConfigurationRequirement {

        /**
         * Passes null as the mailbox context, which works because the two-argument form below
         * ignores it.
         */
        public boolean isSatisfied(Configuration configuration) {
            return isSatisfied(null, configuration);
        }

        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            // Holds only when the restore access URL is neither null nor empty, as
            // TextUtils.isEmpty defines it.
            return !TextUtils.isEmpty(configuration.getRestoreAccessUrl());
        }
    }

    private static class ManageSubscriptionRequirement extends ConfigurationRequirement {

        /**
         * Same null mailbox context as in RestoreAccessRequirement, which the two-argument form
         * ignores.
         */
        public boolean isSatisfied(Configuration configuration) {
            return isSatisfied(null, configuration);
        }

        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            // Holds only when the clean master URL is neither null nor empty.
            return !TextUtils.isEmpty(configuration.getCleanMasterUrl());
        }
    }

    private static class RemoveAfterSpamRequirement extends FeatureRequirement<RemoveAfterSpamParams> {

        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, RemoveAfterSpamParams... removeAfterSpamParams) {
            // Throws IllegalArgumentException unless exactly one params object is passed. The
            // three conditions short-circuit in order: the configuration flag is read first, the
            // account type check runs only when that flag is on, and the newsletter flag is read
            // last.
            RemoveAfterSpamParams param = getSingleParam(removeAfterSpamParams);
            return Locator.from(param.getContext())
                    .locate(ConfigurationHolder.class)
                    .getConfiguration()
                    .isRemoveAfterSpamEnabled()
                    && AccountTypeChecker.isSupported(param.getContext())
                    && param.isContainsNewsletter();
        }
    }

    private static class CommonMailListRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isCommonMailAdapterPreferred();
        }
    }

    private static class SmartReplyRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isSmartReplyEnabled();
        }
    }

    private static class AutoBlockQuoteRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isAutoBlockQuoteEnabled();
        }
    }

    private static class UnsubscribeRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isUnsubscribeEnabled();
        }
    }

    private static class ScheduleSendRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            // Reads the enabled flag of the nested schedule settings rather than a top-level flag.
            return configuration.getSchedule().isEnabled();
        }
    }

    private static class MoneyTransferRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            return configuration.isMoneyTransferEnabled();
        }
    }

    private static class CloudStockRequirement extends ConfigurationRequirement {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            // CLOUD_UPLOAD and CLOUD_DOWNLOAD both depend on this single upload flag.
            return configuration.isCloudUploadEnabled();
        }
    }
    private static class TornadoSendingApiRequirement extends ConfigurationRequirement {

        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration) {
            // Enum name() returns the constant's identifier, so this checks that the new API
            // configuration contains the text MESSAGES_SEND. Four features above share this check.
            return configuration.getNewApiConfig().contains(HttpTransportComposite.ResolveTransportStrategy.MESSAGES_SEND.name());
        }
    }

    /**
     * Fixes the params type to Context and turns that single Context into the app Configuration
     * found through Locator and ConfigurationHolder, so subclasses only test Configuration values.
     * The mailbox context is passed along, but no subclass in this class reads it.
     */
    private static abstract class ConfigurationRequirement extends FeatureRequirement<Context> {
        @Override
        public boolean isSatisfied(MailboxContext mailboxContext, Context... context) {
            // getSingleParam throws IllegalArgumentException for zero or several contexts before
            // any lookup happens.
            return isSatisfied(mailboxContext, Locator.from(getSingleParam(context))
                    .locate(ConfigurationHolder.class)
                    .getConfiguration());
        }

        public abstract boolean isSatisfied(MailboxContext mailboxContext, Configuration configuration);
    }

    /**
     * Bundles the Context used for the configuration and account type checks with the newsletter
     * flag that RemoveAfterSpamRequirement tests; both are fixed at construction.
     */
    public final static class RemoveAfterSpamParams {

        private final Context mContext;
        private final boolean mContainsNewsletter;

        public RemoveAfterSpamParams(Context context, boolean containsNewsletter) {
            mContext = context;
            mContainsNewsletter = containsNewsletter;
        }

        public Context getContext() {
            return mContext;
        }

        public boolean isContainsNewsletter() {
            return mContainsNewsletter;
        }
    }

    /**
     * Has no getters; GoogleArchiveRequirement reads the private fields directly, which Java
     * allows between classes nested in the same top-level class.
     */
    public final static class GoogleArchiveParams {

        private final boolean hasAllMailFolder;
        private final String accountType;


        public GoogleArchiveParams(boolean hasAllMailFolder, String accountType) {
            this.hasAllMailFolder = hasAllMailFolder;
            this.accountType = accountType;
        }
    }

    private static class GoogleArchiveRequirement extends FeatureRequirement<GoogleArchiveParams> {


        @Override
        public boolean isSatisfied(MailboxContext context, GoogleArchiveParams... params) {
            GoogleArchiveParams archiveParams = getSingleParam(params);
            // Holds only when the account type string equals the OAuth type's toString and the
            // all-mail folder exists. A null accountType gives false, because equals is called on
            // the constant's string, not on the field.
            return Authenticator.Type.OAUTH.toString().equals(archiveParams.accountType) && archiveParams.hasAllMailFolder;
        }

    }

    /**
     * Ignores the params entirely, so it works for any P; the transport type to match is fixed by
     * the subclass constructor.
     */
    private static class BaseTransportRequirement<P> extends FeatureRequirement<P> {

        private final MailboxProfile.TransportType mTransportType;

        private BaseTransportRequirement(MailboxProfile.TransportType transportType) {
            mTransportType = transportType;
        }

        @Override
        public boolean isSatisfied(MailboxContext context, P... params) {
            // The mailbox context must be non-null here, unlike in the configuration checks,
            // because its profile is read directly.
            final MailboxProfile profile = context.getProfile();
            return mTransportType == profile.getTransportType();
        }

    }

    private static class ImapTransportRequirement<P> extends BaseTransportRequirement<P> {
        /**
         * The private constructors still let the MailFeature constants build these, since nested
         * classes share private access.
         */
        private ImapTransportRequirement() {
            super(MailboxProfile.TransportType.IMAP);
        }
    }

    private static class HttpTransportRequirement<P>  extends BaseTransportRequirement<P> {
        private HttpTransportRequirement() {
            super(MailboxProfile.TransportType.HTTP);
        }
    }

    /**
     * Base of every check, where T is the params type; subclasses that need params extract them
     * with getSingleParam.
     */
    public static abstract class FeatureRequirement<T> {

        protected T getSingleParam(T... params) throws IllegalArgumentException {
            // Accepts exactly one element. A null array throws, and so does an empty one (for
            // example isSatisfied(ctx) called with no params) or one with two or more elements.
            // The single element is returned even when it is null.
            if (params == null || params.length != 1) {
                throw new IllegalArgumentException("put one param");
            }
            return params[0];
        }

        public abstract boolean isSatisfied(MailboxContext context, T... params);
    }
}
