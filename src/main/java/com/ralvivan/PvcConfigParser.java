/*
 * Turns a DSLAM command result into a list of PVC maps. parseConfig builds dslamVector from the
 * raw lines through parseResult. It then reads the keys atm0 to atm6, pppoa0 and ipoe through
 * getValue, splits each dotted value, and adds a map with name, VPI and VCI to vectorPVCList, plus
 * state and ip for IPoE. If at least one of these entries was found, a ptm0 entry is appended as
 * well. connectionType records the kind of the last entry found, and isIpoe reads it.
 */
package com.ralvivan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PvcConfigParser extends DslamResultBase {

	public static String pvcOperName = "VDBroadcomLogicPvcOper";

	public String connectionType = "";

	public PvcConfigParser(List<Map<String, Object>> configList) {
		super(configList);
	}

	@Override
	public boolean parseConfig(String name, List<String> lst) {
		this.resultList = lst;

		dslamVector = parseResult(name, lst);
		vectorPVCList.clear();
		String strTempPVCKey = "";
		String strTempPVCValue = "";

		int iFoundPVCResult = 0;
		// Seven slots, atm0 to atm6, are named aal5-1 to aal5-7. A value such as a.0.35 gives VPI
		// 0 and VCI 35, and each value needs at least three dot-separated parts.
		for (int i = 0; i < 7; i++) {
			strTempPVCKey = "atm" + i;
			strTempPVCValue = (String) getValue(strTempPVCKey);
			XdslLog.logVerbose("PVC--------",
					"strTempPVCValue [" + i + "]" + strTempPVCValue);
			if (!"".equals(strTempPVCValue)) {
				connectionType = "bridged";
				iFoundPVCResult++;

				String strPvc[] = strTempPVCValue.split("\\.");
				String vpi = strPvc[1].trim();
				String vci = strPvc[2].trim();

				Map<String, Object> mapPVC = new HashMap<String, Object>();
				mapPVC.clear();
				String index = "aal5-" + (i + 1);
				mapPVC.put("name", index);
				mapPVC.put("VPI", vpi);
				mapPVC.put("VCI", vci);

				XdslLog.logDebug("PVC----------------", index + vpi + vci);
				vectorPVCList.add(mapPVC);
			}

		}

		// add pppoa
		strTempPVCKey = "pppoa0";
		strTempPVCValue = (String) getValue(strTempPVCKey);
		if (!"".equals(strTempPVCValue)) {
			connectionType = "pppoa";
			iFoundPVCResult++;

			String strPvc[] = strTempPVCValue.split("\\.");
			String vpi = strPvc[1].trim();
			String vci = strPvc[2].trim();

			Map<String, Object> mapPVC = new HashMap<String, Object>();

			mapPVC.put("name", "pppoa-1");
			mapPVC.put("VPI", vpi);
			mapPVC.put("VCI", vci);

			XdslLog.logDebug("PVC----------------pppoa~~~", "pppoa-1" + vpi + vci);
			vectorPVCList.add(mapPVC);

		}

		// IPoE, named ipoe-1
		String ipoe = (String) getValue("ipoe");
		String state = (String) getValue("state");
		String ip = (String) getValue("ip");
		if (!"".equals(ipoe)) {
			connectionType = "ipoe";
			iFoundPVCResult++;
			String strPvc[] = ipoe.split("\\.");
			String vpi = strPvc[1].trim();
			String vci = strPvc[2].trim();

			Map<String, Object> mapPVC = new HashMap<String, Object>();

			mapPVC.put("name", "ipoe-1");
			mapPVC.put("VPI", vpi);
			mapPVC.put("VCI", vci);
			mapPVC.put("state", state);
			mapPVC.put("ip", ip);

			XdslLog.logDebug("PVC----------------IPoE~~~", "ipoe-1" + vpi + vci);
			vectorPVCList.add(mapPVC);
		}

		// With no ATM, PPPoA or IPoE entry the call fails and no ptm0 entry is added.
		// connectionType is never reset, so it keeps whatever an earlier call set.
		if (iFoundPVCResult == 0)
			return false;

		// ptm0.1.0,
		strTempPVCKey = "ptm0";
		strTempPVCValue = (String) getValue(strTempPVCKey);

		XdslLog.logVerbose("PTM--------", "strTempPVCKey" + strTempPVCValue);
		// A missing ptm0 reads as the empty string, which splits into a single part, so VPI
		// becomes -. Otherwise the second part is used.
		String strPvc[] = strTempPVCValue.split("\\.");
		String vpi = "-";
		if (strPvc.length != 1) {
			vpi = strPvc[1];
		}

		Map<String, Object> mapPVC = new HashMap<String, Object>();
		mapPVC.put("name", "ptm0");
		mapPVC.put("VPI", vpi);

		vectorPVCList.add(mapPVC);

		if (vectorPVCList.size() > 0)
			return true;
		else
			return false;

	}

	/**
	 * Missing keys give the empty string, which the callers above treat as absent. While
	 * dslamVector is null, the marker NULL is returned instead.
	 */
	public Object getValue(String Key) {
		if (dslamVector != null) {
			if (dslamVector.containsKey(Key))
				return dslamVector.get(Key);
			else
				return "";
		} else
			return "NULL";
	}

	public boolean isIpoe() {
		if (null != connectionType && "ipoe".equals(connectionType)) {
			return true;
		}
		return false;
	}
}
