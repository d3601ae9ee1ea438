/*
 * Checked exception for badge failures, carrying a message and, if given, the exception that
 * caused it.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }
}
