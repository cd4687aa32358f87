package com.samsung.accessory.api;

import android.os.RemoteException;

/**
 * Stand-in for the link to the phone's accessory framework service, which is not here: it keeps
 * the last data written while connected, and throws RemoteException when it is not.
 */
public class SAAdapter {

	public boolean connected = true;
	public String peerId;
	public long channelId;
	public byte[] data;

	public boolean write(String peerId, long channelId, byte[] data) throws RemoteException {
		if (!connected) throw new RemoteException("The accessory framework is not connected.");
		this.peerId = peerId;
		this.channelId = channelId;
		this.data = data;
		return true;
	}

}
