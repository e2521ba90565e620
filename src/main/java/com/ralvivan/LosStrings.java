/*
 * Configures DslLineBase with the key strings for its name, upstream and downstream entries.
 */
package com.ralvivan;

public class LosStrings extends DslLineBase {
	public LosStrings() {
		super();
		nameKey = "NameVl_LOS";
		upKey = "LOS Up";
		downKey = "LOS Down";
	}

}
