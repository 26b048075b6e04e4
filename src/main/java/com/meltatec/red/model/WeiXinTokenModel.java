/*
 * Carries the token and the openid across an Intent through a Parcel.
 */
package com.meltatec.red.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WeChat's OAuth token answer, handed to LoginActivity in an Intent.
 */
public class WeiXinTokenModel implements Parcelable {

    public String access_token;
    public String openid;

    public WeiXinTokenModel() {
    }

    protected WeiXinTokenModel(Parcel in) {
        // Reads in the same order that writeToParcel writes. Swapping either side would put the
        // token into openid.
        access_token = in.readString();
        openid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(access_token);
        dest.writeString(openid);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * The platform looks up this static CREATOR field to rebuild the object on the receiving side.
     */
    public static final Creator<WeiXinTokenModel> CREATOR = new Creator<WeiXinTokenModel>() {
        @Override
        public WeiXinTokenModel createFromParcel(Parcel in) {
            return new WeiXinTokenModel(in);
        }

        @Override
        public WeiXinTokenModel[] newArray(int size) {
            return new WeiXinTokenModel[size];
        }
    };
}
