/*
 * Accessibility service that hides the clock while a selected app's window is in front and shows
 * it otherwise. onServiceConnected stores the static instance, opens the "APPS" preferences and
 * loads the selected package set. FragmentAppList calls loadApps through getInstance after each
 * change. onUnbind clears the static reference, so getInstance returns null while the service is
 * not bound.
 */
package com.valsavo.cloack;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashSet;
import java.util.Set;

public class CloackAccessibilityService extends AccessibilityService {

    public Set<String> checkedApps;
    SharedPreferences prefs;
    private static CloackAccessibilityService cas;
    ChangeClockVis clockVis;

    public String foregroundPackage;

    public static CloackAccessibilityService getInstance() {
        return cas;
    }

    @Override
    public void onServiceConnected() {
        cas = this;
        prefs = getSharedPreferences("APPS", MODE_PRIVATE);
        clockVis = ChangeClockVis.newInstance(this);
        loadApps();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        final int eventType = event.getEventType();

        if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

            // Records the package of the window that just changed state; only window-state events
            // reach this line.
            foregroundPackage = event.getPackageName().toString();

            // The setting is rewritten on every window-state change, even when the clock's
            // visibility is already correct.
            if (checkedApps.contains(foregroundPackage)) {
                clockVis.showClock(false);
            } else {
                clockVis.showClock(true);
            }
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        cas = null;
        // Returning false means onRebind is not requested when clients bind again.
        return false;
    }

    public void loadApps() {
        // The set is read again on each call, so a save made elsewhere takes effect only after
        // this runs.
        checkedApps = prefs.getStringSet("SELECTED_APPS", new HashSet<>());
    }

}
