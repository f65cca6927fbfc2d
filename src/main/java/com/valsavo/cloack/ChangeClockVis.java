/*
 * Hides or shows the status-bar clock by editing the comma-separated "icon_blacklist" secure
 * setting, which needs the WRITE_SECURE_SETTINGS permission. showClock checks the permission,
 * splits the stored list into a set, adds or removes the "clock" entry, joins the set back
 * together and writes it. Without the permission it only shows a toast. The context passed to
 * newInstance is kept and used for every permission check and settings access.
 */
package com.valsavo.cloack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ChangeClockVis {

    Context context;

    public static ChangeClockVis newInstance(Context context) {
        return new ChangeClockVis(context);
    }

    private ChangeClockVis(Context context) {
        this.context = context;
    }

    public void showClock(boolean visibility) {

        int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_SECURE_SETTINGS");
        boolean isPermGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        if (isPermGranted) {

            // The setting is absent on devices where no icon was ever hidden
            String blacklist = Settings.Secure.getString(context.getContentResolver(), "icon_blacklist");
            String[] bListArr = blacklist != null ? blacklist.split(",") : new String[0];
            // The set drops duplicate entries, so hiding twice still stores "clock" once, but the
            // original order of entries is not kept; e.g. "rotate,clock" with visibility true
            // becomes {rotate} and is written back as "rotate".
            Set<String> bListSet = new HashSet<>(Arrays.asList(bListArr));

            if (visibility) {
                bListSet.remove("clock");
            } else {
                bListSet.add("clock");
            }

            // A comma is added only once the builder already holds an entry, so no comma leads or
            // trails; an empty set is written as an empty string.
            StringBuilder sb = new StringBuilder();
            for (String entry : bListSet) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(entry);
            }

            // The same joined value is written under both keys, so they always hold identical
            // lists after a call.
            Settings.Secure.putString(context.getContentResolver(),
                    "icon_blacklist", sb.toString());
            Settings.Secure.putString(context.getContentResolver(),
                    "icon_blacklist2", sb.toString());

        } else {
            Toast.makeText(context, context.getString(R.string.no_perm),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
