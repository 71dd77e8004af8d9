package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * Used to pass information about context an edit operation occured in.
 * For example,
 * if new letter have been moved, edit command may want know which folder it was moved from.
 */
public interface EditOperationContext extends Serializable {

	/**
	 * Returns ids of folders, which letters have been changed.
	 * Usually it's only one. For example, if letter have been removed, it was done with letters
	 * in folder 1, so pass 1 to getFolders().
	 * But sometimes letter operations affect multiple folders.
	 *
	 * @return Ids of folders which letters were changed.
	 */
	long[] getFolders();

	/**
	 * Whether the changed letters include newsletters.
	 */
	boolean hasNewsletters();

	/**
	 * Check if this command was executed in search.
	 * {@link #getFolders()} can't return valid information in search,
	 * because letters may belong to mutiple folders or don't belong to any folder
	 * at all (fake folders).
	 * So this method can be used to check,
	 * if it's worth to process list of folders from {@link #getFolders()}.
	 */
	boolean isSearchContext();
}
