/*
 * Switches mobile data on or off by broadcasting a data-state change intent through the supplied
 * Context, with the wanted state in the boolean ENABLE extra.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class DataConnectionSwitch2 implements StDataConnectionManager.IDataConnectionSwitch {
    public Context context;

    public DataConnectionSwitch2(Context context) {
        this.context = context;
    }

    @Override
    public void closeDataConnectionSwitch() {
        Intent intent = new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", false);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in apps that are in the
        // stopped state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

    @Override
    public void openDataConnectionSwitch() {
        Intent intent = new Intent("senter.system.action.CHANGE_DATA_STATE");
        intent.putExtra("ENABLE", true);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }

}
