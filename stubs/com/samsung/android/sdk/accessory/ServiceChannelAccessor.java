package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;

import java.io.IOException;

/**
 * Stand-in for the accessory SDK's way into the package-private members of SAServiceChannel (the
 * SDK's package is not here). SAServiceChannel's static initializer sets instance.
 */
public abstract class ServiceChannelAccessor {

	public static ServiceChannelAccessor instance;

	static {
		// Loading SAServiceChannel runs its static initializer, which sets instance.
		try {
			Class.forName(SAServiceChannel.class.getName());
		} catch (ClassNotFoundException e) {
		}
	}

	public abstract SAServiceChannel createChannel(long channelId, SAAdapter adapter, SAServiceChannel.ChannelListener listener);

	public abstract void setPeerId(SAServiceChannel channel, String peerId);

	public abstract boolean sendData(SAServiceChannel channel, byte[] data) throws IOException;

	public abstract ResultReceiver getEventReceiver(SAServiceChannel channel);

}
