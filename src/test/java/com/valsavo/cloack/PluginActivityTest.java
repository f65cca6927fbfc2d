/*
 * Tests the plug-in edit screen and fire path as an automation host uses them: edit() resolves the
 * edit action to PluginActivity, opens it with the given extras, optionally toggles the clock
 * switch and leaves with Up, returning the result intent a host would store. Tests then read the
 * saved bundle and blurb, reopen the screen with them, or broadcast the bundle as a fire and read
 * the secure settings.
 */
package com.valsavo.cloack;

import static com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING;
import static com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING;
import static com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;
import static com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the edit screen as the host does, optionally turns the clock off, and leaves with Up. */
    private Intent edit(Bundle saved, boolean turnOff) {
        Intent intent = new Intent(ACTION_EDIT_SETTING).setPackage(app.getPackageName());
        assertEquals(PluginActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class, intent.putExtras(saved)).setup().get();
        if (turnOff) {
            // The switch starts on for an empty bundle, so one click turns the clock off.
            activity.findViewById(R.id.clockSwitch).performClick();
        }
        // Up both finishes the screen and sets the result, which is read just after.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void editScreenSavesAndRestoresTheClockState() {
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        Intent result = edit(new Bundle(), true);
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        // The hidden state is saved as the clock_hide string, used both as the bundle value and as
        // the blurb the host displays.
        assertEquals(app.getString(R.string.clock_hide), PluginBundleValues.getBlacklist(bundle));
        assertEquals(app.getString(R.string.clock_hide), result.getStringExtra(EXTRA_STRING_BLURB));
        assertEquals(1, bundle.getInt(PluginBundleValues.BUNDLE_EXTRA_INT_VERSION_CODE));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CloackAccessibilityService.class).flattenToString());
        // putExtras(result) copies the bundle and blurb across, as a host does when reopening a
        // saved action, and the switch must come back off.
        PluginActivity again = Robolectric.buildActivity(PluginActivity.class,
                new Intent(ACTION_EDIT_SETTING).putExtras(result)).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.clockSwitch)).isChecked());
        // The note stays visible here even with the service listed, and its button still opens
        // accessibility settings.
        assertEquals(View.VISIBLE, again.findViewById(R.id.service_note).getVisibility());
        again.findViewById(R.id.note_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void editScreenWithoutThePermissionReturnsNothing() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class,
                new Intent(ACTION_EDIT_SETTING)).setup().get();
        // Without the permission the screen has no switch, and finishing returns RESULT_CANCELED
        // with no intent, so a host keeps nothing.
        assertNull(activity.findViewById(R.id.clockSwitch));
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());

        // The host reopens a saved action
        Bundle saved = PluginBundleValues.generateBundle(app, app.getString(R.string.clock_hide));
        // Even with a saved action the switch stays absent while the permission is missing.
        PluginActivity reopened = Robolectric.buildActivity(PluginActivity.class, new Intent(ACTION_EDIT_SETTING)
                .putExtra(EXTRA_BUNDLE, saved).putExtra(EXTRA_STRING_BLURB, PluginBundleValues.getBlacklist(saved))).setup().get();
        assertNull(reopened.findViewById(R.id.clockSwitch));
    }

    @Test
    public void firedBundleShowsOrHidesTheClock() {
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        Settings.Secure.putString(app.getContentResolver(), "icon_blacklist", "rotate");
        // Hide runs first, so the show pass checks that "clock" is removed again while "rotate",
        // seeded above, stays in both keys.
        for (boolean hide : new boolean[] {true, false}) {
            // With hide true the switch is clicked off and clock_hide is saved; with false it
            // stays on, which the receiver must treat as show.
            Bundle bundle = edit(new Bundle(), hide).getBundleExtra(EXTRA_BUNDLE);
            app.sendBroadcast(new Intent(ACTION_FIRE_SETTING).setPackage(app.getPackageName())
                    .putExtra(EXTRA_BUNDLE, bundle));
            shadowOf(Looper.getMainLooper()).idle();
            List<String> expected = hide ? Arrays.asList("clock", "rotate") : Arrays.asList("rotate");
            assertEquals(expected, CloackAccessibilityServiceTest.blacklist(app, "icon_blacklist"));
            assertEquals(expected, CloackAccessibilityServiceTest.blacklist(app, "icon_blacklist2"));
        }
    }
}
