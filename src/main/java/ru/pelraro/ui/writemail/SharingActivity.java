package ru.pelraro.ui.writemail;

/**
 * The write screen for what is shared into the app (ACTION_SEND), e.g. a mail to an address of a message.
 */
public class SharingActivity extends WriteActivity {
}
