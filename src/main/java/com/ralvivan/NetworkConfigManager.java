/*
 * Static front end for a device's network card, its DNS servers and the routing table, where card
 * and DNS operations branch on the model reported by DeviceController. Values are read and written
 * through SystemProps, CardHelper, FileUtil and shell commands rather than kept here. The nested
 * PppInfo, WlanInfo2 and EthernetInfo objects are shared through static fields, and RouteTable
 * turns route lines from FileUtil into entries. Many public static operations are synchronized on
 * the class, so card bring-up, waiting and DNS changes from different threads run one at a time
 * and block each other while sleeping.
 */
package com.ralvivan;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class NetworkConfigManager {
    public static final String TAG = "NCardManager";
    /**
     * Shared instances used by the static methods below; none of these classes has fields, so
     * every getter reads the live property or route data on each call.
     */
    public static final PppInfo ppp = new PppInfo();
    public static final WlanInfo2 wlan = new WlanInfo2();
    public static final EthernetInfo eth = new EthernetInfo();

    public static synchronized boolean validateAddress(String ip, String mask) {
        return EthernetConfigurator.validate(ip, mask);
    }

    /**
     * These getters delegate to eth, whose getIp and getNetmask pick a source by device model and
     * throw IllegalStateException for models they do not list.
     */
    public static synchronized String getEthIp() {
        return eth.getIp();
    }

    public static synchronized String getEthNetmask() {
        return eth.getNetmask();
    }

    public static synchronized String getEthGateway() {
        return eth.getGateway();
    }

    /**
     * Unlike setDnsServers, this goes through EthernetConfigurator and does not branch on the
     * model here.
     */
    public static synchronized boolean setEthDns(final String dns) {
        return EthernetConfigurator.setDns(dns);
    }

    /**
     * Stops the card first; only ST317 and ST327 then reset it and block for two seconds. The
     * class lock is held throughout, so other synchronized calls wait for the reset too.
     */
    public static synchronized void waitForReady() {
        DeviceController controller = DeviceController.getInstance();
        controller.stopNetworkCard();

        DeviceController.DeviceModel model = controller.getModel();

        if (model == DeviceController.DeviceModel.ST317 || model == DeviceController.DeviceModel.ST327) {
            CardHelper.resetCard();
            SystemClock.sleep(2000);
        }
    }

    /**
     * Returns at once when the controller already reports the card as supported. For the four
     * listed models an unsupported card is reset, started and given five seconds, then checked
     * again in two retry phases; each phase that ends without support throws NetCardException.
     * Worst case the caller blocks around ten seconds while holding the class lock.
     */
    public static synchronized void ensureCardReady() throws NetCardException {
        final DeviceController controller = DeviceController.getInstance();
        final DeviceController.DeviceModel model = controller.getModel();

        if (model == DeviceController.DeviceModel.ST307
                || model == DeviceController.DeviceModel.ST306B
                || model == DeviceController.DeviceModel.ST317
                || model == DeviceController.DeviceModel.ST327) {
            if (!controller.isSupported()) {
                CardHelper.resetCard();

                controller.startNetworkCard();

                SystemClock.sleep(5 * 1000);

                // i runs from 0 to 2, so there are at most three checks with a one-second sleep
                // after each failed one; the loop leaves as soon as the card reports support.
                for (int i = 0; i <= 2; i++) {
                    if (controller.isSupported()) {
                        break;
                    } else {
                        SystemClock.sleep(1000);
                    }
                }

                // Checked again because the loop can end after its last sleep without a final
                // check.
                if (!controller.isSupported()) {
                    throw new NetCardException();
                }

                // Up to four rounds of clearing routes, pausing 500 ms and setting the card flag,
                // stopping after the first round in which the card reports support; four failed
                // rounds add about two seconds.
                for (int i = 0; i <= 3; i++) {
                    eth.clearRoutes();

                    SystemClock.sleep(500);

                    CardHelper.setFlag(true);

                    if (controller.isSupported()) {
                        break;
                    }
                }

                if (!controller.isSupported()) {
                    throw new NetCardException();
                }
            }
        } else {
            // Other models get a single start attempt with no reset and no wait; a card still
            // unsupported right after starting fails at once.
            if (!controller.isSupported()) {
                controller.startNetworkCard();

                if (!controller.isSupported()) {
                    throw new NetCardException();
                }
            }
        }
    }

    public static boolean setInterfaceDns(NetInterface iface, String dnsServer) {
        return applyDnsServers(iface, dnsServer);
    }

    public static String getInterfaceGateway(NetInterface netInterface) {
        return getGatewayForInterface(netInterface);
    }

    /**
     * Waiting happens in CardWaiter.await while holding the class lock, so no other synchronized
     * call here runs until it returns or throws.
     */
    public static final synchronized CardResult waitForCard() throws InterruptedException, NetCardException {
        return CardWaiter.await();
    }

    public enum CardResult {
        Error_Timeout,
        Success,
    }

    /**
     * Reads the ppp0 link properties; the gateway is the peer's remote address.
     */
    public static final class PppInfo {
        public PppInfo() {
        }

        public final String getIp() {
            return SystemProps.net.ppp0.getLocalIp();
        }

        public final String getNetmask() {
            return SystemProps.net.ppp0.getNetmask();
        }

        /**
         * Goes through applyDnsServers for ppp0, so an empty string only clears the stored entry
         * for that interface and an invalid address throws IllegalArgumentException.
         */
        public final boolean setDns(String dns) {
            return setInterfaceDns(NetInterface.Ppp0, dns);
        }

        public final String getGateway() {
            return SystemProps.net.ppp0.getRemoteIp();
        }

        public final String getDns() {
            return SystemProps.net.ppp0.getDns1();
        }
    }

    /**
     * All methods here work on eth0 properties. ST327 answers from the eth0 DHCP values; for
     * ST317, ST306B and ST307 only clearDns, getIp, getNetmask and the setters touch net.eth0,
     * while getGateway, getDns1 and getDns2 throw IllegalStateException. Unlisted models throw as
     * well, except in the setters, which do nothing.
     */
    public static final class WlanInfo2 {
        public void clearDns() {
            switch (DeviceController.getInstance().getModel()) {
                case ST327:
                case ST317:
                case ST306B:
                case ST307:
                    // Empty strings are written for all four listed models, ST327 included, even
                    // though the getters read ST327 values from the DHCP properties instead.
                    SystemProps.net.eth0.setDns1("");
                    SystemProps.net.eth0.setDns2("");
                    break;

                default:
                    throw new IllegalStateException();
            }
        }

        public final String getIp() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    return SystemProps.dhcp.eth0.getIpAddress();
                case ST317:
                case ST306B:
                case ST307:
                    return SystemProps.net.eth0.getDns1();
                default:
                    throw new IllegalStateException();
            }
        }

        public final String getNetmask() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    return SystemProps.dhcp.eth0.getMask();
                case ST317:
                case ST306B:
                case ST307:
                    return SystemProps.net.eth0.getDns2();
                default:
                    throw new IllegalStateException();
            }
        }

        public final String getGateway() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    return SystemProps.dhcp.eth0.getGateway();

                case ST317:
                case ST306B:
                case ST307:
                    throw new IllegalStateException();
                default:
                    throw new IllegalStateException();
            }
        }

        public final String getDns1() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    return SystemProps.dhcp.eth0.getDns1();
                case ST317:
                case ST306B:
                case ST307:
                    throw new IllegalStateException();
                default:
                    throw new IllegalStateException();
            }
        }

        public final String getDns2() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    return SystemProps.dhcp.eth0.getDns2();
                case ST317:
                case ST306B:
                case ST307:
                    throw new IllegalStateException();
                default:
                    throw new IllegalStateException();
            }
        }

        /**
         * ST327 and unlisted models ignore the value; setDnsServers is the path that writes DNS
         * for ST327.
         */
        @Deprecated
        public final void setDns1(String dnsServer) {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    break;
                case ST317:
                case ST306B:
                case ST307:
                    SystemProps.net.eth0.setDns1(dnsServer);
                    break;
                default:
                    break;
            }
        }

        @Deprecated
        public final void setDns2(String dnsServer) {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST327:
                    break;
                case ST317:
                case ST306B:
                case ST307:
                    SystemProps.net.eth0.setDns2(dnsServer);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * getIp and getNetmask choose a property source by model, the gateway comes from the default
     * route for eth0, and DNS writes go through applyDnsServers for eth0. The ifconfig-style
     * parsers below each return an empty string when no matching line is found.
     */
    public static final class EthernetInfo {
        public EthernetInfo() {
        }

        public final String getIp() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemProps.net.eth0.getDns1();
                case ST327:
                    return NetworkConfigManager.getDefaultDns1();
                default:
                    throw new IllegalStateException();
            }
        }

        public final String getNetmask() {
            final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();

            switch (model) {
                case ST306B:
                case ST307:
                case ST317:
                    return SystemProps.net.eth0.getDns2();
                case ST327:
                    return NetworkConfigManager.getDefaultDns2();
                default:
                    throw new IllegalStateException();
            }
        }

        public final void reset() {
            ((FileUtil.NetCommands.Restarter) null).reset();
        }

        public final String getGateway() {
            return NetworkConfigManager.getInterfaceGateway(NetInterface.Eth0);
        }

        public final boolean setDnsServer(String dnsServer) {
            return setInterfaceDns(NetInterface.Eth0, dnsServer);
        }

        public final String getIpAddress() {
            String IPAddress = "";
            final List<String> lines = ((FileUtil.NetCommands) null).ifconfigLines();
            if (lines.size() > 0) {
                loop:
                {
                    for (int i = 0; i < lines.size(); i++) {
                        final String line = lines.get(i).trim();
                        if (line.startsWith("inet addr:")) {
                            final String[] values = line.split(" ");
                            for (int j = 0; j < values.length; j++) {
                                final String value = values[j];
                                final String trim = value.trim();
                                if (trim.startsWith("addr:")) {
                                    IPAddress = trim.substring(value.indexOf(':') + 1);
                                }
                            }
                            break loop;
                        }
                    }

                }
            }
            return IPAddress;
        }

        public final String getMacAddress() {
            final List<String> lines = ((FileUtil.NetCommands) null).ifconfigLines();
            if (lines.size() > 0) {
                for (final String line : lines) {
                    // Returns the trimmed text after "HWaddr" on the first line containing it;
                    // e.g. "eth0 Link encap:Ethernet HWaddr 00:11:22:33:44:55" gives
                    // "00:11:22:33:44:55".
                    final String[] split = line.split("HWaddr");
                    if (split.length > 1) {
                        final String s = split[1];
                        return s.trim();
                    }
                }
            }
            return "";
        }

        public final String getSubnetMask() {
            String subnetMask = "";
            List<String> list = ((FileUtil.NetCommands) null).ifconfigLines();
            if (list.size() > 0) {
                loop1:
                {
                    for (int i = 0; i < list.size(); i++) {
                        String line = list.get(i).trim();
                        if (line.startsWith("inet addr:")) {
                            String[] device = line.split(" ");
                            for (int j = 0; j < device.length; j++) {
                                final String s = device[j].trim();
                                if (s.startsWith("Mask:")) {
                                    subnetMask = s.substring(device[j].indexOf(':') + 1);
                                }
                            }
                            break loop1;
                        }
                    }
                }
            }
            return subnetMask;
        }

        /**
         * Argument rules: a netmask without a network address is rejected, a null address with a
         * null netmask counts as clear, and every value given must be a valid IP. Otherwise the
         * route is clear when the route check returns an empty list.
         */
        public final boolean isRouteClear(String networkAddr, String netmask) {
            if (networkAddr == null && netmask != null) {
                throw new IllegalArgumentException();
            } else if (networkAddr == null) {
                return true;
            } else if (!NetUtils.isValidIp(networkAddr)) {
                throw new IllegalArgumentException();
            } else if (netmask != null && !NetUtils.isValidIp(netmask)) {
                throw new IllegalArgumentException();
            } else {
                final List<?> validate = ((FileUtil.NetCommands) null).validateRoute(networkAddr, netmask);
                return validate.size() <= 0;
            }
        }

        public final void clearRoutes() {
            ((FileUtil.NetCommands.Restarter) null).clearRoutes();
        }
    }

    /**
     * Ties each interface constant to the interface name string used in route lines and the DNS
     * store; nameOf is how the code here gets that string.
     */
    public enum NetInterface {
        Eth0("eth0"),
        Wlan0("wlan0"),
        Ppp0("ppp0");

        public static String nameOf(NetInterface iface) {
            return iface.getName();
        }

        public final String name;

        NetInterface(String name) {
            this.name = name;
        }

        private String getName() {
            return this.name;
        }
    }

    /**
     * Scans the route lines for default routes whose eighth column equals the interface name and
     * returns that route's gateway column. If several match, the last one wins; no match, or no
     * lines, gives an empty string.
     */
    public static String getGatewayForInterface(final NetInterface iface) {
        String gateway = "";
        final String ifaceName = NetInterface.nameOf(iface);
        final List<String> lines = FileUtil.readRouteLines();
        String[] values;
        final List<String> valueList = new ArrayList<>();
        String tempValue;
        if (lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                values = lines.get(i).split(" ");
                valueList.clear();
                if (values.length > 0) {
                    for (int j = 0; j < values.length; j++) {
                        if (!"".equals(values[j]))
                            valueList.add(values[j].trim());
                    }
                    // Route columns: destination, gateway, ..., iface at index 7
                    if (valueList.size() >= 8 && "default".equals(valueList.get(0))) {
                        tempValue = valueList.get(7);
                        if (tempValue.equals(ifaceName)) {
                            gateway = valueList.get(1);
                        }
                    }
                }
            }
        }
        return gateway.trim();
    }

    /**
     * Global DNS properties not tied to an interface; ST327 also uses them for EthernetInfo's
     * getIp and getNetmask and as fallbacks in setDnsServers.
     */
    public static String getDefaultDns1() {
        return SystemProps.net.getDns1();
    }

    public static String getDefaultDns2() {
        return SystemProps.net.getDns2();
    }

    public static final synchronized ExitCode setIpConfig(String ip, String netmask) throws InterruptedException, NetCardException {
        return IpConfigurator.apply(ip, netmask);
    }

    /**
     * A null list is ignored; each line is logged as its own entry under TAG.
     */
    public static void logLines(final List<String> lines) {
        if (lines != null) {
            for (final String line : lines) {
                LogUtil.print(TAG, line);
            }
        }
    }

    /**
     * Builds a RouteTable from the same route lines as getGatewayForInterface, but splits on
     * whitespace runs after trimming, so no empty tokens appear and every kept line has exactly
     * eight columns.
     */
    public static final RouteTable getRouteTable() {
        final List<String> lines = FileUtil.readRouteLines();
        final RouteTable table = new RouteTable();
        for (int i = 0; i < lines.size(); i++) {
            final String line = lines.get(i);
            // A null line is skipped instead of failing the whole table.
            if (line != null) {
                final String[] values = line.trim().split("\\s+");
                // Skip the header row and anything that is not a full eight-column route
                if (values.length == 8 && !values[0].toUpperCase().equals("Destination".toUpperCase())) {
                    RouteTable.addRoute(table, new RouteTable.RouteEntry(values[0], values[1], values[2], values[3],
                            values[4], values[5], values[6], values[7]));
                }
            }
        }
        return table;
    }

    /**
     * Holds parsed route entries in the order the lines were read. getRoutes returns a new list,
     * so changes to it do not reach the table.
     */
    public static final class RouteTable {
        public final ArrayList<RouteEntry> routes;

        public static void addRoute(final RouteTable table, final RouteEntry entry) {
            table.addEntry(entry);
        }

        private void addEntry(final RouteEntry entry) {
            this.routes.add(entry);
        }

        /**
         * Returns the gateway of the first default route on rmnet0, matched ignoring case, whose
         * gateway is a valid IP; null when none qualifies. getWlan0Gateway applies the same rules
         * to wlan0.
         */
        public String getRmnet0Gateway() {
            for (int i = 0; i < this.routes.size(); ++i) {
                final RouteEntry entry = this.routes.get(i);
                if (entry.isDefault() && "rmnet0".equalsIgnoreCase(entry.iface) && NetUtils.isValidIp(entry.gateway)) {
                    return entry.gateway;
                }
            }
            return null;
        }

        public ArrayList<RouteEntry> getRoutes() {
            return new ArrayList<>(this.routes);
        }

        public String getWlan0Gateway() {
            for (int i = 0; i < this.routes.size(); ++i) {
                final RouteEntry entry = this.routes.get(i);
                if (entry.isDefault() && "wlan0".equalsIgnoreCase(entry.iface) && NetUtils.isValidIp(entry.gateway)) {
                    return entry.gateway;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return this.routes.toString();
        }

        public RouteTable() {
            this.routes = new ArrayList<>();
        }

        public static final class RouteEntry {
            public final String destination;
            public final String gateway;
            public final String genmask;
            public final String flags;
            public final String metric;
            public final String ref;
            public final String use;
            public final String iface;

            /**
             * Every argument is trimmed, so none may be null; getRouteTable passes split tokens,
             * which are never null.
             */
            public RouteEntry(final String destination, final String gateway, final String genmask, final String flags, final String metric, final String ref, final String use, final String iface) {
                this.destination = destination.trim();
                this.gateway = gateway.trim();
                this.genmask = genmask.trim();
                this.flags = flags.trim();
                this.metric = metric.trim();
                this.ref = ref.trim();
                this.use = use.trim();
                this.iface = iface.trim();
            }

            public String getIface() {
                return this.iface;
            }

            public boolean isDefault() {
                return "default".equalsIgnoreCase(this.destination);
            }

            @Override
            public String toString() {
                return "destination:" + this.destination + " gateway:" + this.gateway + " genmask:" + this.genmask + " flags:" + this.flags + " metric:" + this.metric + " ref:" + this.ref + " use:" + this.use + " iface:" + this.iface;
            }
        }
    }

    /**
     * A null interface returns true without touching anything, and dnsServer must not be null. A
     * non-empty value is validated before the store is cleared, so an invalid address throws and
     * leaves the stored entries as they were. An empty value only clears and returns true;
     * otherwise the result of adding the server is returned.
     */
    public static boolean applyDnsServers(NetInterface iface, String dnsServer) {
        if (iface == null) {
            return true;
        }

        final String name = NetInterface.nameOf(iface);

        if (!dnsServer.isEmpty()) {
            if (!NetUtils.isValidIp(dnsServer)) {
                throw new IllegalArgumentException();
            }
        }

        FileUtil.routeStore.clear(name);

        if (dnsServer.isEmpty()) {
            return true;
        } else {
            return FileUtil.routeStore.add(dnsServer, name);
        }
    }

    public enum SetResult {
        Success,
        Error_ParameterCheck_InvalidIp,
        Error_ParameterCheck_InvalidNetmask,
        Error_ParameterCheck_InvalidGateway,
        Error_ParameterCheck_InvalidDns1,
        Error_ParameterCheck_InvalidDns2,
        Error_Process_Eth0IPAndOrNetmaskCannotSet,
        Error_Process_GatewayCannotSet,
        Error_Process_Dns1CannotSet,
        Error_Process_Dns2CannotSet,
    }

    /**
     * Null means leave that server alone and an empty string passes validation; both null is a
     * no-op. Both values are validated before anything is written, so an invalid dns2 also stops
     * dns1 from being written. Unlisted models throw IllegalStateException only after validation.
     */
    public static synchronized void setDnsServers(final String dns1, final String dns2) {
        if (dns1 == null && dns2 == null) {
            return;
        }

        if (dns1 != null) {
            if (!dns1.isEmpty()) {
                if (!NetUtils.isValidIp(dns1)) {
                    throw new IllegalArgumentException();
                }
            }
        }

        if (dns2 != null) {
            if (!dns2.isEmpty()) {
                if (!NetUtils.isValidIp(dns2)) {
                    throw new IllegalArgumentException();
                }
            }
        }

        final DeviceController.DeviceModel model = DeviceController.getInstance().getModel();
        switch (model) {
            case ST327:
                String dnsA = dns1;
                String dnsB = dns2;

                if (dnsA == null) {
                    dnsA = NetworkConfigManager.getDefaultDns1();
                }

                if (dnsB == null) {
                    dnsB = NetworkConfigManager.getDefaultDns2();
                }

                // This model applies the resolvers through netd before storing them
                ShellExecutor.execute("ndc resolver setifdns eth0 \"\" " + dnsA + " " + dnsB);
                // The remaining netd commands flush eth0's resolver cache, make eth0 the default
                // resolver interface, then flush the default cache, in that order.
                ShellExecutor.execute("ndc resolver flushif eth0");
                ShellExecutor.execute("ndc resolver setdefaultif eth0");
                ShellExecutor.execute("ndc resolver flushdefaultif");

                // Final locals let the anonymous Runnables capture the values chosen above.
                final String primaryDns = dnsA;
                final String secondaryDns = dnsB;

                // Five tasks: write both global DNS properties, set the card flag only when the
                // card is not busy and is supported, and hand both servers to CardHelper. Whether
                // they run in parallel or in sequence depends on ThreadRunner.
                ThreadRunner.runAll(
                        new Runnable() {
                            @Override
                            public void run() {
                                SystemProps.net.setDns1(primaryDns);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                SystemProps.net.setDns2(secondaryDns);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!CardHelper.isBusy()) {
                                    if (DeviceController.getInstance().isSupported()) {
                                        CardHelper.setFlag(true);
                                    }
                                }
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                CardHelper.setPrimaryDns(primaryDns);
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                CardHelper.setSecondaryDns(secondaryDns);
                            }
                        });
                break;
            case ST317:
            case ST306B:
            case ST307:
                // These models write only the values given and leave a null server's property as
                // it was; an empty string is written as is.
                if (dns1 != null) {
                    SystemProps.net.setDns1(dns1);
                }

                if (dns2 != null) {
                    SystemProps.net.setDns2(dns2);
                }

                break;

            default:
                throw new IllegalStateException();
        }
    }

    public static synchronized SetResult setStaticIp(final String iface, final String ip, final String netmask, final String gateway, final String dns1) throws NetCardException {
        return EthernetConfigurator.setStaticIp(iface, ip, netmask, gateway, dns1);
    }

    public enum ExitCode {
        EXIT_OK,
        EXIT_FATAL_ERROR,
        EXIT_OPTION_ERROR,
        EXIT_NOT_ROOT,
        EXIT_NO_KERNEL_SUPPORT,
        EXIT_USER_REQUEST,
        EXIT_LOCK_FAILED,
        EXIT_OPEN_FAILED,
        EXIT_CONNECT_FAILED,
        EXIT_PTYCMD_FAILED,
        EXIT_NEGOTIATION_FAILED,
        EXIT_PEER_AUTH_FAILED,
        EXIT_IDLE_TIMEOUT,
        EXIT_CONNECT_TIME,
        EXIT_CALLBACK,
        EXIT_PEER_DEAD,
        EXIT_HANGUP,
        EXIT_LOOPBACK,
        EXIT_INIT_FAILED,
        EXIT_AUTH_TOPEER_FAILED,
        EXIT_TRAFFIC_LIMIT,
        EXIT_CNID_AUTH_FAILED
    }
}
