/*
 * Contract for one way of putting a badge: executeBadge shows badgeCount for the given component
 * or throws ShortcutBadgeException, and getSupportLaunchers returns the launcher names it serves.
 */
package com.albelor.progettoimmobiliare.areaprivata.extra.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
    void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    List<String> getSupportLaunchers();
}
