package com.ralvivan.shadows;

import android.net.LocalServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an abstract-namespace server socket on the JVM: binding a name fails while
 * another open socket holds it, which is all Mutex.ProcessMutex relies on.
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private static final Set<String> BOUND = ConcurrentHashMap.newKeySet();
    private String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        if (!BOUND.add(name)) {
            throw new IOException("Address already in use: " + name);
        }
        this.name = name;
    }

    @Implementation
    protected void close() throws IOException {
        if (name != null) {
            BOUND.remove(name);
            name = null;
        }
    }
}
