/*
 * Starts SplashActivity in its own task once the device reports boot completed; any other action
 * is only logged. The new-task flag is needed because the start comes from a receiver context, not
 * from an activity.
 */
package com.xf.grid.screen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xf.grid.screen.log.Logger;
import com.xf.grid.screen.ui.SplashActivity;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("id: " + intent.getAction());
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.info("boot competed!");
            Intent homeIntent = new Intent(context, SplashActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(homeIntent);
        }
    }

}
