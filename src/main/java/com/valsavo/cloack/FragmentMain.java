/*
 * Start screen used when the secure-settings permission is granted. Its button opens the app list
 * at once if the accessibility service is enabled. Otherwise it shows a dialog: the positive
 * button opens accessibility settings and the negative button opens the app list anyway. onResume
 * shows a notice only while a package with a fixed name is installed.
 */
package com.valsavo.cloack;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class FragmentMain extends Fragment {

    TextView taskerInfo;

    public static FragmentMain newInstance() {
        return new FragmentMain();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume, so installing or removing that package while away updates the
        // notice.
        taskerInfo.setVisibility(isTaskerInstalled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        taskerInfo = rootView.findViewById(R.id.notice_tasker);

        Button choose = rootView.findViewById(R.id.choose_button);
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled state is read from secure settings on each click, not cached.
                if (!((MainActivity) getActivity()).isAccServiceRunning()) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
                    builder.setTitle(R.string.dialog_title);
                    builder.setMessage(R.string.dialog_body);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainActivity) getActivity()).showAppList();
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    // The button is fetched only after show, because the dialog creates its
                    // buttons when shown.
                    Button no = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    no.setTextColor(ContextCompat.getColor(getActivity(), R.color.md_grey_500));

                } else {
                    ((MainActivity) getActivity()).showAppList();
                }
            }
        });

        return rootView;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which leaves the
     * result false; any normal return means installed.
     */
    private boolean isTaskerInstalled() {
        boolean isInstalled = false;
        try {
            getActivity().getPackageManager()
                    .getApplicationInfo("net.dinglisch.android.tasker", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return isInstalled;
    }
}
