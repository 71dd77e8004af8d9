/*
 * Shows a dialog that has no title and cannot be cancelled, asking the user to accept changed
 * license terms and privacy policy. Its message links to the terms and the policy, and it can also
 * link to a summary page. It has a required license checkbox and a newsletter opt-in that is
 * normally shown once. Accept with the box checked posts a SetupPrivacyAgreementEvent, which
 * notifies ConfigurationReadyGate, saves the acceptance date and marks every account as accepted.
 * If the newsletter block is visible, Accept also sends analytics and posts a
 * ReceiveNewslettersAccessEvent that sends the choice per account. Analytics go to
 * AnalyticsTracker only while the fragment is added. The shown-once flag lives in
 * CommonDataManager and is reset on restore, so a recreated view keeps the block.
 */
package ru.pelraro.ctrl.dialogs;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.mail.R;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.ConfigurationHolder;
import ru.pelraro.ConfigurationReadyGate;
import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.analytics.DetachedContext;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.Configuration;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.EmptyCallHandler;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.impl.BaseMailboxContext;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.ui.AcceptanceAnalyticsHelper;
import ru.pelraro.uikit.view.FontTextView;
import ru.pelraro.util.links.AgreementLinkSpan;
import ru.pelraro.utils.Locator;

public class PrivacyAgreementChangedDialog extends BaseAgreementDialog
        implements AgreementLinkSpan.LinkClickListener {

    /**
     * Saved-state key telling whether the newsletter block was visible when state was saved.
     */
    private static final String IS_VISIBLE_RECEIVE_NEWSLETTERS = "is_visible_receive_newsletters";

    /**
     * These four fields are assigned by the bind methods during onViewCreated. The click handlers
     * and onSaveInstanceState read them, so those paths assume the view exists.
     */
    private CheckBox licenseCheckbox;
    private FontTextView necessaryAcceptAgreementText;
    private CheckBox receiveNewslettersCheckbox;
    private LinearLayout receiveNewslettersContainer;

    public static PrivacyAgreementChangedDialog newInstance() {
        PrivacyAgreementChangedDialog dialog = new PrivacyAgreementChangedDialog();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // Back and outside taps cannot close the dialog. In this class the only close path is the
        // dismiss in acceptAgreement.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the inflater does not apply the root's layout parameters.
        return inflater.inflate(R.layout.privacy_agreement_changed_dialog, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // On recreation with the block visible, the shown flag is cleared before
        // bindNewslettersViews reads it. Without this reset, the flag set on first display would
        // hide the block after a rotation. The order of the calls below matters for that reason.
        if (isNewslettersVisible(savedInstanceState)) {
            CommonDataManager.from(getContext()).setWasShownReceiveNewslettersCheckbox(false);
        }
        setupAgreementMessage(view);
        setupSummaryMessage(view);
        bindAcceptButton(view);
        bindLicenseViews(view);
        bindNewslettersViews(view);
        fixMinimumWidth(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the container bound in onViewCreated, so this relies on the view having been
        // created.
        outState.putBoolean(IS_VISIBLE_RECEIVE_NEWSLETTERS, receiveNewslettersContainer.getVisibility() == View.VISIBLE);
    }

    private void bindLicenseViews(View view) {
        necessaryAcceptAgreementText = (FontTextView) view.findViewById(R.id.necessary_accept_agreement_text);
        licenseCheckbox = (CheckBox) view.findViewById(R.id.license_checkbox);
        FontTextView licenseCheckboxText = (FontTextView) view.findViewById(R.id.license_checkbox_text);
        licenseCheckboxText.setTouchHighlightEnabled(true);
        // Tapping the label toggles the checkbox, so the text behaves as part of the control.
        licenseCheckboxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseCheckbox.toggle();
            }
        });
    }

    private void bindNewslettersViews(View view) {
        receiveNewslettersContainer = (LinearLayout) view.findViewById(R.id.receive_newsletters_container);
        receiveNewslettersCheckbox = (CheckBox) receiveNewslettersContainer.findViewById(R.id.receive_newsletters_checkbox);
        FontTextView receiveNewslettersCheckboxText = (FontTextView) receiveNewslettersContainer.findViewById(R.id.receive_newsletters_checkbox_text);
        receiveNewslettersCheckboxText.setTouchHighlightEnabled(true);
        receiveNewslettersCheckboxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveNewslettersCheckbox.toggle();
            }
        });

        DataManager dataManager = CommonDataManager.from(getContext());
        // Shown-once rule. On the first bind the flag is false, so the block stays visible and the
        // flag becomes true. On a rotation the saved state holds true, onViewCreated clears the
        // flag and the block shows again. A later new dialog finds the flag true and hides both
        // title and container.
        if (dataManager.wasShownReceiveNewslettersCheckbox()) {
            view.findViewById(R.id.receive_newsletters_title).setVisibility(View.GONE);
            receiveNewslettersContainer.setVisibility(View.GONE);
        } else {
            dataManager.setWasShownReceiveNewslettersCheckbox(true);
        }
    }

    private void bindAcceptButton(View view) {
        View btnAccept = view.findViewById(R.id.accept_btn);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the license unchecked, the tap only reveals the hint text and keeps the
                // dialog open; acceptAgreement is not called.
                if (licenseCheckbox.isChecked()) {
                    acceptAgreement();
                } else {
                    if (necessaryAcceptAgreementText.getVisibility() != View.VISIBLE) {
                        necessaryAcceptAgreementText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void setupAgreementMessage(View view) {
        TextView tv = (TextView) view.findViewById(R.id.message);
        String licenseTerms = getString(R.string.license_terms);
        String privacyPolicy = getString(R.string.license_privacy_policy);
        // The template is filled with three values in order: the terms phrase, the policy phrase
        // and the accept label.
        String licenseMessage = String.format(getString(R.string.license_changes_message), licenseTerms, privacyPolicy, getString(R.string.license_accept));

        Context context = getContext().getApplicationContext();
        Configuration conf = ConfigurationHolder.from(context).getConfiguration();

        // Each link span runs from the first occurrence of its phrase to that index plus the
        // phrase length. For example, terms found at 20 with length 12 give the span [20, 32).
        int indexOfTerms = licenseMessage.indexOf(licenseTerms);
        int indexOfPrivacyPolicy = licenseMessage.indexOf(privacyPolicy);
        Spannable licenseAgreementMessage = Spannable.Factory.getInstance().newSpannable(licenseMessage);
        licenseAgreementMessage.setSpan(new AgreementLinkSpan(context, conf.getTermsOfUseUrl(), this), indexOfTerms, indexOfTerms + licenseTerms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        licenseAgreementMessage.setSpan(new AgreementLinkSpan(context, conf.getPrivacyPolicyUrl(), this), indexOfPrivacyPolicy, indexOfPrivacyPolicy + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tv.setText(licenseAgreementMessage);
        // LinkMovementMethod is what routes taps on the spans to AgreementLinkSpan; without it the
        // links are not clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupSummaryMessage(View view) {
        TextView summaryText = (TextView) view.findViewById(R.id.license_summary_message);

        String summaryMessageLink = getString(R.string.license_here);
        // The link word is appended last, so its span is [length minus link length, length). For
        // example, 30 characters plus a space plus a 4-character word give 35 in total and a span
        // of [31, 35).
        String summaryMessage = getString(R.string.license_change_high_level_summary) + " " + summaryMessageLink;

        Context context = getContext().getApplicationContext();
        Configuration conf = ConfigurationHolder.from(context).getConfiguration();
        String licenseChangesHighLevelSummaryUrl = conf.getLicenseChangesHighLevelSummaryUrl();
        // A null or empty summary URL hides the summary view entirely instead of showing unlinked
        // text.
        if (!TextUtils.isEmpty(licenseChangesHighLevelSummaryUrl)) {
            Spannable summaryMessageSpan = Spannable.Factory.getInstance().newSpannable(summaryMessage);
            summaryMessageSpan.setSpan(new AgreementLinkSpan(context, licenseChangesHighLevelSummaryUrl, this), summaryMessage.length() - summaryMessageLink.length(), summaryMessage.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            summaryText.setText(summaryMessageSpan);
            summaryText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            summaryText.setVisibility(View.GONE);
        }
    }

    private boolean isNewslettersVisible(@Nullable Bundle savedInstanceState) {
        // False on first creation (no saved state) and when the key was never written.
        return savedInstanceState != null && savedInstanceState.getBoolean(IS_VISIBLE_RECEIVE_NEWSLETTERS, false);
    }

    private void fixMinimumWidth(View view) {
        int minViewWidth = view.getMinimumWidth();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // If the layout's minimum width is wider than the screen in pixels, it is reset to 0 so
        // the dialog can shrink. Otherwise the minimum is kept.
        if (minViewWidth > screenWidth) {
            view.setMinimumWidth(0);
        }
    }

    @Analytics
    private void acceptAgreement() {
        // The privacy event is posted every time. The newsletter analytics and event follow only
        // when the block is visible, using the checkbox state at tap time.
        postEvent(new SetupPrivacyAgreementEvent(this));
        if (receiveNewslettersContainer.getVisibility() == View.VISIBLE) {
            sendAcceptAnalytics(receiveNewslettersCheckbox.isChecked());
            postEvent(new ReceiveNewslettersAccessEvent(this, receiveNewslettersCheckbox.isChecked()));
        }
        dismiss();
        // These analytics run after dismiss. The activity is used only while isAdded is true;
        // otherwise a DetachedContext is chosen and the instanceof check skips tracking.
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("Accept"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void sendAcceptAnalytics(Boolean isAcceptReceiveNewsletter) {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Action", String.valueOf("Accept"));
        AcceptanceAnalyticsHelper helper = new AcceptanceAnalyticsHelper();
        // The helper turns the newsletter choice into the "contact" value. Its shouldSkip result
        // can suppress sending even when the fragment is attached.
        params.put("contact", String.valueOf(helper.contactValue(isAcceptReceiveNewsletter)));
        boolean skipSending = helper.shouldSkip();
        if (!(context instanceof DetachedContext) && !skipSending) {
            AnalyticsTracker.getInstance(context).trackEvent("LicenseAgreement_Action", params);
        }
    }

    @Override
    public void onLinkClicked(@NonNull String link) {
        Context context = getContext();
        final Configuration conf = ConfigurationHolder.from(context).getConfiguration();
        // The link is compared with the configured URLs in order: terms, policy, summary. The
        // first match wins, and an unmatched link tracks nothing.
        if (link.equals(conf.getTermsOfUseUrl())) {
            trackTermsClick();
        } else if (link.equals(conf.getPrivacyPolicyUrl())) {
            trackPolicyClick();
        } else if (link.equals(conf.getLicenseChangesHighLevelSummaryUrl())) {
            trackSummaryClick();
        }
    }

    @Analytics
    private void trackTermsClick() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("terms"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void trackPolicyClick() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("policy"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    @Analytics
    private void trackSummaryClick() {
        ContextWrapper context;
        if (isAdded()) {
            context = getActivity();
        } else {
            context = new DetachedContext();
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("Action", String.valueOf("here"));
        if (!(context instanceof DetachedContext)) {
            AnalyticsTracker.getInstance(context).trackEvent("LicenseAgreementPrompt_Action", params);
        }
    }

    private static class SetupPrivacyAgreementEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyCallHandler> {

        private static final long serialVersionUID = -4012242893933452234L;

        SetupPrivacyAgreementEvent(PrivacyAgreementChangedDialog owner) {
            super(owner);
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            // The gate is notified first, then the date is saved, then each account is flagged.
            // With no accounts, only the gate call and the date take effect.
            Locator.from(getAppContextOrThrow()).locate(ConfigurationReadyGate.class).onPrivacyPolicyAccepted();

            CommonDataManager dataManager = getDataManagerOrThrow();
            dataManager.savePrivacyPolicyAcceptanceDate(new Date());

            for (MailboxProfile profile : dataManager.getAccounts()) {
                dataManager.setPrivacyPolicyAccepted(new BaseMailboxContext(profile), true);
            }
            // Completes synchronously once every account has been flagged.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull PrivacyAgreementChangedDialog owner) {
            return new EmptyCallHandler();
        }
    }

    private static class ReceiveNewslettersAccessEvent extends FragmentAccessEvent<PrivacyAgreementChangedDialog, EmptyCallHandler> {

        private static final long serialVersionUID = 9067295857469948043L;

        /**
         * The checkbox state is captured when the event is built, so later changes to the checkbox
         * do not affect the request.
         */
        private final boolean mIsAcceptReceiveNewsletter;

        ReceiveNewslettersAccessEvent(PrivacyAgreementChangedDialog owner, boolean isAcceptReceiveNewsletter) {
            super(owner);
            mIsAcceptReceiveNewsletter = isAcceptReceiveNewsletter;
        }

        @Override
        public void access(AccessCallBackHolder holder) throws AccessibilityException {
            final CommonDataManager dataManager = getDataManagerOrThrow();
            for (final MailboxProfile profile : dataManager.getAccounts()) {
                final String login = profile.getLogin();
                // One request is sent per account login. On success it stores both the choice and
                // the fact that a selection was made for that login. onError leaves stored values
                // as they were.
                dataManager.setAgreeReceiveNewsletters(holder, login, mIsAcceptReceiveNewsletter, new DataManager.Callback<DataManager.AgreeReceiveNewslettersListener>() {
                    @Override
                    public void handle(final DataManager.Call<DataManager.AgreeReceiveNewslettersListener> call) {
                        call.call(new DataManager.AgreeReceiveNewslettersListener() {
                            @Override
                            public void onSuccess() {
                                dataManager.setAcceptReceiveNewsletters(login, mIsAcceptReceiveNewsletter);
                                dataManager.setSelectedAgreeReceiveNewsletters(login, true);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                });
            }
            // Called once the loop has issued every request, without waiting for their success or
            // error callbacks.
            onEventComplete();
        }

        @NonNull
        @Override
        protected EmptyCallHandler getCallHandler(@NonNull PrivacyAgreementChangedDialog owner) {
            return new EmptyCallHandler();
        }
    }
}
