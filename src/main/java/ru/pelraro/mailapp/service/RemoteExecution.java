/*
 * Maps intent action strings to remote commands, currently the single constant CHANGE_TRANSPORT,
 * which runs ChangeTransportRemoteCommand. RemoteExecutionJob looks commands up here by action.
 */
package ru.pelraro.mailapp.service;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.io.Serializable;

public enum RemoteExecution {
    CHANGE_TRANSPORT("ru.pelraro.mailapp.ACTION_SET_TRANSPORT", new ChangeTransportRemoteCommand());

    private final String mAction;
    private final RemoteCommand mRemoteCommand;

    RemoteExecution(String action, RemoteCommand remoteCommand) {
        mAction = action;
        mRemoteCommand = remoteCommand;
    }

    public String getAction() {
        return mAction;
    }

    public void executeCommand(Context context, Intent intent) {
        mRemoteCommand.execute(context, intent);
    }

    @Nullable
    public static RemoteExecution getExecutionByAction(String action) {
        // Linear scan over all constants. An unknown or null action matches nothing and returns
        // null.
        for (RemoteExecution execution : values()) {
            if (execution.getAction().equals(action)) {
                return execution;
            }
        }
        return null;
    }

    public interface RemoteCommand extends Serializable {
        void execute(Context context, Intent intent);
    }
}
