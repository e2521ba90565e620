/*
 * Configures DslLineInfo with name, upstream and downstream keys and a unit suffix.
 */
package com.ralvivan;

public class MaxSpeedStrings extends DslLineInfo {

	public MaxSpeedStrings() {
		super();
		nameKey = "NameVl_MaxSpeed";
		upKey = "Upstream Max rate";
		downKey = "Downstream Max rate";
		unit = " Kbps";
	}

}
