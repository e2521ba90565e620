/*
 * Controls a barcode scanner over BluetoothChannel: each command method builds a frame from
 * BarCodeCommands, sends it and judges the reply by fixed byte positions. The constructor runs
 * init, which registers a NotifyRelay with BluetoothChannel and stores a BarCodeDevice wrapping a
 * ScanEventHandler in the static notifyTarget, so relayed notifications go to that device. Parsing
 * starts after a successful power-on or a scan result. It is released on power-off and whenever a
 * power-on reply fails the check.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.IHandlerLikeNotify;

import android.util.Log;

import com.ralvivan.support.openapi.BarCodeScanApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class BarCodeScanManager  implements TestControl{
    public BarCodeScanApi.BarCodeVarlueCallback valueCallback;
    /**
     * Static, so all instances share it: each init replaces it, and every NotifyRelay forwards to
     * the most recently set target.
     */
    public static NotifyChannel notifyTarget ;// 通知目标
    public static String TAG = "BarCodeScanManager";

    public BarCodeScanManager(BarCodeScanApi.BarCodeVarlueCallback valueCallback){
        this.valueCallback = valueCallback;
        init();
    }

    /**
     * Waits up to 1000 ms for the reply. Only byte 9 equal to 16 together with byte 7 equal to -21
     * counts as powered on and starts parsing. Any other reply releases the parser, and an
     * IOException returns false.
     */
    @Override
    public boolean powerOn() throws InterruptedException {
        byte[] powerkeyDown = BarCodeCommands.BarCodePowerOn.build();
        byte[] response = null ;
        try {
            response = BluetoothChannel.writeSync(powerkeyDown, 1000);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
        // 第7字节为事件类型
        if(response != null && response[9] == 16 && response[7] == -21){
            BluetoothChannel.startParseThread(-1);
            Log.e(TAG,"条码上电");
            return true;
        }else {
            BluetoothChannel.releaseParser();
        }

        return false;
    }

    /**
     * The parser is released before sending, so no parse thread runs while the reply is awaited;
     * byte 9 equal to 32 means powered off.
     */
    @Override
    public boolean powerOff() throws InterruptedException {
        BluetoothChannel.releaseParser();
        byte[] powerkeyDown = BarCodeCommands.BarCodePowerOff.build();
        byte[] response = null ;
        try {
            response = BluetoothChannel.writeSync(powerkeyDown, 1000);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }

        if(response != null && response[9] == 32){
            Log.e(TAG,"条码断电");

            BluetoothChannel.releaseParser();

            return true;
        }else {
            BluetoothChannel.releaseParser();

        }
        return false;
    }

    @Override
    public void init() {
        /*
         *  注意notifyTarget 作为 callback 的返回目标，需保证 目标类一定要实现 NotifyChannel
         * */
        this.notifyTarget = new BarCodeDevice(new ScanEventHandler());
        BluetoothChannel.setCallback(new NotifyRelay());
    }

    /**
     * Same frame and reply test as powerOn, but the parser is released on both outcomes, so a
     * passing check leaves parsing stopped.
     */
    @Override
    public boolean powerOnCheck() throws InterruptedException {
        byte[] powerkeyDown = BarCodeCommands.BarCodePowerOn.build();
        byte[] response = null ;
        try {
            response = BluetoothChannel.writeSync(powerkeyDown, 1000);
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }

        if(response != null && response[9] == 16 && response[7] == -21){
            Log.e(TAG,"条码上电");

            BluetoothChannel.releaseParser();

            return true;
        }else {
            BluetoothChannel.releaseParser();

        }
        return false;
    }

    /**
     * Waits up to 3000 ms. Only a reply whose byte 7 is -20 carries text; any other reply, or an
     * IOException, gives an empty string.
     */
    @Override
    public String readBarCode() throws InterruptedException {
        String result_ret = "";
        byte[] powerkeyDown = BarCodeCommands.BarCodeTrigger.build();
        byte[] response = null ;
        try {
            response = BluetoothChannel.writeSync(powerkeyDown, 3000);
        }catch (IOException e){
            e.printStackTrace();
            return "";
        }

        if(response != null && response[7] == -20){
            int len = response.length;
            // The payload is the frame minus 13 bytes: a 20-byte reply gives 7 bytes copied from
            // index 9 to 15, while 14 bytes or fewer mean no data.
            if (len>14) {
                len -= (8 + 4);
                len -= 1;
            }else{    //无数据

                len = 0;
            }
            byte[] datas;
            if(len>0){
                datas = new byte[len];
                System.arraycopy(response,9, datas,0,len);
            }else{
                datas = null;
            }

            if(datas!=null){
                try {
                    result_ret = new String(datas,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return result_ret;
    }

    @Override
    public void triggerScan() {
        // Sends without awaiting a reply; a later scan result is handled by the -20 case of
        // ScanEventHandler.
        byte[] powerkeyDown = BarCodeCommands.BarCodeTrigger.build();

        try {
            BluetoothChannel.write(powerkeyDown);
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * 通知转发
     * <p>
     */
    public class NotifyRelay implements IHandlerLikeNotify {

        public NotifyRelay() {
        }

        @Override
        public void onNotify(int type, int arg1, int arg2, Object data) {

            notifyTarget.onNotify(type, arg1, arg2, data);
        }
    }
    /**
     * <p>
     * 扫描事件处理
     */
    public class ScanEventHandler extends ResultListener {

        public ScanEventHandler() {
        }

        @Override
        public void onEvent(int type, int arg1, int arg2, Object o) {
            // The byte cast compares only the low 8 bits, so a type of 236 falls into case -20
            // just as -20 itself does.
            switch ((byte) type) {
                case -20:  //扫描结果
                    BluetoothChannel.startParseThread(-1);
                    valueCallback.onRevBarCodeValue((String) o);
                    break;
                case -21:
                    // Only arg1 == 32 (powered off) is handled: the scanner is no longer available.
                    // The parser is released before the callback runs.
                    if(arg1 == 32){
                        BluetoothChannel.releaseParser();
                        valueCallback.onRevBarCodePowerState(0,true);
                    }

                    break;

                default:
                    break;

            }

        }
    }

}
