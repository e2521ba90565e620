/*
 * Maps one row of the ORMLite table tb_itmsConfig to five string settings: a URL, an ACS user and
 * password, and a request user and password. The fields are public and are also exposed through
 * plain getters and setters, so ORMLite and callers can read or fill them either way.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

@DatabaseTable(tableName = "tb_itmsConfig")
public final class Tr069Config extends ConfigBean {

    /**
     * canBeNull = false makes ORMLite declare each of these five columns NOT NULL when it creates
     * the table, so every field must be set before a row is stored.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    public String url;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    public String acsUser;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    public String acsPassword;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    public String requestUser;

    @DatabaseField(dataType = DataType.STRING, canBeNull = false)
    public String requestPassword;

    /**
     * ORMLite builds each row through this no-argument constructor and then fills the annotated
     * fields, so all five stay null until that happens.
     */
    public Tr069Config() {
    }

    public Tr069Config(String url, String acsUser, String acsPassword, String requestUser, String requestPassword) {
        this.url = url;
        this.acsUser = acsUser;
        this.acsPassword = acsPassword;
        this.requestUser = requestUser;
        this.requestPassword = requestPassword;
    }

    public String getAcsPassword() {
        return acsPassword;
    }

    public String getAcsUser() {
        return acsUser;
    }

    public String getRequestPassword() {
        return requestPassword;
    }

    public String getRequestUser() {
        return requestUser;
    }

    public String getUrl() {
        return url;
    }

    public void setAcsPassword(String acsPassword) {
        this.acsPassword = acsPassword;
    }

    public void setAcsUser(String acsUser) {
        this.acsUser = acsUser;
    }

    public void setRequestPassword(String requestPassword) {
        this.requestPassword = requestPassword;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
