/*
 * Talks to the multimeter board over a SerialLineDevice that is opened on the first command,
 * sending one text line and waiting up to replyTimeoutMs for the answer. Every query goes through
 * the synchronized ask, which builds the device from DeviceController's model name and capability
 * after calling its discard. stop closes the device and powers the board off, so a later command
 * opens the device again. Most queries turn I/O errors and timeouts into a null reply, while the
 * safety checks let an interrupt reach the caller. measure turns a reply into a DmmResult that is
 * normal or abnormal.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StDmmTest.DmmReslutState;
import com.ralvivan.support.openapi.StDmmTest.DmmResult;
import com.ralvivan.support.openapi.StDmmTest.DmmResultType;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * The multimeter board. It shares the 5-in-1 pins and UART of the telephone board (the port and
 * baud rate DeviceController gives for the telephone) and speaks SerialLineDevice lines:
 * "ID?" -> "DMM", "INIT" / "STOP" -> "OK", "SAFE?" / "JZSAFE?" -> "1" (safe) or "0",
 * "MEAS dc|ac|cp|is|lr[ ohms]" -> "value unit" or "ERR info".
 */
public class DmmCommander {
    public static final String TAG = "DmmCommander";
    /**
     * The timeout is static and mutable, so a change applies to every commander.
     */
    public static long replyTimeoutMs = 3000;

    private SerialLineDevice device;

    private synchronized String ask(String command) throws IOException, TimeoutException, InterruptedException {
        if (device == null) {
            DeviceController controller = DeviceController.getInstance();
            controller.discard();
            device = new SerialLineDevice(controller.getModelName(), controller.getCapability());
        }
        return device.request(command, replyTimeoutMs);
    }

    private String askOrNull(String command) {
        try {
            return ask(command);
        } catch (IOException | TimeoutException e) {
            LogUtil.warn(TAG, command + ": " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so code further up still sees it, and null is
            // returned.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public boolean checkExist() {
        return "DMM".equals(askOrNull("ID?"));
    }

    public boolean init() {
        return "OK".equals(askOrNull("INIT"));
    }

    public boolean isSafeExit() throws InterruptedException {
        return isSafe("SAFE?");
    }

    public boolean jzIsSafeExit() throws InterruptedException {
        return isSafe("JZSAFE?");
    }

    private boolean isSafe(String command) throws InterruptedException {
        try {
            // Any reply but "1" counts as unsafe, and so does an I/O error or timeout. Only
            // InterruptedException escapes.
            return "1".equals(ask(command));
        } catch (IOException | TimeoutException e) {
            LogUtil.warn(TAG, command + ": " + e);
            return false;
        }
    }

    public synchronized boolean stop() {
        // The device is closed and the board powered off even when STOP gets no OK reply.
        boolean ok = "OK".equals(askOrNull("STOP"));
        if (device != null) {
            device.close();
            device = null;
        }
        DeviceController.getInstance().powerOffDevice();
        return ok;
    }

    public DmmResult directCurrentTest() {
        return measure(DmmResultType.dc, "MEAS dc");
    }

    public DmmResult alternatingCurrentTest() {
        return measure(DmmResultType.ac, "MEAS ac");
    }

    public DmmResult capacityTest() {
        return measure(DmmResultType.cp, "MEAS cp");
    }

    public DmmResult insulationTest() {
        return measure(DmmResultType.is, "MEAS is");
    }

    public DmmResult loopResistanceTest() {
        return measure(DmmResultType.lr, "MEAS lr");
    }

    /**
     * @param type the loop resistance level in ohms: 100, 600, 1000, 2000, 5600, 10000 or 20000
     */
    public DmmResult loopResistanceTestAt(int type) {
        DmmResultType t;
        try {
            // The enum constant is named from the level, so 600 gives j600lr. A level with no such
            // constant makes valueOf throw, and null is returned without sending anything.
            t = DmmResultType.valueOf("j" + type + "lr");
        } catch (IllegalArgumentException e) {
            return null;
        }
        return measure(t, "MEAS lr " + type);
    }

    private DmmResult measure(DmmResultType type, String command) {
        String reply = askOrNull(command);
        DmmResult r = new DmmResult();
        r.type = type;
        if (reply == null || reply.startsWith("ERR")) {
            r.state = DmmReslutState.abnormal;
            // An ERR reply keeps the text after its three letters, so "ERR open loop" gives "open
            // loop".
            r.abnoralInfo = reply == null ? "no reply" : reply.substring(3).trim();
            return r;
        }
        // The reply splits on whitespace into a value and an optional unit, so "12.5 V" gives 12.5
        // and V. A lone number gets an empty unit, and a non-numeric first token makes the result
        // abnormal with the whole reply as info.
        String[] t = reply.trim().split("\\s+");
        try {
            r.value = Double.parseDouble(t[0]);
            r.unit = t.length > 1 ? t[1] : "";
            r.state = DmmReslutState.normal;
        } catch (NumberFormatException e) {
            r.state = DmmReslutState.abnormal;
            r.abnoralInfo = reply;
        }
        return r;
    }
}
