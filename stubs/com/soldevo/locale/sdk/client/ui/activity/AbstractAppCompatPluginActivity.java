// Stand-in for the automation host's plug-in SDK (no registry serves it): the edit screen's
// handshake with the host, and the names of the host's actions and extras.
package com.soldevo.locale.sdk.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public abstract class AbstractAppCompatPluginActivity extends AppCompatActivity {

    /** The host opens the edit screen with this action. */
    public static final String ACTION_EDIT_SETTING = "com.soldevo.locale.intent.action.EDIT_SETTING";
    /** The host broadcasts a saved action with this one. */
    public static final String ACTION_FIRE_SETTING = "com.soldevo.locale.intent.action.FIRE_SETTING";
    /** The plug-in's bundle, both ways. */
    public static final String EXTRA_BUNDLE = "com.soldevo.locale.intent.extra.BUNDLE";
    /** The short text that the host shows for a saved action. */
    public static final String EXTRA_STRING_BLURB = "com.soldevo.locale.intent.extra.BLURB";

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Bundle previous = getIntent().getBundleExtra(EXTRA_BUNDLE);
        if (savedInstanceState == null && previous != null && isBundleValid(previous)) {
            onPostCreateWithPreviousResult(previous, getIntent().getStringExtra(EXTRA_STRING_BLURB));
        }
    }

    @Override
    public void finish() {
        Bundle result = getResultBundle();
        if (result != null && isBundleValid(result)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_BUNDLE, result)
                    .putExtra(EXTRA_STRING_BLURB, getResultBlurb(result)));
        }
        super.finish();
    }

    public abstract boolean isBundleValid(@NonNull Bundle bundle);

    public abstract void onPostCreateWithPreviousResult(@NonNull Bundle previousBundle,
                                                        @NonNull String previousBlurb);

    @Nullable
    public abstract Bundle getResultBundle();

    @NonNull
    public abstract String getResultBlurb(@NonNull Bundle bundle);
}
