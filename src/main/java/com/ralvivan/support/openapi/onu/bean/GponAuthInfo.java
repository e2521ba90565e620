/*
 * Holds a GPON serial number and password as an ORMLite row in tb_gponAuthInfo. sn is a required
 * column, while password may be null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

@DatabaseTable(tableName = "tb_gponAuthInfo")
public final class GponAuthInfo extends ConfigBean {
    @DatabaseField(canBeNull = false,dataType = DataType.STRING)
    public String sn;
    @DatabaseField(dataType = DataType.STRING)
    public String password;

    /**
     * The no-argument constructor lets ORMLite create instances when reading rows.
     */
    public GponAuthInfo(){}

    /**
     * Neither value is checked here; a null sn is rejected only when the row is written, by the
     * non-null column.
     */
    public GponAuthInfo(String sn, String password) {
        this.sn = sn;
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getSn() {
        return sn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        return "GponAuthInfo{" +
                "sn='" + sn + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
