/*
 * Each constant fills the mail footer in its own way through a SectionHolder. ADD_CONTACT shows a
 * card built from the sender's metadata and records an analytics view. UNSUBSCRIBE shows a card
 * for the account with an unsubscribe action. DISABLED hides the card section and shows a blank
 * layout. The callbacks build each card and receive its click.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.my.mail.R;

import java.util.LinkedHashMap;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.content.MailInfo;
import ru.pelraro.mailbox.content.MetaContact;
import ru.pelraro.utils.PhoneFormatter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "MailFooterState")
public enum MailFooterState {
    ADD_CONTACT {

        @Override
        @Analytics
        public void apply(Context context, String account,
                          @Nullable MetaContact metaContact, MailFooterCallbacks callbacks, SectionHolder<FooterSections> sectionManager) {
            // The card is built only when metadata with a non-empty name exists. Otherwise no card
            // is shown, but the analytics event below is still tracked.
            if (metaContact != null && !TextUtils.isEmpty(metaContact.getName())) {
                MailInfo info = MailInfo.fromMeta(metaContact);
                MailFooterCardView card = callbacks.createCard(info, v -> callbacks.onAddContactClick());
                StringBuilder builder = new StringBuilder("");
                // The email line is skipped when it equals the name, so the same text is not shown
                // twice.
                if( !TextUtils.equals(info.getName(), info.getEmail()))
                    builder.append(info.getEmail()).append("\n");
                if(!TextUtils.isEmpty(metaContact.getAbout())) {
                    builder.append(metaContact.getAbout()).append("\n");
                }
                if(!TextUtils.isEmpty(metaContact.getPhone())) {
                    builder.append(PhoneFormatter.format(metaContact.getPhone())).append("\n");
                }
                card.setDescription(builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "");
                card.setActionLabel(card.getResources().getString(R.string.add_to_contacts));
                sectionManager.showSection(card, FooterSections.CARD);
            }
            LinkedHashMap<String, String> p = new LinkedHashMap<>();

            // The event is sent with an empty parameter map every time ADD_CONTACT is applied,
            // unless the context is a DetachedContext.
            if(!(context instanceof DetachedContext)) {
                AnalyticsTracker.getInstance(context).trackEvent("AddContact_Dialogue_View", p);
            }
        }

    }, UNSUBSCRIBE {
        @Override
        public void apply(Context context, String account, @Nullable MetaContact metaContact, MailFooterCallbacks callbacks, SectionHolder<FooterSections> sectionManager) {
            // The card is built from the account token, and the description includes that
            // account's email.
            MailInfo info = MailInfo.fromToken(account);
            MailFooterCardView card = callbacks.createCard(info, v -> callbacks.onUnsubscribeClick());
            card.setDescription(card.getResources().getString(R.string.unsubscribe_description, new Object[]{info.getEmail()}));
            card.setActionLabel(card.getResources().getString(R.string.action_unsubscribe_label));
            sectionManager.showSection(card, FooterSections.CARD);
        }
    }, DISABLED {
        @Override
        public void apply(Context context, String account, MetaContact metaContact, MailFooterCallbacks callbacks, SectionHolder<FooterSections> sectionManager) {
            View f = LayoutInflater.from(context).inflate(R.layout.footer_blank, null);
            // The card section is hidden before the blank frame is shown. The blank view is
            // inflated with no parent.
            sectionManager.hideSection(FooterSections.CARD);
            sectionManager.showSection(f, FooterSections.BLANK_FRAME);
        }
    };


    private static final Log LOG = Log.getLog(MailFooterState.class);

    public abstract void apply(Context context, String account,
                               @Nullable MetaContact metaContact, MailFooterCallbacks callbacks, SectionHolder<FooterSections> sectionManager);


    /**
     * Implemented by the footer's host. createCard receives the listener to attach, which routes
     * the click to onUnsubscribeClick or onAddContactClick.
     */
    public interface MailFooterCallbacks {
        MailFooterCardView createCard(MailInfo info, View.OnClickListener openMailListener);

        void onUnsubscribeClick();

        void onAddContactClick();
    }

}
