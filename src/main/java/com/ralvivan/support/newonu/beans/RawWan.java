package com.ralvivan.support.newonu.beans;

import com.ralvivan.support.openapi.onu.bean.Wan;

/**
 * A WAN as the ONU lists it: its interface name and service.
 */
public final class RawWan {
    public String interfaceName;
    public Wan.ServiceModel serviceModel;

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }
}
