/*
 * Process-wide cache of parsed DSL results, one static slot per result kind. getOrCreate first
 * maps a few DslCommands constants onto the internal operation keys, then builds the matching
 * parser from the response only when its slot is empty and returns the cached object otherwise.
 * getById reads three of the slots by enum id, and reset empties every slot so the next
 * getOrCreate call parses fresh data.
 */
package com.ralvivan;

import java.util.List;
import java.util.Map;

public class DslRegistry {
    /**
     * getOrCreate compares against the same text written as literals, so changing one of these
     * constants alone stops callers that pass it from matching.
     */
    public static final String GET_DSL_PARAMS = "get dsl params";
    public static final String GET_DSL_STATS_COUNTERS = "get dsl stats cntrs";
    public static final String GET_DSL_CONFIG = "get dsl config";
    public static final String GET_DSL_ROUTE = "get dsl route";
    public static final String GET_ATM_VC_INTF = "get atm vc intf";
    /**
     * Static slots shared by every caller; each stays null until getOrCreate first sees its
     * operation, and again after reset.
     */
    public static DslParamsData dslParams;
    public static DslStatsCountersData dslStatsCounters;
    /**
     * dslRoute, dslSnr, dslHlog and dslQln are separate DslRowFiller slots, so each operation
     * keeps its own parsed rows.
     */
    public static DslRowFiller dslRoute;
    public static DslConfig dslConfig;
    public static PvcConfigParser atmVcIntf;
    public static DslRowFiller dslSnr;
    public static DslRowFiller dslHlog;
    public static DslRowFiller dslQln;
    public static DslamInfoParser dslamInfo;

    public static ConfigBase getOrCreate(String operation, List<Map<String, Object>> response) {
        // Command aliases: for example ADSL_INFO_STATS is rewritten to the params key and then
        // served by the params slot; operations matching no alias keep their own text. operation
        // must not be null, since equals is called on it.
        if (operation.equals(DslCommands.ADSL_INFO_STATS)) {
            operation = "get dsl params";
        } else if (operation.equals(DslCommands.BROADCOM_COMM_DSL_MODEM_CONDITION)) {
            operation = "get dsl config";
        } else if (operation.equals(DslCommands.BROADCOM_COMM_DSL_ERR)) {
            operation = "get dsl stats cntrs";
        } else if (operation.equals(DslCommands.ADSL_INFO_BITS)) {
            operation = "get dsl route";
        } else if (operation.equals(DslCommands.WAN_SHOW)) {
            operation = "get atm vc intf";
        }
        if (operation.equals("get dsl params")) {
            // The response is parsed only on first use; later calls with a different response get
            // the object built from the first one until reset runs.
            if (dslParams == null) {
                dslParams = new DslParamsData(response);
            }
            return dslParams;
        } else if (operation.equals("get dsl stats cntrs")) {
            if (dslStatsCounters == null) {
                dslStatsCounters = new DslStatsCountersData(response);
            }
            return dslStatsCounters;
        } else if (operation.equals("get dsl config")) {
            if (dslConfig == null) {
                dslConfig = new DslConfig(response);
            }
            return dslConfig;
        } else if (operation.equals("get dsl route")) {
            if (dslRoute == null) {
                dslRoute = new DslRowFiller(response);
            }
            return dslRoute;
        } else if (operation.equals("get atm vc intf")) {
            if (atmVcIntf == null) {
                atmVcIntf = new PvcConfigParser(response);
            }
            return atmVcIntf;
        } else if (operation.equals(DslCommands.ADSL_INFO_SNR)) {
            if (dslSnr == null) {
                dslSnr = new DslRowFiller(response);
            }
            return dslSnr;
        } else if (operation.equals(DslCommands.ADSL_INFO_HLOG)) {
            if (dslHlog == null) {
                dslHlog = new DslRowFiller(response);
            }
            return dslHlog;
        } else if (operation.equals(DslCommands.ADSL_INFO_QLN)) {
            if (dslQln == null) {
                dslQln = new DslRowFiller(response);
            }
            return dslQln;
        } else if (operation.equals(DslCommands.ADSL_INFO_VENDOR)) {
            if (dslamInfo == null) {
                dslamInfo = new DslamInfoParser(response);
            }
            return dslamInfo;
        }
        // Operations matching no branch return null rather than throwing.
        return null;
    }

    public static ConfigBase getById(DslId id) {
        ConfigBase result = null;
        // Only three ids have a case here; idDslStatsFlrs and idGetAtmVcIntf leave result null.
        switch (id) {
            case idDslConfig:
                result = dslConfig;
                break;
            case idDslParams:
                result = dslParams;
                break;
            case idDslStatsSntrs:
                result = dslStatsCounters;
                break;
        }
        return result;
    }

    public static void reset() {
        dslRoute = null;
        dslParams = null;
        dslStatsCounters = null;
        dslConfig = null;
        atmVcIntf = null;
        dslSnr = null;
        dslHlog = null;
        dslQln = null;
        dslamInfo = null;
    }

    public enum DslId {
        idDslConfig,
        idDslParams,
        idDslStatsSntrs,
        idDslStatsFlrs,
        idGetAtmVcIntf;

        DslId() {
        }
    }
}
