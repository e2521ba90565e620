/*
 * Static front to a file-operation API. initialize must run first, because it creates and
 * initialises api and stores the callback that each later operation passes along.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

public class FileOperationClient extends HeartBeatHelper {
    public static GigaMFileOperationApi.FileOperateCallBack callback;
    public static FileOperationApi api;


    public static void performOperation(int opt) {
       api.performOperationById(opt,callback);
    }

    public static void submitJson(JSONObject json) {
        api.performOperation(json,callback);
    }

    public static void initialize(GigaMFileOperationApi.FileOperateCallBack cb) {
        api = module.createTestTask();
        api.init();
        callback = cb;
    }


}
