package ru.pelraro.ctrl.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.fragments.mailbox.UndoStringProvider;
import ru.pelraro.mailbox.content.EditorFactory;
import ru.pelraro.mailbox.content.MailBoxFolder;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Lists the account's folders but the mails' own and the excluded one; the chosen folder is where the mails move, by
 * the undoable move dialog of the factory, which reports to this dialog's target under its request code.
 */
public class MoveToFolderDialog extends ActionCompleteDialog {

    public static MoveToFolderDialog newInstance(int title, EditorFactory editorFactory, UndoListenerFabric undoListenerFabric,
                                                 UndoStringProvider undoStringProvider,
                                                 WaitForActionDialogComplereFactory dialogFactory,
                                                 long currentFolderId, long excludedFolderId) {
        Bundle args = new Bundle();
        args.putInt("extra_title", title);
        args.putSerializable("editor_factory", editorFactory);
        args.putSerializable("undo_listener_fabric", undoListenerFabric);
        args.putSerializable("undo_string_provider", undoStringProvider);
        args.putSerializable("dialog_factory", dialogFactory);
        args.putLong("extra_current_folder", currentFolderId);
        args.putLong("extra_excluded_folder", excludedFolderId);
        MoveToFolderDialog dialog = new MoveToFolderDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MailBoxFolder> targets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Read on every creation, so a recreated dialog lists the current folders.
        for (MailBoxFolder folder : CommonDataManager.from(getContext()).getRealFolders(null)) {
            long id = folder.getId();
            // Both the current and the excluded folder are left out as move targets.
            if (id != getArguments().getLong("extra_current_folder") && id != getArguments().getLong("extra_excluded_folder")) {
                // targets and names grow together, so the list index of a name picks its folder.
                targets.add(folder);
                // System folders get their localized name; the others keep their own.
                String systemName = MailBoxFolder.getName(getActivity(), id);
                names.add(systemName != null ? systemName : folder.getName());
            }
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getInt("extra_title"))
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveTo(targets.get(which).getId());
                    }
                }).create();
    }

    private void moveTo(long folderId) {
        Bundle args = getArguments();
        UndoListenerFabric fabric = (UndoListenerFabric) args.getSerializable("undo_listener_fabric");
        // The undo listener is made for the chosen folder, so undo knows where the mails went.
        DialogFragment move = ((WaitForActionDialogComplereFactory) args.getSerializable("dialog_factory")).createMoveDialog(folderId,
                (EditorFactory) args.getSerializable("editor_factory"),
                (UndoStringProvider) args.getSerializable("undo_string_provider"), fabric.getForFolder(folderId));
        // A code set by setRequestCode wins over the target's, as in deliverResult.
        move.setTargetFragment(getTargetFragment(), args.getInt("extra_request_code", getTargetRequestCode()));
        // The move dialog takes over; this one closes without a result of its own.
        getFragmentManager().beginTransaction().add(move, "MoveCompleteDialog").commitAllowingStateLoss();
        dismissAllowingStateLoss();
    }
}
