/*
 * Base Binder for a remote interface. The constructor registers the object under the given
 * descriptor. onTransact then routes each incoming call by the id field to dispatchCallV1, to
 * dispatchCallV2, or to plain Binder handling. Subclasses must implement dispatchCallV2 and may
 * override dispatchCallV1; both return true once they handle a code.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceStub extends Binder implements IInterface {

    /**
     * Fixes the transaction path for the object's whole life. A value of 1 uses dispatchCallV1, 2
     * uses dispatchCallV2, and any other value leaves only Binder's built-in handling.
     */
    public final int id;

    public RemoteInterfaceStub(String name, int id) {
        this.id = id;
        switch (id) {
            case 2:
                attachInterface(this, name);
                break;
            default:
                attachInterface(this, name);
                break;
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * By default every code is reported as unhandled, so an id 1 stub that does not override this
     * answers only the codes Binder itself knows.
     */
    public boolean dispatchCallV1(int code, Parcel data, Parcel reply) {
        return false;
    }

    public abstract boolean dispatchCallV2(int code, Parcel data, Parcel reply);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // codes above LAST_CALL_TRANSACTION are system transactions handled by Binder itself
        switch (id) {
            case 1:
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    // If Binder does not recognise a high code, the code still falls through to
                    // the dispatch method, and no interface token is checked.
                    if (super.onTransact(code, data, reply, flags)) return true;
                } else {
                    // Throws if the token the caller wrote differs from this descriptor, so a
                    // mismatched client never reaches the dispatcher.
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchCallV1(code, data, reply);
            case 2:
                if (code > IBinder.LAST_CALL_TRANSACTION) {
                    if (super.onTransact(code, data, reply, flags)) return true;
                } else {
                    data.enforceInterface(getInterfaceDescriptor());
                }
                return dispatchCallV2(code, data, reply);
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
