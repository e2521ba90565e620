/*
 * Collects the fixed strings and codes used to drive a DSL modem: command texts and argument
 * fragments to be joined into full commands, vendor and modem-type names, default connection
 * settings, map keys for parsed line data, and enums that tag operations, reports, data kinds and
 * line profiles. Only modemType and currentIndex are mutable, and being static, every class shares
 * one copy of each. The enums with identifiers map numbers back in fromIdentify by linear scan,
 * each falling back to a fixed constant when nothing matches.
 */
package com.ralvivan;

public class DslCommands {

    /**
     * Prefixes end in a space so an argument can be appended directly, e.g.
     * ADSL_CONFIGURE_PROFILE_PREFIX followed by a profile value.
     */
    public static final String ADSL_CONFIGURE_MOD_PREFIX = "adsl configure --mod ";
    public static final String ADSL_CONFIGURE_PROFILE_PREFIX = "adsl configure --profile ";
    /**
     * Complete query commands that need no argument appended.
     */
    public static final String ADSL_INFO_BITS = "adsl info --Bits";
    public static final String ADSL_INFO_HLOG = "adsl info --Hlog";
    public static final String ADSL_INFO_PB_PARAMS = "adsl info --pbParams";
    public static final String ADSL_INFO_QLN = "adsl info --QLN";
    public static final String ADSL_INFO_SNR = "adsl info --SNR";
    public static final String ADSL_INFO_STATE = "adsl info --state";
    public static final String ADSL_INFO_STATS = "adsl info --stats";
    public static final String ADSL_INFO_VENDOR = "adsl info --vendor";
    public static final String ADSL_PROFILE_SAVE = "adsl profile --save";
    public static final String ADSL_PROFILE_SHOW = "adsl profile --show";
    /**
     * Ends in "0." so a connection index can be appended; ADD_ATM_INTERFACE_PREFIX_ALT and
     * ADD_PPPOA_INTERFACE_PREFIX hold the identical text but are separate constants, so editing
     * one leaves the others unchanged.
     */
    public static final String ADD_ATM_INTERFACE_PREFIX = "wan add interface atm 0.";
    public static final String ADD_ATM_INTERFACE_PREFIX_ALT = "wan add interface atm 0.";
    /**
     * Same text as ADD_ATM_SERVICE_ALT; an argument fragment such as BRIDGE_PROTOCOL_ARGS can
     * follow it.
     */
    public static final String ADD_ATM_SERVICE = "wan add service atm";
    public static final String ADD_ATM_SERVICE_ALT = "wan add service atm";
    public static final String ADD_PPPOA_INTERFACE_PREFIX = "wan add interface atm 0.";
    /**
     * PTM add and delete differ in priority: normal here, both in DELETE_PTM_INTERFACE.
     */
    public static final String ADD_PTM_INTERFACE = "wan add interface ptm 0 --priority normal";
    public static final String ADD_PTM_SERVICE = "wan add service ptm0/ --protocol bridge";
    /**
     * Argument fragments start with a space so they join straight onto a base command:
     * ADD_ATM_SERVICE + BRIDGE_PROTOCOL_ARGS gives "wan add service atm --protocol bridge".
     */
    public static final String BRIDGE_PROTOCOL_ARGS = " --protocol bridge";
    /**
     * FLAG_ENABLED and FLAG_VERBOSE are both true, so they cannot be told apart by value.
     */
    public static final boolean FLAG_DISABLED = false;
    public static final boolean FLAG_ENABLED = true;
    public static final boolean FLAG_VERBOSE = true;
    public static final String FIREWALL_NAT_ARGS = " --firewall enable --nat enable --connid 0";
    public static final String GET_ATM_VC_INTERFACE = "get atm vc intf";
    public static final String GET_DSL_CONFIG = "get dsl config";
    public static final String GET_DSL_PARAMS = "get dsl params";
    public static final String GET_DSL_ROUTE = "get dsl route";
    public static final String GET_DSL_STATS_COUNTERS = "get dsl stats cntrs";
    /**
     * Names atm0 as both gateway and DNS interface, so it only fits a connection whose interface
     * is atm0.
     */
    public static final String IPOE_GATEWAY_ARGS = " --protocol ipoe --nat enable --connid 0 --gatewayifname atm0 --dnsifname atm0";
    /**
     * The interface name is appended after the trailing space.
     */
    public static final String MODIFY_ATM_VC_INTERFACE_PREFIX = "modify atm vc intf ifname ";
    public static final String PPPOA_LINKTYPE_ARGS = " --linktype PPPoA  --encap llc";
    /**
     * Username and password fragments both end in a space for the value that follows, e.g.
     * PPPOA_USERNAME_ARGS + user + PPPOA_PASSWORD_ARG + password.
     */
    public static final String PPPOA_PASSWORD_ARG = " --password ";
    public static final String PPPOA_USERNAME_ARGS = " --protocol pppoa --username ";
    /**
     * VLAN fragments; the id is appended after PTM_VLAN_ARG's trailing space.
     */
    public static final String PTM_VLAN_ARG = "  --vlan ";
    public static final String PTM_VLAN_MUX_ARGS = " --vlanMux   enable";
    public static final String WAN_SHOW = "wan show";
    /**
     * Vendor and modem-type names are compared as plain strings; the three VD variants begin with
     * the first vendor name, so a prefix test matches all four while equals matches only one.
     */
    public static final String BROADCOM_VENDOR = "Broadcom";
    public static final String CHANGE_PVC = "changepvc";
    public static final String CONEXANT_VENDOR = "Conexant";
    public static final String BROADCOM_VD = "Broadcom_VD";
    public static final String BROADCOM_VD_35B = "Broadcom_VD_35B";
    public static final String BROADCOM_VD_GFAST = "Broadcom_VD_Gfast";
    public static final String MODEM_TYPE_KEY = "MODEM_TYPE";
    public static final String BROADCOM_COMM_DSL_ERR = "BROADCOM_COMM_DSL_ERR";
    public static final String BROADCOM_COMM_DSL_MODEM_CONDITION = "BROADCOM_COMM_DSL_MODEM_CONDITION";
    /**
     * Default connection settings; 23 is the standard Telnet port.
     */
    public static final String DEFAULT_GATEWAY_IP = "192.168.1.1";
    public static final int DEFAULT_PORT = 23;
    public static final String DEFAULT_PASSWORD = "admin";
    public static final String DEFAULT_USERNAME = "admin";
    /**
     * Mutable and static: one value shared by every caller, 0 until something assigns it.
     */
    public static int modemType;
    /**
     * Tries of "wan show" left after a PVC change (the modem servers count it up to 5).
     */
    public static int currentIndex;
    /**
     * Delete counterparts of the add commands; the ATM prefixes again end in "0." for the index,
     * and three constants repeat the same text.
     */
    public static final String DELETE_ATM_INTERFACE_PREFIX = "wan delete interface atm 0.";
    public static final String DELETE_ATM_INTERFACE_PREFIX_ALT = "wan delete interface atm 0.";
    public static final String DELETE_ATM_SERVICE = "wan delete service atm";
    public static final String DELETE_ATM_SERVICE_ALT = "wan delete service atm";
    public static final String DELETE_PPPOA_INTERFACE_PREFIX = "wan delete interface atm 0.";
    public static final String DELETE_PPPOA_SERVICE = "wan delete service pppoa";
    public static final String DELETE_PTM_INTERFACE = "wan delete interface ptm 0 --priority both";
    public static final String DELETE_PTM_SERVICE = "wan delete service ptm0";
    /**
     * Two EoA fragments: EOA_ENCAP_ARGS also sets llc encapsulation, EOA_LINKTYPE_ARGS sets only
     * the link type, in lower case.
     */
    public static final String EOA_ENCAP_ARGS = " --linktype EoA --encap llc";
    public static final String EOA_LINKTYPE_ARGS = " --linktype eoa";

    /**
     * No values are attached to these constants; ordinal() is their only number, so inserting a
     * constant renumbers those after it.
     */
    public static enum DslAlgorithmMode {
        KeyAimMode,
        Multimode,
        Adsl2PlusAuto

    }

    public static enum AtmVcField {
        Name,
        Vci,
        Vpi,
        Username,
        Password

    }

    /**
     * Also carries no identifier; KEY is a plain string constant declared beside the values.
     */
    public static enum DslOperation  {
        UnknownOp,
        ChangeModemMode,
        ChangeModemPvc,
        Restorede,
        ChangeModemPtm,
        Delete6Pvc,
        ChangeModemPvcHaveRouteModeSwitch,
        ChangePvcIpoe;

        public static final String KEY = "EnumXdslOperations";

    }

    /**
     * Identifiers run 0 to 4 in declaration order; fromIdentify maps a number back, e.g. 3 gives
     * InitSuccess and any unlisted value such as 9 gives UnkownReport.
     */
    public static enum DslReportKind {
        UnkownReport(0),
        InitJustStart(1),
        InitError(2),
        InitSuccess(3),
        RunningError(4);

        public static final String key2LongIdentifyInBundle0 = "EnumReportKinds";
        public long identify = 0L;

        private DslReportKind(long identify) {
            this.identify = identify;
        }

        public long getIdentify() {
            return this.identify;
        }

        /**
         * Scans values() in order and returns the first constant whose identifier equals the
         * argument; with distinct identifiers that is the only match.
         */
        public static DslReportKind fromIdentify(long identify) {
            DslReportKind result;
            DslReportKind[] reportKindArr = values();
            int length = reportKindArr.length;
            int i = 0;
            while (i < length) {
                result = reportKindArr[i];
                if (result.getIdentify() != identify) {
                    i++;
                } else {
                    return result;
                }
            }
            result = UnkownReport;
            return result;
        }
    }

    /**
     * Identifiers are distinct powers of two, so kinds can be ORed into a bit mask, but
     * fromIdentify matches only single values: 4 gives Params, while 4 | 8 = 12 gives UnkownData.
     */
    public static enum DslDataKind {
        /**
         * Uses 0, which is also what fromIdentify returns for any identifier that is not listed.
         */
        UnkownData(0),
        Time(1),
        Condtion(2),
        Params(4),
        ErrorStatistics(8),
        ChannelBits(16),
        Pvc(32),
        Report(64),
        PbParam(128),
        ModemMode(256),
        DsLAN(512),
        SNRinfo(1024),
        HLOGinfo(2048),
        QLNinfo(4096);

        public long identify = 0L;

        private DslDataKind(long identify) {
            this.identify = identify;
        }

        public long getIdentify() {
            return this.identify;
        }

        public static DslDataKind fromIdentify(long identify) {
            DslDataKind result;
            DslDataKind[] dslDataKindArr = values();
            int length = dslDataKindArr.length;
            int i = 0;
            while (i < length) {
                result = dslDataKindArr[i];
                if (result.getIdentify() != identify) {
                    i++;
                } else {
                    return result;
                }
            }
            result = UnkownData;
            return result;
        }
    }

    /**
     * String keys for the maps that hold parsed modem data, grouped by kind of data.
     */
    public static class DslKeys {
        public static class BandKeys {
            public static class BandFieldKeys {
                public static final String BAND_ATTENUATION = "BandAttenuation";
                public static final String BAND_SNR = "BandSNR";
                public static final String NAME = "name";
                public static final String TX_POWER = "TxPower";
            }
        }

        /**
         * Same three strings DslRowFiller writes into each row map, including the spelling
         * Frequnce, so a change here must be matched there.
         */
        public static class DslFrequencyKeys {
            public static class FrequencyFieldKeys {
                public static final String FREQUENCY = "Frequnce";
                public static final String NAME = "name";
                public static final String VALUE = "Value";
            }
        }

        public static class DslKeyValueKeys {
            public static class KeyValueFieldKeys {
                public static final String KEY_NAME = "KeyName";
                public static final String KEY_VALUE = "KeyValue";
            }
        }

        public static class DslTrainingKeys {
            /**
             * One key per ActivatedTimesId constant, in the same order.
             */
            public static final String[] ACTIVATED_TIMES_KEYS = new String[]{"ActivedTimes"};
            /**
             * PARAM_DISPLAY_NAMES, PARAM_KEYS and TrainingParamId each hold 40 entries in the same
             * order, so one index or ordinal() addresses the same parameter in all three; adding
             * or moving an entry in one needs the same change in the other two.
             */
            public static final String[] PARAM_DISPLAY_NAMES = new String[]{"Whip", "Annex Type", "Standard", "Trellis coding", "Conn Standard", "Max Down Rate", "ExpExchSeq", "Framing structure", "TxAttenuation(dB)", "Coding Gain", "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin", "RxStartBin", "RxEndBin", "Fast Retrain", "Esc Fast Retrain", "MaxBits/bin On Rx", "Bit Swap", "Dual Latency", "Pmode", "Pilot Request", "Last Failed Status", "Oper Status", "Startup Progress", "AC Mode item", "AC Ttr R Offset", "AC Pilot Request", "EC Fdm Mode", "Auto SRA", "AutoSRA Sec/CRC", "AutoSRA Sec/FEC", "AutoSRA UpShftPerd", "SRA Pwr Mgmt Mode", "AutoSRA DnShftPerd", "Profile", "Adv Capability", "UpstreamBitswap", "Memory Mode"};
            /**
             * Keys are the display names with spaces turned into underscores, "/" into "-By-" and
             * the unit dropped: "AutoSRA Sec/CRC" becomes "AutoSRA_Sec-By-CRC", and
             * "TxAttenuation(dB)" becomes "TxAttenuation".
             */
            public static final String[] PARAM_KEYS = new String[]{"Whip", "Annex_Type", "Standard", "Trellis_coding", "Conn_Standard", "Max_Down_Rate", "ExpExchSeq", "Framing_structure", "TxAttenuation", "Coding_Gain", "TxBinAdjust", "RxBinAdjust", "TxStartBin", "TxEndBin", "RxStartBin", "RxEndBin", "Fast_Retrain", "Esc_Fast_Retrain", "MaxBits-By-bin_On_Rx", "Bit_Swap", "Dual_Latency", "Pmode", "Pilot_Request", "Last_Failed_Status", "Oper_Status", "Startup_Progress", "AC_Mode_item", "AC_Ttr_R_Offset", "AC_Pilot_Request", "EC_Fdm_Mode", "Auto_SRA", "AutoSRA_Sec-By-CRC", "AutoSRA_Sec-By-FEC", "AutoSRA_UpShftPerd", "SRA_Pwr_Mgmt_Mode", "AutoSRA_DnShftPerd", "Profile", "Adv_Capability", "UpstreamBitswap", "Memory_Mode"};

            public enum ActivatedTimesId {
                idActivedTimes
            }

            /**
             * Ordinals match indexes of PARAM_KEYS: idWhip is 0 and idMemoryMode is 39.
             */
            public enum TrainingParamId {
                idWhip,
                idAnnexType,
                idStandard,
                idTrelliscoding,
                idConnStandard,
                idMaxDownRate,
                idExpExchSeq,
                idFramingstructure,
                idTxAttenuation_dB,
                idCodingGain,
                idTxBinAdjust,
                idRxBinAdjust,
                idTxStartBin,
                idTxEndBin,
                idRxStartBin,
                idRxEndBin,
                idFastRetrain,
                idEscFastRetrain,
                idMaxBits7binOnRx,
                idBitSwap,
                idDualLatency,
                idPmode,
                idPilotRequest,
                idLastFailedStatus,
                idOperStatus,
                idStartupProgress,
                idACModeitem,
                idACTtrROffset,
                idACPilotRequest,
                idECFdmMode,
                idAutoSRA,
                idAutoSRASec7CRC,
                idAutoSRASec7FEC,
                idAutoSRAUpShftPerd,
                idSRAPwrMgmtMode,
                idAutoSRADnShftPerd,
                idProfile,
                idAdvCapability,
                idUpstreamBitswap,
                idMemoryMode
            }
        }

        /**
         * CRC and OCD here equal the nameKey values set by CrcPhyParams and OcdPhyParams, and must
         * stay identical to them. PHY_DOWN, PHY_UP and PHY_NAME repeat the same strings used in
         * PhyRateFieldKeys.
         */
        public static class PhyLineKeys {
            public static class PhyLineFieldKeys {
                public static final String CRC = "NameVl_CRC";
                public static final String ES = "NameVl_ES";
                public static final String FEC = "NameVl_FEC";
                public static final String HEC = "NameVl_HEC";
                public static final String INP = "NameVl_INP";
                public static final String LCD = "NameVl_LCD";
                public static final String LOF = "NameVl_LOF";
                public static final String LOS = "NameVl_LOS";
                public static final String NCD = "NameVl_NCD";
                public static final String OCD = "NameVl_OCD";
                public static final String PHY_DOWN = "phy_down";
                public static final String PHY_NAME = "phy_name";
                public static final String PHY_UP = "phy_up";
                public static final String SES = "NameVl_SES";
                public static final String SFERR = "NameVl_SFERR";
                public static final String UAS = "NameVl_UAS";
            }
        }

        public static class PhyRateKeys {
            public static class PhyRateFieldKeys {
                public static final String BI = "NameVl_Bi";
                public static final String FAST_CHANNEL_RATE = "NameVl_FastChannelRate";
                public static final String INTERLEAVED_RATE = "NameVl_InterleavedRate";
                /**
                 * Written in capitals as NAMEVL_LINKMODE, unlike the NameVl_ keys around it; map
                 * lookups compare exactly, so the case must be kept.
                 */
                public static final String LINK_MODE = "NAMEVL_LINKMODE";
                public static final String LINE_ATTN = "NameVl_LineAttn";
                public static final String MAX_SPEED = "NameVl_MaxSpeed";
                public static final String PHY_DOWN = "phy_down";
                public static final String PHY_NAME = "phy_name";
                public static final String PHY_UP = "phy_up";
                /**
                 * The five QOS keys share the keyUpStream_Qos_ prefix rather than NameVl_.
                 */
                public static final String QOS_BAD = "keyUpStream_Qos_Bad";
                public static final String QOS_GOOD = "keyUpStream_Qos_Good";
                public static final String QOS_NORMAL = "keyUpStream_Qos_Normal";
                public static final String QOS_PERFECT = "keyUpStream_Qos_Perfect";
                public static final String QOS_UNKNOWN = "keyUpStream_Qos_Unknown";
                public static final String SNR_MARGIN = "NameVl_SnrMargin";
                public static final String TX_POWER = "NameVl_TxPower";
                public static final String VDSL2_PROFILE = "NameVl_VDSL2profile";
                public static final String YWZL = "NameVl_YWZL";
            }
        }

        public static class PvcKeys {
            public static class PvcFieldKeys {
                public static final String IP = "ip";
                public static final String NAME = "name";
                public static final String STATE = "state";
                /**
                 * VCI and VPI are upper case while the other PVC keys are lower case.
                 */
                public static final String VCI = "VCI";
                public static final String VPI = "VPI";
            }
        }
    }

    /**
     * Each profile owns one bit, from 1 for Eight_a to 1<<15 = 32768 for G_Dmt, so a set of
     * profiles fits in a mask of 16 bits.
     */
    public static enum DslProfileType {
        Eight_a(1),
        Eight_b(1<<1),
        Eight_c(1<<2),
        Eight_d(1<<3),
        twelve_a(1<<4),
        twelve_b(1<<5),
        seventeen_a(1<<6),
        thirty_a(1<<7),
        VDSL2(1<<8),
        AnnexM(1<<9),
        AnnexL(1<<10),
        ADSL2Add(1<<11),
        ADSL2(1<<12),
        T_one_lite(1<<13),
        G_lite(1<<14),
        G_Dmt(1<<15);
        public  long identify = 0L;

        public long getIdentify() {
            return this.identify;
        }
        private DslProfileType(long identify) {
            this.identify = identify;
        }

        /**
         * Returns the exact match or else VDSL2, never null: 16 gives twelve_a, while 3 (Eight_a
         * plus Eight_b) and 0 both give VDSL2.
         */
        public static  DslProfileType fromIdentify(long identify) {
            for(DslProfileType dslOperation: values()){
                if(dslOperation.getIdentify() == identify){
                    return dslOperation;
                }
            }
            return DslProfileType.VDSL2;
        }
    }
}
