package com.valsavo.cloack;

import static com.twofortyfouram.locale.api.Intent.EXTRA_BUNDLE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Applies a saved plug-in action when the automation host fires it: the bundle's clock state
 * shows or hides the clock.
 */
public class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        if (PluginBundleValues.isBundleValid(bundle)) {
            ChangeClockVis.newInstance(context).showClock(PluginBundleValues.getBlacklist(bundle)
                    .equals(context.getString(R.string.clock_show)));
        }
    }
}
