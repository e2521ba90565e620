/*
 * Declares two ways to run a file operation, from a JSON description or a numeric id, each
 * reporting through a callback.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

public interface FileOperationApi extends Api {
    void performOperation(JSONObject obj, GigaMFileOperationApi.FileOperateCallBack callback);
    void performOperationById(int id, GigaMFileOperationApi.FileOperateCallBack callback);
}
