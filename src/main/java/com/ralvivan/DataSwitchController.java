/*
 * Turns mobile data on or off by sending, through the stored context, a broadcast with a custom
 * action string and an ENABLE boolean extra. The two methods differ only in that extra.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class DataSwitchController implements StDataConnectionManager.IDataConnectionSwitch {
    public Context context = null;

    public DataSwitchController(Context context) {
        this.context = context;
    }

    @Override
    public void closeDataConnectionSwitch() {
        Intent intentClose = new Intent("senter.system.action.CHANGE_DATA_STATE");
        intentClose.putExtra("ENABLE", false);
        // 0x20 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in stopped apps are matched
        // as well.
        intentClose.addFlags(0x20);
        context.sendBroadcast(intentClose);
    }


    @Override
    public void openDataConnectionSwitch() {
        Intent intentOpen = new Intent("senter.system.action.CHANGE_DATA_STATE");
        intentOpen.putExtra("ENABLE", true);
        intentOpen.addFlags(0x20);
        context.sendBroadcast(intentOpen);
    }
}
