/*
 * Maps a kind name to one of two vendor configuration classes by exact, case-sensitive match, and
 * returns null for any other name.
 */
package report.config;

import vendor.BcqreInfo;
import vendor.MarkAnyInfo;

public abstract class ConfigFactory extends ConfigBase {

	public static ConfigBase create(String kind) {
		ConfigFactory config = null;
		if (kind.equals("MarkAny")) {
			config = new MarkAnyInfo();
		} else if (kind.equals("Bcqre")) {
			config = new BcqreInfo();
		}

		return config;
	}

}
