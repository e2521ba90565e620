package com.ralvivan;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.StModuleManager;

import java.io.IOException;

/**
 * StModuleManager's module manager: which modules the device has comes from the function code the
 * super module reports (SenterAuthManager); the TD board model is the pt.label property.
 */
public class ModuleManagerImpl implements StModuleManager.IStModuleManager {
    public static final String TAG = "ModuleManager";
    public final SenterAuthManager authManager = new SenterAuthManager();

    /**
     * A failed query is logged; the function code read last stays in use.
     */
    @Override
    public void reloadConfig() {
        try {
            authManager.reloadConfig();
        } catch (IOException e) {
            LogUtil.errorWithException(TAG, "reloadConfig", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public String getSpecialCode() {
        return SystemProps.getSysProp("pt.label");
    }

    /**
     * The two STModuleType enums list the same modules in the same order; Pon1 and Pon2 are
     * FunctionRegisterApi's N and P.
     */
    @Override
    public boolean isHaveModule(StModuleManager.IStModuleManager.STModuleType stModuleType) {
        return authManager.isHaveModule(
                FunctionRegisterApi.IStModuleManager.STModuleType.values()[stModuleType.ordinal()]);
    }
}
