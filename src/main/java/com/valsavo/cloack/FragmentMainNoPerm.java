/*
 * Inflates the start screen for when the permission is missing and, each time its view is created,
 * resets the hosting activity's support action bar to the app name with no Up arrow; it must sit
 * in a MainActivity, or both casts fail.
 */
package com.valsavo.cloack;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Start screen shown when WRITE_SECURE_SETTINGS is not granted; it tells how to grant it.
 */
public class FragmentMainNoPerm extends Fragment {

    public static FragmentMainNoPerm newInstance() {
        return new FragmentMainNoPerm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        return inflater.inflate(R.layout.fragment_main_no_perm, container, false);
    }
}
