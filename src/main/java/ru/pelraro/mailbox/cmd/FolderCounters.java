/*
 * Keeps three independent sets of signed message-count deltas, each tracked per folder and per
 * sender-and-folder pair. Callers update one CounterMap through increment, decrement, addCount or
 * moveCount and read counts back from it. FolderCounters itself only reports the union of touched
 * folder ids and sender keys across all three maps. Entries are never removed, so a key stays
 * present even after its count returns to zero.
 */
package ru.pelraro.mailbox.cmd;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FolderCounters {

	private final CounterMap firstCounter = new CounterMap();
	private final CounterMap secondCounter = new CounterMap();
	private final CounterMap thirdCounter = new CounterMap();

	public CounterMap getFirstCounter() {
		return firstCounter;
	}

	public CounterMap getSecondCounter() {
		return secondCounter;
	}

	public CounterMap getThirdCounter() {
		return thirdCounter;
	}

	public Set<Long> getFolderIds() {
		Set<Long> folderIds = new HashSet<>();
		for (CounterMap counterMap : getCounters()) {
			folderIds.addAll(counterMap.getFolderIds());
		}
		return folderIds;
	}

	public boolean hasFolders() {
		boolean hasData = false;
		for (CounterMap counterMap : getCounters()) {
			if (counterMap.hasFolders()) {
				hasData = true;
				break;
			}
		}
		return hasData;
	}

	public Set<SenderFolderKey> getSenderKeys() {
		Set<SenderFolderKey> senderKeys = new HashSet<>();
		for (CounterMap counterMap : getCounters()) {
			senderKeys.addAll(counterMap.getSenderKeys());
		}
		return senderKeys;
	}

	/**
	 * Always in the order first, second, third, and a fresh array each call, so callers cannot
	 * replace the fields.
	 */
	private CounterMap[] getCounters() {
		return new CounterMap[] {firstCounter, secondCounter, thirdCounter};
	}

	/**
	 * Hash key pairing an address with a folder id. Both fields take part in equals and hashCode,
	 * and email must be non-null because both call methods on it.
	 */
	public static class SenderFolderKey {
		private final String email;
		private final long folderId;

		public SenderFolderKey(String email, long folderId) {
			this.email = email;
			this.folderId = folderId;
		}

		public String getEmail() {
			return email;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			SenderFolderKey that = (SenderFolderKey) o;

			return folderId == that.folderId && email.equals(that.email);
		}

		@Override
		public int hashCode() {
			int result = email.hashCode();
			// Folds the 64-bit id into an int the same way Long.hashCode does.
			result = 31 * result + (int) (folderId ^ (folderId >>> 32));
			return result;
		}
	}

	public static class CounterMap {
		private final Map<SenderFolderKey, Integer> countsByEmailFolder = new HashMap<>();
		private final Map<Long, Integer> countsByFolder = new HashMap<>();

		/**
		 * Moves inc from one folder to another. For example, inc 2 from folder 5 to folder 7 adds
		 * -2 to folder 5 and +2 to folder 7, in both the folder total and the email entry.
		 */
		public void moveCount(String email, long fromFolderId, long folderId, int inc) {
			addCount(email, fromFolderId, -inc);
			addCount(email, folderId, inc);
		}

		public void addCount(String email, long folderId, int inc) {
			// A null email changes only the folder total, so folder counts can include changes
			// that have no sender entry.
			if (email != null) {
				updateEmailCount(email, folderId, inc);
			}
			updateFolderCount(folderId, inc);
		}

		public void increment(String email, long folderId) {
			addCount(email, folderId, 1);
		}

		public void decrement(String email, long folderId) {
			addCount(email, folderId, -1);
		}

		private void updateEmailCount(String email, long folderId, int inc) {
			final SenderFolderKey key = new SenderFolderKey(email, folderId);
			// Counts may go negative: decrementing a key never seen before stores -1.
			countsByEmailFolder.put(key, getEmailCount(email, folderId) + inc);
		}

		private void updateFolderCount(long folderId, int inc) {
			countsByFolder.put(folderId, getFolderCount(folderId) + inc);
		}

		public int getFolderCount(long folderId) {
			return valueOrZero(countsByFolder.get(folderId));
		}

		public int getEmailCount(String email, long folderId) {
			return valueOrZero(countsByEmailFolder.get(new SenderFolderKey(email, folderId)));
		}

		private int valueOrZero(Integer count) {
			return count != null ? count : 0;
		}

		public Set<SenderFolderKey> getSenderKeys() {
			// Read-only views backed by the live maps, so they reflect later updates.
			return Collections.unmodifiableSet(countsByEmailFolder.keySet());
		}

		public Set<Long> getFolderIds() {
			return Collections.unmodifiableSet(countsByFolder.keySet());
		}

		public boolean hasFolders() {
			return !countsByFolder.isEmpty();
		}
	}
}
