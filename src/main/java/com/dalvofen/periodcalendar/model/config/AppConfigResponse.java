/*
 * Carries the app configuration as Gson reads it from JSON, and moves it between Android
 * components as a Parcel. Gson fills the two fields directly. The Parcel path runs through
 * writeToParcel and the protected constructor, and the nested ConfigData is rebuilt through its
 * own CREATOR.
 */
package com.dalvofen.periodcalendar.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable wrapper around a version number and the config payload. The SerializedName keys "version" and
 * "data" map onto these two fields.
 */
public class AppConfigResponse implements Parcelable {

    @SerializedName("version")
    int configVersion;

    @SerializedName("data")
    ConfigData configData;

    /**
     * Reads the version before the nested ConfigData, in the same order writeToParcel writes them;
     * changing the order on only one side would misread the stream.
     */
    protected AppConfigResponse(Parcel in) {
        configVersion = in.readInt();
        configData = in.readParcelable(ConfigData.class.getClassLoader());
    }

    public static final Creator<AppConfigResponse> CREATOR = new Creator<AppConfigResponse>() {
        @Override
        public AppConfigResponse createFromParcel(Parcel in) {
            return new AppConfigResponse(in);
        }

        @Override
        public AppConfigResponse[] newArray(int size) {
            return new AppConfigResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(configVersion);
        dest.writeParcelable(configData, flags);
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public int getConfigVersion() {
        return configVersion;
    }
}
