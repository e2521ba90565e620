package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * File browse and delete on the super module over the Bluetooth link. A browse sends the path
 * number and gets [8] the result code, [9] the file type and the JSON file list from [10]; a delete
 * sends the JSON of the files and gets [8] 0 (deleted) or 1.
 */
public class TestTaskImpl implements FileOperationApi {
    public static final String TAG = "SuperFileOperation";
    public static long timeoutMs = 10000;

    @Override
    public void init() {
    }

    @Override
    public void performOperationById(int id, GigaMFileOperationApi.FileOperateCallBack callback) {
        try {
            byte[] reply = BluetoothChannel.writeSync(BarCodeCommands.FileBrowse.build(new byte[]{(byte) id}), timeoutMs);
            if (reply == null || reply.length < 14 || reply[7] != BarCodeCommands.FileBrowse.cmdID) {
                callback.resultRve(0xE1, "超时未返回");
                return;
            }
            String json = new String(reply, 10, reply.length - 14, StandardCharsets.UTF_8);
            callback.browsetRve(reply[8], reply[9], new JSONObject(json));
        } catch (IOException | InterruptedException | JSONException e) {
            LogUtil.errorWithTraceMessage(TAG, "browse: " + e);
            callback.resultRve(0xE1, e.toString());
        }
    }

    @Override
    public void performOperation(JSONObject obj, GigaMFileOperationApi.FileOperateCallBack callback) {
        try {
            byte[] reply = BluetoothChannel.writeSync(BarCodeCommands.FileDelete.build(obj.toString()), timeoutMs);
            if (reply == null || reply.length < 13 || reply[7] != BarCodeCommands.FileDelete.cmdID) {
                callback.resultRve(0xE1, "超时未返回");
                return;
            }
            callback.resultRve(reply[8], reply[8] == GigaMFileOperationApi.state_deletefile_OK ? "删除成功" : "删除失败");
        } catch (IOException | InterruptedException e) {
            LogUtil.errorWithTraceMessage(TAG, "delete: " + e);
            callback.resultRve(0xE1, e.toString());
        }
    }
}
