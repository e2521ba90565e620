/*
 * Holds a LOID and its password as an ORMLite row in tb_loidInfo. Unlike GponAuthInfo, both
 * columns allow null.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

@DatabaseTable(tableName = "tb_loidInfo")
public final class LoidAuthInfo extends ConfigBean {
    @DatabaseField(dataType = DataType.STRING)
    public String loid;
    @DatabaseField(dataType = DataType.STRING)
    public String password;

    /**
     * ORMLite needs this constructor to create instances when reading rows.
     */
    public LoidAuthInfo() {
    }

    /**
     * Stores both values as given, with no checks.
     */
    public LoidAuthInfo(String loid, String password) {
        this.loid = loid;
        this.password = password;
    }

    public String getLoid() {
        return loid;
    }

    public String getPassword() {
        return password;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "LoidAuthInfo{" +
                "loid='" + loid + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
