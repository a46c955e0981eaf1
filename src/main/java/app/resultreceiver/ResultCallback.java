/*
 * Defines a one-way Binder callback that carries an int result code and an optional Bundle between
 * processes. Stub is the receiving side: it registers itself under DESCRIPTOR and unpacks incoming
 * transactions into onResult. Proxy is the sending side: it packs the same two values into a
 * Parcel in the same order and sends a one-way transaction to the remote binder. asInterface
 * chooses between the two, so callers only ever see the ResultCallback type.
 */
package app.resultreceiver;

public interface ResultCallback extends android.os.IInterface {

    abstract class Stub extends android.os.Binder implements ResultCallback {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
            // object. When both ends are in the same process, that skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Both onTransact and Proxy.onResult use this code. Changing it on one side alone would
         * send incoming calls to the default case of onTransact.
         */
        static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        public static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

        /**
         * Cast an IBinder object into a ResultCallback interface,
         * generating a proxy if needed.
         */
        public static ResultCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the Stub without marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ResultCallback))) {
                return ((ResultCallback) iin);
            }
            return new ResultCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        public static ResultCallback getDefaultImpl() {
            return ResultCallback.Stub.Proxy.defaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The reads must mirror Proxy.onResult exactly. enforceInterface checks the token,
                // then the result code is read, then a presence flag where 0 stands for a null
                // Bundle; for example, a null Bundle is written as 0 and read back as null.
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    android.os.Bundle _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    this.onResult(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ResultCallback {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void onResult(int resultCode, android.os.Bundle resultData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resultCode);
                    if ((resultData != null)) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply means the caller does not wait, and no return
                    // value or exception comes back. A false status falls through to defaultImpl
                    // only when one has been set.
                    boolean _status = remote.transact(Stub.TRANSACTION_send, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onResult(resultCode, resultData);
                    }
                } finally {
                    // Returns the pooled Parcel on every path, including when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public static ResultCallback defaultImpl;
        }
    }

    void onResult(int resultCode, android.os.Bundle resultData) throws android.os.RemoteException;
}
