/*
 * Tests the accessory classes' parcel round trips, validity rules and channel events. service
 * builds a consumer description whose channel flags come from the given ids. bytes marshals a
 * Parcelable, and readBack rebuilds one through a creator, so the tests compare the marshalled
 * bytes of sent and read objects. The channel test delivers events through a binder read back from
 * a parcel and checks that each reaches the listener, in order, on the channel's own thread.
 * Channels and descriptions are driven through the accessor singletons.
 */
package com.samsung.accessory.api;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.internal.os.IResultReceiver;
import com.samsung.android.sdk.accessory.ServiceChannelAccessor;
import com.samsung.android.sdk.accessory.ServiceDescriptionAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The accessory library's descriptions and channels. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {

	private static SAServiceDescription service(String name, String version, int id, String type, long... channelIds) {
		List<SAServiceChannelDescription> channels = new ArrayList<SAServiceChannelDescription>();
		// Even ids get a first flag of true and odd ids false, while the second flag is always
		// true: 104 gives true and 105 gives false.
		for (long channelId : channelIds) channels.add(new SAServiceChannelDescription(channelId, channelId % 2 == 0, true));
		// The last two arguments, 1024 and 2, come back below as the two ints that follow the base
		// description in the V2 layout.
		return new SAServiceDescription(name, version, channels, SAServiceDescription.ServiceRole.CONSUMER, id, type, 1024, 2);
	}

	private static byte[] bytes(Parcelable value) {
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		return parcel.marshall();
	}

	private static <T> T readBack(Parcelable value, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		// bytes is computed twice on separate parcels. The read position must be reset to 0 before
		// the creator reads.
		parcel.unmarshall(bytes(value), 0, bytes(value).length);
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void descriptionComesBackFromAParcel() {
		SAServiceDescription sent = service("chat", "1.0", 3, "/chat", 104, 105);
		SAServiceDescription read = readBack(sent, SAServiceDescription.CREATOR);

		assertEquals("chat", read.getServiceName());
		assertEquals("1.0", read.getVersion());
		assertEquals(3, read.getServiceId());
		assertEquals("/chat", read.getServiceType());
		assertEquals(SAServiceDescription.ServiceRole.CONSUMER, read.getRole());
		assertEquals(2, read.getChannelDescriptions().size());
		// Equal marshalled bytes show that every field written survived, without needing equals.
		assertArrayEquals(bytes(sent), bytes(read));
		assertEquals(0, read.getMaxMessageSize());

		SAServiceDescriptionV2 v2 = new SAServiceDescriptionV2(sent);
		assertArrayEquals(bytes(v2), bytes(readBack(v2, SAServiceDescriptionV2.CREATOR)));
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes(v2), 0, bytes(v2).length);
		parcel.setDataPosition(0);
		// The V2 layout is a leading string, then the base description, then 1024 and 2. Skipping
		// the string and reading the base description leaves the parcel at those two ints.
		parcel.readString();
		SAServiceDescription.CREATOR.createFromParcel(parcel);
		assertEquals(1024, parcel.readInt());
		assertEquals(2, parcel.readInt());
	}

	@Test
	public void channelComesBackFromAParcel() {
		SAServiceChannel sent = new SAServiceChannel(true, false, 104);
		SAServiceChannel read = readBack(sent, SAServiceChannel.CREATOR);
		assertEquals(104, read.getChannelId());
		assertArrayEquals(bytes(sent), bytes(read));
		// The flags are part of the bytes: the same id with swapped booleans marshals differently.
		assertFalse(Arrays.equals(bytes(sent), bytes(new SAServiceChannel(false, true, 104))));
		Parcel parcel = Parcel.obtain();
		// Also checks the typed-array path by reading back the second element.
		parcel.writeTypedArray(new SAServiceChannel[] {sent, read}, 0);
		parcel.setDataPosition(0);
		assertEquals(104, parcel.createTypedArray(SAServiceChannel.CREATOR)[1].getChannelId());
	}

	@Test
	public void channelHandsEventsToItsListenerOnItsThreadAndSendsThroughTheAdapter() throws Exception {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		SAAdapter adapter = new SAAdapter();
		// The instance is set when SAServiceChannel loads.
		ServiceChannelAccessor accessor = ServiceChannelAccessor.instance;
		SAServiceChannel channel = accessor.createChannel(104, adapter, new SAServiceChannel.ChannelListener() {
			public int onError(String errorMsg, int errorCode) {
				events.add("error " + errorMsg + " " + errorCode + " " + Thread.currentThread().getName());
				return 0;
			}
			public int onDataReceived(byte[] data) {
				events.add("data " + new String(data) + " " + Thread.currentThread().getName());
				return 0;
			}
			public void onSendTimeout(boolean timeout) {
				events.add("timeout " + timeout + " " + Thread.currentThread().getName());
			}
		});

		// Sent through the receiver's binder, as the accessory framework does from its process.
		Parcel parcel = Parcel.obtain();
		// Writing the ResultReceiver into a parcel and reading its binder back gives an
		// IResultReceiver proxy, so send takes the binder path.
		accessor.getEventReceiver(channel).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		IResultReceiver receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
		Bundle empty = new Bundle();
		// This 201 bundle has bytes but no length. No data event comes from it, since the first
		// event polled is "data hi".
		empty.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", "no".getBytes());
		receiver.send(201, empty);
		Bundle data = new Bundle();
		data.putByteArray("com.samsung.accessory.adapter.extra.READ_BYTES", "hi".getBytes());
		data.putInt("com.samsung.accessory.adapter.extra.READ_LENGHT", 2);
		receiver.send(201, data);
		Bundle timeout = new Bundle();
		timeout.putBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT", true);
		// Code 202 carries the send timeout, and 203 carries the error text and id.
		receiver.send(202, timeout);
		Bundle error = new Bundle();
		error.putString("com.samsung.accessory.adapter.extra.ERROR", "lost");
		error.putInt("com.samsung.accessory.adapter.extra.ERROR_ID", 7);
		receiver.send(203, error);

		// Each poll waits up to 5 seconds, because delivery runs on a thread named after the
		// channel id, DataReceiver-104.
		assertEquals("data hi DataReceiver-104", events.poll(5, TimeUnit.SECONDS));
		assertEquals("timeout true DataReceiver-104", events.poll(5, TimeUnit.SECONDS));
		assertEquals("error lost 7 DataReceiver-104", events.poll(5, TimeUnit.SECONDS));

		accessor.setPeerId(channel, "peer-1");
		// The peer id set above, the channel id and the bytes all reach the adapter's write.
		assertTrue(accessor.sendData(channel, "hello".getBytes()));
		assertEquals("peer-1", adapter.peerId);
		assertEquals(104, adapter.channelId);
		assertEquals("hello", new String(adapter.data));
		// A disconnected adapter throws RemoteException. sendData reports it as IOException, and
		// the adapter keeps the last data written.
		adapter.connected = false;
		try {
			accessor.sendData(channel, "again".getBytes());
			fail();
		} catch (IOException e) {
			assertEquals("hello", new String(adapter.data));
		}
	}

	@Test
	public void validityNeedsNameTypeNumericVersionIdAndValidChannels() {
		ServiceDescriptionAccessor accessor = ServiceDescriptionAccessor.instance;
		// Accepted: versions "2", "1.5" and "1.0", ids 1, 15 and 255, and a description with no
		// channels.
		assertTrue(accessor.isValid(service("chat", "2", 1, "/chat", 104)));
		assertTrue(accessor.isValid(service("chat", "1.5", 15, "/chat")));
		assertTrue(accessor.isValid(service("chat", "1.0", 255, "/chat")));
		// Refused: an empty name or type, a three-part version, ids 0, 16 and 254, and a channel
		// id of 0.
		assertFalse(accessor.isValid(service("", "1.0", 3, "/chat")));
		assertFalse(accessor.isValid(service("chat", "1.0", 3, "")));
		assertFalse(accessor.isValid(service("chat", "1.0.1", 3, "/chat")));
		assertFalse(accessor.isValid(service("chat", "1.0", 0, "/chat")));
		assertFalse(accessor.isValid(service("chat", "1.0", 16, "/chat")));
		assertFalse(accessor.isValid(service("chat", "1.0", 254, "/chat")));
		assertFalse(accessor.isValid(service("chat", "1.0", 3, "/chat", 104, 0)));
	}

}
