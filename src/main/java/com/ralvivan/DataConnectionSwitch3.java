/*
 * Implements the data connection switch by broadcasting the senter.system.action.CHANGE_DATA_STATE
 * action with a boolean ENABLE extra through the context given to the constructor. Both broadcasts
 * add FLAG_INCLUDE_STOPPED_PACKAGES, so receivers in packages that are in the stopped state still
 * get them.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class DataConnectionSwitch3 implements StDataConnectionManager.IDataConnectionSwitch {

    public Context context;

    public DataConnectionSwitch3(Context context){
        this.context = context;
    }

    @Override
    public void closeDataConnectionSwitch() {
        Intent closenet = new Intent("senter.system.action.CHANGE_DATA_STATE");
        closenet.putExtra("ENABLE", false);
        closenet.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(closenet);
    }

    @Override
    public void openDataConnectionSwitch() {
        Intent opennet = new Intent("senter.system.action.CHANGE_DATA_STATE");
        opennet.putExtra("ENABLE", true);
        opennet.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(opennet);
    }
}
