package com.ralvivan.shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an abstract-namespace server socket on the JVM: binding a name fails while
 * another open socket holds it, which is all Mutex.ProcessMutex relies on. With ShadowLocalSocket
 * also configured, a client connecting to the bound name is handed to accept().
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
    private static final Map<String, ShadowLocalServerSocket> BOUND = new ConcurrentHashMap<>();
    private final BlockingQueue<LocalSocket> pending = new LinkedBlockingQueue<>();
    private volatile String name;

    @Implementation
    protected void __constructor__(String name) throws IOException {
        if (BOUND.putIfAbsent(name, this) != null) {
            throw new IOException("Address already in use: " + name);
        }
        this.name = name;
    }

    @Implementation
    protected LocalSocket accept() throws IOException {
        try {
            while (name != null) {
                LocalSocket socket = pending.poll(100, TimeUnit.MILLISECONDS);
                if (socket != null) {
                    return socket;
                }
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        throw new IOException("Socket closed");
    }

    @Implementation
    protected void close() throws IOException {
        if (name != null) {
            BOUND.remove(name, this);
            name = null;
        }
    }

    /**
     * A connected stream socket on the JVM: each direction is a file that one end appends to and
     * the other reads, so the descriptor is a real one whose available() the code's poll can read.
     * Closing either end closes both, as a peer's close ends the connection.
     */
    @Implements(LocalSocket.class)
    public static class ShadowLocalSocket {
        private FileInputStream in;
        private FileOutputStream out;
        private ShadowLocalSocket peer;

        @Implementation
        protected void connect(LocalSocketAddress endpoint) throws IOException {
            ShadowLocalServerSocket server = BOUND.get(endpoint.getName());
            if (server == null) {
                throw new IOException("Connection refused: " + endpoint.getName());
            }
            File up = File.createTempFile("localsocket", ".up");
            File down = File.createTempFile("localsocket", ".down");
            up.deleteOnExit();
            down.deleteOnExit();
            LocalSocket accepted = new LocalSocket();
            peer = Shadow.extract(accepted);
            peer.peer = this;
            peer.in = new FileInputStream(up);
            peer.out = new FileOutputStream(down);
            in = new FileInputStream(down);
            out = new FileOutputStream(up);
            server.pending.add(accepted);
        }

        @Implementation
        protected InputStream getInputStream() throws IOException {
            if (in == null) throw new IOException("not connected");
            return in;
        }

        @Implementation
        protected OutputStream getOutputStream() throws IOException {
            if (out == null) throw new IOException("not connected");
            return out;
        }

        @Implementation
        protected FileDescriptor getFileDescriptor() {
            try {
                return in == null ? null : in.getFD();
            } catch (IOException e) {
                return null;
            }
        }

        @Implementation
        protected void close() throws IOException {
            closeStreams();
            if (peer != null) {
                peer.closeStreams();
            }
        }

        private synchronized void closeStreams() throws IOException {
            if (in != null) in.close();
            if (out != null) out.close();
        }
    }
}
