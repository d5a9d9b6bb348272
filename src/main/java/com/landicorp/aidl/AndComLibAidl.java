/*
 * Defines a binder interface of twelve calls and both ends of its wire format. On the service
 * side, Stub receives a transaction, checks its interface token, dispatches on the transaction
 * code to the abstract method and writes the reply. On the client side, Proxy packs each call into
 * a Parcel with the token first, then the arguments in declaration order, sends it and unpacks the
 * reply. Booleans travel as ints, with 1 for true and 0 for false, and strings travel as Parcel
 * strings. Client and service work together only while they agree on DESCRIPTOR, on every
 * transaction code and on the order of the arguments.
 */
package com.landicorp.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the terminal's AndComLib service (bound by action "com.landicorp.aidl.AndComLibAidl"),
 * in the form the AIDL compiler gives: Stub for the service side, Proxy for the client side.
 */
public interface AndComLibAidl extends IInterface {
    void setIntParams(int key, int value) throws RemoteException;
    void start() throws RemoteException;
    void stop() throws RemoteException;
    void setEnabled(boolean enabled) throws RemoteException;
    void setGpsEnabled(boolean enabled) throws RemoteException;
    void applyFlag(boolean flag) throws RemoteException;
    void clearKey(String key) throws RemoteException;
    void reset() throws RemoteException;
    boolean setFlag(boolean flag) throws RemoteException;
    boolean isFlagSet(boolean flag) throws RemoteException;
    boolean removeKey(String key) throws RemoteException;
    boolean hasKey(String key) throws RemoteException;

    abstract class Stub extends Binder implements AndComLibAidl {
        /**
         * One name serves four purposes: Proxy writes it as the token, enforceInterface checks it,
         * queryLocalInterface looks it up, and the INTERFACE_TRANSACTION reply returns it.
         */
        private static final String DESCRIPTOR = "com.landicorp.aidl.AndComLibAidl";
        /**
         * The codes run without gaps from FIRST_CALL_TRANSACTION to hasKey at offset 11. The range
         * check in onTransact relies on hasKey being the highest code, so a new call needs the
         * next offset and a raised upper bound. Changing an existing offset breaks clients built
         * with the old one.
         */
        static final int TRANSACTION_setIntParams = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setEnabled = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setGpsEnabled = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_applyFlag = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_clearKey = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setFlag = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isFlagSet = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_removeKey = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_hasKey = IBinder.FIRST_CALL_TRANSACTION + 11;

        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface in the same process get it
            // back directly, with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the service runs in this process, else a Proxy over the binder. */
        public static AndComLibAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AndComLibAidl) {
                return (AndComLibAidl) local;
            }
            // A binder from another process has no local interface, so every call on the returned
            // Proxy becomes a transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This code is answered before enforceInterface, because the caller sends no token
            // with it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the call range, such as Binder's own ping or dump, go to the base
            // class before enforceInterface could reject their data for lacking a token.
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > TRANSACTION_hasKey) {
                return super.onTransact(code, data, reply, flags);
            }
            // This reads the token that newData wrote and throws SecurityException when it differs
            // from DESCRIPTOR, before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setIntParams:
                    // Java evaluates arguments from left to right, so the first readInt becomes
                    // key and the second becomes value, matching the order Proxy writes them.
                    setIntParams(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_start:
                    start();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEnabled:
                    // Any nonzero int counts as true here, and Proxy only ever sends 1 or 0, so
                    // setEnabled(true) arrives as 1 and becomes true.
                    setEnabled((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setGpsEnabled:
                    setGpsEnabled((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_applyFlag:
                    applyFlag((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_clearKey:
                    // A null string written by Proxy comes back as null, so the implementation
                    // receives it unchanged.
                    clearKey(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reset:
                    reset();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFlag: {
                    // The result is written after the no-exception marker because Proxy.call reads
                    // in that same order: first readException, then readInt.
                    boolean result = setFlag((0 != data.readInt()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isFlagSet: {
                    boolean result = isFlagSet((0 != data.readInt()));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removeKey: {
                    boolean result = removeKey(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_hasKey: {
                    boolean result = hasKey(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AndComLibAidl {
            /**
             * asBinder returns this remote binder rather than the Proxy itself, so wrapping it
             * again with asInterface gives an equivalent Proxy.
             */
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; returns its boolean result, or false for a void call. */
            private boolean call(int code, Parcel _data, boolean hasResult) throws RemoteException {
                // Flags 0 makes transact synchronous, so it waits for the reply. Both parcels are
                // recycled in the finally block, which means call takes ownership of _data and
                // callers must not touch it afterwards.
                Parcel _reply = Parcel.obtain();
                try {
                    remote.transact(code, _data, _reply, 0);
                    // If the service reported an exception, readException rethrows it here.
                    // Otherwise the reply position moves past the marker to the result.
                    _reply.readException();
                    // The && short-circuits, so a void call never reads an int the service did not
                    // write. For example, setFlag sends hasResult true, and a reply int of 1 gives
                    // true. A call to start sends hasResult false and gets false without reading
                    // anything.
                    return hasResult && 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            private static Parcel newData() {
                Parcel _data = Parcel.obtain();
                // The token has to come first, because Stub's enforceInterface reads it before any
                // argument.
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            @Override
            public void setIntParams(int key, int value) throws RemoteException {
                Parcel _data = newData();
                // These two writes must stay in this order, since Stub reads key first and then
                // value.
                _data.writeInt(key);
                _data.writeInt(value);
                call(TRANSACTION_setIntParams, _data, false);
            }

            @Override
            public void start() throws RemoteException {
                Parcel _data = newData();
                call(TRANSACTION_start, _data, false);
            }

            @Override
            public void stop() throws RemoteException {
                Parcel _data = newData();
                call(TRANSACTION_stop, _data, false);
            }

            @Override
            public void setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = newData();
                // Only 1 or 0 is sent, which Stub turns back into the boolean by testing for
                // nonzero.
                _data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setEnabled, _data, false);
            }

            @Override
            public void setGpsEnabled(boolean enabled) throws RemoteException {
                Parcel _data = newData();
                _data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_setGpsEnabled, _data, false);
            }

            @Override
            public void applyFlag(boolean flag) throws RemoteException {
                Parcel _data = newData();
                _data.writeInt(flag ? 1 : 0);
                call(TRANSACTION_applyFlag, _data, false);
            }

            @Override
            public void clearKey(String key) throws RemoteException {
                Parcel _data = newData();
                // A null key is written as a null string and reaches the service as null.
                _data.writeString(key);
                call(TRANSACTION_clearKey, _data, false);
            }

            @Override
            public void reset() throws RemoteException {
                Parcel _data = newData();
                call(TRANSACTION_reset, _data, false);
            }

            @Override
            public boolean setFlag(boolean flag) throws RemoteException {
                Parcel _data = newData();
                _data.writeInt(flag ? 1 : 0);
                // The service's boolean comes back as the int that Stub wrote after its
                // no-exception marker.
                return call(TRANSACTION_setFlag, _data, true);
            }

            @Override
            public boolean isFlagSet(boolean flag) throws RemoteException {
                Parcel _data = newData();
                _data.writeInt(flag ? 1 : 0);
                return call(TRANSACTION_isFlagSet, _data, true);
            }

            @Override
            public boolean removeKey(String key) throws RemoteException {
                Parcel _data = newData();
                _data.writeString(key);
                return call(TRANSACTION_removeKey, _data, true);
            }

            @Override
            public boolean hasKey(String key) throws RemoteException {
                Parcel _data = newData();
                _data.writeString(key);
                return call(TRANSACTION_hasKey, _data, true);
            }
        }
    }
}
