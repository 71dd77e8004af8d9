package ru.pelraro.mailbox.cmd.server;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * A parameter value that makes its own name-value pairs (see {@link Param.Type#COMPLEX_OBJECT}).
 */
public interface ParamsCreator {
    /**
     * The returned pairs are sent as they are, with their own names.
     */
    List<NameValuePair> createParams();
}
