package com.ralvivan;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * The area's management settings: the TR-069 WAN and the ITMS (ACS) account an ONU of that area
 * registers with.
 */
public final class ConfigConverter {
    /** VLAN of the management WAN. */
    public static int tr069Vlan = 46;

    private ConfigConverter() {
    }

    public static Wan toWan(AreaCodeInfo areaCodeInfo) {
        Wan wan = new Wan(Wan.ServiceModel.TR069, Wan.NetModel.DHCP, Wan.VlanModel.TAG, tr069Vlan);
        wan.setFactoryConfig(areaCodeInfo != null && areaCodeInfo.isFactoryConfig());
        return wan;
    }

    public static Tr069Config toTr069Config(AreaCodeInfo areaCodeInfo) {
        AreaCodeInfo info = areaCodeInfo != null ? areaCodeInfo : new AreaCodeInfo();
        String code = info.getAreaCode().toString();
        String operator = info.getOperator().name().toLowerCase();
        Tr069Config config = new Tr069Config("http://itms." + operator + "." + code + ":9090/ACS", "itms", "itms" + code, "cpe", "cpe" + code);
        config.setFactoryConfig(info.isFactoryConfig());
        return config;
    }
}
