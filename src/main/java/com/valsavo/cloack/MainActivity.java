/*
 * Hosts the app's fragments in one container. onCreate shows FragmentMain when
 * WRITE_SECURE_SETTINGS is granted and FragmentMainNoPerm otherwise. showAppList swaps in
 * FragmentAppList with a back-stack entry, and the action bar's home button pops it through
 * onBackPressed. isAccServiceRunning is called by the fragments to decide whether to prompt for
 * accessibility settings.
 */
package com.valsavo.cloack;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SECURE_SETTINGS");
        boolean isPermGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

        // Uses replace rather than add, so a recreated activity swaps in a fresh fragment in the
        // same container.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, isPermGranted
                        ? FragmentMain.newInstance() : FragmentMainNoPerm.newInstance(), "main")
                .commit();
    }

    public void showAppList() {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentAppList.newInstance(), "apps")
                .addToBackStack("main")
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Reports every menu item as handled, including ones not matched above.
        return true;
    }

    /**
     * Reads the colon-separated enabled-services setting and looks for an exact match with this
     * service's full flattened component name; a null setting means none are enabled, so the
     * result is false.
     */
    public boolean isAccServiceRunning() {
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
