/*
 * Wraps an SAServiceDescription in an extended parcel format: a leading format string, then the
 * description's own fields, then the max message size and retry count that the base parcel leaves
 * out. Reading and writing must keep this exact sequence.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel format of a {@link SAServiceDescription} that is prefixed with a
 * format version string and followed by the max message size and retry count.
 */
public class SAServiceDescriptionV2 implements Parcelable {

    public static final Parcelable.Creator<SAServiceDescriptionV2> CREATOR = new Creator<SAServiceDescriptionV2>() {
        @Override
        public SAServiceDescriptionV2 createFromParcel(Parcel parcel) {
            // The leading format string is read and discarded; its value is not checked.
            parcel.readString();
            SAServiceDescription description =
                SAServiceDescription.CREATOR.createFromParcel(parcel);
            // Reads size and then retry count, in the order writeToParcel appends them after the
            // description.
            description.setMaxMessageSize(parcel.readInt());
            description.setRetryCount(parcel.readInt());
            return new SAServiceDescriptionV2(description);
        }

        @Override
        public SAServiceDescriptionV2[] newArray(int size) {
            return new SAServiceDescriptionV2[size];
        }
    };

    private SAServiceDescription description;

    /**
     * Leaves the description null.
     */
    SAServiceDescriptionV2() {
    }

    public SAServiceDescriptionV2(SAServiceDescription description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString("2.0.8");
        this.description.writeToParcel(parcel, flags);
        parcel.writeInt(this.description.getMaxMessageSize());
        parcel.writeInt(this.description.getRetryCount());
    }
}
