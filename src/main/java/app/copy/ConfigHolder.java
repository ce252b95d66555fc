/*
 * Boxes one SettingsBase for CloneableConfigList; clone() returns a new holder around
 * settings.clone(), and the no-argument constructor starts from new settings.
 */
package app.copy;

import crypto.SettingsBase;

public final class ConfigHolder implements Cloneable {
	SettingsBase settings;

        public ConfigHolder() {
	  settings = new SettingsBase();
        }

	ConfigHolder(SettingsBase s) {
		settings = s;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return new ConfigHolder((SettingsBase)settings.clone());
	}
}
