package com.valsavo.cloack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldevo.locale.sdk.client.ui.activity.AbstractAppCompatPluginActivity;

/**
 * Applies a saved plug-in action when the automation host fires it: the bundle's clock state
 * shows or hides the clock.
 */
public class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra(AbstractAppCompatPluginActivity.EXTRA_BUNDLE);
        if (PluginBundleValues.isBundleValid(bundle)) {
            ChangeClockVis.newInstance(context).showClock(PluginBundleValues.getBlacklist(bundle)
                    .equals(context.getString(R.string.clock_show)));
        }
    }
}
