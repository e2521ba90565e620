/*
 * Holds an Android Context for the data-connection switch interface. Closing the switch looks up
 * the ConnectivityManager through that context, and opening it performs no action.
 */
package com.ralvivan;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralvivan.support.openapi.StDataConnectionManager;

public class DataConnectionSwitch implements StDataConnectionManager.IDataConnectionSwitch {

    public Context context;

    /**
     * The context is dereferenced in closeDataConnectionSwitch, so it must be non-null by then.
     */
    public DataConnectionSwitch(Context context){
        this.context = context;
    }

    @Override
    public void closeDataConnectionSwitch() {

        ConnectivityManager connectivityManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);

    }

    @Override
    public void openDataConnectionSwitch() {

    }
}
