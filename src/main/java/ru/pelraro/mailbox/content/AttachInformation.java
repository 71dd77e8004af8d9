package ru.pelraro.mailbox.content;

import java.io.Serializable;

/**
 * An attachment of a read message that can be saved, opened or shared.
 */
public interface AttachInformation extends Serializable {

    String getFullName();

    /**
     * AttachmentHelper sums these for the label; a total of zero leaves the size out.
     */
    long getFileSizeInBytes();

    String getContentType();

    /**
     * Where the file is downloaded from.
     */
    String getDownloadLink();
}
