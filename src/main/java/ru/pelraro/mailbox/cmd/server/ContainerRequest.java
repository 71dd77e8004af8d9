package ru.pelraro.mailbox.cmd.server;

/**
 * Which container (a folder, a thread) of which account a load is for.
 */
public class ContainerRequest<ID> {

    /**
     * Both values are kept as given, null included; nothing checks them.
     */
    private final ID mContainerId;
    private final String mAccount;

    public ContainerRequest(ID containerId, String account) {
        mContainerId = containerId;
        mAccount = account;
    }

    public ID getContainerId() {
        return mContainerId;
    }

    public String getAccount() {
        return mAccount;
    }
}
