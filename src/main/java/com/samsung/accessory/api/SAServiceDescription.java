/*
 * Holds the metadata of one service (name, type, version, role, numeric id and its channel
 * descriptions) and moves it across processes as a Parcel. CREATOR and writeToParcel must keep the
 * same field order: name, description, channel list, id, extra info, type, version, then role as
 * its ordinal. Max message size and retry count are not part of this parcel. The parcel
 * constructor zeroes them, and they are set afterwards through the package-private setters.
 * isValid checks the name, type, channels, version format and id range.
 */
package com.samsung.accessory.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Describes an accessory service. It is Parcelable so that it can be passed
 * across process boundaries.
 */
public class SAServiceDescription implements Parcelable {
    public static final Parcelable.Creator<SAServiceDescription> CREATOR;
    static {
        // Runs once, at class initialisation, and installs an accessor implementation into a
        // static hook in the sdk package before CREATOR is set.
        com.samsung.android.sdk.accessory.ServiceDescriptionAccessor.instance = new ServiceDescriptionAccessorImpl();
        CREATOR = new Parcelable.Creator<SAServiceDescription>() {
            @Override
            public SAServiceDescription createFromParcel(Parcel parcel) {
                // The list is always created here, so a parcelled copy never has a null channel
                // list.
                ArrayList<SAServiceChannelDescription> channels = new ArrayList<>();
                String serviceName = parcel.readString();
                String description = parcel.readString();
                parcel.readList(channels, SAServiceChannelDescription.class.getClassLoader());
                int serviceId = parcel.readInt();
                String extraInfo = parcel.readString();
                String serviceType = parcel.readString();
                String version = parcel.readString();
                // The role travels as its ordinal, so reordering ServiceRole changes what existing
                // parcels mean; an ordinal outside 0..1 throws ArrayIndexOutOfBoundsException.
                ServiceRole role = ServiceRole.values()[parcel.readInt()];
                return new SAServiceDescription(serviceName, description, channels, serviceId, extraInfo, serviceType, version, role);
            }

            @Override
            public SAServiceDescription[] newArray(int size) {
                return new SAServiceDescription[size];
            }
        };
    }
    /**
     * Both constructors overwrite this default, possibly with null; getChannelDescriptions
     * replaces a null with an empty list.
     */
    private List<SAServiceChannelDescription> channelDescriptions = new ArrayList<>();
    private String description;
    private String extraInfo;
    private int maxMessageSize;
    private int retryCount;
    private ServiceRole role;
    private int serviceId;
    private String serviceName;
    private String serviceType;
    private String version;

    /**
     * Used by CREATOR. Size and retry count start at 0, and SAServiceDescriptionV2 fills them in
     * after reading.
     */
    SAServiceDescription(String serviceName, String description, List<SAServiceChannelDescription> channelDescriptions, int serviceId, String extraInfo, String serviceType, String version, ServiceRole role) {
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.description = description;
        this.channelDescriptions = channelDescriptions;
        this.extraInfo = extraInfo;
        this.serviceType = serviceType;
        this.version = version;
        this.role = role;
        this.maxMessageSize = 0;
        this.retryCount = 0;
    }

    /**
     * Builds a description locally: description and extra info are set to empty strings, while
     * size and retry count are taken as given.
     */
    public SAServiceDescription(String serviceName, String version, List<SAServiceChannelDescription> channelDescriptions, ServiceRole role, int serviceId, String serviceType, int maxMessageSize, int retryCount) {
        this.role = role;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.description = "";
        this.channelDescriptions = channelDescriptions;
        this.version = version;
        this.serviceType = serviceType;
        this.extraInfo = "";
        this.maxMessageSize = maxMessageSize;
        this.retryCount = retryCount;
    }

    /**
     * True when Float.parseFloat accepts the version: "1.0" and "2" pass, while "1.0.1" throws
     * NumberFormatException and gives false.
     */
    private boolean isNumericVersion() {
        try {
            Float.parseFloat(this.version);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    final String getServiceName() {
        return this.serviceName;
    }

    final void setMaxMessageSize(int maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    final String getDescription() {
        return this.description;
    }

    final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    final String getServiceType() {
        return this.serviceType;
    }

    final int getServiceId() {
        return this.serviceId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    final String getExtraInfo() {
        return this.extraInfo;
    }

    final String getVersion() {
        return this.version;
    }

    final ServiceRole getRole() {
        return this.role;
    }

    public final int getMaxMessageSize() {
        return this.maxMessageSize;
    }

    final int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this description; a null list
     * is replaced once with an empty one, which is then kept.
     */
    final List<SAServiceChannelDescription> getChannelDescriptions() {
        if (this.channelDescriptions == null) {
            this.channelDescriptions = new ArrayList<>();
        }
        return this.channelDescriptions;
    }

    /**
     * Valid only when name and type are non-empty, every channel description is valid, the version
     * parses as a float and the id is 1 to 15 or exactly 255. For example, ids 0 and 16 fail,
     * while an empty channel list passes the channel check.
     */
    final boolean isValid() {
        if (this.serviceName.length() != 0 && this.serviceType.length() != 0) {
            // All channel descriptions must be valid; a missing list is invalid
            boolean channelsValid = false;
            if (this.channelDescriptions != null) {
                channelsValid = true;
                Iterator<SAServiceChannelDescription> iterator = this.channelDescriptions.iterator();
                while (iterator.hasNext()) {
                    if (!iterator.next().isValid()) {
                        channelsValid = false;
                        break;
                    }
                }
            }
            if (channelsValid && isNumericVersion()
                    && ((this.serviceId > 0 && this.serviceId <= 15) || this.serviceId == 255)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.serviceName);
        parcel.writeString(this.description);
        // CREATOR reads this back with readList, using SAServiceChannelDescription's class loader.
        parcel.writeList(this.channelDescriptions);
        parcel.writeInt(this.serviceId);
        parcel.writeString(this.extraInfo);
        parcel.writeString(this.serviceType);
        parcel.writeString(this.version);
        // The role must be set before parcelling, because its ordinal is written here and CREATOR
        // uses it to index ServiceRole.values().
        parcel.writeInt(this.role.ordinal());
    }

    public enum ServiceRole {
        PROVIDER,
        CONSUMER
    }
}
