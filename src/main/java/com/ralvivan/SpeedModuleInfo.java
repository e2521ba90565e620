package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import org.json.JSONObject;

/**
 * What the speed module reports about itself.
 */
public class SpeedModuleInfo {

    /**
     * The module's property report: the JSON of the 0xA9 (device info) reply, read into
     * BoxCommand.DeviceInfo2.
     */
    public static class ModuleProperty extends SpeedTestOpenApi.SpeedModuleProperty {
        public final BoxCommand.DeviceInfo2 info;

        public ModuleProperty(JSONObject json) {
            info = JsonMapper.fromJson(json.toString(), BoxCommand.DeviceInfo2.class);
        }

        public ModuleProperty(String version, String regionNo, String mac) {
            info = new BoxCommand.DeviceInfo2();
            info.setVersion(version);
            info.setRegionNo(regionNo);
            info.setMac(mac);
        }

        @Override
        public String getSpeedModuleMac() {
            return info.getMac();
        }

        @Override
        public String getSpeedModuleSoftVersion() {
            return info.getVersion();
        }

        /**
         * The 0xA9 reply carries no device type, so this is null.
         */
        @Override
        public String getDeviceType() {
            return null;
        }

        @Override
        public String getRegion() {
            return info.getRegionNo();
        }

        @Override
        public String getFirmwareMarker() {
            return info.getFirmwareMarker();
        }

        @Override
        public String getFirmwareSystemVersion() {
            return info.getFirmwareSystemVersion();
        }

        /**
         * The 0xA9 reply carries no lock state, so this is null.
         */
        @Override
        public String getModuleState() {
            return null;
        }

        @Override
        public String getModuleApPassword() {
            return info.getApPassword();
        }

        @Override
        public WifiUtils.WifiCipher getApSecurityPolicy() {
            return info.getWifiCipherType();
        }

        @Override
        public String getModuleApSSid() {
            return info.getApSsid();
        }
    }
}
