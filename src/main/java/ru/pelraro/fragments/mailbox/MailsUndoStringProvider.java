/*
 * Each text is a quantity string chosen by the stored count, with that count also as its first
 * format argument. The move-to-folder text adds the folder name as a second argument. When the
 * name is null, the unknown-folder string takes its place.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;

import com.my.mail.R;

/**
 * Undo texts for an edit of a number of mails ("3 messages moved to Trash").
 */
public class MailsUndoStringProvider implements UndoStringProvider {

    private static final long serialVersionUID = 1L;

    private final int mCount;

    public MailsUndoStringProvider(int count) {
        mCount = count;
    }

    private String plural(Context context, int id) {
        // A count of 3 picks the plural form for 3 and puts "3" into the text; a count of 1 picks
        // the singular form.
        return context.getResources().getQuantityString(id, mCount, mCount);
    }

    @Override
    public String getSpamMessage(Context context) {
        return plural(context, R.plurals.undo_spam);
    }

    @Override
    public String getUnspamMessage(Context context) {
        return plural(context, R.plurals.undo_unspam);
    }

    @Override
    public String getDeletedMessages(Context context) {
        return plural(context, R.plurals.undo_deleted);
    }

    @Override
    public String getArchiveMessage(Context context) {
        return plural(context, R.plurals.undo_archive);
    }

    @Override
    public String getMoveToTrashMessage(Context context) {
        return plural(context, R.plurals.undo_trash);
    }

    @Override
    public String getMoveToFolderMessage(Context context, String folderName) {
        return context.getResources().getQuantityString(R.plurals.undo_move_to_folder, mCount, mCount,
                folderName == null ? context.getString(R.string.undo_unknown_folder) : folderName);
    }
}
