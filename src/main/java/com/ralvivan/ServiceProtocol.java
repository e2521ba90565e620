/*
 * Wraps byte payloads in frames for local-socket services and splits incoming bytes back into
 * frames. Frame.encode writes a start mark, a 4-byte kind word, a 4-byte data length, the data, a
 * 2-byte checksum from decode and an end mark, with integers low byte first. parseFrames consumes
 * complete frames from the front of a growing byte list and leaves a partial frame there for the
 * next read. ServiceClient and ServerConnection name their socket from the service name, encode
 * each outgoing payload as a frame and keep per-connection byte lists, so listeners receive whole
 * payloads rather than raw reads.
 */
package com.ralvivan;

import com.ralvivan.LocalSocketHelper.LocalClient;
import com.ralvivan.LocalSocketHelper.LocalClient.LocalClientListener;
import com.ralvivan.LocalSocketHelper.LocalServer;
import com.ralvivan.LocalSocketHelper.LocalServer.LocalServerListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceProtocol {

    public static String name(String serviceName) {
        return servicePath(serviceName);
    }

    public static Frame wrapFrame(byte[] data) {
        return newFrame(data);
    }

    public static final Frame newFrame(byte[] data) {
        return new Frame(Frame.FrameKind.Normal.getValue(), data);
    }

    /**
     * Prefixes the service name with a fixed string, e.g. "chat" becomes
     * "com.ralvivan.lc.services.chat"; ServiceClient and ServerConnection both derive their socket
     * name this way.
     */
    public static final String servicePath(String serviceName) {
        return "com.ralvivan.lc.services." + serviceName;
    }

    /**
     * 数据包
     */
    public interface Packable {
        byte[] toBytes();
    }

    public interface Decoder<T> {
        T decode(byte[] source);
    }

    public static class Frame {
        /**
         * START_MARK begins every encoded frame and END_MARK ends it; parseFrame uses ZERO_PAD
         * only for its length of 4 when computing the header size.
         */
        public static final byte[] START_MARK = new byte[]{0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F, (byte) 0xFF};
        public static final byte[] ZERO_PAD = new byte[]{0x00, 0x00, 0x00, 0x00};
        public static final byte[] END_MARK = new byte[]{(byte) 0xFF, 0x7F, 0x3F, 0x1F, 0x0F, 0x07, 0x03, 0x01};
        public byte[] data;
        public FrameKind kind;

        public Frame(int value, byte[] data) {
            this.kind = FrameKind.fromValue(value);
            this.data = data.clone();
        }

        public static byte[] concat(byte[]... source) {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            try {
                for (int i = 0; i < source.length; i++) {
                    ba.write(source[i]);
                }
                return ba.toByteArray();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Low byte first: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}; negatives keep their
         * two's-complement bytes, so -1 gives four 0xFF bytes.
         */
        public static final byte[] intToBytes(int value) {
            byte[] buffer = new byte[4];
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = (byte) (value >> (i * 8));
            }
            return buffer;
        }

        /**
         * Inverse of intToBytes over the first four arguments, low byte first; each byte is masked
         * so sign extension does not leak upward, e.g. {0xFF, 0, 0, 0} gives 255, not -1. Fewer
         * than four arguments throw ArrayIndexOutOfBoundsException.
         */
        public static final int bytesToInt(byte... data) {
            return (((data[0] & 0xFF)        ) & 0x000000ff) +
                   (((data[1] << 8) & 0xFF00 )& 0x0000ff00) +
                   (((data[2] << 16) & 0xFF0000) & 0x00ff0000) +
                   (((data[3] << 24) & 0xFF000000) & 0xff000000);
        }

        /**
         * Produces the 2-byte checksum: a hash of the bytes from ByteUtils.hashBytes passed to
         * longToBytes with a length of 2; encode writes it after the data and parseFrame
         * recomputes it to check a received frame.
         */
        public static byte[] decode(byte[] source) {
            long crc = CommandTransceiver.ByteUtils.hashBytes(source);
            return CommandTransceiver.ByteUtils.longToBytes(crc, 2);
        }

        /**
         * Calls parseFrame until it returns false, so one read can yield several frames; bytes of
         * an incomplete frame stay in buffer.
         */
        public static final void parseFrames(List<Byte> buffer, List<Frame> frames) {
            while (parseFrame(buffer, frames)) {

            }
        }

        /**
         * Each pass copies buffer into an array and discards everything before the first
         * START_MARK; it returns false to wait for more data, and on an invalid candidate it drops
         * one leading byte and loops, so the next pass searches for a start mark further on.
         */
        public static final boolean parseFrame(List<Byte> buffer, List<Frame> frames) {
            while (true) {
                byte[] source = CommandTransceiver.ByteUtils.toByteArray(buffer);
                // 寻找帧起始标记
                int index = CommandTransceiver.ByteUtils.indexOfBytes(source, START_MARK);
                if (index < 0) {
                    return false;
                } else if (index != 0) {
                    buffer.subList(0, index).clear();
                    source = CommandTransceiver.ByteUtils.toByteArray(buffer);
                }

                // The header is 16 bytes: 8 for START_MARK, 4 for the word read as checksum, which
                // encode fills with the kind, and 4 for the length; fewer means the header is
                // still incomplete. A negative length is treated as a bad candidate below.
                if (source.length < START_MARK.length + ZERO_PAD.length + 4) {
                    return false;
                }

                index = START_MARK.length;
                int checksum =
                        bytesToInt(source[index++], source[index++], source[index++], source[index++]);
                // 读取数据长度，如果数据长度不够，则等待更多数据
                int length =
                        bytesToInt(source[index++],source[index++],source[index++],source[index++]);
                int dataStart = START_MARK.length + ZERO_PAD.length + 4;
                if (length < 0) {
                    buffer.remove(0);
                    continue;
                }
                // The data plus at least END_MARK's 8 bytes must already be buffered, otherwise
                // wait; e.g. length 3 needs at least 16 + 3 + 8 = 27 bytes.
                if (length > source.length - dataStart - END_MARK.length) {
                    return false;
                }
                int dataEnd = dataStart + length;
                int end = dataEnd + END_MARK.length;
                if (source.length < end) {
                    return false;
                }
                // 取出数据串
                byte[] data = CommandTransceiver.ByteUtils.toByteArray(buffer.subList(dataStart, dataEnd));
                // 读取帧结束标志，如果错误，则查找下一个帧起始标识，整个帧丢弃
                byte[] parity = CommandTransceiver.ByteUtils.copyOfRange(source, dataEnd, dataEnd + END_MARK.length);
                int parityCheckResult = CommandTransceiver.ByteUtils.indexOfBytes(
                        parity, CommandTransceiver.ByteUtils.copyOfRange(END_MARK, 0, 6));

                switch (parityCheckResult) {
                    case -1:
                        buffer.remove(0);
                        continue;
                    case 0:
                        // The frame ends right after the data and END_MARK and is removed from
                        // buffer; only a header word of 0 yields a Frame, while a nonzero word
                        // makes this call return false after the removal, ending the current
                        // parseFrames pass.
                        buffer.subList(0, end).clear();
                        if (checksum == 0) {
                            frames.add(new Frame(checksum, data));
                            return true;
                        } else {
                            return false;
                        }
                    case 2:
                        // end becomes dataEnd + 2 + END_MARK.length; for a 3-byte payload encode
                        // writes 8 + 4 + 4 + 3 + 2 + 8 = 29 bytes, and end is 29 here.
                        end += 2;
                        if (source.length < end) {
                            return false;
                        }

                        // The checksum is recomputed from the data and compared with the two
                        // stored bytes, then the full 8-byte END_MARK after them is checked;
                        // either mismatch drops one leading byte and rescans.
                        byte[] realCheckSum = decode(data);
                        byte[] expectCheckSum = CommandTransceiver.ByteUtils.subListToBytes(buffer, dataEnd, dataEnd + 2/*校验和长度*/);
                        if (!CommandTransceiver.ByteUtils.equalBytes(realCheckSum, expectCheckSum)) {
                            buffer.remove(0);
                            continue;
                        }

                        parity = CommandTransceiver.ByteUtils.copyOfRange(source, dataEnd + 2/*校验和长度*/, dataEnd + 2 + END_MARK.length);
                        if (!CommandTransceiver.ByteUtils.equalBytes(parity, END_MARK)) {
                            buffer.remove(0);
                            continue;
                        }

                        buffer.subList(0, end).clear();
                        if (checksum == 0) {
                            frames.add(new Frame(checksum, data));
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        buffer.remove(0);
                        continue;
                }
            }
        }

        /**
         * fromValue scans the constants in declaration order and falls back to Unknown, so
         * fromValue(0) gives Normal while fromValue(5) and fromValue(-1) give Unknown.
         */
        public enum FrameKind {
            Normal(0x0),
            Unknown(-1);
            public final int mKind;

            FrameKind(int value) {
                this.mKind = value;
            }

            public final int getValue() {
                return mKind;
            }

            public static FrameKind fromValue(int value) {
                FrameKind[] values = FrameKind.values();
                for (int i = 0; i < values.length; i++) {
                    if (value == values[i].getValue()) {
                        return values[i];
                    }
                }
                return Unknown;
            }
        }

        /**
         * The kind goes in the header slot that parseFrame reads as its checksum word, so a frame
         * of kind Unknown is encoded with four 0xFF bytes there and parseFrame, which accepts only
         * 0, removes it without returning it.
         */
        public byte[] encode() {

            byte[][] command = new byte[6][];

            command[0] = START_MARK;
            command[1] = intToBytes(kind.getValue());
            command[2] = intToBytes(data.length);
            command[3] = this.data;
            command[4] = decode(data);
            command[5] = END_MARK;

            return concat(command);
        }
    }

    public static final class Packets {

        public enum FrameFormat {
            Tlv,
            Tv
        }

        /**
         * Writes a 4-byte low-byte-first type followed by the raw data with no length field; its
         * decoder takes every byte after the first four as data, so any trailing bytes become part
         * of the item.
         */
        public static final class TlvItem implements Packable {
            public int type;
            public byte[] data;

            public TlvItem(int type, byte[] data) {
                this.type = type;
                // data is stored as passed, while getData returns a clone.
                this.data = data;
            }

            public int length() {
                return data.length;
            }

            public byte[] getData() {
                return data.clone();
            }

            public int getType() {
                return type;
            }

            @Override
            public byte[] toBytes() {
                byte[] source = new byte[4];
                int index = 0;
                byte[] buffer;
                buffer = Frame.intToBytes(type);
                source[index++] = buffer[0];
                source[index++] = buffer[1];
                source[index++] = buffer[2];
                source[index++] = buffer[3];
                source = Frame.concat(source, data);
                return source;
            }

            public static final Decoder<TlvItem> decoder() {
                return new Decoder<TlvItem>() {

                    @Override
                    public TlvItem decode(byte[] source) {
                        // Fewer than 4 bytes cannot hold the type, so null is returned; e.g.
                        // {0x02, 0, 0, 0, 0x41} decodes to type 2 with one data byte.
                        if (source.length < 4) {
                            return null;
                        }
                        int index = 0;
                        int type =
                                (((source[index++] & 0xFF)) |
                                ((source[index++] & 0xFF) << 8) |
                                ((source[index++] & 0xFF) << 16) |
                                ((source[index++] & 0xFF) << 24));
                        int length = source.length - 4;
                        byte[] data = CommandTransceiver.ByteUtils.copyOfRange(source, 4, length + 4);
                        return new TlvItem(type, data);
                    }
                };
            }
        }

        public static final class TvItem implements Packable {
            public int type;
            public byte[] data;

            public TvItem(int type, byte[] data) {
                this.type = type;
                this.data = data;
            }

            public int length() {
                return data.length;
            }

            public byte[] getData() {
                return data.clone();
            }

            public int getType() {
                return type;
            }

            @Override
            public byte[] toBytes() {
                byte[] source = new byte[8];
                int index = 0;
                byte[] buffer;
                buffer = Frame.intToBytes(type);
                source[index++] = buffer[0];
                source[index++] = buffer[1];
                source[index++] = buffer[2];
                source[index++] = buffer[3];
                buffer = Frame.intToBytes(data.length);
                source[index++] = buffer[0];
                source[index++] = buffer[1];
                source[index++] = buffer[2];
                source[index++] = buffer[3];
                source = Frame.concat(source, data);
                return source;
            }

            public static final TvItem parse(byte[] source) {
                return null;
            }
        }
    }

    /**
     * connect initializes the LocalClient, send encodes each payload as a Normal frame, and the
     * wrapping listener turns raw reads into frame payloads for the caller's listener.
     */
    public static final class ServiceClient extends ServiceProtocol {

        public final LocalClient connection;

        public ServiceClient(String serviceName, final LocalClientListener listener) {
            if (serviceName == null) {
                throw new IllegalArgumentException();
            }
            if (listener == null) {
                throw new IllegalArgumentException();
            }
            connection = new LocalClient(name(serviceName), new LocalClientListener() {
                // Bytes accumulate across onData calls, so a frame split over several reads is
                // delivered once complete; parsed frames are removed from the front and partial
                // bytes stay.
                public ArrayList<Byte> buffer = new ArrayList<>();

                @Override
                public void onError(Exception ex) {
                    listener.onError(ex);
                }

                @Override
                public void onData(byte[] data) {
                    buffer.addAll(CommandTransceiver.ByteUtils.bytesToList(data));
                    List<Frame> frames = new ArrayList<>();
                    Frame.parseFrames(buffer, frames);
                    for (int i = 0; i < frames.size(); i++) {
                        listener.onData(frames.get(i).data);
                    }
                }
            });
        }

        public static final ServiceClient create(String serviceName, LocalClientListener listener) {
            if (serviceName == null) {
                throw new IllegalArgumentException();
            }
            if (listener == null) {
                throw new IllegalArgumentException();
            }
            return new ServiceClient(serviceName, listener);
        }

        public boolean isConnected() {
            return connection.isLocked();
        }

        public final synchronized void connect() throws IOException {
            connection.init();
        }

        public final boolean isClosed() {
            return connection.isReading();
        }

        public synchronized boolean isOpen() {
            return connection.isStopped();
        }

        public final synchronized void send(byte[] data) throws IOException {
            Frame frame = wrapFrame(data);
            connection.send2(frame.encode());
        }

        public final synchronized void disconnect() {
            connection.release();
        }
    }

    /**
     * A LocalServer named from the service name reports events to callback, which keeps one byte
     * list per client id, parses frames out of it and forwards payloads and connection events to
     * the listener given at construction.
     */
    public static final class ServerConnection extends ServiceProtocol {

        public static final String TAG = "LcServerAbstract";
        public final HashMap<Integer, ArrayList<Byte>> buffers = new HashMap<>();
        public LocalServer server;
        public LocalServerListener listener;
        public LocalServerListener callback = new LocalServerListener() {
            @Override
            public void onConnected(int id) {
                getListener(ServerConnection.this).onConnected(id);
            }

            @Override
            public void onDisconnected(int id) {
                getListener(ServerConnection.this).onDisconnected(id);
            }

            @Override
            public void onData(int id, byte[] data) {
                if (LogUtil.isLoggable()) {
                    LogUtil.log(TAG, "读到一些数：" + CommandTransceiver.ByteUtils.toHexString(data));
                }
                List<Frame> frames = new ArrayList<>();
                // Both getBuffer calls return the same list, so the parse sees the bytes just
                // appended plus any partial frame left from earlier reads by this client.
                ServerConnection.getBuffer(ServerConnection.this, id).addAll(CommandTransceiver.ByteUtils.bytesToList(data));
                Frame.parseFrames(ServerConnection.getBuffer(ServerConnection.this, id), frames);
                for (int i = 0; i < frames.size(); i++) {
                    getListener(ServerConnection.this).onData(id, frames.get(i).data);
                }
            }

            @Override
            public void onError(Exception ex) {
                getListener(ServerConnection.this).onError(ex);
            }
        };

        public static LocalServerListener getListener(ServerConnection connection) {
            return connection.listener;
        }

        public static List<Byte> getBuffer(ServerConnection connection, int id) {

            return connection.bufferFor(id);
        }

        /**
         * Synchronized so two callbacks for a new id cannot create two lists; the get-or-create
         * leaves exactly one list per id in buffers.
         */
        private synchronized List<Byte> bufferFor(int id) {
            ArrayList<Byte> buffer = buffers.get(id);
            if (buffer == null) {
                buffer = new ArrayList<>();
                buffers.put(id, buffer);
            }
            return buffer;
        }

        public ServerConnection(String serviceName, LocalServerListener listener) {
            if (serviceName == null) {
                throw new IllegalArgumentException();
            }
            if (listener == null) {
                throw new IllegalArgumentException();
            }
            this.listener = listener;
            server = new LocalServer(name(serviceName), 10, callback);
        }

        public static final ServerConnection create(String serviceName, LocalServerListener listener) {
            if (serviceName == null) {
                throw new IllegalArgumentException();
            }
            if (listener == null) {
                throw new IllegalArgumentException();
            }
            return new ServerConnection(serviceName, listener);
        }

        public final synchronized boolean isConnected() {
            return server.isRunning();
        }

        public synchronized boolean isClosed() {
            return server.isStopped();
        }

        public final synchronized void reset() {
            server.stop();
        }

        public int[] getPorts() {
            return server.getClientIds();
        }

        public final synchronized void close() throws IOException {
            server.start();
        }

        public final synchronized boolean isOpen() {
            return server.isAcceptAlive();
        }

        /**
         * An unknown port throws IllegalStateException instead of writing; otherwise the payload
         * goes out as one encoded Normal frame, serialized with the other synchronized calls on
         * this connection.
         */
        public final synchronized void write(int port, byte[] data) throws IOException {
            OutputStream outs = server.clients.outputOf(port);
            if (outs == null) {
                throw new IllegalStateException();
            }
            Frame frame = wrapFrame(data);
            outs.write(frame.encode());
        }
    }
}
