package com.ralvivan;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

/**
 * A modem chip's command-line server, as DslService drives it.
 */
public interface PhyServer {
    ArrayList<Bundle> getBundles(DslCommands.DslDataKind kind);

    void setHandler(Handler h);

    void closeServer();

    Boolean handleOperation(Bundle params);

    void startServer();
}
