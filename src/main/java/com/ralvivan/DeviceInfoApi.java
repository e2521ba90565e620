package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;

/**
 * Declares blocking queries for a count, an enabled flag by index, a timestamp and a module status
 * by type. Each can throw IOException or InterruptedException. A clip-property getter declares no
 * exceptions.
 */
public interface DeviceInfoApi extends Api {

    public int getCount() throws IOException, InterruptedException;

    public boolean isEnabled(int i) throws IOException, InterruptedException;
    public long getTimestamp() throws IOException, InterruptedException;

    public FunctionRegisterApi.ClipPropertyBean getClipProperty();

    public int getModuleStatus(FunctionRegisterApi.IStModuleManager.STModuleType type) throws IOException, InterruptedException;
}
