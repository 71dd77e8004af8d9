package ru.pelraro.mailapp;

import com.my.mail.R;

/**
 * The app's styleable attribute sets that its custom views read.
 */
public final class MailAppResources {

    public static final class Styleable {
        /**
         * Refers to the generated attribute array, so it follows R whenever R is rebuilt.
         */
        public static final int[] metaThreadToolBar = R.styleable.MetaThreadToolBar;
    }
}
