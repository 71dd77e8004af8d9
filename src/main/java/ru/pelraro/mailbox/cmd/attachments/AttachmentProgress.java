package ru.pelraro.mailbox.cmd.attachments;

/**
 * The progress of a message's attachments on their way to the server.
 */
public final class AttachmentProgress {

    /**
     * Not instantiable; the class only holds the listener interface.
     */
    private AttachmentProgress() {
    }

    /**
     * What a send reports its attachments' progress to.
     */
    public interface AttachmentProgressListener {
    }
}
