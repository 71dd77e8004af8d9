package ru.pelraro.fragments.mailbox;

import java.util.Collections;

import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.FragmentAccessEvent;
import ru.pelraro.mailbox.content.Permission;

/**
 * An event of a screen that writes to the external storage: its access fails, asking for the
 * permission, until the permission is granted.
 */
abstract class WriteExternalStoragePermissionCheckEvent<T extends FilterSettingsFragment, C> extends FragmentAccessEvent<T, C> {
    private static final long serialVersionUID = 2419432785307310473L;

    protected WriteExternalStoragePermissionCheckEvent(T owner) {
        super(owner);
    }

    @Override
    public void access(AccessCallBackHolder holder) throws AccessibilityException {
        // The holder is told which permission is missing before the throw, so it can be asked for.
        if (!Permission.WRITE_EXTERNAL_STORAGE.isGranted(getAppContextOrThrow())) {
            holder.onPermissionDenied(Collections.singletonList(Permission.WRITE_EXTERNAL_STORAGE));
            // The throw ends access, so a subclass's work after super.access never runs without
            // the permission.
            throw new AccessibilityException("Permission denied: " + Permission.WRITE_EXTERNAL_STORAGE);
        }
    }
}
