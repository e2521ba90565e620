/*
 * Stores the device identity fields from the first ITMS report as one ORMLite row in tb_itmsInfo.
 * Every column is declared non-null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

/**
 * ITMS第一次上报信息
 * */

@DatabaseTable(tableName = "tb_itmsInfo")
public final class ItmsAuthInfo extends ConfigBean {

    /**
     * All five strings start as null, so each must be set before the row is saved, or the database
     * rejects the insert.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String manufacturerOUI;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String serialNumber;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String modelName;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String hardwareVersion;
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    public String softwareVersion;


    @Override
    public String toString() {
        // Lists the five fields in declaration order.
        return "ItmsAuthInfo{" +
                "manufacturerOUI='" + manufacturerOUI + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", modelName='" + modelName + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", softwareVersion='" + softwareVersion + '\'' +
                '}';
    }
}
