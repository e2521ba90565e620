package com.ralvivan;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An error counter row (phy_name/phy_up/phy_down) for the modems that print the far-end (remote)
 * and near-end (local) counts per latency path: up is the far end's count, down the near end's.
 * A side's count is the sum of its interleaved and fast path counts, each label read once, from
 * the first label family the reply holds (Rmt/Local, then Far/Near); the management counter is
 * used when neither is there.
 */
public abstract class ErrorCounterBase extends DslLineInfo {
    public String remoteInterleavedLabel;
    public String remoteFastLabel;
    public String remoteMgmtLabel;
    public String farInterleavedLabel;
    public String farFastLabel;
    public String farMgmtLabel;
    public String localInterleavedLabel;
    public String localFastLabel;
    public String localMgmtLabel;
    public String nearInterleavedLabel;
    public String nearFastLabel;
    public String nearMgmtLabel;

    @Override
    public Object getUpValue() {
        return count(remoteInterleavedLabel, remoteFastLabel, farInterleavedLabel, farFastLabel, remoteMgmtLabel, farMgmtLabel);
    }

    @Override
    public Object getDownValue() {
        return count(localInterleavedLabel, localFastLabel, nearInterleavedLabel, nearFastLabel, localMgmtLabel, nearMgmtLabel);
    }

    private Object count(String interleaved, String fast, String interleaved2, String fast2, String mgmt, String mgmt2) {
        Object v = sum(interleaved, fast);
        if (v == null) {
            v = sum(interleaved2, fast2);
        }
        if (v == null) {
            v = sum(mgmt, mgmt2);
        }
        return v == null ? defaultValue : v;
    }

    /**
     * @return the sum of the labels the reply holds as a string, or null when it holds none
     */
    private Object sum(String... labels) {
        Set<String> distinct = new LinkedHashSet<String>();
        for (String label : labels) {
            if (label != null && values != null && values.containsKey(label)) {
                distinct.add(label);
            }
        }
        if (distinct.isEmpty()) {
            return null;
        }
        long total = 0;
        for (String label : distinct) {
            try {
                total += Long.parseLong(((String) values.get(label)).trim());
            } catch (NumberFormatException e) {
                return values.get(label);
            }
        }
        return String.valueOf(total);
    }
}
