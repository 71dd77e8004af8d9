package ru.pelraro.fragments.mailbox.newmail;

import android.support.v4.app.Fragment;

import java.util.Collections;

import ru.pelraro.mailbox.content.Permission;
import ru.pelraro.ui.RequestCode;

/**
 * Asks the user for a permission a fragment's action needs; the answer comes to the fragment's
 * onRequestPermissionsResult under RequestCode.PERMISSION.
 */
public class PermissionRequestHelper {

    private final Fragment mFragment;

    public PermissionRequestHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public void request(Permission permission) {
        // The fragment must be attached, since its activity is used to turn the permission into
        // names.
        mFragment.requestPermissions(Permission.permissionsToNames(mFragment.getActivity(), Collections.singletonList(permission)),
                RequestCode.PERMISSION.id());
    }
}
