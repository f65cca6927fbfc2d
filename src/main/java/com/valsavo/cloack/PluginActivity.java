/*
 * Edit screen for a plug-in host, built on the plug-in SDK's base activity. With the permission
 * granted it shows a switch choosing between the clock_show and clock_hide strings. It restores
 * the switch from a previous result and returns a bundle from PluginBundleValues holding the
 * chosen string. Without the permission it shows the no-permission layout and getResultBundle
 * returns null. The host's blurb is the stored string itself. onResume sets a note's visibility
 * from the accessibility service state.
 */
package com.valsavo.cloack;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.twofortyfouram.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class PluginActivity extends AbstractAppCompatPluginActivity {

    Switch clockVis;
    boolean isPermGranted;
    String blackList;
    LinearLayout note;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SECURE_SETTINGS");
        isPermGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;
        // Defaults to clock_show, so a result can be built even if the switch is never touched.
        blackList = getString(R.string.clock_show);

        if (isPermGranted) {

            setContentView(R.layout.plugin_activity);

            note = findViewById(R.id.service_note);
            Button noteButton = findViewById(R.id.note_button);
            noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivity(intent);
                }
            });

            clockVis = findViewById(R.id.clockSwitch);
            // The listener is the only place blackList changes; setChecked in
            // onPostCreateWithPreviousResult also fires it when the state changes, carrying the
            // restored value into blackList.
            clockVis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        blackList = getString(R.string.clock_show);
                    } else {
                        blackList = getString(R.string.clock_hide);
                    }
                }
            });
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else setContentView(R.layout.fragment_main_no_perm);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The note only exists in the layout used when the permission is granted
        if (note != null) {
            note.setVisibility(isAccServiceRunning() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isBundleValid(@NonNull final Bundle bundle) {
        // Delegates to PluginBundleValues, which rejects only a null bundle.
        return PluginBundleValues.isBundleValid(bundle);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPostCreateWithPreviousResult(@NonNull final Bundle bundle, @NonNull final String
            previousResult) {
        // Any previous value other than the clock_show string, including clock_hide, turns the
        // switch off. Without the permission there is no switch.
        if (isPermGranted) clockVis.setChecked(previousResult.equals(getString(R.string.clock_show)));
    }

    /**
     * @inheritDoc
     */
    @Override
    @Nullable
    public Bundle getResultBundle() {
        Bundle result = null;
        // clockVis and the switch exist only with the permission, so no bundle is produced without
        // it.
        if (isPermGranted) {
            result = PluginBundleValues.generateBundle(getApplicationContext(), blackList);
        }
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    @NonNull
    public String getResultBlurb(@NonNull final Bundle bundle) {
        // The blurb is the stored clock_show or clock_hide string, read from the bundle.
        return PluginBundleValues.getBlacklist(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // Closes the editor but still passes the item to the base class.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same exact-match check on the enabled-services list as in MainActivity.
     */
    private boolean isAccServiceRunning() {
        boolean isRunning = false;
        ComponentName componentName = new ComponentName(this, CloackAccessibilityService.class);
        String services = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services != null) {
            String[] servicesList = services.split(":");
            ArrayList<String> servicesArray = new ArrayList<>(Arrays.asList(servicesList));
            isRunning = servicesArray.contains(componentName.flattenToString());
        }
        return isRunning;
    }
}
