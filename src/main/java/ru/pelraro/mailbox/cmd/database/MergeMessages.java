/*
 * Merges a newest-first page of a container's messages into the stored ones through ContentMerger.
 * The merger asks the delegate for stored ranges, sizes and membership, and reports additions,
 * changes and deletions back to it. Every query is limited to the account and to the container
 * column given at construction (the folder by default). The Result carries the merger's flag, the
 * highest added id, whether newer stored messages were dropped from the top, and how many messages
 * were added or changed.
 */
package ru.pelraro.mailbox.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ru.pelraro.mailbox.content.AsyncDbHandler;
import ru.pelraro.mailbox.content.ContentMerger;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Merges a page of a folder's (or a thread's) messages with {@link ContentMerger}: new messages are stored (a message that was
 * in another folder moves here), changed ones rewritten, stored ones the page no longer has are deleted.
 */
public class MergeMessages extends MergeMailItems<MailMessage> {

    /**
     * Descending by id with String.compareTo, so ids are ordered lexicographically: "9" comes
     * before "10".
     */
    private static final Comparator<MailMessage> NEWEST_FIRST = new Comparator<MailMessage>() {
        @Override
        public int compare(MailMessage a, MailMessage b) {
            return b.getId().compareTo(a.getId());
        }
    };

    private final String mContainerColumn;

    public MergeMessages(Context context, Params<MailMessage> params) {
        this(context, params, MailMessage.COL_NAME_FOLDER);
    }

    /**
     * Merges the messages of the container that the column names (the folder, the thread).
     */
    public MergeMessages(Context context, Params<MailMessage> params, String containerColumn) {
        super(context, MailMessage.class, params);
        mContainerColumn = containerColumn;
    }

    @Override
    public AsyncDbHandler.CommonResponse<MailMessage, Integer> request(final Dao<MailMessage, Integer> dao) throws SQLException {
        final String account = getParams().getLoadParams().getAccount();
        final Object folder = getParams().getLoadParams().getContainerId();
        // One- and two-element arrays let the anonymous delegate hand values back. lastAdded[0]
        // holds the highest added id, counts[0] the added or changed messages, and counts[1] the
        // rows removeTop deleted.
        final String[] lastAdded = new String[1];
        final int[] counts = new int[2];
        ContentMerger.ContentMergerDelegate<MailMessage> delegate = new ContentMerger.ContentMergerDelegate<MailMessage>(NEWEST_FIRST) {
            @Override
            public List<MailMessage> getCorrespondingRange(MailMessage fromElement, MailMessage toElement, List<MailMessage> range) {
                try {
                    // Reads the container's stored messages whose ids lie between the two elements
                    // inclusive, newest first to match NEWEST_FIRST; toElement gives the lower
                    // bound because the page runs newest first.
                    return new ArrayList<>(inFolder(dao.queryBuilder().orderBy(MailMessage.COL_NAME_ID, false).where())
                            .and().between(MailMessage.COL_NAME_ID, new SelectArg(toElement.getId()), new SelectArg(fromElement.getId()))
                            .query());
                } catch (SQLException e) {
                    // The delegate methods declare no checked exception, so an SQLException leaves
                    // merge, and then request, as an unchecked IllegalStateException.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public int removeTop(MailMessage topDeletionUntil) {
                // Kept so the result can report resetNeeded when any newer stored message was
                // dropped; removeBottom deletions are not recorded.
                counts[1] = deleteBeyond(topDeletionUntil, true);
                return counts[1];
            }

            @Override
            public int removeBottom(MailMessage bottomDeletionUntil) {
                return deleteBeyond(bottomDeletionUntil, false);
            }

            @Override
            public long getWholeDatasetSize() {
                try {
                    return inFolder(dao.queryBuilder().where()).countOf();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public boolean hasElement(MailMessage e) {
                try {
                    return inFolder(dao.queryBuilder().where()).and().eq(MailMessage.COL_NAME_ID, new SelectArg(e.getId())).countOf() > 0;
                } catch (SQLException ex) {
                    throw new IllegalStateException(ex);
                }
            }

            @Override
            public void onElementAdded(MailMessage element, int atIndex) {
                store(element);
                if (lastAdded[0] == null || lastAdded[0].compareTo(element.getId()) < 0) {
                    lastAdded[0] = element.getId();
                }
                counts[0]++;
            }

            @Override
            public void onElementChanged(MailMessage local, MailMessage remote, int index) {
                store(remote);
                counts[0]++;
            }

            @Override
            public void onElementsDeleted(List<MailMessage> removedElements, int atIndex) {
                try {
                    dao.delete(removedElements);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            private Where<MailMessage, Integer> inFolder(Where<MailMessage, Integer> where) throws SQLException {
                return where.eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(account))
                        .and().eq(mContainerColumn, new SelectArg(folder));
            }

            // Deletes the container's messages whose ids are strictly greater (newer true) or
            // strictly smaller than the edge's id. For example, an edge of "500" with newer true
            // deletes "600" and keeps "500". A null edge deletes every message of the container.
            private int deleteBeyond(MailMessage edge, boolean newer) {
                try {
                    DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                    Where<MailMessage, Integer> where = inFolder(delete.where());
                    if (edge != null) {
                        where = newer ? where.and().gt(MailMessage.COL_NAME_ID, new SelectArg(edge.getId()))
                                : where.and().lt(MailMessage.COL_NAME_ID, new SelectArg(edge.getId()));
                    }
                    delete.setWhere(where);
                    return delete.delete();
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }

            private void store(MailMessage message) {
                try {
                    // This delete matches only the account and id, not the container column, so
                    // the same message stored under another folder is removed before the new row
                    // is inserted, which moves it here.
                    DeleteBuilder<MailMessage, Integer> delete = dao.deleteBuilder();
                    delete.where().eq(MailMessage.COL_NAME_ACCOUNT, new SelectArg(account))
                            .and().eq(MailMessage.COL_NAME_ID, new SelectArg(message.getId()));
                    delete.delete();
                    dao.create(new MailMessage(message));
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // The two tail flags from Params tell the merger whether stored messages above the page's
        // first and below its last may be removed.
        boolean merged = new ContentMerger<>(getParams().isDeleteTopTail(), getParams().isDeleteBottomTail(), delegate)
                .merge(getParams().getItems());
        // Runs once merge has returned; an exception thrown during the merge skips it.
        CommonDataManager.from(getContext()).notifyResourceChanged(MailMessage.getContentUri(account));
        return respond(new Result(merged, lastAdded[0], counts[1] > 0, counts[0]));
    }
}
