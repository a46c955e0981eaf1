package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {
    ResultCallback receiver;
    /**
     * Because handler is always null, ReceiverStub calls onReceiveResult directly on the thread
     * that received the binder call.
     */
    final Handler handler = null;


    /**
     * Does nothing by default. Subclasses override it to receive results.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    /**
     * Callers subclass it and override onReceiveResult; results come back through send, on this
     * instance or on a copy read back from a Parcel.
     */
    public ParcelableResultReceiver() {
    }

    /**
     * Delivers a result. A copy read back from a Parcel hands it to the original's binder; an
     * instance never written to a Parcel delivers it to itself.
     */
    public void send(int resultCode, Bundle resultData) {
        if (receiver == null) {
            onReceiveResult(resultCode, resultData);
            return;
        }
        try {
            receiver.onResult(resultCode, resultData);
        } catch (RemoteException e) {
            // The receiving side is gone, so the result has nowhere to go.
        }
    }

    ParcelableResultReceiver(Parcel in) {
        receiver = ResultCallback.Stub.asInterface(in.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so that concurrent writes create only one stub. Every parcel then carries
        // the same binder.
        synchronized (this) {
            if (receiver == null) {
                // The stub is created lazily on the first write. Results sent through any
                // unparceled copy reach this instance.
                receiver = new ReceiverStub();
            }
            out.writeStrongBinder(receiver.asBinder());
        }
    }

    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel in) {
            return new ParcelableResultReceiver(in);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int size) {
            return new ParcelableResultReceiver[size];
        }
    };

    class ReceiverStub extends ResultCallback.Stub {
        @Override
        public void onResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }
}
