/*
 * Loads one page of a thread's messages. Params copies the thread id, offset and limit from the
 * load request, and no last-modified mark is sent. A 404 status maps to MESSAGE_NOT_EXIST, and
 * other errors go to the base delegate. A successful body's messages are parsed by
 * SmartStatusCommand.parseMessages with the login as account and returned with the server's mark
 * in a Result whose container list is always empty.
 */
package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mailbox.cmd.LoadMailsParams;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailThread;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.LogConfig;

/**
 * Asks the server for a page of a thread's messages (in all folders, newest first); 404 means the thread does
 * not exist.
 */
@UrlPath(path = {"api", "v1", "threads", "status", "smart"})
@Authorization(type = "MPOP", handler = MailAuthorization.MpopHandler.class)
@LogConfig(logLevel = Level.D, logTag = "ThreadStatusCommand")
public class ThreadStatusCommand extends ServerCommandBase<ThreadStatusCommand.Params, ThreadStatusCommand.Result> {

    public ThreadStatusCommand(Context context, LoadMailsParams<String> params) {
        super(context, new Params(params));
    }

    @Override
    protected NetworkCommand.Delegate getCustomDelegate() {
        return new Delegate() {
            @Override
            protected CommandStatus<?> onError(Response response) {
                // The status is read by ServerCommandBase's delegate, so a legacy array carrying
                // 404 maps the same way as a status/body object.
                if ("404".equals(getResponseStatus(response.getResponseString()))) {
                    return new MailCommandStatus.MESSAGE_NOT_EXIST<>();
                }
                return super.onError(response);
            }
        };
    }

    @Override
    protected Result onPostExecuteRequest(Response response) throws PostExecuteException {
        try {
            // Both messages and last_modified are required; if either is missing, the call ends in
            // PostExecuteException.
            JSONObject body = new JSONObject(response.getResponseString()).getJSONObject("body");
            return new Result(SmartStatusCommand.parseMessages(body.getJSONArray("messages"), getParams().getLogin()),
                    body.getLong("last_modified"));
        } catch (JSONException e) {
            throw new PostExecuteException(e);
        }
    }

    public static class Params extends MailboxParams {
        @Param(name = "thread")
        private final String mThread;
        @Param(name = "offset")
        private final int mOffset;
        @Param(name = "limit")
        private final int mLimit;

        /**
         * The thread id must not be null, because equals and hashCode call methods on it; offset
         * and limit are passed through unchanged.
         */
        public Params(LoadMailsParams<String> params) {
            super(params.getMailboxContext());
            mThread = params.getContainerId();
            mOffset = params.getOffset();
            mLimit = params.getLimit();
        }

        @Override
        public boolean equals(Object o) {
            if (!super.equals(o)) {
                return false;
            }
            Params params = (Params) o;
            return mThread.equals(params.mThread) && mOffset == params.mOffset && mLimit == params.mLimit;
        }

        @Override
        public int hashCode() {
            // Leaves out the limit, which equals compares, so equal Params still hash alike.
            return 31 * super.hashCode() + mThread.hashCode() + mOffset;
        }
    }

    /**
     * A page of the thread's messages.
     */
    public static class Result implements ItemsLoadResult<MailMessage, MailThread> {
        private final List<MailMessage> mMessages;
        private final long mServerLastModified;

        public Result(List<MailMessage> messages, long serverLastModified) {
            mMessages = messages;
            mServerLastModified = serverLastModified;
        }

        @Override
        public List<MailMessage> getItems() {
            return mMessages;
        }

        /**
         * A thread page brings no containers, so callers get an empty, immutable list rather than
         * null.
         */
        @Override
        public List<MailThread> getContainers() {
            return Collections.emptyList();
        }

        @Override
        public long getServerLastModified() {
            return mServerLastModified;
        }

        @Override
        public boolean isCountersOnly() {
            return false;
        }
    }
}
