package ru.pelraro.mailbox.content;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import ru.pelraro.mailbox.cmd.database.UndoHolder;

/**
 * Runs database requests against a DAO and hands back their outcome as a {@link CommonResponse};
 * an SQL error becomes a failed response instead of an exception.
 */
public class AsyncDbHandler {

    /**
     * A request that works on one DAO.
     */
    public interface CustomRequest<T, ID> {
        CommonResponse<T, ID> request(Dao<T, ID> dao) throws SQLException;
    }

    /**
     * Runs the request on the calling thread and returns when it is done.
     *
     * @throws InterruptedException if the calling thread was interrupted before the request ran
     */
    public <T, ID> CommonResponse<T, ID> customRequestBlocking(Dao<T, ID> dao, CustomRequest<T, ID> request)
            throws InterruptedException {
        // Thread.interrupted() clears the flag, so the interrupt is reported once through the
        // exception and not left set.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try {
            return request.request(dao);
        } catch (SQLException e) {
            return new CommonResponse<T, ID>(e);
        }
    }

    /**
     * The outcome of a database request: the rows it read or wrote, the number of rows it
     * changed, a result object of its own, what undoes it, or the error it ended with.
     */
    public static class CommonResponse<T, ID> {

        private final List<T> mList;
        private final int mCount;
        private final T mObj;
        private final UndoHolder mUndoHolder;
        private final Throwable mError;

        /**
         * Each public constructor fills one shape and leaves the rest null or 0, so check isFailed
         * before reading a result.
         */
        private CommonResponse(List<T> list, int count, T obj, UndoHolder undoHolder, Throwable error) {
            mList = list;
            mCount = count;
            mObj = obj;
            mUndoHolder = undoHolder;
            mError = error;
        }

        public CommonResponse(List<T> list, int count, UndoHolder undoHolder) {
            this(list, count, null, undoHolder, null);
        }

        /**
         * A count alone, such as the rows a change touched; getList and getItem give null.
         */
        public CommonResponse(int count) {
            this(null, count, null, null, null);
        }

        /**
         * getCount is 0 here even though there is a result.
         */
        public CommonResponse(T obj) {
            this(null, 0, obj, null, null);
        }

        public CommonResponse(Throwable error) {
            this(null, 0, null, null, error);
        }

        public List<T> getList() {
            return mList;
        }

        /**
         * The first row of the list, or null if there is none.
         */
        public T getItem() {
            // Null for a missing list, an empty list, and a list whose first row is null alike.
            return mList == null || mList.isEmpty() ? null : mList.get(0);
        }

        public int getCount() {
            return mCount;
        }

        public T getObj() {
            return mObj;
        }

        public UndoHolder getUndoHolder() {
            return mUndoHolder;
        }

        public Throwable getError() {
            return mError;
        }

        public boolean isFailed() {
            return mError != null;
        }
    }
}
