/*
 * Contract for starting reCAPTCHA validation of an email from an activity, with outcomes reported
 * to an attached View.
 */
package ru.pelraro.registration;

import android.app.Activity;

import ru.pelraro.mailbox.content.Detachable;

public interface RecaptchaPresenter extends Detachable<RecaptchaPresenter.View> {

    void onStartRecaptchaValidation(Activity anchorActivity, String email, RegFlowAnalytics analytics);

    interface View {
        void showRecaptchaSuccess();

        void showRecaptchaFail();
    }
}
