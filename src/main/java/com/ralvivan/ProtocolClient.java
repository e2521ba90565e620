package com.ralvivan;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Client of the network daemon: one OperateBean goes out as a Parcel over the LPC channel and the
 * reply Parcel is read back as the given Parcelable type.
 */
public final class ProtocolClient {
    /**
     * Name of the daemon's local socket service.
     */
    public static String address = "netmanage";

    /**
     * LPC path the daemon serves the network commands on.
     */
    public static int path = 1;

    private static LpcProtocol.IChannelClient client;

    private ProtocolClient() {
    }

    private static final LpcProtocol.IChannelClient.IChannelListener listener = new LpcProtocol.IChannelClient.IChannelListener() {
        @Override
        public void onClosed() {
            synchronized (ProtocolClient.class) {
                client = null;
            }
        }

        @Override
        public byte[] handleRequest(int path, byte[] payload) {
            throw new UnsupportedOperationException("the daemon sends no requests");
        }
    };

    private static synchronized LpcProtocol.IChannelClient connect() throws IOException {
        // LpcProtocol keeps its swapped names: IChannelClient.isClosed() is true while the
        // connection's reader runs, so a client is made again once it stops.
        if (client == null || !client.isClosed()) {
            final LpcProtocol.IChannelClient c = LpcProtocol.IChannelClient.create(address, listener);
            if (!c.open()) {
                throw new IOException("network daemon not reachable: " + address);
            }
            client = c;
        }
        return client;
    }

    public static <T extends Parcelable> T request(OperateBean bean, Class<T> replyType, int timeoutMs) throws IOException {
        final Parcel out = Parcel.obtain();
        final byte[] reply;
        try {
            bean.writeToParcel(out, 0);
            reply = connect().call(path, out.marshall(), timeoutMs);
        } catch (InterruptedException | TimeoutException | RemoteException e) {
            throw new IOException(e);
        } finally {
            out.recycle();
        }
        final Parcel in = Parcel.obtain();
        try {
            in.unmarshall(reply, 0, reply.length);
            in.setDataPosition(0);
            @SuppressWarnings("unchecked")
            final Parcelable.Creator<T> creator = (Parcelable.Creator<T>) replyType.getField("CREATOR").get(null);
            return creator.createFromParcel(in);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        } finally {
            in.recycle();
        }
    }
}
