/*
 * Mutable pair of a config version number and a language string, with no JSON or Parcel support;
 * the setters can replace either value after construction.
 */
package com.dalvofen.periodcalendar.model.config;

public class ConfigVersion {

    int mConfigVersion;
    String mLanguage;

    public ConfigVersion(int configVersion, String language) {
        mConfigVersion = configVersion;
        mLanguage = language;
    }

    public int getConfigVersion() {
        return mConfigVersion;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setConfigVersion(int configVersion) {
        mConfigVersion = configVersion;
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
