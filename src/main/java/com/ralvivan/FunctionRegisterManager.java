/*
 * Sends queries to the connected hardware with BluetoothChannel.writeSync and reads fixed byte
 * positions from the replies, using defaults when a reply is missing or short. getModuleStatus
 * ties them together: it checks the running function count, then has SenterAuthManager reload the
 * function code through getTimestamp and test the module bit. The static protocolHandler, replaced
 * by init on every construction, decodes only the getTimestamp reply.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.PonTestOpenApi;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class FunctionRegisterManager implements DeviceInfoApi {
    public static String TAG = "FunctionRegister";
    public static NotifyChannel protocolHandler;

    public FunctionRegisterManager() {
        init();
    }

    @Override
    public int getCount() throws IOException, InterruptedException {
        byte[] data = BarCodeCommands.FunctionAsk.build();
        // Frame layout is two header bytes, 16 and 0, then the command, so a 5-byte command
        // becomes a 7-byte frame.
        byte[] frame = new byte[2 + data.length];
        frame[0] = 16;
        frame[1] = 0;
        System.arraycopy(data, 0, frame, 2, data.length);
        byte[] result = null;
        try {
            result = BluetoothChannel.writeSync(frame, 2000L);
        } catch (SocketTimeoutException e) {
            // no answer: the count keeps its default below
        }
        LogUtil.errorWithTraceMessage(TAG, "询问当前运行的功能");
        // 31 is returned when the reply is missing, short or lacks the expected byte at index 7,
        // and getModuleStatus reads 31 as unknown; a reply byte above 127 comes back negative
        // because the byte is sign-extended.
        byte count = (byte) 31;
        if (result != null && result.length > 9 && result[7] == (byte) -82) {
            count = result[9];
            // The reply's byte 4 is also stored in a static field of PonTestOpenApi.
            PonTestOpenApi.waveLengthGroupType = result[4];
            LogUtil.errorWithTraceMessage(TAG, "当前运行的功能  = " + count);
        } else {
            LogUtil.errorWithTraceMessage(TAG, "未能获取当前功能，当前过来的命令字为："
                    + (result != null && result.length > 7 ? String.valueOf(result[7]) : "null"));
        }
        return count;
    }

    @Override
    public boolean isEnabled(int var1) throws IOException, InterruptedException {
        boolean enabled = false;
        byte[] command;
        // 0 sends the close command and any other value the open command; success needs reply byte
        // 9 to equal var1 cast to a byte, so var1 = 1 needs a 1 there.
        if (var1 == 0) {
            command = BarCodeCommands.QingHeChaClose.build();
        } else {
            command = BarCodeCommands.QingHeChaOpen.build();
        }
        byte[] result = null;
        // try to exec
        try {
            result = BluetoothChannel.writeSync(command, 2000L);
        } catch (SocketTimeoutException e) {
            LogUtil.errorWithTraceMessage(TAG, "开关清核指令未能及时返回");
        }
        if (result != null && result.length > 9 && result[9] == (byte) var1) {
            enabled = true;
            LogUtil.errorWithTraceMessage(TAG, "清核查功能开关操作成功  = " + var1);
        } else {
            LogUtil.errorWithTraceMessage(TAG, "清核查功能开关操作失败" );
        }

        return enabled;
    }

    @Override
    public void init() {
        protocolHandler = new FunctionCodeProtocol();
    }

    @Override
    public long getTimestamp() throws IOException, InterruptedException {
        // Timeouts and I/O errors are not caught here and reach the caller; decode must return a
        // non-null Long because the result is unboxed.
        byte[] readReturn = BluetoothChannel.writeSync(BarCodeCommands.GetFunctionRegisterNo.build(), 2000L);
        LogUtil.errorWithTraceMessage(TAG, "询问硬件功能号");
        long code = (Long) protocolHandler.decode(readReturn);
        LogUtil.errorWithTraceMessage(TAG, "硬件功能号 = " + code);
        return code;
    }

    @Override
    public FunctionRegisterApi.ClipPropertyBean getClipProperty() {
        FunctionRegisterApi.ClipPropertyBean bean = new FunctionRegisterApi.ClipPropertyBean();
        byte[] data = BarCodeCommands.GetClipState.build();
        byte[] result = null;
        try {
            result = BluetoothChannel.writeSync(data, 2000L);
        } catch (SocketTimeoutException e) {
            LogUtil.errorWithTraceMessage(TAG, "获取单片机状态指令未能及时返回");
        } catch (InterruptedException e) {
            // Restores the interrupt status so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            LogUtil.errorWithTraceMessage(TAG, "获取单片机状态指令被中断");
        } catch (IOException e) {
            LogUtil.errorWithTraceMessage(TAG, "获取单片机状态指令读写失败: " + e.getMessage());
        }
        // Without at least 12 reply bytes the bean keeps its default fields; bytes 9 and 10 form
        // clipPower and byte 11 the version.
        if (result != null && result.length > 11) {
            bean.clipPower = ByteUtils.twoBytesToInt(result[9], result[10]);
            bean.version = result[11];
        }
        return bean;
    }

    /**
     * @return 0：有权限  1:无权限  -1:当前功能不可查询
     */
    @Override
    public int getModuleStatus(FunctionRegisterApi.IStModuleManager.STModuleType type) throws IOException, InterruptedException {
        int phoneFunctionCount = this.getCount();
        // 31 is getCount's fallback, so the count is asked from
        // FunctionRegisterApi.askFrontDeskFuction instead; a second 31 means the state cannot be
        // queried.
        if (phoneFunctionCount == 31) {
           phoneFunctionCount = FunctionRegisterApi.askFrontDeskFuction();
        }
        if(phoneFunctionCount == 31) {
            return -1;
        } else {
            // A count of 32 lets only type N continue.
            if (type != FunctionRegisterApi.IStModuleManager.STModuleType.N && phoneFunctionCount == 32) {
                return -1;
            }
        }
        SenterAuthManager authManager = new SenterAuthManager();
        if (authManager.getFunctionsCode() == 0) {
            LogUtil.errorWithTraceMessage(TAG, "硬件功能号未能获取成功，再次获取");
            authManager = new SenterAuthManager();
        }
        // reloadConfig refreshes the shared static function code from the hardware before the bit
        // test; for example count 5, type S and code 0x20 give 0, while code 0 gives 1.
        authManager.reloadConfig();
        if (authManager.isHaveModule(type)) {
            return 0;
        }
        return 1;
    }

}
