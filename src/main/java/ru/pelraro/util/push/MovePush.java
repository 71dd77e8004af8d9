package ru.pelraro.util.push;

/**
 * A push telling that a message was moved to another folder on the server.
 */
public class MovePush {

    /**
     * Immutable: the message id and target folder are fixed at construction.
     */
    private final String mMsgId;
    private final long mFolderTo;

    public MovePush(String msgId, long folderTo) {
        mMsgId = msgId;
        mFolderTo = folderTo;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public long getFolderTo() {
        return mFolderTo;
    }
}
