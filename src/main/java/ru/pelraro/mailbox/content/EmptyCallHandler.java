/*
 * Declares an empty class with no members and no behavior.
 */
package ru.pelraro.mailbox.content;

public class EmptyCallHandler {
}
