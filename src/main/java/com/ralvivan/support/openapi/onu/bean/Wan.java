/*
 * Describes one ONU WAN connection and maps it with ORMLite to tb_wan. Its static address and
 * PPPoE account are foreign rows in tb_netInfo and tb_pppoe that are loaded again whenever a Wan
 * is read. Only the @DatabaseField fields are stored. interfaceName, name, active, wanState and
 * bind live only in memory and come back at their defaults after a load. Equality and hashing look
 * only at service, net model, VLAN mode and VLAN ID.
 */
package com.ralvivan.support.openapi.onu.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvivan.ConfigBean;

/**
 * One WAN connection of the ONU. Stored in tb_wan with its static address or PPPoE account as
 * foreign rows.
 */
@DatabaseTable(tableName = "tb_wan")
public final class Wan extends ConfigBean {

    /**
     * Outcome codes of WAN operations, with two failure codes for a duplicate service mode and for
     * a WAN that does not exist.
     */
    public enum ErrorNO {
        SUCCESS, FAIL, FAIL_SERVICE_MODE_ALREADY_EXISTED, FAIL_WAN_NO_EXIST
    }

    public enum ServiceModel {
        INTERNET, OTHER, TR069, VOIP, IPTV
    }

    public enum NetModel {
        STATIC, DHCP, PPPOE, BRIDGE
    }

    public enum VlanModel {
        TAG, UNTAG, TRANSPARENT
    }

    public enum WanState {
        Connected, Connecting, Disconnected, Unknown
    }

    /**
     * Stored as a string column, so sorting by index in the database is textual: "10" comes before
     * "9".
     */
    @DatabaseField(dataType = DataType.STRING)
    public String index;
    public String interfaceName;
    public String name;
    /**
     * ENUM_STRING stores the constant's name, so renaming a constant breaks rows already saved,
     * while reordering the constants does not.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public ServiceModel serviceModel;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public NetModel netModel;
    @DatabaseField(dataType = DataType.ENUM_STRING)
    public VlanModel vlanModel;
    /**
     * Defaults to 0 when unset, and it counts in equals.
     */
    @DatabaseField
    public int vlanID;
    /**
     * Starts at -1 until a caller sets a multicast VLAN.
     */
    @DatabaseField
    public int multicastVlanID = -1;
    /**
     * foreignAutoRefresh loads the NetInfo row whenever a Wan is read. Saving a Wan stores only
     * the NetInfo's id, so that row must be created in tb_netInfo first.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public NetInfo netInfo;
    /**
     * Same as netInfo: only the id is kept in tb_wan, and the PPPoE row is loaded when the Wan is
     * read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PPPoE pppoe;
    /**
     * Not stored; it stays -1 until a caller sets it.
     */
    public int active = -1;
    /**
     * Not stored; it starts as Unknown and returns to Unknown for every Wan read from the
     * database.
     */
    public WanState wanState = WanState.Unknown;
    /** Whether the WAN is bound to the LAN ports (what the LAN side simulates). */
    public boolean bind;

    /**
     * No-argument constructor, which ORMLite needs to build objects from rows.
     */
    public Wan() {
    }

    /**
     * Sets just the four fields that equals compares; index, names and address or PPPoE details
     * stay unset.
     */
    public Wan(ServiceModel serviceModel, NetModel netModel, VlanModel vlanModel, int vlanID) {
        this.serviceModel = serviceModel;
        this.netModel = netModel;
        this.vlanModel = vlanModel;
        this.vlanID = vlanID;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    /**
     * Two WANs are equal when they carry the same service on the same VLAN with the same net
     * model; ids and ONU-side names do not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Wan)) return false;
        Wan wan = (Wan) o;
        // Example: two Wans with INTERNET, PPPOE, TAG and VLAN 100 are equal even if one has index
        // "1" and the other "3" with a different PPPoE account.
        return vlanID == wan.vlanID && serviceModel == wan.serviceModel
                && netModel == wan.netModel && vlanModel == wan.vlanModel;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal WANs share a hash. Changing one
        // of these fields while the Wan sits in a HashSet makes it unfindable there.
        return java.util.Objects.hash(serviceModel, netModel, vlanModel, vlanID);
    }

    @Override
    public String toString() {
        // name, active and bind are left out, while netInfo and pppoe print through their own
        // toString.
        return "Wan{index=" + index + ", interfaceName=" + interfaceName + ", serviceModel=" + serviceModel
                + ", netModel=" + netModel + ", vlanModel=" + vlanModel + ", vlanID=" + vlanID
                + ", multicastVlanID=" + multicastVlanID + ", netInfo=" + netInfo + ", pppoe=" + pppoe
                + ", wanState=" + wanState + '}';
    }

    /**
     * Static address settings of a WAN.
     */
    @DatabaseTable(tableName = "tb_netInfo")
    public static final class NetInfo extends ConfigBean {
        /**
         * The column names are upper case (IP, MASK, GATEWAY, DNS1, DNS2) and differ from the
         * field names, so queries must use these.
         */
        @DatabaseField(columnName = "IP", dataType = DataType.STRING)
        public String ip;
        @DatabaseField(columnName = "MASK", dataType = DataType.STRING)
        public String mask;
        @DatabaseField(columnName = "GATEWAY", dataType = DataType.STRING)
        public String gateway;
        @DatabaseField(columnName = "DNS1", dataType = DataType.STRING)
        public String dns1;
        @DatabaseField(columnName = "DNS2", dataType = DataType.STRING)
        public String dns2;

        public NetInfo() {
        }

        /**
         * Takes the values in the order ip, mask, gateway, dns1, dns2. There are no setters, so
         * later changes go through the public fields.
         */
        public NetInfo(String ip, String mask, String gateway, String dns1, String dns2) {
            this.ip = ip;
            this.mask = mask;
            this.gateway = gateway;
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        public String getIp() {
            return ip;
        }

        public String getMask() {
            return mask;
        }

        public String getGateway() {
            return gateway;
        }

        public String getDns1() {
            return dns1;
        }

        public String getDns2() {
            return dns2;
        }

        @Override
        public String toString() {
            return "NetInfo{ip=" + ip + ", mask=" + mask + ", gateway=" + gateway + ", dns1=" + dns1 + ", dns2=" + dns2 + '}';
        }
    }

    /**
     * PPPoE account of a WAN.
     */
    @DatabaseTable(tableName = "tb_pppoe")
    public static final class PPPoE extends ConfigBean {
        /**
         * Stored under the columns user and password, the same as the field names.
         */
        @DatabaseField(columnName = "user", dataType = DataType.STRING)
        public String user;
        @DatabaseField(columnName = "password", dataType = DataType.STRING)
        public String password;

        public PPPoE() {
        }

        public PPPoE(String user, String password) {
            this.user = user;
            this.password = password;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public String toString() {
            // Only the user is printed, so a Wan's toString does not show the PPPoE password.
            return "PPPoE{user=" + user + '}';
        }
    }
}
