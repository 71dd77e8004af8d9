package ru.pelraro.mailbox.cmd.server;

import android.content.Context;

/**
 * Params of a request to the RB configuration server: the slot asked for.
 */
public class RbParams {

    /**
     * Not optional, so a null slot is sent as an empty "slot".
     */
    @Param(method = HttpMethod.GET, name = "slot")
    private final String slot;

    public RbParams(String slot) {
        this.slot = slot;
    }

    public static class Default extends RbParams {

        /**
         * Instances are made only through fromSlot.
         */
        private Default(String slot) {
            super(slot);
        }

        public static Default fromSlot(Context context, String slot) {
            return new Default(slot);
        }
    }
}
