/*
 * Carries one channel's id and its encrypted and reliable flags across a Parcel. writeToParcel
 * puts the long id first, then one byte per flag, and CREATOR reads them back in that same order.
 * The two must change together, or every field after the change is misread.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one channel of a service: its id, and whether it is encrypted and reliable.
 */
public class SAServiceChannelDescription implements Parcelable {

    public static final Parcelable.Creator<SAServiceChannelDescription> CREATOR = new Parcelable.Creator<SAServiceChannelDescription>() {
        @Override
        public SAServiceChannelDescription createFromParcel(Parcel parcel) {
            long channelId = parcel.readLong();
            // Only the byte 1 reads as true; 0 and any other value read as false.
            boolean encrypted = parcel.readByte() == 1;
            boolean reliable = parcel.readByte() == 1;
            return new SAServiceChannelDescription(channelId, encrypted, reliable);
        }

        @Override
        public SAServiceChannelDescription[] newArray(int size) {
            return new SAServiceChannelDescription[size];
        }
    };

    private long channelId;
    private boolean encrypted;
    private boolean reliable;

    public SAServiceChannelDescription(long channelId, boolean encrypted, boolean reliable) {
        this.channelId = channelId;
        this.encrypted = encrypted;
        this.reliable = reliable;
    }

    /**
     * A channel needs an id above 0.
     */
    final boolean isValid() {
        // An id of 0 or below, including one read from a malformed parcel, makes the channel
        // invalid.
        return this.channelId > 0;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.channelId);
        parcel.writeByte((byte) (this.encrypted ? 1 : 0));
        parcel.writeByte((byte) (this.reliable ? 1 : 0));
    }
}
