/*
 * Exposes package-private SAServiceChannel operations through the ServiceChannelAccessor type:
 * creating a channel, setting its peer id, sending bytes and getting its event receiver. Each
 * method only delegates to the channel, so the behavior and exceptions are the channel's own.
 */
package com.samsung.accessory.api;

import android.os.ResultReceiver;

import com.samsung.android.sdk.accessory.ServiceChannelAccessor;

import java.io.IOException;

/**
 * Hands the SDK's other package the package-private members of SAServiceChannel.
 */
final class ServiceChannelAccessorImpl extends ServiceChannelAccessor {

    @Override
    public SAServiceChannel createChannel(long channelId, SAAdapter adapter, SAServiceChannel.ChannelListener listener) {
        return new SAServiceChannel(channelId, adapter, listener);
    }

    @Override
    public void setPeerId(SAServiceChannel channel, String peerId) {
        channel.setPeerId(peerId);
    }

    @Override
    public boolean sendData(SAServiceChannel channel, byte[] data) throws IOException {
        return channel.sendData(data);
    }

    @Override
    public ResultReceiver getEventReceiver(SAServiceChannel channel) {
        return channel.getEventReceiver();
    }
}
