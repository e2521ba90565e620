/*
 * Carries the device's PON type, versions, operator and area code. Only the three annotated fields
 * are ORMLite columns in tb_deviceInfo.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;
import com.ralvivan.support.openapi.onu.OnuConst;

@DatabaseTable(tableName = "tb_deviceInfo")
public final class DeviceInfo extends ConfigBean {

    /**
     * Without a DatabaseField annotation, ponType and hardwareVersion are not stored by ORMLite,
     * and a loaded row keeps the defaults GPON and V2.0.
     */
    public OnuConst.PonType ponType = OnuConst.PonType.GPON;
    public String hardwareVersion = "V2.0";

    /**
     * 设备扩展版本
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String extendVersion;

    /**
     * 运营商
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String operator;

    /**
     * 地区编码
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    @Deprecated
    public String areaCode;


    @Override
    public String toString() {
        // Prints the unstored fields as well, so the text can show values that are not in the
        // table.
        return "DeviceInfo{" +
                "ponType=" + ponType +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", extendVersion='" + extendVersion + '\'' +
                ", operator='" + operator + '\'' +
                ", areaCode='" + areaCode + '\'' +
                '}';
    }
}
