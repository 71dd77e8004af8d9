/*
 * Welcome screen for a newly added account. It shows the account name taken from the hosting
 * WelcomeActivity. It finishes that activity with RESULT_OK when done is tapped and with result
 * code 2 when add account is tapped. It also finishes with RESULT_OK when the add-account request
 * from the chooser returns either OK or canceled.
 */
package ru.pelraro.fragments.mailbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.WelcomeActivity;

public class WelcomeFragment extends FilterSettingsFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.welcome_fragment, container, false);
        TextView account = (TextView) v.findViewById(R.id.welcome_account);
        v.findViewById(R.id.welcome_done).setOnClickListener(new DoneClickListener());
        v.findViewById(R.id.welcome_add_account).setOnClickListener(new CancelClickListener());
        // The hosting activity must be a WelcomeActivity, or this cast throws ClassCastException.
        account.setText(((WelcomeActivity) getActivity()).getAccountName());
        // The superclass's onCreateView still runs, but its returned view is discarded in favour
        // of the inflated welcome layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    private void finishActivity() {
        getActivity().finish();
    }

    @Override
    public void onRequestResult(RequestCode code, int resultCode, Intent data) {
        super.onRequestResult(code, resultCode, data);
        // OK and canceled both finish with RESULT_OK, so the caller sees success either way for an
        // add-account request started from the chooser.
        if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && code == RequestCode.ADD_ACCOUNT_FROM_CHOOSER) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Result code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
            // tell the add-account button apart from the other outcomes.
            getActivity().setResult(2);
            finishActivity();
        }
    }

    private class DoneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getActivity().setResult(Activity.RESULT_OK);
            finishActivity();
        }
    }
}
