/*
 * Runs an optical power test over BluetoothChannel and reports states and readings to a callback
 * supplied by the caller. initialize registers PonNotifyForwarder with the channel and builds
 * listener, a PonProtocolHandler around a PonMessageHandler, whose onEvent reacts to reply codes.
 * After a start command, each 0x08 reading reply sends the next value request, so polling runs as
 * a loop until stopRequested is set or currentState holds a calibration request. resultCallback,
 * stopRequested and currentState are shared by the sending methods and the reply handler.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import com.ralvivan.support.openapi.PonTestOpenApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class PonManager implements PonTester {

    public static String TAG = "PonManager";
    /**
     * Static and replaced on each start. The stop and poll paths report timeouts through it, so a
     * start must have set it first.
     */
    public static PonTestOpenApi.OpticalPowerResultCallback resultCallback;

    public NotifyChannel listener = null;
    public boolean stopRequested = false;
    /**
     * Empty while polling. setState stores a space-separated request; a value containing "C" makes
     * the next reading send a calibration command.
     */
    public String currentState = "";

    @Override
    public void setState(String state) {
        this.currentState = state;
    }

    @Override
    public void initialize() {
        // The forwarder reads listener on every notification, so listener must be set before
        // replies arrive.
        BluetoothChannel.setCallback(new PonNotifyForwarder());
        listener = new PonProtocolHandler(new PonMessageHandler());

    }

    public class PonNotifyForwarder implements IHandlerLikeNotify {

        @Override
        public void onNotify(int arg, int arg1, int arg2, Object arg3) {
            listener.onNotify(arg, arg1, arg2, arg3);
        }
    }

    @Override
    public boolean startOpticalPowerTest(PonTestOpenApi.OpticalParamWaveLength waveLength, PonTestOpenApi.OpticalPowerResultCallback result) {
        if (waveLength == null || result == null) {
            throw new IllegalArgumentException();
        }
        resultCallback = result;
        stopRequested = false;
        // The payload is {1, code} from wavelengthCode.
        byte[] array = BarCodeCommands.StartPonTest.build(wavelengthCode(waveLength));
        LogUtil.infoWithTraceMessage(TAG, "发出光功指令-->" + ByteUtils.toHexString(array));
        try {
            // An IOException releases the parser and returns false; only a timeout is
            // reported to the callback.
            BluetoothChannel.sendWithTimeout(array, 3000);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            // A timeout is reported and the parser released, yet the method still returns true.
            resultCallback.onRevState(0xE1, "光功超时未返回");
            BluetoothChannel.releaseParser();
        }

        return true;
    }


    @Override
    public boolean stopOpticalPowerTest() {
        // Set before the command goes out, so a 0x08 reply arriving in the meantime ends polling.
        stopRequested = true;
        byte[] array = BarCodeCommands.PonStopOrder.build();
        try {
            BluetoothChannel.sendWithTimeout(array, 1500);
        } catch (IOException e) {
            e.printStackTrace();
            BluetoothChannel.releaseParser();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.onRevState(0xE1, "光功超时未返回");
            BluetoothChannel.releaseParser();
        }

        LogUtil.errorWithTraceMessage(TAG, "光功停止指令下发");
        return true;
    }

    private void sendPonValueRequest() {
        byte[] array = BarCodeCommands.RevPonValueOrder.build();
        try {
            // Uses sendRaw, unlike the other senders; an IOException is only printed and nothing
            // is reported to the callback.
            BluetoothChannel.sendRaw(array, 1500);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.onRevState(0xE1, "光功超时未返回");
            BluetoothChannel.releaseParser();
        }
        LogUtil.errorWithTraceMessage(TAG, "索要光功测试数据");
    }

    /**
     * For "C 3 -12.5": b = 3, and c = 1 because the power is not above 0. formatPower gives
     * "12.50", so the payload is 0x07, 3, 1 and the five UTF-8 bytes of "12.50". The first token
     * is not read. Fewer than three tokens or unparsable numbers throw.
     */
    private byte[] buildCalibrationCommand(String information) {
        String[] infoArray = information.split(" ");
        String d = infoArray[2];
        byte b = (byte) Integer.parseInt(infoArray[1]);
        byte c = 0;
        float f_d = Float.parseFloat(d);
        c = f_d > 0 ? (byte) 0 : (byte) 1;
        byte[] p1 = ByteUtils.toUtf8Bytes(formatPower(f_d));
        byte[] d1 = new byte[]{
                0x07, b, c, p1[0], p1[1], p1[2], p1[3], p1[4]
        };
        return d1;
    }

    private void sendCeilingCommand() {
        // The payload is parsed from currentState before it is replaced by "ceiling"; in the other
        // order, "ceiling" would be parsed and would throw.
        byte[] array = BarCodeCommands.PonCeilOrder.build(buildCalibrationCommand(currentState));
        currentState = "ceiling";
        try {
            BluetoothChannel.sendWithTimeout(array, 3000);
        } catch (IOException e) {
            e.printStackTrace();
            resultCallback.onRevState(0x4e, "光功校准失败");
            currentState = "";
            sendPonValueRequest();
        } catch (TimeoutException e) {
            e.printStackTrace();
            resultCallback.onRevState(0xE1, "光功校准超时未返回");
        }
        LogUtil.errorWithTraceMessage(TAG, "索要光功测试数据");
    }

    /**
     * Codes do not follow wavelength order: 1270 maps to 7 and 1625 maps to 6. A value that
     * matches no branch keeps 0, the code of 850.
     */
    private byte[] wavelengthCode(PonTestOpenApi.OpticalParamWaveLength waveLength) {
        byte b = 0;
        if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1310) {
            b = 2;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_850) {
            b = 0;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1300) {
            b = 1;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1490) {
            b = 3;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1550) {
            b = 4;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1577) {
            b = 5;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1270) {
            b = 7;
        } else if (waveLength == PonTestOpenApi.OpticalParamWaveLength.waveLength_1625) {
            b = 6;
        }

        return new byte[]{1, b};
    }

    public class PonMessageHandler extends ResultListener {

        @Override
        public void onEvent(int arg, int arg1, int arg2, Object arg3) {
            // Only the low byte of arg selects the case; 0xE1 needs a byte cast because it is -31
            // as a signed byte.
            byte order = (byte) arg;
            switch (order) {
                case 0x07:
                    // Acknowledges a start or wavelength switch and begins polling. An arg1 of 0
                    // then adds an unsupported-wavelength state after the request is sent.
                    resultCallback.onRevState(0x4B, "光功测试开始,或切换波长");
                    sendPonValueRequest();
                    if (arg1 == 0) {
                        resultCallback.onRevState(0xE2, "此光功模块不支持该波长");
                    }
                    break;
                case 0x0B:
                    // Calibration reply, where an arg1 of 1 means success. Either way the state is
                    // cleared so that normal polling resumes.
                    if (arg1 == 1) {
                        resultCallback.onRevState(0x4d, "光功校准成功");

                    } else {
                        resultCallback.onRevState(0x4e, "光功校准失败");
                    }
                    currentState = "";
                    sendPonValueRequest();
                    break;
                case 0x08:
                    try {
                        // Paces polling to one request per 200 ms plus reply time; the sleep
                        // blocks whichever thread delivers the notification.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!stopRequested) {
                        if (currentState.equals("")) {
                            sendPonValueRequest();
                            resultCallback.onRevOpticalPowerValue((PonTestOpenApi.PonValueBean) arg3);
                            resultCallback.onRevState(0x4B, "光功测试中...");
                        } else {
                            // sendCeilingCommand builds its payload from currentState, then sets
                            // currentState to "ceiling". "ceiling" has no uppercase
                            // C, so the command goes out only once. Being non-empty, it also
                            // pauses polling until the 0x0B reply clears it.
                            if (currentState.contains("C")) {
                                sendCeilingCommand();
                            }
                        }
                    }

                    break;
                case 0x09:
                    // Stop acknowledged: the parser is released, and polling does not restart
                    // because no request is sent.
                    BluetoothChannel.releaseParser();
                    resultCallback.onRevState(0x4c, "光功测试停止");
                    break;
                case (byte) 0xE1:
                    resultCallback.onRevState(0xE1, "光功超时未返回");
                    BluetoothChannel.releaseParser();
                    break;
            }
        }
    }


    public String formatPower(float f_power) {
        // US symbols keep "." as the separator in any locale. The sign is dropped, so -3.456 gives
        // "03.46"; buildCalibrationCommand sends the sign as a separate byte.
        DecimalFormat df = new DecimalFormat("00.00", new DecimalFormatSymbols(Locale.US));
        f_power = Math.abs(f_power);
        df.applyPattern("00.00");
        return df.format(f_power);
    }

}
