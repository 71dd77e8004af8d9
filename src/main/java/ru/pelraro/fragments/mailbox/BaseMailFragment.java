/*
 * Base fragment that defers options-menu changes made while no activity is attached. It also maps
 * request codes to and from RequestCode values and wraps permission requests and permission error
 * toasts. setHasOptionsMenu stores the requested value until onAttach applies it. onDetach saves
 * the current flag and clears the menu, so the flag is restored on the next attach.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.my.mail.R;

import java.util.List;

import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.ui.RequestCode;

public class BaseMailFragment extends Fragment {

    /**
     * A null value means nothing is pending; otherwise it holds the menu flag to apply on the next
     * onAttach.
     */
    private Boolean optionsMenuPending = null;

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        if (getActivity() == null) {
            optionsMenuPending = hasMenu;
        } else {
            super.setHasOptionsMenu(hasMenu);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (optionsMenuPending != null) {
            super.setHasOptionsMenu(optionsMenuPending);
            optionsMenuPending = null;
        }
    }

    @Override
    public void onDetach() {
        // A value requested while detached takes precedence; otherwise the current flag is saved
        // for reattachment.
        if (optionsMenuPending == null) {
            optionsMenuPending = hasOptionsMenu();
        }
        super.setHasOptionsMenu(false);
        super.onDetach();
    }

    public void startActivityForCode(Intent intent, RequestCode code) {
        this.startActivityForResult(intent, code.id());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onRequestResult(RequestCode.from(requestCode), resultCode, data);
    }

    public void onRequestResult(RequestCode requestCode, int resultCode, Intent data) {}

    @TargetApi(Build.VERSION_CODES.M)
    protected void requestPermissionsFor(List<Permission> permissions, RequestCode code) {
        // Permission.permissionsToNames converts the list into the names that requestPermissions
        // expects. The result arrives under code.id().
        requestPermissions(Permission.permissionsToNames(getActivity(), permissions), code.id());
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the hosting activity, so code that needs an
        // activity context must use getActivity.
        return super.getContext().getApplicationContext();
    }

    protected void showPermissionError(Permission permission) {
        String appname = getString(R.string.app_label_mail);
        String message = getString(permission.getDescription());
        // The permission's description string is a format pattern that takes the app label as its
        // argument.
        Toast.makeText(
                getActivity(),
                String.format(message, appname),
                Toast.LENGTH_LONG
        ).show();
    }
}
