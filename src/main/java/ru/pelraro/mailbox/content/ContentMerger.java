/*
 * Merges a freshly loaded, ordered list into a locally held list through a delegate. The delegate
 * reports which elements exist locally, supplies the local range between the new first and last
 * elements, removes tails and receives a callback for each added, changed, unchanged or deleted
 * element. merge checks whether the refreshed ends exist locally, then doMerge walks both lists in
 * step using the delegate's comparator and finally compares sizes to decide the result. Elements
 * the delegate marks as skipped are stepped over and never removed. onMergeStarted and
 * onMergeCompleted bracket every non-empty merge.
 */
package ru.pelraro.mailbox.content;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * One merger is bound to one delegate. The two flags decide whether the delegate is asked to drop
 * local elements outside the refreshed edges.
 */
@LogConfig(logTag = "ContentMerger", logLevel = Level.V)
public class ContentMerger<T extends Identifier<?>> {

	private final static Log LOG = Log.getLog(ContentMerger.class);
    private final boolean mDeleteTopTail;
    private final boolean mDeleteBottomTail;
    private final ContentMergerDelegate<T> mMergerDelegate;
    private final boolean mMerged = false;

    public ContentMerger(boolean deleteTopTail, boolean deleteBottomTail, ContentMergerDelegate<T> mergerDelegate) {
        mDeleteTopTail = deleteTopTail;
        mDeleteBottomTail = deleteBottomTail;
        mMergerDelegate = mergerDelegate;
    }

    public boolean isMerged() {
        return mMerged;
    }

    public ContentMergerDelegate<T> getMergerDelegate() {
		return mMergerDelegate;
	}

	/**
	 * The hooks default to no-ops and isSkipped defaults to false. Subclasses must provide range
	 * lookup, tail removal, the dataset size and the membership test.
	 */
	public abstract static class ContentMergerDelegate<T extends Identifier<?>> {

        private final Comparator<T> mComparator;

        /**
         * The default comparator casts elements to Comparable, so T must implement it or compare
         * throws ClassCastException.
         */
        public ContentMergerDelegate() {
            mComparator = new Comparator<T>() {
                @Override
                public int compare(T o1, T o2) {
                    return ((Comparable) o1).compareTo(o2);
                }
            };
        }

        public ContentMergerDelegate(Comparator<T> comparator) {
            mComparator = comparator;
        }

        public boolean isSkipped(T remote) {
			return false;
		}

		public void onElementNotChanged(T local, T remote, int index) {
			
		}

		public void onElementChanged(T local, T remote, int index){
			
		}
        
        public void onElementsDeleted(List<T> removedElements, int atIndex) {

        }

		public void onMergeStarted(List<T> refreshedCollection) {
            
        }

        /**
         * doMerge inserts into and removes from the returned list in place, so it must be mutable,
         * and its indexes are the ones passed to the callbacks.
         */
        public abstract List<T> getCorrespondingRange(T fromElement, T toElement, List<T> range);

        /**
         * Receives null when the refreshed collection is empty, otherwise the refreshed first (or,
         * for removeBottom, last) element. The returned count is only logged.
         */
        public abstract int removeTop(T topDeletionUntil);

        public abstract int removeBottom(T bottomDeletionUntil);

        /**
         * Compared with the refreshed size at the end of doMerge to decide the result when nothing
         * matched.
         */
        public abstract long getWholeDatasetSize();

        public abstract boolean hasElement(T e);

        public void onElementAdded(T element, int atIndex){
        	
        }
        
        public Comparator<T> getComparator() {
            return mComparator;
        }

        public void onMergeCompleted() {
        }
    }
    
    private List<T> removeTopTail(List<T> localMails, T gapStartFromIt) {
        return removeUntilEq(localMails, gapStartFromIt, 0);
    }

    private List<T> removeUntilEq(List<T> localMails, T gapStartFromIt, int fromIndex) {
        List<T> removed = new ArrayList<T>();
        
        while(localMails.size() > fromIndex && !localMails.get(fromIndex).equals(gapStartFromIt)) {
            if(!mMergerDelegate.isSkipped(localMails.get(fromIndex))) {
                removed.add(localMails.remove(fromIndex));
            } else {
                fromIndex++;
            }
        }

        return removed;
    }

    private List<T> removeBottomTail(List<T> localMails, int localMailsIndex) {
        return removeUntilEq(localMails, null, localMailsIndex);
    }
    
    /**
     * Precondition: startI < size. The do-while removes at least the element at startI unless it
     * is skipped, then keeps removing while the next element is skipped or sorts before the edge.
     * Example with ascending ints: range [1,2,5], edge 5, startI 0 removes 1 and 2, stops at 5 and
     * returns [1,2].
     */
    private List<T> removeEarlyMails(List<T> localMails, T unsubscribeAfter, int startI) {
        List<T> removed = new ArrayList<T>();
        do {
            if(!mMergerDelegate.isSkipped(localMails.get(startI))) {
                removed.add(localMails.remove(startI));
            } else {
                startI++;
            }
        } while (localMails.size() > startI && (mMergerDelegate.isSkipped(localMails.get(startI)) || isBeforeEdge(localMails.get(startI), unsubscribeAfter)));
        return removed;
    }

    /**
     * True when the comparator puts localMail strictly after remoteMail. Despite the parameter
     * names, doMerge passes the refreshed element first.
     */
    protected boolean isAfter(T localMail, T remoteMail) {
		int compared = mMergerDelegate.getComparator().compare(localMail, remoteMail);
        LOG.v("is after " + localMail  + ", " + remoteMail + " = " + compared + " means " + (compared > 0) );
		return compared > 0;
	}

	private boolean isBeforeEdge(T localMail, T edge) {
		int compared = mMergerDelegate.getComparator().compare(localMail, edge);
		return compared < 0;
	}
	
    /**
     * For an empty refreshed list, only the tail removals run (each with null), no start or
     * complete hooks fire, and the result is true. Otherwise the result is doMerge's answer OR-ed
     * with whether either edge exists locally, so it is false only when neither end is known
     * locally and doMerge returns false.
     */
    public boolean merge(List<T> refreshedCollection) {
        boolean merged = true;
        if(refreshedCollection.size() == 0) {
            LOG.d("received empty collection");
            if(mDeleteTopTail) {
                mMergerDelegate.removeTop(null);
            }
            if(mDeleteBottomTail) {
                mMergerDelegate.removeBottom(null);
            }
        } else {
            try {
                mMergerDelegate.onMergeStarted(refreshedCollection);

                List<T> range;
                T topActual = hasEdgesLocally(refreshedCollection, true);
                T bottomActual = hasEdgesLocally(refreshedCollection,false);
                // The local range is fetched only when both ends exist locally. Otherwise the
                // range stays empty and every refreshed element is added in order.
                if(topActual != null && bottomActual != null) {
                    LOG.d("has corresponding range from " + topActual + " to " + bottomActual);
                    // The refreshed first and last elements are passed, not the locally found
                    // topActual and bottomActual.
                    range = mMergerDelegate.getCorrespondingRange(refreshedCollection.get(0), refreshedCollection.get(refreshedCollection.size() - 1), refreshedCollection);
                } else {
                    LOG.d("hasn't corresponding range from " + topActual + " to " + bottomActual);
                    range = new ArrayList<T>();
                }
                merged = doMerge(refreshedCollection, range) || topActual != null || bottomActual != null;
            } finally {
                mMergerDelegate.onMergeCompleted();
            }
        }
        return merged;
    }

	/**
	 * Returns the first refreshed element the delegate holds, scanning from the front when isTop
	 * is true and from the back otherwise, or null if none is held. Example: refreshed [x,y,z]
	 * with y and z held gives y for the top and z for the bottom.
	 */
	@Nullable
	private T hasEdgesLocally(List<T> refreshedCollection, boolean isTop) {
        for(int i = 0; i < refreshedCollection.size(); i++) {
        	T m = refreshedCollection.get(isTop ? i : refreshedCollection.size() - i - 1);
            if(((ContentMergerDelegate<T>)mMergerDelegate).hasElement(m)){
                return m;
            }
        }
		return null;
	}

	private boolean doMerge(List<T> refreshedCollection, List<T> range) {
        boolean merged = true;

        if (mDeleteTopTail) {
            LOG.d("remove top tail");
            // When called from merge the list is never empty, so the refreshed first element is
            // always passed.
            int removedTop = mMergerDelegate.removeTop(refreshedCollection.size() > 0 ? refreshedCollection.get(0) : null);
            LOG.d("removedTop: " + removedTop);
        }

        int rangeIndex = 0;
        int refreshedIndex = 0;
        boolean changed = false;
        while (refreshedIndex < refreshedCollection.size()) {
            T refreshedMail = refreshedCollection.get(refreshedIndex);
            // Also requires refreshedIndex < range.size(), so once the refreshed position passes
            // the range length every remaining element is inserted.
            boolean rangeHasNext = refreshedIndex < range.size() && rangeIndex < range.size();
            if (rangeHasNext) {
                T localMail;
                // Advances rangeIndex past skipped local elements. If every remaining element is
                // skipped, rangeIndex ends at range.size().
                do {
                    localMail = range.get(rangeIndex);
                } while (mMergerDelegate.isSkipped(localMail) && range.size() > ++rangeIndex);

                // Cancels the coming increment so the same refreshed element is retried. On that
                // next pass rangeHasNext is false, so the element is appended at the end.
                if (rangeIndex >= range.size()) {
                    refreshedIndex--;
                } else {
                    // Elements are matched by id first. Equal ids with unequal content count as a
                    // change, and both outcomes set changed.
                    boolean isEquals = refreshedMail.getId().equals(localMail.getId());
                    if(isEquals) {
                        if(!refreshedMail.equals(localMail)) {
                            mMergerDelegate.onElementChanged(localMail, refreshedMail, rangeIndex);
                            changed = true;
                        } else {
                            mMergerDelegate.onElementNotChanged(localMail, refreshedMail, rangeIndex);
                            changed = true;
                        }
                    } else {
                        // The refreshed element sorts before (or level with) the local one, so it
                        // is inserted at rangeIndex. Both indexes then advance, and the shifted
                        // local element meets the next refreshed one.
                        if(!isAfter(refreshedMail, localMail)) {
                            addElement(range, rangeIndex, refreshedMail);
                        } else {
                            // local elements missing from the refreshed collection have been deleted
                            mMergerDelegate.onElementsDeleted(removeEarlyMails(range, refreshedMail, rangeIndex), rangeIndex);
                            // Undoes the coming increments so the same refreshed element is
                            // compared against whatever local element now sits at rangeIndex.
                            // Example: range [1,2,5] with refreshed 5 deletes [1,2], then 5 meets
                            // 5.
                            refreshedIndex--;
                            rangeIndex--;
                            changed = true;
                        }
                    }
                }
            } else {
                // Math.min clamps an index that ran past the end, so the element is appended.
                addElement(range, Math.min(rangeIndex, range.size()), refreshedMail);
            }
            refreshedIndex++;
            rangeIndex++;
        }
		if (mDeleteBottomTail) {
            LOG.d("remove bottom tail");
            int removedBottom = mMergerDelegate.removeBottom(refreshedCollection.size() > 0 ? refreshedCollection.get(refreshedCollection.size() - 1) : null);
            LOG.d("removedBottom: " + removedBottom);
        }

        // Insertions alone do not set changed. When no element matched and none were deleted, the
        // result is false only if the delegate's total size differs from the refreshed count: 30
        // against 20 gives false, 20 against 20 gives true.
        if (changed) {
            merged = true;
        } else {
			long differentMailsCount = mMergerDelegate.getWholeDatasetSize() - refreshedCollection.size();
            if (differentMailsCount != 0) {
				merged = false;
			}
		}
		return merged;
	}
    
    /**
     * Inserts into the working range and reports the same index to the delegate, so callback
     * indexes follow the range as it is being edited.
     */
    private void addElement(List<T> range, int rangeIndex, T refreshedMail) {
    	range.add(rangeIndex, refreshedMail);
		mMergerDelegate.onElementAdded(refreshedMail, rangeIndex);
	}
 
}
