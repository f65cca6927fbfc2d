/*
 * Runs under Robolectric with native graphics, so views are really laid out and drawn, and asserts
 * nothing: each screen is idled, drawn to a bitmap, written as a PNG and its visible texts printed
 * for a reader. The granted permission stays on the shadow application, so the second launch of
 * the same intent takes the permitted path. The plug-in half must run in order: set the switch,
 * leave with Up to get the result intent, broadcast its bundle, then idle so the receiver runs
 * before the setting is read.
 */
package com.valsavo.cloack;

import static com.twofortyfouram.locale.api.Intent.ACTION_EDIT_SETTING;
import static com.twofortyfouram.locale.api.Intent.ACTION_FIRE_SETTING;
import static com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;
import static com.twofortyfouram.locale.api.Intent.EXTRA_STRING_BLURB;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start, not part of the test run: opens the app as the launcher does, first as
 * installed, then with WRITE_SECURE_SETTINGS granted, saving each screen under target/; then plays
 * the automation host: edits a plug-in action to hide the clock and fires it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest's launcher entry, so this opens the same
        // activity a home screen would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the start fragment for
        // the current permission state is in place before drawing.
        show("no_permission", Robolectric.buildActivity(MainActivity.class, launcher).setup().get());
        // What "adb shell pm grant com.valsavo.cloack android.permission.WRITE_SECURE_SETTINGS" does
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        show("main", Robolectric.buildActivity(MainActivity.class, launcher).setup().get());

        PluginActivity edit = Robolectric.buildActivity(PluginActivity.class,
                new Intent(ACTION_EDIT_SETTING).setPackage(app.getPackageName())).setup().get();
        ((Switch) edit.findViewById(R.id.clockSwitch)).setChecked(false);
        show("plugin", edit);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        // Set by the Up press above; its bundle is what a host would store and later fire.
        Intent result = shadowOf(edit).getResultIntent();
        System.out.println("blurb back to the host: " + result.getStringExtra(EXTRA_STRING_BLURB));
        app.sendBroadcast(new Intent(ACTION_FIRE_SETTING).setPackage(app.getPackageName())
                .putExtra(EXTRA_BUNDLE, result.getBundleExtra(EXTRA_BUNDLE)));
        // Broadcast delivery is queued on the main looper, so without this idle the setting would
        // be read before the receiver ran.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("icon_blacklist after the fire: "
                + Settings.Secure.getString(app.getContentResolver(), "icon_blacklist"));
    }

    private static void show(String name, Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== target/" + name + ".png shows:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
