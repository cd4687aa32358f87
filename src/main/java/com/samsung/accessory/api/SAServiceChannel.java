/*
 * Wraps one numbered data channel to a peer. Outgoing bytes go through the adapter's write call.
 * Incoming events arrive as result codes on a ResultReceiver, which turns them into
 * ChannelListener calls. The full constructor starts a dedicated HandlerThread for each channel
 * and binds the receiver to that thread's looper, so listener callbacks run there rather than on
 * the caller's thread. sendData addresses its write with the peer id last passed to setPeerId, and
 * getEventReceiver hands the receiver out so events can be routed to it. The parcelled form
 * carries only the encrypted and reliable flags and the channel id.
 */
package com.samsung.accessory.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;

/**
 * A service channel that sends data through the {@link SAAdapter} and reports
 * received data and channel events to a {@link ChannelListener}.
 */
public class SAServiceChannel implements Parcelable {
    /**
     * Callback registration to listen to events from the underlying transport.
     */
    public interface ChannelListener {
        /**
         * Callback notification that an error is reported for this channel.
         * 
         * @param errorMsg
         *            Detailed message about the error
         * @param errorCode
         *            int representation of this error
         */
        int onError(String errorMsg, int errorCode);

        /**
         * Callback notification that any data is received from peer
         * 
         * @param data
         *            Data received from underlying transport
         */
        int onDataReceived(byte[] data);

        /**
         * Callback notification of the send timeout state
         * 
         * @param timeout
         *            Whether the last send timed out
         */
        void onSendTimeout(boolean timeout);
    }

    public static final Creator<SAServiceChannel> CREATOR;

    static {
        // Runs once, when the class is initialised, and installs an accessor implementation into a
        // static hook in the sdk package before CREATOR is assigned.
        com.samsung.android.sdk.accessory.ServiceChannelAccessor.instance = new ServiceChannelAccessorImpl();
        CREATOR = new Creator<SAServiceChannel>() {
            @Override
            public SAServiceChannel createFromParcel(Parcel parcel) {
                // Reads in exactly the order writeToParcel writes: the encrypted byte, the
                // reliable byte, then the long id. A byte of 1 means true and any other value
                // means false.
                boolean encrypted = parcel.readByte() == 1;
                boolean reliable = parcel.readByte() == 1;
                long channelId = parcel.readLong();
                // The copy uses the field-only constructor, so it has no adapter, listener,
                // receiver thread or peer id.
                return new SAServiceChannel(encrypted, reliable, channelId);
            }

            @Override
            public SAServiceChannel[] newArray(int size) {
                return new SAServiceChannel[size];
            }
        };
    }

    /**
     * Set only by the full constructor; sendData writes through it.
     */
    private SAAdapter adapter;
    private long channelId;
    private boolean encrypted;
    private EventCallBackResultReceiver eventReceiver;
    private ChannelListener listener;
    /**
     * Null until setPeerId is called; sendData passes it on as it is.
     */
    private String peerId;
    private boolean reliable;
    /**
     * Stays null when the thread's looper is unavailable.
     */
    private ReceiverHandler receiverHandler;
    private HandlerThread receiverThread;

    /**
     * Builds a bare value copy for CREATOR and starts no thread; encrypted and reliable are set
     * only here, so the full constructor leaves both false.
     */
    SAServiceChannel(boolean encrypted, boolean reliable, long channelId) {
        this.encrypted = encrypted;
        this.reliable = reliable;
        this.channelId = channelId;
    }

    SAServiceChannel(long channelId, SAAdapter adapter,
                     final ChannelListener listener) {
        this.adapter = adapter;
        this.channelId = channelId;
        this.listener = listener;
        // Each channel gets its own thread named after its id, e.g. channel 7 runs on
        // "DataReceiver-7".
        this.receiverThread = new HandlerThread("DataReceiver-" + this.channelId);
        // Rethrows exceptions of the receiver thread on the main thread
        this.receiverThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread,
                                                final Throwable throwable) {
                // First logs the name of the failed thread, then wraps the original throwable so
                // that it survives as the cause.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("ApplicationException",
                                "Exception in background thread:"
                                        + thread.getName());
                        throw new RuntimeException(throwable);
                    }
                });
            }
        });
        // The thread must be started before getLooper, which waits for the looper to be prepared
        // and returns null if the thread is not alive.
        this.receiverThread.start();
        if (this.receiverThread.getLooper() != null) {
            this.receiverHandler = new ReceiverHandler(this.receiverThread.getLooper());
        } else {
            Log.d("SAServiceChannel", "receiverThread.getLooper() is null !!");
        }
        // The receiver dispatches onReceiveResult through this handler, so listener calls run on
        // the channel's own thread.
        this.eventReceiver = new EventCallBackResultReceiver(this.receiverHandler);
    }

    final ResultReceiver getEventReceiver() {
        return this.eventReceiver;
    }

    final void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    final boolean sendData(byte[] data)
            throws IOException {
        try {
            // Returns whatever the adapter's write reports; a RemoteException from the remote side
            // is rethrown as an IOException, so callers handle a single checked type.
            return this.adapter.write(this.peerId, this.channelId, data);
        } catch (RemoteException e) {
            throw new IOException("Write Failed.Samsung Accessory Framework is not connected/has died.");
        }
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds no file descriptors.
        return 0;
    }

    final long getChannelId() {
        return this.channelId;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each boolean goes out as a single byte, 1 or 0, matching the == 1 test in CREATOR.
        parcel.writeByte((byte) (this.encrypted ? 1 : 0));
        parcel.writeByte((byte) (this.reliable ? 1 : 0));
        parcel.writeLong(this.channelId);
    }

    /**
     * A plain Handler bound to the channel thread's looper; it adds no message handling of its
     * own.
     */
    private static final class ReceiverHandler extends Handler {
        public ReceiverHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * An inner class, so it can reach the enclosing channel; each result code it receives becomes
     * at most one listener call.
     */
    class EventCallBackResultReceiver extends ResultReceiver {
        private SAServiceChannel channel;

        public EventCallBackResultReceiver(Handler handler) {
            super(handler);
            // Keeps the enclosing channel, so each event reads that channel's listener field at
            // the moment it is delivered.
            this.channel = SAServiceChannel.this;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results without a bundle are dropped, whatever their code.
            if (resultData != null) {
                switch (resultCode) {
                    // Data received
                    case 201:
                        // Data is delivered only when the reported length is positive, a listener
                        // exists and the byte array is present. The length is checked but not used
                        // to trim the array, so a reported length of 0 drops the event.
                        if ((resultData.getInt("com.samsung.accessory.adapter.extra.READ_LENGHT") > 0)
                                && (this.channel.listener != null)) {
                            byte[] data = resultData.getByteArray("com.samsung.accessory.adapter.extra.READ_BYTES");
                            if (data != null) {
                                // The listener's int return value is ignored.
                                this.channel.listener.onDataReceived(data);
                            }
                        }
                        break;
                    // Send timeout state
                    case 202: {
                        // Bundle.getBoolean yields false when the key is missing, so an absent
                        // flag reports no timeout.
                        boolean timeout = resultData
                                .getBoolean("com.samsung.accessory.adapter.extra.SEND_TIMEOUT");
                        if (this.channel.listener != null) {
                            this.channel.listener.onSendTimeout(timeout);
                        }
                        break;
                    }
                    // Error
                    case 203:
                        if (this.channel.listener != null) {
                            // A missing message arrives as null and a missing id as 0; the
                            // returned int is ignored.
                            this.channel.listener.onError(
                                    resultData.getString("com.samsung.accessory.adapter.extra.ERROR"),
                                    resultData.getInt("com.samsung.accessory.adapter.extra.ERROR_ID"));
                        }
                        break;
                    default:
                        // Unknown codes, e.g. 204, are only logged.
                        Log.w("SAServiceChannel", "Unhandled channel event:" + resultCode);
                        break;
                }
            }
        }
    }
}
