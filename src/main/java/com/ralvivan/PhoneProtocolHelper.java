/*
 * Drives a telephone module over a serial link. init builds a PhoneCommander from the
 * DeviceController settings and starts its transceiver. setPonMode and dial then send two-byte
 * requests and wait for the matching acknowledgement, with up to three attempts on IO or timeout
 * failures. FrameParser splits incoming bytes into five-byte frames. Ring start and end frames
 * reach a listener through the ring-wait task, and a ring end is answered with a request that
 * expects no reply. The commander is shared state: every operation except calibrate needs init
 * first, and unInit closes and drops it.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.StPhone;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class PhoneProtocolHelper implements PhoneInterface {

    public static String TAG = "PhoneProtocolHelper";

    public static final int RETRY_COUNT = 3;

    /**
     * The singleton is prepared before each commander is built and synced on unInit.
     */
    public DeviceController settings = DeviceController.getInstance();
    /**
     * Null until init succeeds and again after unInit; each command method checks it and throws
     * IllegalStateException when it is null.
     */
    public PhoneCommander commander = null;

    @Override
    public boolean init() throws IOException {
        LogUtil.info(TAG, "init:in");
        // A second init closes the previous commander first, so only the newest transceiver is
        // left open.
        if (commander != null) {
            LogUtil.info(TAG, "init:myCommander!=null");
            commander.close();
        }
        // Runs before the commander is built, because PhoneCommander's constructor reads the model
        // name and capability from this same singleton.
        settings.prepare();
        commander = new PhoneCommander();
        try {
            commander.open();
            LogUtil.info(TAG, "init:success");
        } catch (IOException ignored) {
            ignored.printStackTrace();
            LogUtil.info(TAG, "init:failed");
            unInit();
            throw ignored;
        }
        return true;
    }

    @Override
    public boolean unInit() {
        LogUtil.info(TAG, "unInit:in");
        if (commander != null) {
            LogUtil.info(TAG, "uninit:myCommander!=null");
            commander.close();
            commander = null;
        }
        // sync runs even when no commander existed, so unInit can be called repeatedly.
        settings.sync();
        LogUtil.info(TAG, "unInit:uninit");
        return true;
    }

    @Override
    public void sendRingHookAck(final StPhone.RingListener ringLister) {
        LogUtil.info(TAG, "sendRingHookAck");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        // Only installs the listener and starts the ring-wait task; the acknowledgement request is
        // sent later by the callback when a ring-end frame arrives.
        commander.setRingListener(ringLister);
    }

    @Override
    public boolean setPonMode(final boolean enable) throws IOException, TimeoutException {
        LogUtil.info(TAG, "setPonMode");
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        // Only IOException and TimeoutException trigger another attempt. A false reply becomes an
        // IllegalStateException inside the call, and that escapes at once without a retry.
        boolean b = retryThreeTimes(new RetryableCall<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException, IOException {
                if (!commander.setPhoneMode2(enable)) {
                    throw new IllegalStateException("setPhoneMode失败");
                }
                LogUtil.info("SDK", "setPhoneMode-->" + enable);
                return true;
            }
        });
        return b;
    }

    @Override
    public boolean calibrate() {
        settings.calibrate();
        return true;
    }

    @Override
    public boolean dial(final int key) throws IOException, TimeoutException {
        if (commander == null) {
            throw new IllegalStateException("Commander is null");
        }
        // Each attempt sends the key's request and waits for its ack; an unknown key makes the
        // commander return false, which is not retried.
        boolean b = retryThreeTimes(new RetryableCall<Boolean>() {
            @Override
            public Boolean call() throws TimeoutException, IOException {
                return commander.dial(key);
            }
        });
        return b;
    }

    /**
     * Calls the operation until it returns, and rethrows the last IOException or TimeoutException
     * once every attempt has failed. With retry 3 the attempts run with tried at 0, 1 and 2; the
     * third failure finds tried >= 2 and is thrown. Other exceptions propagate from the first
     * attempt. With retry zero or less the loop never runs and null is returned.
     */
    public static <T> T retryWith(int retry, RetryableCall<T> operation) throws IOException, TimeoutException {
        int tried = 0;
        while (tried < retry) {
            try {
                return operation.call();
            } catch (IOException | TimeoutException exception) {
                if (tried >= retry - 1) {
                    throw exception;
                } else {
                    tried++;
                }
            }
        }
        return null;
    }

    public static <T> T retryThreeTimes(RetryableCall<T> operation) throws IOException, TimeoutException {
        return retryWith(RETRY_COUNT, operation);
    }

    /**
     * Owns one CommandTransceiver and its table of executors, keyed by Request. init builds it and
     * must call open before any command; close stops the transceiver.
     */
    public static final class PhoneCommander {
        public final CommandTransceiver<Request, Response, ResponseFrame> protocol;

        public PhoneCommander() {
            DeviceController settings = DeviceController.getInstance();
            String serial = settings.getModelName();
            int baudrate = settings.getCapability();

            LogUtil.debug("Phone", "open telephone, serial->" + serial + ", baud rate->" + baudrate);
            // As the log line labels them, the model name is passed as the serial device and the
            // capability as the baud rate.
            protocol = CommandTransceiver.ofDevice(serial, baudrate);
            // Each CommandTask pairs a request with the response types it waits for. These pairs
            // must agree with the ones that dial and setPhoneMode2 pass to sendAndAwait.
            protocol.registerExecutor(Request.setPhoneMode, new CommandTask(Request.setPhoneMode, (byte) 0, Response.recvPhoneModeAck));
            protocol.registerExecutor(Request.unSetPhoneMode, new CommandTask(Request.unSetPhoneMode, (byte) 0, Response.recvUnPhoneMode));

            protocol.registerExecutor(Request.setOffHook, new CommandTask(Request.setOffHook, (byte) 0, Response.recvOffHookAck));
            // setWait4Ringing is the only key with a RingWaitTask, which waits for ring start and
            // end; this task never reads its request bytes.
            protocol.registerExecutor(Request.setWait4Ringing, new RingWaitTask(Response.recvRingStart, Response.recvRingEnd));
            protocol.registerExecutor(Request.setOnHook, new CommandTask(Request.setOnHook, (byte) 0, Response.recvOnHookAck));

            // Registered with no expected response type; it is sent through sendPlain from the
            // ring callback.
            protocol.registerExecutor(Request.sendRingHookAck, new CommandTask(Request.sendRingHookAck, (byte) 0));

            protocol.registerExecutor(Request.sendDial0, new CommandTask(Request.sendDial0, (byte) 0, Response.recvDial0Ack));
            protocol.registerExecutor(Request.sendDial1, new CommandTask(Request.sendDial1, (byte) 0, Response.recvDial1Ack));
            protocol.registerExecutor(Request.sendDial2, new CommandTask(Request.sendDial2, (byte) 0, Response.recvDial2Ack));
            protocol.registerExecutor(Request.sendDial3, new CommandTask(Request.sendDial3, (byte) 0, Response.recvDial3Ack));
            protocol.registerExecutor(Request.sendDial4, new CommandTask(Request.sendDial4, (byte) 0, Response.recvDial4Ack));
            protocol.registerExecutor(Request.sendDial5, new CommandTask(Request.sendDial5, (byte) 0, Response.recvDial5Ack));
            protocol.registerExecutor(Request.sendDial6, new CommandTask(Request.sendDial6, (byte) 0, Response.recvDial6Ack));
            protocol.registerExecutor(Request.sendDial7, new CommandTask(Request.sendDial7, (byte) 0, Response.recvDial7Ack));
            protocol.registerExecutor(Request.sendDial8, new CommandTask(Request.sendDial8, (byte) 0, Response.recvDial8Ack));
            protocol.registerExecutor(Request.sendDial9, new CommandTask(Request.sendDial9, (byte) 0, Response.recvDial9Ack));
            protocol.registerExecutor(Request.sendDialStar, new CommandTask(Request.sendDialStar, (byte) 0, Response.recvDialStarAck));
            protocol.registerExecutor(Request.sendDialPound, new CommandTask(Request.sendDialPound, (byte) 0, Response.recvDialPoundAck));
            // FrameParser turns the transceiver's incoming bytes into ResponseFrame objects.
            protocol.setParser(new FrameParser());
        }

        /**
         * Each constant keeps only the low byte of both arguments: sendDial1(0xef, 0x3031) stores
         * {0xef, 0x31}, so the upper byte of cmd has no effect.
         */
        public enum Request {
            setPhoneMode(0xda, 0xca),
            setOffHook(0xdb, 0xcb),
            setOnHook(0xdc, 0xcc),
            setWait4Ringing(0xff, 0xff),
            unSetPhoneMode(0xdf, 0xcf),
            sendDial0(0xef, 0x3030),
            sendDial1(0xef, 0x3031),
            sendDial2(0xef, 0x3032),
            sendDial3(0xef, 0x3033),
            sendDial4(0xef, 0x3034),
            sendDial5(0xef, 0x3035),
            sendDial6(0xef, 0x3036),
            sendDial7(0xef, 0x3037),
            sendDial8(0xef, 0x3038),
            sendDial9(0xef, 0x3039),
            sendDialStar(0xef, 0x2A),
            sendDialPound(0xef, 0x23),
            sendRingHookAck(0xde, 0xae);

            /**
             * getRequest returns this array itself, so every RequestFrame of a constant shares it.
             */
            public final byte[] request;

            Request(int header, int cmd) {
                request = new byte[2];
                request[0] = (byte) (header & 0xff);
                request[1] = (byte) (cmd & 0xff);
            }

            public byte[] getRequest() {
                return request;
            }
        }

        /**
         * Identifies a reply by the second and third bytes of its frame, truncated to low bytes as
         * in Request. Several acks share 0xae and differ only in the first byte, so both bytes
         * must be compared. All pairs are distinct.
         */
        public enum Response {
            recvPhoneModeAck(0xda, 0xae),
            recvOffHookAck(0xdb, 0xae),
            recvOnHookAck(0xdc, 0xae),
            recvUnPhoneMode(0xdf, 0xae),
            recvDial0Ack(0xef, 0x3030),
            recvDial1Ack(0xef, 0x3031),
            recvDial2Ack(0xef, 0x3032),
            recvDial3Ack(0xef, 0x3033),
            recvDial4Ack(0xef, 0x3034),
            recvDial5Ack(0xef, 0x3035),
            recvDial6Ack(0xef, 0x3036),
            recvDial7Ack(0xef, 0x3037),
            recvDial8Ack(0xef, 0x3038),
            recvDial9Ack(0xef, 0x3039),
            recvDialStarAck(0xef, 0x2A),
            recvDialPoundAck(0xef, 0x23),
            recvRingStart(0xdd, 0xad),
            recvRingEnd(0xde, 0xad);
            public final byte[] response;

            Response(int header, int cmd) {
                response = new byte[2];
                response[0] = (byte) (header & 0xff);
                response[1] = (byte) (cmd & 0xff);
            }

            /**
             * Because all pairs are distinct, this is true only for the same constant; a null
             * argument throws NullPointerException.
             */
            public static boolean matches(Response first, Response second) {
                return first.response[0] == second.response[0] && first.response[1] == second.getResponse()[1];
            }

            public byte[] getResponse() {
                return response;
            }

            /**
             * Linear scan over all constants that compares the first two bytes of the array. It
             * returns null for an unknown pair, which FrameParser uses to reject a candidate
             * frame.
             */
            public static Response fromBytes(byte[] bytes) {
                for (Response response : Response.values()) {
                    if (response.getResponse()[0] == bytes[0] && response.getResponse()[1] == bytes[1]) {
                        return response;
                    }
                }
                return null;
            }
        }

        /**
         * Wire form of a request: 0xaa, the two request bytes, the flag, then 0xbb. For sendDial1
         * with flag 0 this gives aa ef 31 00 bb.
         */
        public static final class RequestFrame extends CommandTransceiver.RawResponse {

            public final byte[] bytes;
            public final byte flag;

            public RequestFrame(Request request, byte flag) {
                bytes = request.getRequest();
                this.flag = flag;
            }

            @Override
            public byte[] getBytes() {
                // A new array is built on every call.
                CommandTransceiver.ByteUtils.ByteArrayBuilder byteArrayBuilder = CommandTransceiver.ByteUtils.newByteArrayBuilder();
                byteArrayBuilder.append((byte) 0xaa);
                byteArrayBuilder.append(bytes);
                byteArrayBuilder.append(flag);
                byteArrayBuilder.append((byte) 0xbb);
                return byteArrayBuilder.toByteArray();
            }
        }

        /**
         * Works on the shared byte buffer in place. Complete frames are removed and appended to
         * responses, junk is dropped one byte at a time, and an incomplete tail is left for the
         * next call.
         */
        public static final class FrameParser extends CommandTransceiver.ResponseParser<ResponseFrame> {

            public static final String TAG = "PhoneProtocol";

            @Override
            public void parse(List<Byte> buffer, List<ResponseFrame> responses) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.debug(TAG, "当前缓冲区字节：" + CommandTransceiver.ByteUtils.toHexString(buffer));
                }
                while (true) {
                    // Skips to the next 0x55 start byte; for example, a buffer 12 55 da ae 00 0d
                    // drops 12 and continues from 55.
                    while (buffer.size() > 0 && (buffer.get(0) & 0xff) != 0x55) {
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.warn(TAG, "舍弃一个不成帧的字节：" + CommandTransceiver.ByteUtils.toHexString(buffer.get(0).byteValue()));
                        }
                        buffer.remove(0);
                    }
                    // Fewer than five bytes cannot hold a frame, so a partial frame stays in the
                    // buffer until more bytes arrive.
                    if (buffer.size() < 5) {
                        break;
                    }
                    // An unknown type pair means this 0x55 did not start a real frame. Dropping
                    // only that byte lets a 0x55 inside the next four bytes be tried as a start.
                    if (Response.fromBytes(new byte[]{buffer.get(1), buffer.get(2)}) == null) {
                        buffer.remove(0);
                        continue;
                    }
                    // Byte 3 is not checked; only the 0x0d terminator at offset 4 is required.
                    if ((buffer.get(4) & 0xff) != 0x0d) {
                        buffer.remove(0);
                        continue;
                    }
                    // The frame is copied before its five bytes are cleared. They are cleared even
                    // if ResponseFrame rejects them, so the loop never re-reads the same bytes.
                    byte[] frame = CommandTransceiver.ByteUtils.subListToBytes(buffer, 0, 5);
                    buffer.subList(0, 5).clear();
                    try {
                        responses.add(new ResponseFrame(frame));
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.debug(TAG, "成帧：" + CommandTransceiver.ByteUtils.toHexString(frame));
                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.warn(TAG, "舍弃一个异常的帧：" + CommandTransceiver.ByteUtils.toHexString(frame));
                        }
                    }
                }
            }
        }


        public static final class ResponseFrame extends CommandTransceiver.Response<Response> {

            public Response response;

            /**
             * Rejects anything but five bytes that start with 0x55 and end with 0x0d. The type
             * comes from bytes 1 and 2 and is null for an unknown pair.
             */
            public ResponseFrame(byte[] response) {
                if (response == null) {
                    throw new NullPointerException();
                }
                int len = response.length;
                if (len != 5 || response[0] != 0x55 || response[len - 1] != 0x0d) {
                    throw new IllegalArgumentException();
                }
                this.response = Response.fromBytes(new byte[]{response[1], response[2]});
            }

            @Override
            public Response getType() {
                return response;
            }
        }

        /**
         * A request with a 250 ms timeout, built as unabortable, that waits for the listed
         * response types. The frame and its flag are fixed at construction.
         */
        public static final class CommandTask extends CommandFramework.TimedCommand<Response, ResponseFrame, Request, ResponseFrame> {

            private static final int TIMEOUT_MILLS = 250;

            public RequestFrame frame;

            public CommandTask(Request req, byte flag, Response... responses) {
                super(TIMEOUT_MILLS, CommandFramework.AbortableCommand.AbortMode.Unabort, CommandFramework.AbortableCommand.AbortSupport.Unabortable, responses);
                frame = new RequestFrame(req, flag);
            }

            /**
             * req is ignored and the fixed frame is returned, so sendWithoutResponse passing null
             * and sendAndAwait passing the request send the same bytes.
             */
            @Override
            public byte[] buildRequest(Request req) {
                return frame.getBytes();
            }

            @Override
            public ResponseFrame parseResponse2(ResponseFrame frame) {
                return frame;
            }

            @Override
            public void prepare() {
                super.prepare();
                clearQueue();
            }
        }

        /**
         * Has no request of its own. execute only registers the expected types and returns null.
         * Results arrive through the callback, which setRingListener installs before calling
         * execute.
         */
        public static final class RingWaitTask extends CommandFramework.CallbackCommand<Response, ResponseFrame, CommandTransceiver.Empty, CommandTransceiver.Empty> {

            public RingWaitTask(Response... expectedResponse) {
                super(expectedResponse);
            }

            @Override
            public CommandTransceiver.Empty execute(CommandTransceiver.Empty arg) {
                registerTypes();
                return null;
            }
        }

        /**
         * Sends without checking any reply; the ring callback uses it, and it returns true unless
         * execute throws.
         */
        public static boolean sendPlain(PhoneCommander helper, Request request) throws IOException {
            return helper.sendWithoutResponse(request);
        }

        /**
         * The cast makes this valid only for requests registered with a CommandTask, which
         * excludes setWait4Ringing.
         */
        private boolean sendWithoutResponse(Request request) throws IOException {
            ((CommandTask) protocol.getExecutor(request)).execute(null);
            return true;
        }

        /**
         * A null result is taken as no reply and thrown as TimeoutException, which retryThreeTimes
         * retries. Otherwise the result is true only when the reply's type equals expected, so a
         * reply of another known type gives false.
         */
        private boolean sendAndAwait(Request request, Response expected) throws IOException, TimeoutException {
            ResponseFrame response = ((CommandTask) protocol.getExecutor(request)).execute(request);
            if (response == null) {
                throw new TimeoutException("命令没有返回");
            } else {
                try {
                    return Response.matches(expected, response.getType());
                } catch (IllegalArgumentException ex) {
                    throw new IllegalStateException();
                }
            }
        }

        /**
         * init calls this right after construction; commands sent before it have no running
         * transceiver.
         */
        public void open() throws IOException {
            protocol.start();
        }

        /**
         * true sends setPhoneMode and expects recvPhoneModeAck; false sends unSetPhoneMode and
         * expects recvUnPhoneMode.
         */
        public boolean setPhoneMode2(boolean enable) throws TimeoutException, IOException {
            if (enable) {
                return sendAndAwait(Request.setPhoneMode, Response.recvPhoneModeAck);
            } else {
                return sendAndAwait(Request.unSetPhoneMode, Response.recvUnPhoneMode);
            }
        }


        public void setRingListener(final StPhone.RingListener ringLister) {
            RingWaitTask ringWaitTask = (RingWaitTask) protocol.getExecutor(Request.setWait4Ringing);
            ringWaitTask.setCallback(new CommandFramework.CallbackCommand.Callback<ResponseFrame>() {
                @Override
                public void onResult(ResponseFrame result) {
                    LogUtil.verbose("SDK", "收到监听");
                    // A null listener is accepted; frames are then only logged.
                    if (ringLister != null) {
                        if (LogUtil.isDebugEnabled()) {
                            LogUtil.verbose("SDK", "收到监听：" + CommandTransceiver.ByteUtils.toHexString(result.getType().getResponse()));
                        }
                        // Ring start reports state 1. Ring end first sends sendRingHookAck without
                        // waiting for a reply, then reports 0 even if that send failed. Other
                        // types are ignored.
                        if (Response.matches(result.getType(), Response.recvRingStart)) {
                            ringLister.onStateChange(1);
                        } else if (Response.matches(result.getType(), Response.recvRingEnd)) {
                            try {
                                boolean ringHookAck = sendPlain(PhoneProtocolHelper.PhoneCommander.this, Request.sendRingHookAck);
                                Log.d(TAG, "ringHookAck: " + ringHookAck);
                            } catch (IOException e) {
                                Log.e(TAG, "onNewResponse: ", e);
                            }
                            ringLister.onStateChange(0);
                        }
                    } else {
                        LogUtil.verbose("SDK", "setWite4Ringing-->监听到null");
                    }
                }
            });
            // Starts waiting only after the callback is in place.
            ringWaitTask.execute(null);
        }

        public void close() {
            protocol.stop();
        }


        /**
         * Maps each StPhone key to its request and expected ack, with the hook keys using the hook
         * requests. An unknown key logs a warning and returns false without sending anything.
         */
        public boolean dial(int key) throws IOException, TimeoutException {
            boolean ret;
            switch (key) {
                case StPhone.KEY_ON_HOOK:
                    ret = sendAndAwait(Request.setOnHook, Response.recvOnHookAck);
                    break;
                case StPhone.KEY_OFF_HOOK:
                    ret = sendAndAwait(Request.setOffHook, Response.recvOffHookAck);
                    break;
                case StPhone.KEY_0:
                    ret = sendAndAwait(Request.sendDial0, Response.recvDial0Ack);
                    break;
                case StPhone.KEY_1:
                    ret = sendAndAwait(Request.sendDial1, Response.recvDial1Ack);
                    break;
                case StPhone.KEY_2:
                    ret = sendAndAwait(Request.sendDial2, Response.recvDial2Ack);
                    break;
                case StPhone.KEY_3:
                    ret = sendAndAwait(Request.sendDial3, Response.recvDial3Ack);
                    break;
                case StPhone.KEY_4:
                    ret = sendAndAwait(Request.sendDial4, Response.recvDial4Ack);
                    break;
                case StPhone.KEY_5:
                    ret = sendAndAwait(Request.sendDial5, Response.recvDial5Ack);
                    break;
                case StPhone.KEY_6:
                    ret = sendAndAwait(Request.sendDial6, Response.recvDial6Ack);
                    break;
                case StPhone.KEY_7:
                    ret = sendAndAwait(Request.sendDial7, Response.recvDial7Ack);
                    break;
                case StPhone.KEY_8:
                    ret = sendAndAwait(Request.sendDial8, Response.recvDial8Ack);
                    break;
                case StPhone.KEY_9:
                    ret = sendAndAwait(Request.sendDial9, Response.recvDial9Ack);
                    break;
                case StPhone.KEY_STAR:
                    ret = sendAndAwait(Request.sendDialStar, Response.recvDialStarAck);
                    break;
                case StPhone.KEY_POUND:
                    ret = sendAndAwait(Request.sendDialPound, Response.recvDialPoundAck);
                    break;
                default:
                    Log.w(getTag(), "dial: unknown key!");
                    ret = false;
            }
            return ret;
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Only the two checked exceptions declared here are retried by retryWith.
     */
    public interface RetryableCall<T> {
        T call() throws TimeoutException, IOException;
    }
}
