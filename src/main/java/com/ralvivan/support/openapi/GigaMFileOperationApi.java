/*
 * Static facade for browsing and deleting files on the device through FileOperationClient. init
 * registers the FileOperateCallBack. browseFiles and deleteFiles only send requests, and their
 * results come back through browsetRve and resultRve. FileOperationBean is a serializable model
 * for one browsed file.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.FileOperationClient;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 支持对设备上文件的浏览及删除<p>
 * 自定义操作的返回消息或结果，接收返回消息须继承{@link com.ralvivan.support.openapi.GigaMFileOperationApi.FileOperateCallBack}以获得不同操作的返回消息或结果
 */

public class GigaMFileOperationApi {
    /**
     * 文件删除成功
     */
    public static final int state_deletefile_OK = 0x00;
    /**
     * 文件删除失败
     */
    public static final int state_deletefile_err = 0x01;

    /**
     * browseFiles()回调返回浏览文件的结果
     */
    public static void init(final FileOperateCallBack fileOperateCallBack) {
        // Hands the callback to FileOperationClient, which receives the browse and delete requests
        // made later.
        FileOperationClient.initialize(fileOperateCallBack);
    }

    /**
     * 支持返回的三种文件浏览类型:本地备份/远程备份/全部备份
     *
     * @param whichPath 需要浏览的文件类型
     */
    public static void browseFiles(int whichPath) {
        // whichPath is passed on unchanged; this class does no range check.
        FileOperationClient.performOperation(whichPath);
    }

    /**
     * 删除options中选中的文件名对应文件
     *
     * @param options "option":[{"filename":"xxxx.zip","selected":"true"},{"filename":"xxx1xx.zip","selected":"true"}]
     */
    public static void deleteFiles(JSONObject options) {
        // The JSONObject is passed as is; the option array is not checked here.
        FileOperationClient.submitJson(options);
    }

    /**
     * 文件浏览的Item对象
     */
    public static class FileOperationBean implements Serializable {
        public String fileName;
        public String fileSize;
        /**
         * Selection flag. Its getter is named iSelect(), not isISelect().
         */
        public boolean iSelect;
        public int fileType;

        public String getFileName() {
            return fileName;
        }

        public String getFileSize() {
            return fileSize;
        }

        public int getFileType() {
            return fileType;
        }

        public boolean iSelect() {
            return iSelect;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public void setiSelect(boolean iSelect) {
            this.iSelect = iSelect;
        }
    }

    /**
     * 返回浏览文件的结果的回调类
     */
    public static abstract class FileOperateCallBack {
        public abstract void browsetRve(final int code, int fileType, JSONObject jsonObject);

        public abstract void resultRve(final int code, String state);
    }
}
