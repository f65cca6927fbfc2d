/*
 * Checks the accessibility service against Robolectric's secure settings: before each test two
 * packages are stored as the selected set in the "APPS" preferences, then the service is created
 * and connected, and tests feed it events directly and read back both icon_blacklist and
 * icon_blacklist2.
 */
package com.valsavo.cloack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloackAccessibilityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CloackAccessibilityService service;

    @Before
    public void connect() {
        // commit() writes synchronously, so the set is stored before the service connects below.
        app.getSharedPreferences("APPS", Context.MODE_PRIVATE).edit().putStringSet("SELECTED_APPS",
                new HashSet<>(Arrays.asList("com.example.a", "com.example.b"))).commit();
        service = Robolectric.setupService(CloackAccessibilityService.class);
        service.onServiceConnected();
    }

    private void event(int type, String pkg) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(pkg);
        service.onAccessibilityEvent(event);
    }

    /** The sorted entries of a secure setting that holds a comma-separated list. */
    static List<String> blacklist(Application app, String key) {
        // A missing key gives null and split would throw, so call this only after the key has been
        // written; sorting makes the check independent of order, e.g. "rotate,clock" gives [clock,
        // rotate].
        String value = Settings.Secure.getString(app.getContentResolver(), key);
        List<String> entries = Arrays.asList(value.split(","));
        entries.sort(null);
        return entries;
    }

    @Test
    public void clockHidesOnlyWhileASelectedAppIsInFront() {
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        // Seeding another entry checks that the service adds and removes only "clock" and keeps
        // the rest.
        Settings.Secure.putString(app.getContentResolver(), "icon_blacklist", "rotate");

        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.a");
        // A second selected app in a row must not add "clock" twice, so the list still holds one
        // entry.
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.b");
        assertEquals(Arrays.asList("clock", "rotate"), blacklist(app, "icon_blacklist"));
        assertEquals(Arrays.asList("clock", "rotate"), blacklist(app, "icon_blacklist2"));

        // Only window state changes count: a click from an unselected app leaves the clock hidden.
        event(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.example.other");
        assertEquals(Arrays.asList("clock", "rotate"), blacklist(app, "icon_blacklist"));

        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.other");
        assertEquals(Arrays.asList("rotate"), blacklist(app, "icon_blacklist"));
        assertEquals(Arrays.asList("rotate"), blacklist(app, "icon_blacklist2"));
    }

    @Test
    public void withoutThePermissionNothingIsWritten() {
        // No grant here, so neither key is created and the no_perm toast is shown instead.
        event(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, "com.example.a");
        assertNull(Settings.Secure.getString(app.getContentResolver(), "icon_blacklist"));
        assertNull(Settings.Secure.getString(app.getContentResolver(), "icon_blacklist2"));
        assertEquals(app.getString(R.string.no_perm), ShadowToast.getTextOfLatestToast());
    }
}
