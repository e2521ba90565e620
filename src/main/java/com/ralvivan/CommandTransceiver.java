/*
 * Runs a command and response protocol over a serial port on Android. A Transceiver opens a
 * DataConnection and starts a reading thread that waits for bytes and posts each chunk to a
 * HandlerThread. On that thread, the CommandTransceiver's data listener passes the chunk to the
 * Dispatcher. The Dispatcher appends chunks to a pending buffer, lets the ResponseParser cut
 * responses out of it, and routes each response by its enum type either to a registered
 * CommandExecutor on a single worker thread or to the ResponseCallback. Executors write requests
 * through the same Transceiver, and they must call registerTypes after start, because
 * Dispatcher.start clears the response-type table. The nested Preconditions, BitUtils, BitsMapper
 * and ByteUtils helpers check arguments, build maps, and convert, mask and format bits and bytes.
 */
package com.ralvivan;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ralvivan.SerialPortOpener.PortOptions.DataBits;
import com.ralvivan.SerialPortOpener.PortOptions.Parity;
import com.ralvivan.SerialPortOpener.PortOptions.StopBits;
import com.ralvivan.support.util.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ties three type parameters together: the command enum keys the executors held here, the response
 * enum keys the Dispatcher's routing table, and BaseResponseL is what the parser produces and the
 * dispatcher routes. State is touched from three threads: the caller's thread (registration,
 * start, stop), the transceiver's handler thread (incoming bytes) and the dispatcher's worker
 * thread (executor callbacks).
 */
public final class CommandTransceiver<CommandTypeL extends Enum<CommandTypeL>, ResponseTypeL extends Enum<ResponseTypeL>, BaseResponseL extends CommandTransceiver.Response<ResponseTypeL>> {
    /**
     * Set once in the constructor. registerExecutor hands this same instance to every executor, so
     * they write to the port that this object reads from.
     */
    public final Transceiver transceiver;

    /**
     * Tri-state flag. Null means not started yet and makes isIdle return true; start sets it to
     * true once both the dispatcher and the transceiver run. Nothing in this class resets it, so
     * after stop it stays true and a second start fails its precondition.
     */
    public Boolean connected = null;
    /**
     * Created with this object and shared with every executor registered here. Being an inner
     * class, it reads parser and callback from this instance each time a chunk arrives.
     */
    public final Dispatcher dispatcher = new Dispatcher();
    /**
     * Fallback receiver. The dispatcher calls it for a response whose type has no executor, or
     * when the worker thread is missing or shut down. It runs on the thread that delivered the
     * bytes, which is the transceiver's handler thread.
     */
    public ResponseCallback<BaseResponseL> callback;

    /**
     * Read by the dispatcher for each incoming chunk. While it is null, bytes only pile up in the
     * pending buffer and nothing is dispatched.
     */
    public ResponseParser<BaseResponseL> parser;

    /**
     * Takes port name, baud rate, open flags, data bits, stop bits and parity from the config and
     * builds a transceiver on the polling SerialConnection.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends CommandTransceiver.Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofSerialPort(SerialPort.Config config) {
        if (null == config) {
            throw new NullPointerException();
        }
        return CommandTransceiver.ofTransceiver(Transceiver.ofSerialPort(config));
    }

    /**
     * Every other factory ends here. The type parameters are inferred from the assignment target,
     * so the caller picks the command, response-type and response classes at the call site.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends CommandTransceiver.Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofTransceiver(Transceiver transceiver0) {
        if (null == transceiver0) {
            throw new NullPointerException();
        }
        return new CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI>(transceiver0);
    }

    /**
     * Uses the polling SerialConnection with the default open flags that SerialConnection.create
     * supplies, and with null data bits, stop bits and parity.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends CommandTransceiver.Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofDevice(String portName, int baud) {
        if (null == portName) {
            throw new NullPointerException();
        }
        return ofTransceiver(Transceiver.ofDevice(portName, baud));
    }

    /**
     * Like ofDevice, but the caller supplies the open flags that go on to SerialPort.open.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends CommandTransceiver.Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofDeviceWithBaud(String portName, int baud, int openflags) {
        if (null == portName) {
            throw new NullPointerException();
        }
        return ofTransceiver(Transceiver.ofDeviceWithBaud(portName, baud, openflags));
    }

    /**
     * Passes every port setting through; null dataBits, stopBits or parity reach SerialPort.open
     * unchanged.
     */
    public static <MyCommandTypeI extends Enum<MyCommandTypeI>, MyResponseTypeI extends Enum<MyResponseTypeI>, MyResponseI extends CommandTransceiver.Response<MyResponseTypeI>> CommandTransceiver<MyCommandTypeI, MyResponseTypeI, MyResponseI> ofDeviceWithConfig(String portName, int baud, int openflags, SerialPortOpener.PortOptions.DataBits dataBits, SerialPortOpener.PortOptions.StopBits stopBits, SerialPortOpener.PortOptions.Parity parity) {
        if (null == portName) {
            throw new NullPointerException();
        }
        return ofTransceiver(Transceiver
                .ofDeviceWithConfig(portName, baud, openflags, dataBits, stopBits, parity));
    }

    /**
     * Keyed by command type and used only by getExecutor. Incoming responses are routed through
     * the Dispatcher's separate table, which is keyed by response type.
     */
    public final HashMap<CommandTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors = new HashMap<CommandTypeL, CommandTransceiver.CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();


    /**
     * Opens nothing; the port is opened by start.
     */
    public CommandTransceiver(Transceiver transceiver0) {
        transceiver = transceiver0;
    }

    /**
     * A second executor for the same command type is rejected with IllegalArgumentException. This
     * attaches the dispatcher and transceiver but does not register the executor's response types.
     * The executor has to call registerTypes after start, because Dispatcher.start empties that
     * table.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> registerExecutor(CommandTypeL type, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> executor) {
        if (executors.containsKey(type)) {
            throw new IllegalArgumentException("this executor's type has been registred");
        }
        CommandExecutor.attachDispatcher(executor, dispatcher);
        CommandExecutor.attachTransceiver(executor, transceiver);
        executors.put(type, executor);
        return this;
    }

    /**
     * Throws IllegalStateException instead of returning null, so a missing registration fails at
     * the call site. The result has wildcard parameter and result types, so calling execute with a
     * real argument needs a cast to the concrete executor type.
     */
    public synchronized final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> getExecutor(CommandTypeL type) {
        if (executors.get(type) == null) {
            throw new IllegalStateException("no specified executor added");
        }
        return executors.get(type);
    }

    /**
     * Order matters: the listener is installed first, then the dispatcher's worker is started,
     * then the transceiver threads, and only then is connected set. Throws IllegalStateException
     * when connected is already set, and passes on the IOException from opening the port.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> start()
            throws IOException {
        // The ternary yields a non-null value only while connected is null, so checkNotNullState
        // throws IllegalStateException on any start after a successful one.
        Preconditions.checkNotNullState(null == connected ? (Object) true : null);
        // Installed before the transceiver starts, because the reading thread takes the listener
        // field once per chunk. A chunk read before this call would go to whatever listener was
        // set at that time.
        transceiver.setDataListener(new Transceiver.DataListener() {
            @Override
            public void onData(byte[] dataArrive) {
                // Bytes are accepted while connected is still null, because the reading thread can
                // deliver data between transceiver.start and the assignment to connected.
                if (null == connected || connected.equals(true)) {
                    dispatcher.onBytes(dataArrive);
                }
            }
        });
        {
            // Started before the port opens. Dispatcher.start clears the pending byte buffer and
            // the response-type table and creates the worker, so data arriving right after the
            // open meets a clean state. It throws IllegalStateException if its previous worker is
            // still alive.
            dispatcher.start();
            // A transceiver that is already running is reused as it is; its data listener has
            // still been replaced above.
            if (!transceiver.isRunning()) {
                boolean started = false;
                try {
                    transceiver.start();
                    started = true;
                } finally {
                    // A flag is used instead of a catch so that the original exception from
                    // transceiver.start propagates unchanged after the worker is shut down.
                    if (!started) {
                        dispatcher.stop();
                    }
                }
            }
        }
        // Set only after both parts started. If transceiver.start throws, connected stays null
        // and the dispatcher worker is shut down again.
        connected = true;
        return this;
    }

    /**
     * Not synchronized. It only reads the flag that start sets, so it is true only until the first
     * successful start.
     */
    public boolean isIdle() {
        return null == connected;
    }

    /**
     * Takes effect on the next incoming chunk, because the dispatcher reads the parser field each
     * time.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> setParser(ResponseParser<BaseResponseL> parser0) {
        this.parser = parser0;
        return this;
    }

    /**
     * Read at dispatch time, so a replacement applies to the next response that has no executor.
     */
    public synchronized final CommandTransceiver<CommandTypeL, ResponseTypeL, BaseResponseL> setCallback(ResponseCallback<BaseResponseL> callback0) {
        this.callback = callback0;
        return this;
    }

    /**
     * Stops the dispatcher before the transceiver. Once the worker is shut down, responses that
     * still come through go to the callback instead of being queued. transceiver.stop blocks until
     * the reading thread and the handler thread have ended; connected is left unchanged.
     */
    public synchronized final void stop() {
        dispatcher.stop();
        transceiver.stop();
    }


    /**
     * getType is the key the Dispatcher uses to find an executor; a response whose type maps to
     * none goes to the callback.
     */
    public static abstract class Response<MyResponseType> extends Message {

        public abstract MyResponseType getType();
    }

    /**
     * Exposes its payload only as raw bytes and carries no type, so it does not meet the Response
     * bound that the Dispatcher routes on.
     */
    public static abstract class RawResponse extends Message {
        public abstract byte[] getBytes();
    }

    /**
     * parse receives the dispatcher's live pending byte list and an emptied output list. The
     * dispatcher never removes bytes itself, so the parser must remove the bytes it turned into
     * responses. Bytes it leaves behind are offered again together with the next chunk.
     */
    public abstract static class ResponseParser<MyResponse> {
        public abstract void parse(List<Byte> puppy, List<MyResponse> outResponses);
    }

    /**
     * Called synchronously on the thread that delivered the bytes, which is the transceiver's
     * handler thread.
     */
    public interface ResponseCallback<MyResponse> {
        void onResponse(MyResponse response);
    }


    /**
     * Holds the parse and routing state of one connection. onBytes runs on the transceiver's
     * handler thread. register, start and the map lookup in dispatch synchronize on this object,
     * while executor callbacks run on the single worker thread.
     */
    public class Dispatcher {

        /**
         * Maps each response type to one executor; a later registration for the same type replaces
         * the earlier one.
         */
        public final HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>> executors =
                new HashMap<ResponseTypeL, CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?>>();
        /**
         * Unparsed bytes carried over between chunks. It shrinks only when the parser removes from
         * it, and start clears it.
         */
        public final ArrayList<Byte> pendingBytes = new ArrayList<Byte>();
        /**
         * Output list reused for the parser; it is emptied before every parse.
         */
        public final ArrayList<BaseResponseL> pendingResponses = new ArrayList<BaseResponseL>();
        /**
         * Single-thread worker that runs executor callbacks in the order they were dispatched.
         * Each start replaces it with a new one.
         */
        public ExecutorService executor;

        /**
         * Reached through CommandExecutor.registerTypes. Repeated types within responseTypes just
         * overwrite the same entry.
         */
        public synchronized void register(CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> exec, ResponseTypeL... responseTypes) {
            for (ResponseTypeL i : responseTypes) {
                executors.put(i, exec);
            }
        }

        /**
         * A new worker is created only when none exists or the previous one was shut down;
         * otherwise it throws IllegalStateException. Clearing the three collections drops bytes,
         * responses and registrations left from an earlier session, so executors must register
         * their types again after this.
         */
        public synchronized void start() {
            if (null == executor || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            } else {
                throw new IllegalStateException("分发器当前仍在工作");
            }
            pendingBytes.clear();
            pendingResponses.clear();
            executors.clear();
        }

        /**
         * Not synchronized and does not wait. shutdown lets tasks already queued finish and
         * refuses new ones. The reference is kept so that dispatch and start can see isShutdown.
         */
        public void stop() {
            if (null != executor && !executor.isShutdown()) {
                executor.shutdown();
            }
        }

        /**
         * Example: two leftover bytes plus a 3-byte chunk give the parser 5 bytes in arrival
         * order. If the parser removes a complete 4-byte frame and outputs one response, one byte
         * stays for the next chunk.
         */
        public void onBytes(byte[] bytes) {
            for (int i = 0; i < bytes.length; i++) {
                pendingBytes.add(bytes[i]);
            }
            // Responses from the previous chunk were already dispatched, so the shared list is
            // emptied before the parser fills it again.
            pendingResponses.clear();
            if (null != CommandTransceiver.this.parser) {
                CommandTransceiver.this.parser.parse(pendingBytes, pendingResponses);
                // Responses are dispatched in the order the parser appended them. Because the
                // worker is a single thread, executors receive them in that order too.
                for (BaseResponseL rsp : pendingResponses) {
                    dispatch(rsp);
                }
            }
        }

        /**
         * Picks a target for one response. If the response's type has an executor and the worker
         * exists and is not shut down, the executor runs on the worker thread. Otherwise the
         * callback runs on the current thread. If there is neither, the response is dropped.
         */
        public void dispatch(final BaseResponseL response) {
            final CommandExecutor<ResponseTypeL, BaseResponseL, ?, ?> exec;
            // The lookup is guarded against register and start changing the map from other
            // threads; the callback itself runs outside the lock.
            synchronized (this) {
                exec = executors.get(response.getType());
            }
            // Copied to a local so the null check, the shutdown check and execute all use the same
            // instance, even if start swaps the field in between.
            ExecutorService executor0 = executor;
            if (exec != null && executor0 != null && !executor0.isShutdown()) {
                executor0.execute(new Runnable() {
                    @Override
                    public void run() {
                        exec.onResponse(response);
                    }
                });
            } else if (null != callback) {
                callback.onResponse(response);
            }
        }
    }



    /**
     * Owns two threads. A reading thread waits on the DataConnection and reads each chunk, and a
     * HandlerThread receives every chunk as a posted message for the DataListener. start and stop
     * synchronize on the instance and create or end both threads; send writes on the caller's
     * thread.
     */
    public static abstract class Transceiver {
        public static String TAG = "Transceiver";
        /**
         * Receives any exception other than interruption that ends the reading thread. It is read
         * once, at the moment that happens.
         */
        public ErrorListener errorListener;
        public DataListener dataListener;
        /**
         * Reading thread of the latest start; stop interrupts and joins it. It is not cleared
         * afterwards, so isRunning checks whether it is still alive.
         */
        public Thread readingThread;
        /**
         * Set once through setDataConnection. start opens it, and the reading thread closes it
         * when it exits.
         */
        public DataConnection dataConnection;
        /**
         * Handler on the HandlerThread of the latest start; start refuses to run while that looper
         * thread is alive.
         */
        public Handler handler;

        /**
         * Factories without timeoutMs build a polling SerialConnection; the ofDeviceId family
         * builds a select-based BlockingSerialConnection.
         */
        public static Transceiver ofSerialPort(SerialPort.Config config0) {
            return new SerialPortTransceiver(config0.getPortName(), config0.getBaudRate(),
                    config0.getOpenFlags(), config0.getDataBits(), config0.getStopBits(),
                    config0.getParity());
        }

        public static Transceiver ofDevice(String portName, int baudRate) {
            return new SerialPortTransceiver(portName, baudRate);
        }

        public static Transceiver ofDeviceWithBaud(String portName, int baudRate,
                                                   int openflags) {
            return new SerialPortTransceiver(portName, baudRate, openflags);
        }

        public static Transceiver ofDeviceWithConfig(String portName, int baudRate,
                                                     int openflags, DataBits dataBits, StopBits stopBits,
                                                     Parity parity) {
            return new SerialPortTransceiver(portName, baudRate, openflags,
                    dataBits, stopBits, parity);
        }

        /**
         * timeoutMs is stored in BlockingSerialConnection and passed to each select call. It is
         * separate from the overall deadline that the reading thread gives waitForData.
         */
        public static Transceiver ofDeviceId(long timeoutMs, SerialPort.Config config0) {
            return new SerialPortTransceiver(timeoutMs, config0.getPortName(), config0.getBaudRate(),
                    config0.getOpenFlags(), config0.getDataBits(), config0.getStopBits(),
                    config0.getParity());
        }

        public static Transceiver ofDeviceIdWithBaud(long timeoutMs, String portName,
                                                     int baudRate) {
            return new SerialPortTransceiver(timeoutMs, portName, baudRate);
        }
        public static Transceiver ofDeviceIdWithConfigBaud(long timeoutMs, String portName,
                                                           int baudRate, int openflags) {
            return new SerialPortTransceiver(timeoutMs, portName, baudRate,
                    openflags);
        }
        public static Transceiver ofDeviceIdWithConfig(long timeoutMs, String portName,
                                                       int baudRate, int openflags, DataBits dataBits, StopBits stopBits,
                                                       Parity parity) {
            return new SerialPortTransceiver(timeoutMs, portName, baudRate,
                    openflags, dataBits, stopBits, parity);
        }


        /**
         * Can be set only once. The SerialPortTransceiver constructors already set it, so calling
         * it again on those throws IllegalStateException.
         */
        public final synchronized void setDataConnection(DataConnection dataConnector0) {
            if (dataConnection != null) {
                throw new IllegalStateException("DataConnector has been set");
            }
            dataConnection = dataConnector0;
        }

        public void setErrorListener(ErrorListener errorListener0) {
            this.errorListener = errorListener0;
        }

        /**
         * The reading thread reads this field for each chunk, so a change affects only chunks read
         * after it.
         */
        public void setDataListener(DataListener dataListener0) {
            this.dataListener = dataListener0;
        }

        public ErrorListener getErrorListener() {
            return errorListener;
        }

        public DataListener getDataListener() {
            return dataListener;
        }

        public DataConnection getDataConnection() {
            return dataConnection;
        }

        /**
         * True only when the reading thread is alive and not interrupted and the handler's looper
         * thread is alive. After stop, or after the reading thread exits on an error, it is false.
         */
        public boolean isRunning() {
            Thread reader = readingThread;
            Handler handler0 = this.handler;
            return reader != null && reader.isAlive() && !reader.isInterrupted() && handler0 != null
                    && handler0.getLooper().getThread().isAlive();
        }

        /**
         * Requires a DataConnection to be set. Starts the handler thread, opens the connection,
         * and only then starts the reading thread.
         */
        public final synchronized Transceiver start()
                throws IOException {
            // A live looper thread means a previous start has not been stopped. A stopped
            // transceiver can be started again, because stop ends that thread.
            if (handler != null && handler.getLooper().getThread().isAlive()) {
                throw new IllegalStateException("已经启用了");
            }
            // The handler is captured in a local for the reading thread, so a later start that
            // replaces the field does not redirect this thread's posts.
            final Handler dispatchHandler = handler = startHandlerThread();
            boolean opened = false;
            try {
                // If open throws, the finally block calls stop, which quits and joins the handler
                // thread just started. The exception then reaches the caller and no reading thread
                // is created.
                dataConnection.open();
                opened = true;
            } finally {
                if (!opened) {
                    stop();
                }
            }
            readingThread = new Thread() {
                @Override
                public void run() {
                    if (LogUtil.isEnabled()) {
                        LogUtil.verbose(TAG, "Transceiver:readingThread launched");
                    }
                    // Read inside run. The field is assigned before readingThread.start, so it
                    // refers to this thread, and waitForData watches this thread's interrupt flag.
                    Thread self = readingThread;
                    try {
                        while (true) {
                            final byte[] bytes;
                            {
                                // With Integer.MAX_VALUE the deadline is about 24.9 days away. The
                                // boolean result is not checked, so after a timeout read returns
                                // an empty array, which is posted like any other chunk.
                                dataConnection.waitForData(self, Integer.MAX_VALUE);
                                bytes = dataConnection.read();
                                if (LogUtil.isEnabled()) {
                                    LogUtil.verbose(TAG, "Transceiver:readingThread NewDataReceived[" + bytes.length + "]"
                                            + ByteUtils.toHexString(bytes));
                                }
                            }

                            // The listener is taken when the chunk is read, not when it is
                            // delivered, so each chunk goes to the listener set at read time.
                            final DataListener listener = dataListener;
                            // Once the handler thread has ended there is nothing to post to, so
                            // the loop exits and the connection is closed below.
                            if (!dispatchHandler.getLooper().getThread().isAlive()) {
                                break;
                            }
                            dispatchHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (LogUtil.isEnabled()) {
                                        LogUtil.verbose(TAG, "Transceiver:dispatch:[" + bytes.length + "]"
                                                + ByteUtils.toHexString(bytes));
                                    }
                                    // Exceptions from the listener are printed and swallowed, so
                                    // one bad chunk does not end the handler thread and later
                                    // chunks still arrive. A null listener also ends up in this
                                    // catch.
                                    try {
                                        listener.onData(bytes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Clears the handler thread's interrupt flag after each
                                    // delivery, so an interrupt set during the listener call does
                                    // not carry over into the next message.
                                    Thread.interrupted();
                                }
                            });
                        }
                        if (LogUtil.isEnabled()) {
                            LogUtil.error(TAG, "Transceiver:readingThread check out the dispatcher has been quit");
                        }
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        if (LogUtil.isEnabled()) {
                            LogUtil.error(TAG, "Transceiver:readingThread interrupted");
                        }
                    } catch (Exception e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        ErrorListener errorlistener = errorListener;
                        if (null != errorlistener) {
                            errorlistener.onError(e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                    // Runs after the loop ends by break, by interrupt or by exception, so the
                    // reading thread itself closes the port rather than stop.
                    Transceiver.this.dataConnection.close();
                    if (LogUtil.isEnabled()) {
                        LogUtil.error(TAG, "Transceiver:readingThread quit");
                    }
                }
            };
            readingThread.start();
            return this;
        }

        /**
         * Spins with zero-length sleeps until onLooperPrepared has run on the new thread, then
         * builds a Handler on that thread's Looper.
         */
        public Handler startHandlerThread() {

            final AtomicBoolean prepared = new AtomicBoolean(false);
            HandlerThread handlerThread = new HandlerThread("Transceiver") {
                @Override
                public void onLooperPrepared() {
                    prepared.set(true);
                }
            };
            handlerThread.start();
            while (!prepared.get()) {
                SystemClock.sleep(0);
            }
            return new Handler(handlerThread.getLooper());
        }

        /**
         * Ends the reading thread first so no new chunks get posted, then quits the looper and
         * waits for the handler thread. Looper.quit drops messages still queued, so chunks that
         * were read but not yet delivered are discarded. Both joins retry until they succeed.
         */
        public final synchronized Transceiver stop() {
            Thread reader = readingThread;
            if (reader != null) {
                reader.interrupt();
                // Clears the caller's own interrupt flag so join does not throw at once. The flag
                // is restored after the join if it was set before, or if it got set while waiting.
                boolean synchronize = Thread.interrupted();
                for (; ; ) {
                    try {
                        reader.join();
                        break;
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        synchronize = true;
                    }
                }
                if (synchronize) {
                    Thread.currentThread().interrupt();
                }
            }

            // Null only when start has never run; the same interrupt handling as for the reading
            // thread follows.
            if (handler != null) {
                handler.getLooper().quit();
                boolean synchronize = Thread.interrupted();
                for (; ; ) {
                    try {
                        handler.getLooper().getThread().join();
                        break;
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        synchronize = true;
                    }
                }
                if (synchronize) {
                    Thread.currentThread().interrupt();
                }
            }
            return this;
        }

        /**
         * Synchronized, so calls through this method write one after another on the port even from
         * several executors. Null and empty arrays are ignored without error.
         */
        public synchronized void send(byte[] bytes) throws IOException {
            if (null != bytes) {
                if (bytes.length != 0) {
                    if (LogUtil.isEnabled()) {
                        LogUtil.debug(TAG, "Transceiver:send--> " + ByteUtils.toHexString(bytes));
                    }
                    dataConnection.write(bytes);
                }
            }
        }

        /**
         * Called on the handler thread with each chunk as it was read. The array can be empty
         * after a wait timeout.
         */
        public interface DataListener {
            void onData(byte[] frame);
        }

        /**
         * Called on the reading thread just before that thread closes the connection.
         */
        public interface ErrorListener {
            void onError(Exception e);
        }

        /**
         * Contract used by the reading thread: waitForData until data or timeout, then read
         * whatever is available, while write is called from send on other threads. waitForData has
         * to throw InterruptedException once the given thread is interrupted, because that is how
         * stop ends the reading loop.
         */
        public static abstract class DataConnection {
            public abstract boolean isOpen();

            public abstract void open() throws IOException, IllegalStateException;

            public abstract byte[] read() throws IOException, IllegalStateException;

            public abstract void write(byte[] data) throws IOException, IllegalStateException;

            public abstract boolean waitForData(Thread waitingThread, int timeoutMs)
                    throws IllegalStateException, InterruptedException, IOException;

            public abstract void close();
        }

        /**
         * The constructor chosen decides the connection kind: without timeoutMs it is the polling
         * SerialConnection, with it the select-based BlockingSerialConnection.
         */
        public static class SerialPortTransceiver extends Transceiver {

            public SerialPortTransceiver(String portName, int baudRate) {
                this.setDataConnection(SerialConnection.create(portName, baudRate));
            }

            public SerialPortTransceiver(String portName, int baudRate, int openflags) {
                this.setDataConnection(SerialConnection.createWithBaud(portName, baudRate, openflags));
            }

            public SerialPortTransceiver(String portName, int baudRate, int openflags,
                                         DataBits dataBits, StopBits stopBits, Parity parity) {
                this.setDataConnection(SerialConnection.createWithConfig(portName, baudRate, openflags, dataBits, stopBits, parity));
            }

            public SerialPortTransceiver(long timeoutMs, String portName, int baudRate) {
                this.setDataConnection(BlockingSerialConnection.create(timeoutMs, portName, baudRate));
            }

            public SerialPortTransceiver(long timeoutMs, String portName, int baudRate, int openflags) {
                this.setDataConnection(BlockingSerialConnection.createWithBaud(timeoutMs, portName, baudRate, openflags));
            }

            public SerialPortTransceiver(long timeoutMs, String portName, int baudRate, int openflags,
                                         DataBits dataBits, StopBits stopBits, Parity parity) {
                this.setDataConnection(BlockingSerialConnection.createWithConfig(timeoutMs, portName, baudRate, openflags, dataBits, stopBits, parity));
            }

        }

        /**
         * Polling connection: waitForData checks available() every 10 ms. open, read, close and
         * isOpen synchronize on this object; waitForData and write do not.
         */
        public static class SerialConnection extends DataConnection {
            public static String TAG = "Transceiver:DataConnectionSerialPortSimple";
            public final String portName;
            public final int baudRate;
            public final int openflags;
            public final StopBits stopBits;
            public final Parity parity;
            public final DataBits dataBits;
            /**
             * Non-null exactly while the port is open; input and output both wrap this same
             * descriptor.
             */
            public FileDescriptor fileDescriptor;
            public FileInputStream input;
            public FileOutputStream output;

            public SerialConnection(String portName0, int baudRate0,
                                    int openflags0, DataBits dataBits0, StopBits stopBits0,
                                    Parity paryiy0) {
                super();
                portName = portName0;
                baudRate = baudRate0;
                openflags = openflags0;
                parity = paryiy0;
                stopBits = stopBits0;
                dataBits = dataBits0;
            }

            /**
             * Goes through createWithBaud, which passes null data bits, stop bits and parity,
             * leaving those settings to SerialPort.open.
             */
            public static SerialConnection create(String portName0, int baudRate0) {
                // default open flags
                return createWithBaud(portName0, baudRate0, 386);
            }

            public static SerialConnection createWithBaud(String portName0, int baudRate0,
                                                          int openflags0) {
                return createWithConfig(portName0, baudRate0, openflags0, null, null, null);
            }

            public static SerialConnection createWithConfig(String portName0, int baudRate0,
                                                            int openflags0, DataBits dataBits0, StopBits stopBits0,
                                                            Parity paryiy0) {
                return new SerialConnection(portName0, baudRate0, openflags0, dataBits0,
                        stopBits0, paryiy0);
            }


            @Override
            public synchronized boolean isOpen() {
                return null != fileDescriptor;
            }

            /**
             * Throws IllegalStateException when already open, so a second open without close
             * fails. After close, the port can be opened again.
             */
            @Override
            public synchronized void open() throws IOException, IllegalStateException {
                if (isOpen()) {
                    throw new IllegalStateException("has been opened");
                }
                fileDescriptor = SerialPort.open(portName, baudRate,
                        openflags, dataBits, stopBits, parity);
                input = new FileInputStream(fileDescriptor);
                output = new FileOutputStream(fileDescriptor);
                if (LogUtil.isEnabled()) {
                    LogUtil.verbose(TAG, "open " + portName + " ok");
                }
            }

            /**
             * Example: with timeoutMs 100 it checks about every 10 ms. Bytes found on any check
             * return true at once; otherwise it returns false on the first empty check after 100
             * ms have passed. A negative available() count becomes an IOException, and an
             * interrupted thread becomes an InterruptedException, either from the flag check or
             * from the sleep.
             */
            @Override
            public boolean waitForData(Thread waitingThread, int timeoutMs)
                    throws IllegalStateException, InterruptedException, IOException {
                long currentTime = SystemClock.elapsedRealtime();
                long timeOutTime = currentTime + timeoutMs;
                while (true) {
                    if (waitingThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    int length = input.available();
                    if (0 > length) {
                        throw new IOException("has not been opened or has been cloased ");
                    } else if (0 < length) {
                        return true;
                    } else {
                        if (SystemClock.elapsedRealtime() > timeOutTime) {
                            return false;
                        } else {
                            Thread.sleep(10);
                        }
                    }
                }
            }

            /**
             * Reads what available() reports at this moment and returns an array of exactly that
             * size, or an empty array when nothing is waiting.
             */
            @Override
            public synchronized byte[] read() throws IOException,
                    IllegalStateException {
                if (!isOpen()) {
                    throw new IllegalStateException("has not been opened");
                }
                byte[] data = null;
                int length = input.available();
                if (length > 0) {
                    data = new byte[length];
                    input.read(data);
                    if (LogUtil.isEnabled()) {
                        // The bucket is length / 50. For example, 40 bytes give 0 and log at
                        // verbose, 120 give 2 and log at debug, 300 give 6 and log at warn, and
                        // 500 or more log at error.
                        String text = "read:  time:" + SystemClock.elapsedRealtime() + " length:" + length;
                        // larger reads are logged at a higher level
                        switch (length / 50) {
                            case 0: {
                                LogUtil.verbose(TAG, text);
                                break;
                            }
                            case 1:
                            case 2: {
                                LogUtil.debug(TAG, text);
                                break;
                            }
                            case 3:
                            case 4:
                            case 5: {
                                LogUtil.info(TAG, text);
                                break;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 9: {
                                LogUtil.warn(TAG, text);
                                break;
                            }
                            default: {
                                LogUtil.error(TAG, text);
                                break;
                            }
                        }
                    }
                } else {
                    data = new byte[0];
                }
                return data;
            }

            /**
             * Writes and flushes the whole array on the caller's thread. It is not synchronized,
             * so concurrent writes are ordered by the lock in Transceiver.send.
             */
            @Override
            public void write(byte[] data) throws IOException, IllegalStateException {
                if (!isOpen()) {
                    throw new IllegalStateException("has not been opened");
                }
                output.write(data);
                output.flush();
            }

            /**
             * Closes through SerialPort.close and clears the descriptor. A second call does
             * nothing, because isOpen is then false.
             */
            @Override
            public synchronized void close() {
                if (isOpen()) {
                    SerialPort.close(fileDescriptor);
                    fileDescriptor = null;
                    if (LogUtil.isEnabled()) {
                        LogUtil.verbose(TAG, "close " + portName + " ok");
                    }
                }
            }
        }

        /**
         * Select-based connection. Its open, read, write and close match SerialConnection, but
         * waitForData calls SerialPort.select with the stored timeoutMs instead of sleeping.
         */
        public static class BlockingSerialConnection extends DataConnection {
            public static String TAG = "Transceiver:DataConnectionSerialPortBlockBySelectSimple";
            public final String portName;
            public final int baudRate;
            public final int flags;
            public final StopBits stopBits;
            public final Parity parity;
            public final DataBits dataBits;
            /**
             * Wait value passed to each SerialPort.select call. It is not the overall deadline,
             * which comes from the argument of waitForData.
             */
            public final long timeoutMs;
            public FileDescriptor fileDescriptor;
            public FileInputStream input;
            public FileOutputStream output;

            public BlockingSerialConnection(long timeoutMs0, String portName0, int baudRate0,
                                            int openflags0, DataBits dataBits0, StopBits stopBits0,
                                            Parity paryiy0) {
                super();
                portName = portName0;
                baudRate = baudRate0;
                flags = openflags0;
                parity = paryiy0;
                stopBits = stopBits0;
                dataBits = dataBits0;
                timeoutMs = timeoutMs0;
            }

            public static BlockingSerialConnection create(long timeoutMs0, String portName0, int baudRate0) {
                // default open flags
                return createWithBaud(timeoutMs0, portName0, baudRate0, 386);
            }

            public static BlockingSerialConnection createWithBaud(long timeoutMs0, String portName0, int baudRate0,
                                                                  int openflags0) {
                return createWithConfig(timeoutMs0, portName0, baudRate0, openflags0, null, null, null);
            }

            public static BlockingSerialConnection createWithConfig(long timeoutMs0, String portName0, int baudRate0,
                                                                    int openflags0, DataBits dataBits0, StopBits stopBits0,
                                                                    Parity paryiy0) {
                return new BlockingSerialConnection(timeoutMs0, portName0, baudRate0, openflags0, dataBits0,
                        stopBits0, paryiy0);
            }


            @Override
            public synchronized boolean isOpen() {
                return null != fileDescriptor;
            }

            @Override
            public synchronized void open() throws IOException, IllegalStateException {
                if (isOpen()) {
                    throw new IllegalStateException("has been opened");
                }
                fileDescriptor = SerialPort.open(portName, baudRate,
                        flags, dataBits, stopBits, parity);
                input = new FileInputStream(fileDescriptor);
                output = new FileOutputStream(fileDescriptor);
                if (LogUtil.isEnabled()) {
                    LogUtil.verbose(TAG, "open " + portName + " ok");
                }
            }

            /**
             * The parameter timeoutMs sets the overall deadline, while the field this.timeoutMs
             * goes to each select call; the loop has no sleep of its own. Example: with the field
             * at 50 and an argument of 200, select gets 50 on every pass, and false is returned on
             * the first empty check after 200 ms.
             */
            @Override
            public boolean waitForData(Thread waitingThread, int timeoutMs)
                    throws IllegalStateException, InterruptedException, IOException {
                long currentTime = SystemClock.elapsedRealtime();
                long timeOutTime = currentTime + timeoutMs;
                while (true) {
                    if (waitingThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    // select on the port before checking for data
                    SerialPort.select(this.fileDescriptor, this.timeoutMs);
                    int length = input.available();
                    if (0 > length) {
                        throw new IOException("has not been opened or has been cloased ");
                    } else if (0 < length) {
                        return true;
                    } else {
                        if (SystemClock.elapsedRealtime() > timeOutTime) {
                            return false;
                        }
                    }
                }
            }

            /**
             * Same as SerialConnection.read: returns an array sized to what available() reported,
             * or an empty array, with the log level chosen by length / 50.
             */
            @Override
            public synchronized byte[] read() throws IOException,
                    IllegalStateException {
                if (!isOpen()) {
                    throw new IllegalStateException("has not been opened");
                }
                byte[] data = null;
                int length = input.available();
                if (length > 0) {
                    data = new byte[length];
                    input.read(data);
                    if (LogUtil.isEnabled()) {
                        String text = "read:  time:" + SystemClock.elapsedRealtime() + " length:" + length;
                        // larger reads are logged at a higher level
                        switch (length / 50) {
                            case 0: {
                                LogUtil.verbose(TAG, text);
                                break;
                            }
                            case 1:
                            case 2: {
                                LogUtil.debug(TAG, text);
                                break;
                            }
                            case 3:
                            case 4:
                            case 5: {
                                LogUtil.info(TAG, text);
                                break;
                            }
                            case 6:
                            case 7:
                            case 8:
                            case 9: {
                                LogUtil.warn(TAG, text);
                                break;
                            }
                            default: {
                                LogUtil.error(TAG, text);
                                break;
                            }
                        }
                    }
                } else {
                    data = new byte[0];
                }
                return data;
            }

            @Override
            public void write(byte[] data) throws IOException, IllegalStateException {
                if (!isOpen()) {
                    throw new IllegalStateException("has not been opened");
                }
                output.write(data);
                output.flush();
            }

            /**
             * Closes through SerialPort.close and clears the descriptor; calling it again while
             * closed does nothing.
             */
            @Override
            public synchronized void close() {
                if (isOpen()) {
                    SerialPort.close(fileDescriptor);
                    fileDescriptor = null;
                    if (LogUtil.isEnabled()) {
                        LogUtil.verbose(TAG, "close " + portName + " ok");
                    }
                }
            }
        }
    }

    /**
     * Has no constants, so null is its only possible value, and NULL, which is never assigned,
     * holds it. Usable as a type argument for an executor parameter or result that carries
     * nothing.
     */
    public enum Empty {
        ;
        public static Empty NULL;
    }

    /**
     * Subclasses implement execute and onResponse. send writes through the attached transceiver,
     * and onResponse is called on the dispatcher's worker thread for each response whose type
     * registerTypes mapped to this executor.
     */
    public static abstract class CommandExecutor<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends Response<ResponseTypeE>, ParameterE, ResultE> {
        /**
         * Cloned from the constructor argument, so later changes to the caller's array do not
         * affect it; null when no types were given.
         */
        public final ResponseTypeE[] supportedTypes;
        /**
         * True exactly when supportedTypes is non-null.
         */
        public final boolean hasTypes;
        /**
         * Set by attachDispatcher from registerExecutor. registerTypes dereferences it, so calling
         * that first throws NullPointerException.
         */
        public CommandTransceiver<?, ResponseTypeE, MyResponseE>.Dispatcher dispatcher;
        public Transceiver transceiver;

        /**
         * A null or empty varargs array leaves the executor without types. registerTypes then does
         * nothing and no responses are routed to it.
         */
        public CommandExecutor(ResponseTypeE... supportTypes0) {
            if (null != supportTypes0 && 0 != supportTypes0.length) {
                supportedTypes = supportTypes0.clone();
                hasTypes = true;
            } else {
                supportedTypes = null;
                hasTypes = false;
            }
        }

        private final void setDispatcher(CommandTransceiver<?, ResponseTypeE, MyResponseE>.Dispatcher dispatcher0) {
            this.dispatcher = dispatcher0;
        }

        private final CommandExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> setTransceiver(
                Transceiver transceiver0) {
            this.transceiver = transceiver0;
            return this;
        }

        /**
         * Static entry points to the private setters. Raw types let any CommandTransceiver's
         * dispatcher be attached without matching the executor's generic parameters.
         */
        public static void attachDispatcher(CommandExecutor exector,
                                            CommandTransceiver.Dispatcher dispatcher0) {
            exector.setDispatcher(dispatcher0);
        }

        public static CommandExecutor<?, ?, ?, ?> attachTransceiver(CommandExecutor<?, ?, ?, ?> exector,
                                                                    Transceiver transceiver0) {
            return exector.setTransceiver(transceiver0);
        }

        /**
         * Must run after the owning CommandTransceiver has started, because Dispatcher.start
         * clears the table this fills. A type already mapped to another executor is taken over by
         * this one.
         */
        public final void registerTypes() {
            if (null != supportedTypes && 0 < supportedTypes.length) {
                dispatcher.register(this, supportedTypes);
            }
        }

        public abstract ResultE execute(ParameterE parameter) throws IOException, InterruptedException, Exception;

        public abstract void onResponse(MyResponseE response);

        /**
         * Delegates to Transceiver.send, so null and empty arrays are ignored and writes are
         * serialized on the transceiver. The transceiver must be attached first.
         */
        public final void send(byte[] bytes) throws IOException {
            transceiver.send(bytes);
        }
    }


    public static abstract class Message {
    }

    public static class Preconditions {
        /**
         * Fluent use: Preconditions.newMap().put(k1, v1).put(k2, v2).build().
         */
        public static <K, V> MapBuilder<K, V> newMap() {
            return new MapBuilder<K, V>();
        }

        public static class MapBuilder<K, V> {
            public final HashMap<K, V> map = new HashMap<K, V>();

            public MapBuilder<K, V> put(K key, V value) {
                map.put(key, value);
                return this;
            }

            /**
             * Returns the builder's own map rather than a copy, so a later put on the builder
             * changes a map that was already returned.
             */
            public HashMap<K, V> build() {
                return map;
            }
        }

        /**
         * When ob is null, throws the exception instance the caller prepared, whether checked or
         * not; otherwise returns ob for inline use.
         */
        public static <T, TOfThrow extends Throwable> T checkNotNullOrThrow(T ob, TOfThrow exception)
                throws TOfThrow {
            if (null == ob) {
                throw (exception);
            } else {
                return ob;
            }
        }

        /**
         * Turns null into IllegalArgumentException, which marks a bad argument; checkNotNullState
         * is the variant for bad object state.
         */
        public static <T> T checkNotNull(T ob) {
            if (null == ob) {
                throw new IllegalArgumentException();
            }
            return ob;
        }

        public static <T> T checkNotNullWithMessage(T ob, String message) {
            if (null == ob) {
                throw new IllegalArgumentException(message);
            }
            return ob;
        }

        /**
         * Used by CommandTransceiver.start to refuse a second start.
         */
        public static <T> T checkNotNullState(T ob) {
            if (null == ob) {
                throw new IllegalStateException();
            }
            return ob;
        }
    }

    /**
     * Range-checked narrowing conversions and bit-field helpers. The narrowing methods treat their
     * target as unsigned: they accept only values whose dropped high bits are zero and then cast,
     * so the largest accepted values come back negative.
     */
    public static class BitUtils {
        public static boolean checkByte(byte b) {
            return true;
        }

        /**
         * Every char is accepted; chars above 0x7FFF wrap, so char 0xFFFF becomes -1.
         */
        public static short charToShort(char c) {
            if (isCharAlways(c)) {
                return (short) c;
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Accepts 0 to 65535 only; negative ints fail because their high bits are set. Example:
         * 65535 returns -1, while 65536 and -1 throw.
         */
        public static short intToShort(int i) {
            if (isShortInt(i)) {
                return (short) i;
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Same 0 to 65535 range as intToShort, for long input.
         */
        public static short longToShort(long l) {
            if (isShortLong(l)) {
                return (short) l;
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static boolean isShortAlways(short s) {
            return true;
        }

        public static boolean isShortInt(int i) {
            return (i & 0xffff0000) == 0;
        }

        public static boolean isShortLong(long l) {
            return (l & ~0xffffL) == 0L;
        }

        public static short shortToUnsigned(short shortValue) {
            if (isShortAlways(shortValue)) {
                return (short) (shortValue & 0xffff);
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static boolean isCharAlways(char c) {
            return true;
        }

        /**
         * Accepts 0 to 255 only. Example: 200 returns (byte) -56, while 256 and -1 throw.
         */
        public static byte intToByte(int i) {
            if (isByteInt(i)) {
                return (byte) i;
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Same 0 to 255 range as intToByte, for long input.
         */
        public static byte longToByte(long l) {
            if (isByteLong(l)) {
                return (byte) l;
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static boolean isByteInt(int i) {
            return (i & 0xffffff00) == 0;
        }

        public static boolean isByteLong(long l) {
            return (l & ~0xffL) == 0L;
        }

        /**
         * The short is sign-extended to int before masking, so only 0 to 255 pass; -1 leaves
         * 0xFF00 after the mask and fails.
         */
        public static boolean isByteShort(short s) {
            return (s & 0xff00) == 0;
        }

        public static byte shortToByte(short s) {
            if (isByteShort(s)) {
                return (byte) s;
            } else {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Accepts chars 0 to 255 only, so char 0xE9 becomes (byte) -23.
         */
        public static byte charToByte(char c) {
            if (isByteChar(c)) {
                return (byte) c;
            } else {
                throw new IllegalArgumentException();
            }
        }

        public static boolean isByteChar(char c) {
            return (c & 0xff00) == 0;
        }

        /**
         * Index 0 is the least significant bit; indices outside 0 to 63 throw. Example: value 5
         * (binary 101) gives true at 0 and 2 and false at 1.
         */
        public static boolean getLongBit(long value, int bitIndexBefore) {
            if (bitIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitIndexBefore > 63) {
                throw new IllegalArgumentException();
            }
            return ((value >> bitIndexBefore) & 0x01L) == 0x01L;
        }
        /**
         * Int version of getLongBit, with indices 0 to 31.
         */
        public static boolean getBit(int value, int bitIndexBefore) {
            if (bitIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitIndexBefore > 31) {
                throw new IllegalArgumentException();
            }
            return (((value >> bitIndexBefore) & 1) == 0x01);
        }

        /**
         * Sets the bits from start up to but not including end; end may be 8 so the top bit can be
         * included. Example: (2, 5) gives 0x1C, (0, 8) gives 0xFF, which as a byte is -1, and
         * equal indices give 0.
         */
        public static byte byteMask(int bitStartIndexBefore, int bitEndIndexBefore) {
            if (bitStartIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > 7) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore > 8) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > bitEndIndexBefore) {
                throw new IllegalArgumentException();
            }

            byte mask = 0;
            for (int i = bitStartIndexBefore; i < bitEndIndexBefore; i++) {
                // The compound assignment narrows the int back to byte, so bit 7 lands in the
                // byte's sign bit.
                mask |= (1 << i);
            }
            return mask;
        }
        /**
         * Int version of byteMask: half-open range with end up to 32. (4, 8) gives 0xF0 and (0,
         * 32) gives -1.
         */
        public static int intMask(int bitStartIndexBefore, int bitEndIndexBefore) {
            if (bitStartIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > 31) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore > 32) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > bitEndIndexBefore) {
                throw new IllegalArgumentException();
            }

            int mask = 0;
            for (int i = bitStartIndexBefore; i < bitEndIndexBefore; i++) {
                mask |= (1 << i);
            }
            return mask;
        }

        /**
         * Returns bits start to end-1 shifted down to bit 0. Example: value 0xB4 (binary 10110100)
         * with start 2 and end 5 gives binary 101, which is 5. The mask removes the sign bits that
         * the arithmetic shift copies in for negative bytes.
         */
        public static byte getBits(byte value, int bitStartIndexBefore, int bitEndIndexBefore) {
            if (bitStartIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > 7) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore > 8) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > bitEndIndexBefore) {
                throw new IllegalArgumentException();
            }

            int result = (value >> bitStartIndexBefore) & byteMask(0, bitEndIndexBefore - bitStartIndexBefore);
            return (byte) result;
        }
        /**
         * Sets or clears the half-open range without touching other bits. Example: value 0 with
         * (1, 3, true) gives 0x06, and value 0xFF with (1, 3, false) gives 0xF9 as a byte.
         */
        public static byte setBits(byte value, int bitStartIndexBefore, int bitEndIndexBefore, boolean bitValue) {
            if (bitStartIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > 7) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore > 8) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > bitEndIndexBefore) {
                throw new IllegalArgumentException();
            }
            int mask = byteMask(bitStartIndexBefore, bitEndIndexBefore);
            return (byte) (bitValue ? (value | mask) : value & (~mask));
        }
        /**
         * Int version of getBits. getIntBits(0xF0, 4, 8) gives 0xF, and start 0 with end 32
         * returns the value unchanged.
         */
        public static int getIntBits(int value, int bitStartIndexBefore, int bitEndIndexBefore) {
            if (bitStartIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > 31) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore < 0) {
                throw new IllegalArgumentException();
            }
            if (bitEndIndexBefore > 32) {
                throw new IllegalArgumentException();
            }
            if (bitStartIndexBefore > bitEndIndexBefore) {
                throw new IllegalArgumentException();
            }

            int result = (value >> bitStartIndexBefore) & intMask(0, bitEndIndexBefore - bitStartIndexBefore);
            return result;
        }


        /**
         * Widens without sign extension: (byte) -1 gives 255.
         */
        public static short byteToShort(byte b) {
            if (isByteAlways(b)) {
                return (short) (b & 0x00FF);
            } else {
                throw new IllegalArgumentException();
            }
        }


        /**
         * Big-endian pair: 0x12 and 0x34 give 0x1234, while 0xFF and 0xFF give -1 because the
         * result is a signed short.
         */
        public static short bytesToShort(byte highByte, byte lowByte) {
            return (short) (0
                    | ((highByte & 0xff) << 8)
                    | (lowByte & 0xff)
            );
        }

        public static byte identityByte(byte b) {
            return b;
        }

        public static boolean isByteAlways(byte b) {
            return true;
        }

        /**
         * Writes each byte as 8 binary digits, and split goes only between bytes. Example: {5,
         * (byte) 0x80} with "[", "," and "]" gives [00000101,10000000]. A null prefix or split is
         * skipped; a null array throws NullPointerException.
         */
        public static String toBinaryString(byte[] arry, String prefix, String split, String suffix) {
            StringBuilder builder = new StringBuilder();
            if (null != prefix) {
                builder.append(prefix);
            }
            {
                for (int i = 0; i < arry.length; i++) {
                    String string = Integer.toBinaryString(arry[i] & 0xFF);
                    // Pads to 8 digits because Integer.toBinaryString drops leading zeros; 5
                    // becomes 101 and needs five zeros.
                    for (int ii = 0; ii < 8 - string.length(); ii++) {
                        builder.append("0");
                    }
                    builder.append(string);
                    if (i != arry.length - 1) {
                        if (null != split) {
                            builder.append(split);
                        }
                    }
                }
            }
            builder.append(suffix);
            return builder.toString();
        }
        /**
         * Entry point for describing a packed value field by field, with an enum naming each
         * field.
         */
        public static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBitsMapperBuilder() {

            return new BitsMapper.BitsMapperBuilder<T>();
        }
        /**
         * Reads and writes named bit fields inside one 64-bit value. The field layout comes from
         * the builder and is copied in the constructor. value starts at 0 and changes through
         * setValue and putValue.
         */
        public static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {
            /**
             * fieldsByKey serves lookups by key, and fieldList keeps insertion order for toString.
             */
            public final HashMap<TOfMapper, BitField<TOfMapper>> fieldsByKey = new HashMap<TOfMapper, BitField<TOfMapper>>();
            public final ArrayList<BitField<TOfMapper>> fieldList = new ArrayList<BitField<TOfMapper>>();
            // start and end are inclusive bit indices
            public static class BitField<TOfMap extends Enum<TOfMap>> {
                public final TOfMap key;
                public final int start;
                public final int end;

                /**
                 * Rejects a null key, a negative start, a start after end and an end of 64 or
                 * more, so the later mask loops stay within a long.
                 */
                public BitField(TOfMap key0, int start0, int end0) {
                    super();
                    if (key0 == null) {
                        throw new IllegalArgumentException();
                    }
                    if (start0 < 0) {
                        throw new IllegalArgumentException();
                    }
                    if (start0 > end0) {
                        throw new IllegalArgumentException();
                    }
                    if (end0 >= 64) {
                        throw new IllegalArgumentException();
                    }
                    this.key = key0;
                    this.start = start0;
                    this.end = end0;
                }
            }

            public static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
                public final HashMap<TOfBuilder, BitField<TOfBuilder>> fieldMap = new HashMap<TOfBuilder, BitField<TOfBuilder>>();
                public final ArrayList<BitField<TOfBuilder>> fieldOrder = new ArrayList<BitField<TOfBuilder>>();

                /**
                 * Takes 0-based inclusive indices. Adding a key twice replaces it in the map but
                 * keeps both entries in the order list, so toString prints the key twice, with the
                 * newer field's value under both ranges.
                 */
                public BitsMapperBuilder<TOfBuilder> addField(TOfBuilder key, int startIndex, int endIndex) {
                    BitField<TOfBuilder> fieldNew = new BitField<TOfBuilder>(key, startIndex, endIndex);
                    this.fieldMap.put(key, fieldNew);
                    this.fieldOrder.add(fieldNew);
                    return this;
                }
                // indices are 1-based
                public BitsMapperBuilder<TOfBuilder> addFieldOffset(TOfBuilder key, int startIndexIncludsive, int endIndexInclusive) {
                    // Subtracts 1 from both indices, so (1, 8) covers bits 0 to 7; an index of 0
                    // becomes -1 and is rejected by BitField.
                    BitField<TOfBuilder> fieldNew = new BitField<TOfBuilder>(key, startIndexIncludsive - 1, endIndexInclusive - 1);
                    this.fieldMap.put(key, fieldNew);
                    this.fieldOrder.add(fieldNew);
                    return this;
                }

                /**
                 * The mapper copies both collections, so fields added to the builder afterwards do
                 * not change a mapper already built.
                 */
                public BitsMapper<TOfBuilder> build() {
                    return new BitsMapper<TOfBuilder>(fieldOrder, fieldMap);
                }
            }

            /**
             * Copies the given list and map into its own collections; value starts at 0.
             */
            public BitsMapper(ArrayList<BitField<TOfMapper>> fieldList0, Map<TOfMapper, BitField<TOfMapper>> fieldsByKey0) {
                super();
                this.fieldList.addAll(fieldList0);
                this.fieldsByKey.putAll(fieldsByKey0);
            }

            /**
             * Only for single-bit fields; a wider field or an unknown key throws
             * IllegalArgumentException.
             */
            public boolean isBitSet(TOfMapper indexBefore) {
                BitField<TOfMapper> field = fieldsByKey.get(indexBefore);
                if (field == null) {
                    throw new IllegalArgumentException();
                }
                if (field.start != field.end) {
                    throw new IllegalArgumentException();
                }
                return getLong(indexBefore) == 1;
            }

            /**
             * Allows fields of up to 32 bits; a 32-bit field with its top bit set comes back
             * negative after the cast.
             */
            public int getInt(TOfMapper indexBefore) {
                BitField<TOfMapper> field = fieldsByKey.get(indexBefore);
                if (field == null) {
                    throw new IllegalArgumentException();
                }
                int length = field.end - field.start + 1;
                if (length > 32) {
                    throw new IllegalArgumentException();
                }
                return (int) getLong(indexBefore);
            }

            /**
             * Allows fields of up to 16 bits; a 16-bit field holding 0xFFFF returns -1.
             */
            public short getShort(TOfMapper indexBefore) {
                BitField<TOfMapper> field = fieldsByKey.get(indexBefore);
                if (field == null) {
                    throw new IllegalArgumentException();
                }
                int length = field.end - field.start + 1;
                if (length > 16) {
                    throw new IllegalArgumentException();
                }
                return (short) getLong(indexBefore);
            }

            /**
             * Builds a mask over start to end inclusive, keeps those bits and shifts them down
             * without sign. Example: field [4,7] with value 0xAB gives (0xAB & 0xF0) >>> 4 = 0xA.
             */
            public long getLong(TOfMapper indexBefore) {
                BitField<TOfMapper> field = fieldsByKey.get(indexBefore);
                if (field == null) {
                    throw new IllegalArgumentException();
                }
                int length = field.end - field.start + 1;
                if (length > 64) {
                    throw new IllegalArgumentException();
                }
                long value0 = this.value;
                long maskFrom0 = 0;
                for (int i = field.start; i <= field.end; i++) {
                    maskFrom0 |= (0x01L << i);
                }
                value0 = (value0 & maskFrom0) >>> field.start;
                return value0;
            }
            /**
             * The packed value that every getter reads and putValue rewrites. It is plain mutable
             * state with no synchronization.
             */
            public long value = 0L;

            public long longValue() {
                return value;
            }

            /**
             * Keeps only the low 32 bits of value.
             */
            public int intValue() {
                return (int) value;
            }

            /**
             * Rejects values wider than the field, then clears the field's bits and writes the new
             * ones, leaving all other bits as they were. Example: field [4,7] with value 0xFF and
             * putValue 0x5 gives 0x5F; putValue 0x1F throws, because its bit 4 lies outside the
             * 4-bit mask.
             */
            public BitsMapper<TOfMapper> putValue(TOfMapper indexBefore, long putValueOrg) {
                BitField<TOfMapper> field = fieldsByKey.get(indexBefore);
                if (field == null) {
                    throw new IllegalArgumentException();
                }
                long maskFrom0 = 0;
                {
                    int length = field.end - field.start + 1;
                    for (int i = 0; i < length; i++) {
                        maskFrom0 |= (0x01L << i);
                    }
                }
                // Negative inputs fail here too, except for a 64-bit field, whose mask covers
                // every bit.
                if ((putValueOrg & (~maskFrom0)) != 0) {
                    throw new IllegalArgumentException("" +
                            "TOfMapper:" + indexBefore +
                            " putValueOrg:" + Long.toHexString(putValueOrg) +
                            " maskFrom0:" + Long.toHexString(maskFrom0) +
                            " (putValueOrg&(~maskFrom0)):" + Long.toHexString(putValueOrg & (~maskFrom0)) +
                            "");
                }

                long value0 = this.value;
                value0 = (value0 & (~(maskFrom0 << field.start)))
                        | ((putValueOrg & maskFrom0) << field.start);
                this.value = value0;
                return this;
            }

            /**
             * Replaces the whole value without any field checks.
             */
            public BitsMapper<TOfMapper> setValue(long value0) {
                this.value = value0;
                return this;
            }


            /**
             * Example for one field A at [4,7] and value 0xAB: BitsMapper:0xAB[A[4,7]:0xA  ], with
             * two spaces after each field.
             */
            @Override
            public String toString() {

                StringBuilder builder = new StringBuilder();
                builder.append("BitsMapper:" + ByteUtils.toHexLong(this.longValue()) + "[");
                for (int i = 0; i < fieldList.size(); i++) {
                    BitField<TOfMapper> field = fieldList.get(i);
                    builder.append("" +
                            field.key.name() + "" +
                            "[" + field.start + "," + field.end + "]" +
                            ":" + ByteUtils.toHexLong(getLong(field.key)) + "" +
                            "");
                    builder.append("  ");
                }
                builder.append("]");
                return builder.toString();
            }
            /**
             * Copies the field layout only; value is not copied, so the clone starts at 0.
             */
            @Override
            public BitsMapper<TOfMapper> clone() {
                return new BitsMapper<TOfMapper>(fieldList, fieldsByKey);
            }
        }

    }

    /**
     * Conversions between byte arrays, boxed lists and numbers, plus hex and binary text
     * formatting. Byte order differs from method to method, so each method comment below states
     * it.
     */
    public static class ByteUtils {

        /**
         * Boxes the bytes in order into a new list.
         */
        public static List<Byte> bytesToList(byte... bytes) {
            ArrayList<Byte> list = new ArrayList<Byte>();
            for (int i = 0; i < bytes.length; i++) {
                list.add(bytes[i]);
            }
            return list;
        }

        /**
         * Example: (byte) -1 gives 255.
         */
        public static int unsignedByte(byte b) {
            return (int) b & 0xFF;
        }

        public static ByteArrayBuilder newByteArrayBuilder() {
            return new ByteArrayBuilder();
        }

        public static ByteArrayBuilder newByteArrayBuilder(int size) {
            return new ByteArrayBuilder(size);
        }


        /**
         * A null array gives null, but a null element throws NullPointerException, because it
         * cannot go into a primitive array.
         */
        public static byte[] unboxBytes(Byte... bytes) {
            if (null == bytes) {
                return null;
            }
            byte[] bytes2 = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                if (null == bytes[i]) {
                    throw new NullPointerException();
                }
                bytes2[i] = bytes[i];
            }
            return bytes2;
        }

        public static Byte[] toByteObjects(byte... bytes) {
            Byte[] bytes2 = new Byte[bytes.length];
            for (int i = 0; i < bytes2.length; i++) {
                bytes2[i] = bytes[i];
            }
            return bytes2;
        }

        /**
         * A null outer array gives null; a null inner array or element throws NullPointerException
         * through length or unboxing. Example: {true} and {false, true} give {true, false, true}.
         */
        public static boolean[] concatBooleans(Boolean[]... booleans) {
            if (null == booleans) {
                return null;
            }

            int length = 0;
            for (int i = 0; i < booleans.length; i++) {
                length += booleans[i].length;
            }
            boolean[] booleans2 = new boolean[length];
            {
                int index = 0;
                for (int i = 0; i < booleans.length; i++) {
                    for (boolean b2 : booleans[i]) {
                        booleans2[index] = b2;
                        index++;
                    }
                }
            }
            return booleans2;
        }

        /**
         * Checks every inner array and every element before copying anything, so a null anywhere
         * throws IllegalArgumentException before any output is built.
         */
        public static byte[] concatBoxedBytes(Byte[]... bytesBoxedArray) {


            if (null == bytesBoxedArray) {
                return null;
            }

            for (int i = 0; i < bytesBoxedArray.length; i++) {
                if (null == bytesBoxedArray[i]) {
                    throw new IllegalArgumentException();
                }
                for (int j = 0; j < bytesBoxedArray[i].length; j++) {
                    if (null == bytesBoxedArray[i][j]) {
                        throw new IllegalArgumentException();
                    }
                }
            }

            ByteArrayBuilder abuilder = ByteUtils.newByteArrayBuilder();
            {
                for (int i = 0; i < bytesBoxedArray.length; i++) {
                    byte[] bytes = unboxBytes(bytesBoxedArray[i]);
                    abuilder.append(bytes);
                }
            }
            return abuilder.toByteArray();
        }

        /**
         * Joins the arrays in argument order; a null inner array throws IllegalArgumentException,
         * and no arguments give an empty array.
         */
        public static byte[] concatBytes(byte[]... bytesArray) {
            if (null == bytesArray) {
                return null;
            }
            for (int i = 0; i < bytesArray.length; i++) {
                if (null == bytesArray[i]) {
                    throw new IllegalArgumentException();
                }
            }

            ByteArrayBuilder abuilder = ByteUtils.newByteArrayBuilder();
            {
                for (int i = 0; i < bytesArray.length; i++) {
                    byte[] bytes = bytesArray[i];
                    abuilder.append(bytes);
                }
            }
            return abuilder.toByteArray();
        }

        /**
         * Null elements throw NullPointerException; an empty list gives an empty array.
         */
        public static byte[] toByteArray(List<Byte> puppy) {
            byte[] bytes = new byte[puppy.size()];
            for (int i = 0; i < bytes.length; i++) {
                if (null == puppy.get(i)) {
                    throw new NullPointerException();
                }
                bytes[i] = puppy.get(i).byteValue();
            }
            return bytes;
        }

        /**
         * Unchecked copy of [start, end). A reversed range throws NegativeArraySizeException and
         * indices past the array throw ArrayIndexOutOfBoundsException; copyOfRange is the checked
         * variant.
         */
        public static byte[] copyRange(byte[] arry, int startIncludsive, int endExclusive) {
            byte[] arry2 = new byte[endExclusive - startIncludsive];
            for (int i = startIncludsive; i < endExclusive; i++) {
                arry2[i - startIncludsive] = arry[i];
            }
            return arry2;
        }

        /**
         * Checked copy of [from, to): reversed or out-of-range bounds throw
         * IllegalArgumentException, and from equal to to gives an empty array.
         */
        public static byte[] copyOfRange(byte[] original, int from, int to) {
            if (to < from) {
                throw new IllegalArgumentException();
            }
            if (from < 0) {
                throw new IllegalArgumentException();
            }
            if (to > original.length) {
                throw new IllegalArgumentException();
            }
            int newLength = to - from;
            byte[] copy = new byte[newLength];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = original[from + i];
            }
            return copy;
        }

        /**
         * List version of copyOfRange with the same bound checks; null elements throw
         * NullPointerException.
         */
        public static byte[] subListToBytes(List<Byte> bytes, int startIncludsive, int endExclusive) {
            if (endExclusive < startIncludsive) {
                throw new IllegalArgumentException();
            }
            if (startIncludsive < 0) {
                throw new IllegalArgumentException();
            }
            if (endExclusive > bytes.size()) {
                throw new IllegalArgumentException();
            }
            int newLength = endExclusive - startIncludsive;
            byte[] copy = new byte[newLength];
            for (int i = 0; i < copy.length; i++) {
                Byte element = bytes.get(startIncludsive + i);
                if (null == element) {
                    throw new NullPointerException();
                }
                copy[i] = element;
            }
            return copy;
        }

        /**
         * Returns a new reversed array and leaves the input unchanged.
         */
        public static final byte[] reverseBytes(byte... bytes) {
            byte[] bytes2 = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes2[i] = bytes[bytes.length - 1 - i];
            }
            return bytes2;
        }

        /**
         * Little-endian: byte i holds bits 8i to 8i+7. So 0x1234 with 2 bytes gives {0x34, 0x12},
         * and with 1 byte only 0x34 is kept. A negative count throws IllegalArgumentException.
         */
        public static final byte[] longToBytes(long value, int bytesCount) {
            byte[] bytes = null;
            if (0 > bytesCount) {
                throw new IllegalArgumentException();
            } else if (0 == bytesCount) {
                bytes = new byte[0];
            } else {
                bytes = new byte[bytesCount];
                for (int i = 0; i < bytesCount; i++) {
                    bytes[i] = (byte) (value >> (8 * i));
                }
            }
            return bytes;
        }

        /**
         * Big-endian counterpart: 0x1234 with 2 bytes gives {0x12, 0x34}.
         */
        public static final byte[] longToBytesReversed(long value, int bytesCount) {
            return ByteUtils.reverseBytes(ByteUtils.longToBytes(value, bytesCount));
        }

        /**
         * Returns the index of the first full match, or -1. len counts the bytes left from index,
         * so the scan stops once fewer than SerachUnit.length remain and does not read past the
         * end. Example: data {1, 2, 3, 2, 3} and pattern {2, 3} give 1.
         */
        public static final int indexOfBytes(byte[] data, byte[] SerachUnit) {
            if (null == data || null == SerachUnit) {
                throw new NullPointerException();
            }
            if (0 == SerachUnit.length) {
                throw new IllegalArgumentException();
            }
            boolean find = false;
            int pos = -1;
            int len = data.length;
            int index = 0;
            while (len >= SerachUnit.length) {
                if (data[index] == SerachUnit[0]) {
                    for (int i = 0; i < SerachUnit.length; i++) {
                        if (data[index + i] != SerachUnit[i]) {
                            break;
                        } else if (i == SerachUnit.length - 1) {
                            pos = index;
                            find = true;
                        }

                    }
                    if (find) {
                        break;
                    }
                }

                len--;
                index++;
            }
            return pos;
        }

        /**
         * Big-endian, unsigned, padded on the left: {0x01, 0x02} gives 258 and {(byte) 0xFF} gives
         * 255. Four bytes with the top bit set give a negative int, and an empty array gives 0.
         * Null or more than 4 bytes throw IllegalArgumentException.
         */
        public static final int bytesToInt(byte... bytes) {
            if (null == bytes) {
                throw new IllegalArgumentException();
            } else if (4 < bytes.length) {
                throw new IllegalArgumentException();
            } else if (1 == bytes.length) {
                return bytes[0] & 0x000000ff;
            } else {
                byte[] bytes2 = new byte[bytes.length];
                for (int i = 0; i < bytes2.length; i++) {
                    bytes2[i] = bytes[i];
                }
                return bytesToInteger(bytes2);
            }
        }

        /**
         * Little-endian, first byte least significant: {0x01, 0x02} gives 0x0201 = 513.
         */
        public static final int bytesToIntReversed(byte... bytes) {
            if (null == bytes) {
                throw new IllegalArgumentException();
            } else if (4 < bytes.length) {
                throw new IllegalArgumentException();
            } else {
                return bytesToInteger(reverseBytes(bytes));
            }
        }

        /**
         * A null outer array gives null; a null inner array or element throws
         * NullPointerException.
         */
        public static final int[] concatIntegers(Integer[]... integers) {
            if (null == integers) {
                return null;
            }

            int length = 0;
            for (int i = 0; i < integers.length; i++) {
                length += integers[i].length;
            }
            int[] intsAll = new int[length];
            {
                int index = 0;
                for (int i = 0; i < integers.length; i++) {
                    for (Integer b2 : integers[i]) {
                        intsAll[index] = b2;
                        index++;
                    }
                }
            }
            return intsAll;
        }

        /**
         * Left-pads to 4 bytes with zeros and combines big-endian: {0x12, 0x34, 0x56} gives
         * 0x00123456. Null input gives null rather than throwing.
         */
        public static final Integer bytesToInteger(byte... bytes) {
            if (null == bytes) {
                return null;
            } else if (4 < bytes.length) {
                throw new IllegalArgumentException();
            } else {

                byte[] bytes2 = new byte[4];
                int padStart = 4 - bytes.length;
                for (int i = 0; i < bytes.length; i++) {
                    bytes2[padStart + i] = bytes[i];
                }

                return (0
                        | unsignedByte(bytes2[0]) << 24
                        | unsignedByte(bytes2[1]) << 16
                        | unsignedByte(bytes2[2]) << 8
                        | unsignedByte(bytes2[3]) << 0
                );
            }
        }

        /**
         * 8-byte version of bytesToInteger: {0x01, 0x00} gives 256, and eight bytes whose first
         * byte is 0x80 or above give a negative long.
         */
        public static final Long bytesToLongBoxed(byte... bytes) {
            if (null == bytes) {
                return null;
            } else if (8 < bytes.length) {
                throw new IllegalArgumentException();
            } else {
                byte[] bytes2 = new byte[8];
                int padStart = 8 - bytes.length;
                for (int i = 0; i < bytes.length; i++) {
                    bytes2[padStart + i] = bytes[i];
                }
                return 0L | (
                        ((long) unsignedByte(bytes2[0]) << 56)
                                | ((long) unsignedByte(bytes2[1]) << 48)
                                | ((long) unsignedByte(bytes2[2]) << 40)
                                | ((long) unsignedByte(bytes2[3]) << 32)
                                | ((long) unsignedByte(bytes2[4]) << 24)
                                | ((long) unsignedByte(bytes2[5]) << 16)
                                | ((long) unsignedByte(bytes2[6]) << 8)
                                | ((long) unsignedByte(bytes2[7]) << 0)
                );
            }
        }

        /**
         * Little-endian: {0x01, 0x02} gives 0x0201.
         */
        public static Long bytesToLongReversed(byte... bytes) {
            return bytesToLongBoxed(reverseBytes(bytes));
        }

        /**
         * Big-endian like bytesToLongBoxed, but null throws IllegalArgumentException instead of
         * returning null.
         */
        public static long bytesToLongChecked(byte... bytes) {
            if (null == bytes) {
                throw new IllegalArgumentException();
            }
            return bytesToLongBoxed(bytes);
        }

        /**
         * Reads little-endian through bytesToLongReversed, so {0x01, 0x02} gives 513;
         * bytesToLongChecked is the big-endian reading.
         */
        public static long bytesToLong(byte... bytes) {
            if (null == bytes) {
                throw new IllegalArgumentException();
            }
            return bytesToLongReversed(bytes);
        }

        /**
         * Pairs bytes big-endian: {0x12, 0x34, (byte) 0xFF, (byte) 0xFF} gives {0x1234, -1}. Odd
         * lengths throw IllegalArgumentException, and null gives null.
         */
        public static short[] bytesToShortArray(byte... bytes) {
            if (null == bytes) {
                return null;
            } else {
                if (bytes.length % 2 != 0) {
                    throw new IllegalArgumentException();
                }
                short[] shorts = new short[bytes.length / 2];
                for (int i = 0; i < shorts.length; i++) {
                    shorts[i] = BitUtils.bytesToShort(bytes[i * 2], bytes[i * 2 + 1]);
                }
                return shorts;
            }
        }

        /**
         * Two nulls count as equal and a single null as unequal; otherwise the lengths are
         * compared first, then each byte.
         */
        public static boolean equalBytes(byte[] array1, byte[] array2) {
            if (null == array1 && null == array2) {
                return true;
            }
            if (null == array1 || null == array2) {
                return false;
            }
            if (array1.length != array2.length) {
                return false;
            }
            {
                for (int i = 0; i < array2.length; i++) {
                    if (array1[i] != array2[i]) {
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Starts at 1 and folds in each signed byte as ret * 31 + byte, the scheme Arrays.hashCode
         * uses for byte arrays; null gives 0. Example: {1, 2} gives 31 * 32 + 2 = 994.
         */
        public static int hashBytes(byte[] data) {
            if (data == null) {
                return 0;
            }

            int len = data.length;
            int ret = 1;
            int f = 31;
            for (int i = 0; i < len; i++) {
                ret = f * ret + data[i];
            }

            return ret;
        }

        /**
         * Uppercase with a 0x prefix; negative values print as two's complement, so -1 gives
         * 0xFFFFFFFF.
         */
        public static String toHexInt(int i) {
            return String.format(Locale.ENGLISH, "0x%X", i);
        }

        /**
         * Long version; -1 gives 0xFFFFFFFFFFFFFFFF.
         */
        public static String toHexLong(long l) {
            return String.format(Locale.ENGLISH, "0x%X", l);
        }

        /**
         * Formats every byte with the dataElement pattern, between prefix and suffix. Example:
         * "[", "%02X " and "]" with {0x0A, (byte) 0xFF} give [0A FF ], because %X prints a
         * negative byte as its unsigned value.
         */
        public static String formatBytes(String prefix, String dataElement, String surfix,
                                         byte[] data) {
            if (null == dataElement || null == data) {
                throw new NullPointerException();
            }
            StringBuffer dataBuffer = new StringBuffer();
            dataBuffer.append(prefix);
            for (int i = 0; data != null && i < data.length; i++) {
                dataBuffer.append(String.format(dataElement, data[i]));
            }
            dataBuffer.append(surfix);
            return dataBuffer.toString();
        }

        /**
         * Wrapper over ByteArrayOutputStream for fluent appends; each toByteArray call returns a
         * new copy of the current contents.
         */
        public static class ByteArrayBuilder {

            public ByteArrayOutputStream buffer;

            public ByteArrayBuilder(int size) {
                buffer = new ByteArrayOutputStream(size);
            }

            public ByteArrayBuilder() {
                buffer = new ByteArrayOutputStream();
            }

            /**
             * OutputStream.write(byte[]) declares IOException, hence the catch; the builder is
             * returned for chaining either way.
             */
            public ByteArrayBuilder append(byte... data) {
                try {
                    buffer.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public byte[] toByteArray() {
                return buffer.toByteArray();
            }
        }

        /**
         * List version. The result is not trimmed, so the leading and trailing spaces stay: {0x0A,
         * 0xFF} gives " 0A FF ". Null gives the text NULL, and a null element throws
         * NullPointerException on unboxing.
         */
        public static String toHexString(List<Byte> data) {
            if (null == data) {
                return "NULL";
            }
            char[] Base16Chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            char split = ' ';
            StringBuffer dataBuffer = new StringBuffer(data.size() * 4);
            dataBuffer.append(split);

            for (int i = 0; data != null && i < data.size(); i++) {
                int char1 = 0xff & data.get(i);
                dataBuffer.append(Base16Chars[char1 >> 4 & 0x0F]);
                dataBuffer.append(Base16Chars[char1 & 0x0F]);
                dataBuffer.append(split);
            }
            return dataBuffer.toString();
        }

        /**
         * Each byte becomes two uppercase hex digits separated by single spaces, and the outer
         * spaces are trimmed. Example: {0x0A, (byte) 0xFF} gives "0A FF", and an empty array gives
         * an empty string. Null gives the text NULL instead of an exception; the transceiver's log
         * lines use this form.
         */
        public static String toHexString(byte... data) {
            if (null == data) {
                return "NULL";
            }
            char[] Base16Chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            char split = ' ';
            StringBuffer dataBuffer = new StringBuffer(data.length * 4);
            dataBuffer.append(split);

            for (int i = 0; data != null && i < data.length; i++) {
                int char1 = 0xff & data[i];
                dataBuffer.append(Base16Chars[char1 >> 4 & 0x0F]);
                dataBuffer.append(Base16Chars[char1 & 0x0F]);
                dataBuffer.append(split);
            }
            return dataBuffer.toString().trim();
        }

        /**
         * Null throws NullPointerException instead of returning the text NULL.
         */
        public static String toHexStringChecked(byte... data) {
            if (null == data) {
                throw new NullPointerException();
            }
            return toHexString(data);
        }

        /**
         * Four hex digits per char, most significant first: 'A' gives 0041, and {'A', char 0xFFFF}
         * gives "0041 FFFF". Null throws NullPointerException.
         */
        public static String charsToHex(char... data) {

            if (null == data) {
                throw new NullPointerException();
            }
            char[] Base16Chars = {'0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            char split = ' ';
            StringBuffer dataBuffer = new StringBuffer(data.length * 4);
            dataBuffer.append(split);

            for (int i = 0; data != null && i < data.length; i++) {
                dataBuffer.append(Base16Chars[(int) data[i] >> 12 & 0xF]);
                dataBuffer.append(Base16Chars[(int) data[i] >> 8 & 0xF]);
                dataBuffer.append(Base16Chars[(int) data[i] >> 4 & 0xF]);
                dataBuffer.append(Base16Chars[(int) data[i] & 0xF]);
                dataBuffer.append(split);
            }
            return dataBuffer.toString().trim();
        }

    }
}
