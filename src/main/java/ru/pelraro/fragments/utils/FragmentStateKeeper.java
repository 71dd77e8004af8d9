package ru.pelraro.fragments.utils;

/**
 * A part of the message screen that MailViewFragment holds; nothing is asked of it yet.
 */
public class FragmentStateKeeper {
}
