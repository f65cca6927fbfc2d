/*
 * Screen for choosing which launchable apps hide the clock. onCreateView copies the saved
 * "SELECTED_APPS" set and starts LoadApps to gather and sort apps off the main thread. A list
 * click toggles the package in that copy, saves it, redraws the list and asks the running service
 * to reload. AppsAdapter reads the check mark from the same copy, so the list matches what was
 * saved. onResume shows a note linking to accessibility settings while the service is not enabled.
 */
package com.valsavo.cloack;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentAppList extends Fragment {

    private Set<String> checkedApps;
    ListView appsList;
    private PackageManager packageManager;
    AppsAdapter appsAdapter;
    LinearLayout progress;
    LinearLayout note;
    CloackAccessibilityService cas;

    public static FragmentAppList newInstance() {
        return new FragmentAppList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so the note hides after the user returns from settings with
        // the service enabled.
        note.setVisibility(((MainActivity) getActivity()).isAccServiceRunning() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.choose_apps);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read once; if the service connects later this stays null, and the service picks up the
        // saved set in its own onServiceConnected instead.
        cas = CloackAccessibilityService.getInstance();

        packageManager = getActivity().getPackageManager();

        final SharedPreferences prefs = getActivity().getSharedPreferences("APPS", Context.MODE_PRIVATE);
        // One editor is reused for every click in this view.
        final SharedPreferences.Editor editor = prefs.edit();

        // Copy, since the set returned by SharedPreferences must not be modified
        checkedApps = new HashSet<>(prefs.getStringSet("SELECTED_APPS", new HashSet<>()));

        View view = inflater.inflate(R.layout.fragment_app_list, container, false);

        progress = view.findViewById(R.id.progress);

        // onPostExecute runs on the main thread only after this method returns, so appsList and
        // progress are assigned before it uses them.
        new LoadApps(getActivity()).execute();

        note = view.findViewById(R.id.service_note);
        Button noteButton = view.findViewById(R.id.note_button);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(intent);
            }
        });

        appsList = view.findViewById(R.id.apps_list);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplicationInfo apinfo = (ApplicationInfo) parent.getItemAtPosition(position);
                String packageName = apinfo.packageName;

                // Toggles membership: a checked package is unchecked and vice versa.
                if (checkedApps.contains(packageName)) {
                    checkedApps.remove(packageName);
                } else {
                    checkedApps.add(packageName);
                }

                // apply writes asynchronously, and notifyDataSetChanged makes getView redraw check
                // marks from the updated set.
                editor.putStringSet("SELECTED_APPS", checkedApps).apply();
                appsAdapter.notifyDataSetChanged();

                // Makes the running service reread preferences so the new selection applies to the
                // next window change.
                if (cas != null) cas.loadApps();
            }
        });

        return view;

    }

    /**
     * Builds the adapter on a background thread and attaches it on the main thread in
     * onPostExecute.
     */
    private class LoadApps extends AsyncTask<Void, Integer, Void> {

        Activity activity;

        public LoadApps(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<ApplicationInfo> packages =
                    packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            List<ApplicationInfo> packagesFiltered = new ArrayList<>();

            // Keeps only packages that have a launch intent.
            for (ApplicationInfo app : packages) {
                if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                    packagesFiltered.add(app);
                }
            }

            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);

            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(homeIntent, 0);

            // Adds apps that handle the home intent (launchers) even without a launch intent; the
            // contains check means an app found by both passes appears once.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                for (ApplicationInfo app : packages) {
                    if (resolveInfo.activityInfo.packageName.equals(app.packageName)
                            && !packagesFiltered.contains(app)) {
                        packagesFiltered.add(app);
                    }
                }
            }

            // Sorted by display label, so the list order follows the names the user sees.
            Collections.sort(packagesFiltered,
                    new ApplicationInfo.DisplayNameComparator(packageManager));

            appsAdapter = new AppsAdapter(getActivity(), packagesFiltered);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Swaps the progress indicator for the filled list.
            appsList.setAdapter(appsAdapter);
            appsList.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
    }

    private class AppsAdapter extends ArrayAdapter<ApplicationInfo> {

        public AppsAdapter(Context context, List<ApplicationInfo> arrayList) {
            super(context, R.layout.app_list_item, arrayList);
        }

        /**
         * Reuses convertView and its ViewHolder to skip repeated findViewById calls; label and
         * icon are still loaded on every bind.
         */
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ApplicationInfo apinfo = getItem(position);
            // The check state comes from checkedApps on each bind, because recycled rows may carry
            // the state of a different app.
            boolean isChecked = checkedApps.contains(apinfo.packageName);

            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.app_list_item, parent, false);
                viewHolder.name = convertView.findViewById(R.id.name);
                viewHolder.ico = convertView.findViewById(R.id.icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(apinfo.loadLabel(packageManager));
            viewHolder.name.setChecked(isChecked);
            viewHolder.ico.setImageDrawable(apinfo.loadIcon(packageManager));

            return convertView;
        }

        private class ViewHolder {
            CheckedTextView name;
            ImageView ico;
        }
    }
}
