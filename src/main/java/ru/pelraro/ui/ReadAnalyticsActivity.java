/*
 * Base for message-reading screens that report a Message_View analytics event and make sure
 * per-message events fire only once. The current HeaderInfoState is restored from saved state or
 * from the launching intent. The analytics listener is attached to the current mail view fragment
 * while the activity is resumed. sendMessageViewAnalytics builds two parameter maps from the
 * subclass's header info and the visible fragment, then sends both through AnalyticsTracker.
 * Subclasses supply the header and the push-launch flag.
 */
package ru.pelraro.ui;

import android.os.Bundle;
import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.fragments.mailbox.AnalyticEvent;
import ru.pelraro.fragments.mailbox.MailViewFragment;
import ru.pelraro.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.MailItemTransactionCategory;
import ru.pelraro.mailbox.content.event.RefreshFolderEvent;
import ru.pelraro.mailbox.content.header.HeaderInfo;

public abstract class ReadAnalyticsActivity extends AccessActivity implements RefreshFolderListener, MailViewFragmentHost {

    /**
     * One listener lives as long as the activity, so its record of already-sent events survives
     * fragment changes.
     */
    private final AnalyticsEventListener analyticsEventListener = new AnalyticsEventListener();

    private HeaderInfoState headerInfoState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The same key is used for saved state and for the intent extra. Saved state wins, so
            // a recreated activity keeps the header it last saved, not the one it was launched
            // with.
            setHeaderInfoState(savedInstanceState.<HeaderInfoState>getParcelable("current_header_state"));
        } else {
            setHeaderInfoState(getIntent().<HeaderInfoState>getParcelableExtra("current_header_state"));
        }
        analyticsEventListener.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MailViewFragment fragment = getCurrentMailViewFragment();
        if (fragment != null) {
            // Attached only while resumed and detached in onPause, so the fragment cannot send
            // events for an activity that is in the background.
            fragment.setAnalyticsEventListener(analyticsEventListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MailViewFragment fragment = getCurrentMailViewFragment();
        if (fragment != null) {
            fragment.setAnalyticsEventListener(null);
        }
    }

    public HeaderInfoState getHeaderInfoState() {
        return headerInfoState;
    }

    public void setHeaderInfoState(HeaderInfoState headerInfoState) {
        this.headerInfoState = headerInfoState;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("current_header_state", headerInfoState);
    }

    @Analytics
    protected void sendMessageViewAnalytics() {
        Map<String, String> eventKey = new HashMap<>();
        eventKey.put("message_id", getHeaderInfo().getMailMessageId());
        // Clears the record for scroll and smart-reply events only if it belongs to a different
        // message. These events can then fire once for this message, while repeats for the same
        // message stay suppressed.
        analyticsEventListener.resetAnalyticsEventState(AnalyticEvent.MESSAGE_VIEW_SCROLL, eventKey);
        analyticsEventListener.resetAnalyticsEventState(AnalyticEvent.MESSAGE_VIEW_SMART_REPLY_SHOWN, eventKey);
        getCurrentMailViewFragment().setAnalyticsEventListener(analyticsEventListener);
        // Accumulated with &= so that further conditions can be combined. Right now only a missing
        // header turns it off.
        boolean shouldSendGoogleAnalyticsEvent = true;
        // Both maps are LinkedHashMaps, so parameters keep the order they were added in. The
        // Google map leaves out message_id and account.
        Map<String, String> googleAnalyticsParameters = new LinkedHashMap<>();
        Map<String, String> firebaseAnalyticsParameters = new LinkedHashMap<>();
        String parameterFromPush = String.valueOf(isLaunchFromPush());
        firebaseAnalyticsParameters.put("fromPush", parameterFromPush);
        googleAnalyticsParameters.put("fromPush", parameterFromPush);
        HeaderStateChecker headerStateChecker = new HeaderStateChecker();
        String parameterCheckHeader = String.valueOf(headerStateChecker.checkHeader(getHeaderInfo()));
        firebaseAnalyticsParameters.put("currentHeader", parameterCheckHeader);
        googleAnalyticsParameters.put("currentHeader", parameterCheckHeader);
        shouldSendGoogleAnalyticsEvent &= !headerStateChecker.isHeaderMissing();
        String parameterIsCurrentHeaderRead = String.valueOf(isCurrentHeaderRead());
        firebaseAnalyticsParameters.put("read", parameterIsCurrentHeaderRead);
        googleAnalyticsParameters.put("read", parameterIsCurrentHeaderRead);
        // String.valueOf turns a null trusted-URL name into the text "null" rather than an empty
        // string.
        String parameterTrustedUrlName = String.valueOf(getTrustedUrlName());
        firebaseAnalyticsParameters.put("messageType", parameterTrustedUrlName);
        googleAnalyticsParameters.put("messageType", parameterTrustedUrlName);
        String messageIdOrEmpty = String.valueOf(getCurrentMailIdOrEmpty());
        firebaseAnalyticsParameters.put("message_id", messageIdOrEmpty);
        String parameterCurrentAccount = String.valueOf(getCurrentAccount());
        firebaseAnalyticsParameters.put("account", parameterCurrentAccount);
        String parameterMailFolderCategory = String.valueOf(getMailFolderCategory());
        firebaseAnalyticsParameters.put("folder", parameterMailFolderCategory);
        googleAnalyticsParameters.put("folder", parameterMailFolderCategory);
        String parameterMailCategory = String.valueOf(getMailCategory());
        firebaseAnalyticsParameters.put("category", parameterMailCategory);
        googleAnalyticsParameters.put("category", parameterMailCategory);
        String parameterCurrentMessageCategory = String.valueOf(getCurrentMessageCategory());
        firebaseAnalyticsParameters.put("mail_category", parameterCurrentMessageCategory);
        googleAnalyticsParameters.put("mail_category", parameterCurrentMessageCategory);
        // Skipped when this activity is a DetachedContext. Both maps are tracked under the same
        // event name through one tracker.
        if (!((Object) this instanceof DetachedContext) && shouldSendGoogleAnalyticsEvent) {
            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(this);
            analyticsTracker.trackEvent("Message_View", googleAnalyticsParameters);
            analyticsTracker.trackEvent("Message_View", firebaseAnalyticsParameters);
        }
    }

    public String getCurrentMailMessageId() {
        HeaderInfo headerInfo = getHeaderInfo();
        if (headerInfo == null) {
            return null;
        }
        return headerInfo.getMailMessageId();
    }

    @Keep
    private String getCurrentMessageCategory() {
        HeaderInfo headerInfo = getHeaderInfo();
        if (headerInfo != null) {
            MailItemTransactionCategory.TransactionInfo transactionInfo = headerInfo.getMailCategory().getTransactionInfo();
            if (transactionInfo != null) {
                return transactionInfo.getAnalyticsName();
            }
        }
        // An empty string when there is no header or no transaction info.
        return "";
    }

    @Keep
    public String getCurrentMailIdOrEmpty() {
        String currentMailMessageId = getCurrentMailMessageId();
        return currentMailMessageId == null ? "" : currentMailMessageId;
    }

    @Keep
    public String getCurrentAccount() {
        HeaderInfo headerInfo = getHeaderInfo();
        // An empty string when there is no header, so the analytics value is never null.
        return (headerInfo == null ? "" : headerInfo.getAccountName());
    }

    @Keep
    private String getMailFolderCategory() {
        long headerFolderId = getHeaderInfo().getFolderId();
        String category = "other";
        // Thread mode takes precedence: a meta folder gives "threadmetathread" and any other
        // folder gives "thread". Without thread mode the inbox is checked before meta folders, and
        // everything else is "other".
        if (ThreadPreferenceActivity.isThreadModeEnabled(this, getDataManager().getActiveLogin())) {
            category = MailBoxFolder.isMetaFolder(headerFolderId) ? "threadmetathread" : "thread";
        } else if (MailBoxFolder.isIncoming(headerFolderId)) {
            category = "inbox";
        } else if (MailBoxFolder.isMetaFolder(headerFolderId)) {
            category = "metathread";
        }
        return category;
    }

    @Keep
    private String getMailCategory() {
        long headerFolderId = getHeaderInfo().getFolderId();
        String category = "notSpecified";
        // First match wins, in the order socials, discounts, mailings. A folder that matches none
        // gives "notSpecified".
        if (MailBoxFolder.isSocials(headerFolderId)) {
            category = "social";
        } else if (MailBoxFolder.isDiscounts(headerFolderId)) {
            category = "discounts";
        } else if (MailBoxFolder.isMailings(headerFolderId)) {
            category = "lists";
        }
        return category;
    }

    @Keep
    private String getTrustedUrlName() {
        MailViewFragment fragment = getCurrentMailViewFragment();
        // Null when there is no fragment or the message content has not loaded yet.
        return fragment == null ? null : ((fragment.getMessageContent() == null) ? null : fragment.getMessageContent().getTrustedUrlName());
    }

    @Keep
    protected boolean isCurrentHeaderRead() {
        HeaderInfo headerInfo = getHeaderInfo();
        // A missing header counts as unread.
        return (headerInfo != null) && !headerInfo.isNew();
    }

    public static class HeaderStateChecker {

        private boolean headerMissing;

        /**
         * For a null header it returns "" and sets headerMissing. Otherwise it returns
         * "currentHeaderNotNull". The flag is never reset, so one instance reports a missing
         * header if any checked header was null.
         */
        public String checkHeader(HeaderInfo headerInfo) {
            String result;
            if (headerInfo == null) {
                result = "";
                headerMissing = true;
            } else {
                result = "currentHeaderNotNull";
            }
            return result;
        }

        public boolean isHeaderMissing() {
            return headerMissing;
        }
    }

    @Override
    public void refreshFolder(MailBoxFolder folder) {
        // Wraps the folder in an event owned by this activity's event owner and hands it to
        // submitEvent.
        submitEvent(new RefreshFolderEvent(getEventOwner(), folder));
    }

    protected abstract HeaderInfo getHeaderInfo();

    protected abstract boolean isLaunchFromPush();

    private static class AnalyticsEventListener implements ru.pelraro.fragments.mailbox.AnalyticsEventListener {

        private static final long serialVersionUID = -6841933225888606617L;
        /**
         * Transient keeps the activity out of any Java serialization of the listener. Until
         * setActivity is called again, onAnalyticsEvent sends nothing.
         */
        private transient ReadAnalyticsActivity activity;
        /**
         * Maps each event name to the message id it was last sent for.
         */
        private Map<String, String> mHandledAnalyticsEvents = new HashMap<>();

        @Override
        public void onAnalyticsEvent(AnalyticEvent event, Map<String, String> eventKey) {
            String eventName = event.getName();
            String keyId = eventKey.get("message_id");
            // Sends an event at most once per message id. For example, SCROLL for "a" is sent,
            // SCROLL for "a" again is dropped, and SCROLL for "b" is sent and replaces "a".
            if (activity != null && (!mHandledAnalyticsEvents.containsKey(eventName) || !mHandledAnalyticsEvents.get(eventName).equals(keyId))){
                mHandledAnalyticsEvents.put(eventName, keyId);
                event.sendEvent(activity);
            }
        }

        @Override
        public void resetAnalyticsEventState(AnalyticEvent event, Map<String, String> eventKey) {
            String eventName = event.getName();
            // The entry is kept when it already belongs to the given message, so a reset for the
            // same message does not allow a resend.
            if (mHandledAnalyticsEvents.containsKey(eventName) && !mHandledAnalyticsEvents.get(eventName).equals(eventKey.get("message_id"))) {
                mHandledAnalyticsEvents.remove(eventName);
            }
        }

        @Override
        public Map<String, String> getHandledAnalyticsEvents() {
            return mHandledAnalyticsEvents;
        }

        public ReadAnalyticsActivity getActivity() {
            return activity;
        }

        public void setActivity(ReadAnalyticsActivity activity) {
            this.activity = activity;
        }

        public void setHandledAnalyticsEvents(Map<String, String> handledAnalyticsEvents) {
            mHandledAnalyticsEvents = handledAnalyticsEvents;
        }
    }
}
