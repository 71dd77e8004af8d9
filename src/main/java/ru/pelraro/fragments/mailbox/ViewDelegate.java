package ru.pelraro.fragments.mailbox;

/**
 * A part of the message screen's view that the screen hands work to.
 */
interface ViewDelegate {
}
