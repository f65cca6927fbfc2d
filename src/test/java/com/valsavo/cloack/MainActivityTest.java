/*
 * Drives MainActivity through Robolectric, with start() optionally granting WRITE_SECURE_SETTINGS
 * and listing the service as enabled before building the activity, and install() registering fake
 * packages in the shadow package manager. Tests check which start fragment and views appear, the
 * Tasker notice, the dialog that asks for the service before the app list, and the app list itself
 * with its effect on preferences and on the running service. Fragment transactions and posted work
 * run on the main looper, so tests idle it before looking up fragments.
 */
package com.valsavo.cloack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start(boolean permission, boolean serviceEnabled) {
        if (permission) {
            shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        }
        if (serviceEnabled) {
            // The enabled list is colon-separated with another service first, so the app has to
            // find its component inside the list, not match the whole value.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "other/.Service:" + new ComponentName(app, CloackAccessibilityService.class).flattenToString());
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void install(String pkg, String label, String... categories) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // With no categories the package has no ACTION_MAIN activity, so it is neither launchable
        // nor a home app.
        if (categories.length > 0) {
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            for (String category : categories) filter.addCategory(category);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    @Test
    public void startScreenFollowsThePermission() {
        MainActivity noPerm = start(false, false);
        assertTrue(noPerm.getFragmentManager().findFragmentByTag("main") instanceof FragmentMainNoPerm);
        // The no-permission layout has no choose button, so the lookup yields null.
        assertNull(noPerm.findViewById(R.id.choose_button));

        MainActivity granted = start(true, false);
        assertTrue(granted.getFragmentManager().findFragmentByTag("main") instanceof FragmentMain);
        assertEquals(View.VISIBLE, granted.findViewById(R.id.choose_button).getVisibility());
        assertEquals(app.getString(R.string.app_name), granted.getSupportActionBar().getTitle());
    }

    @Test
    public void taskerNoticeIsCheckedOnEveryResume() {
        install("net.dinglisch.android.tasker", "Tasker");
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View notice = controller.get().findViewById(R.id.notice_tasker);
        assertEquals(View.VISIBLE, notice.getVisibility());

        shadowOf(app.getPackageManager()).deletePackage("net.dinglisch.android.tasker");
        // Pausing and resuming the same activity, with the package gone, must hide the same notice
        // view, so the check runs again on resume and not only at creation.
        controller.pause().resume();
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void chooseAppsAsksForTheServiceWhileItIsOff() {
        MainActivity activity = start(true, false);
        activity.findViewById(R.id.choose_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the service is off, tapping the button first shows a dialog whose negative button
        // is tinted grey.
        assertEquals(ContextCompat.getColor(app, R.color.md_grey_500),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getCurrentTextColor());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the settings start and any fragment change are posted, so idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(activity.getFragmentManager().findFragmentByTag("apps"));

        activity.findViewById(R.id.choose_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("apps"));
    }

    @Test
    public void chooseAppsOpensTheListAtOnceWithTheServiceOn() {
        MainActivity activity = start(true, true);
        activity.findViewById(R.id.choose_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the service listed as enabled, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("apps"));
    }

    @Test
    public void appListTogglesLaunchableAndHomeApps() {
        // Four packages: launcher only, launcher plus home, home only, and none; only the last is
        // expected to be left out of the list.
        install("com.example.zeta", "Zeta", Intent.CATEGORY_LAUNCHER);
        install("com.example.home", "Home", Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_HOME);
        install("com.example.alpha", "Alpha", Intent.CATEGORY_HOME);
        install("com.example.hidden", "Background");
        CloackAccessibilityService service = Robolectric.setupService(CloackAccessibilityService.class);
        // Connecting first lets the list's clicks be checked against the service's checkedApps.
        service.onServiceConnected();
        // Makes AsyncTask work run at once on the calling thread, so the loading step finishes and
        // the idle below then delivers its result to the list.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        MainActivity activity = start(true, false);
        activity.showAppList();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.apps_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(((ApplicationInfo) list.getItemAtPosition(i)).loadLabel(app.getPackageManager()).toString());
        }
        // Sorted by label, with this app itself in the list through its own launcher entry, e.g.
        // Alpha at 0 and Zeta at 3.
        assertEquals(Arrays.asList("Alpha", "Cloack", "Home", "Zeta"), labels);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Position 3 is Zeta; the first click must store it in the preferences, pass it to the
        // connected service and check its row.
        shadowOf(list).performItemClick(3);
        assertTrue(app.getSharedPreferences("APPS", Context.MODE_PRIVATE).getStringSet("SELECTED_APPS", null).contains("com.example.zeta"));
        assertTrue(service.checkedApps.contains("com.example.zeta"));
        assertTrue(((CheckedTextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).isChecked());
        // A second click on the same row removes it from the service again and unchecks the row.
        shadowOf(list).performItemClick(3);
        assertFalse(service.checkedApps.contains("com.example.zeta"));
        assertFalse(((CheckedTextView) list.getAdapter().getView(3, null, list).findViewById(R.id.name)).isChecked());

        // The service was connected directly but never listed in the enabled setting, so the note
        // asking to enable it still shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.service_note).getVisibility());
        activity.findViewById(R.id.note_button).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Up goes through Back, which pops this entry on Android; Robolectric's Activity.onBackPressed
        // finishes the activity instead.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
