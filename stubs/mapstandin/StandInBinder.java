/*
 * Stand-in for the Google Play services map renderer (see MapsStandIn): the base of its Binder objects. Each one answers
 * the maps SDK's proxies by interface descriptor and transaction code, as the renderer in the Play services app would.
 */
package mapstandin;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.lang.reflect.Field;

abstract class StandInBinder extends Binder {
    private final String descriptor;

    StandInBinder(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) return super.onTransact(code, in, out, flags);
        in.enforceInterface(descriptor);
        out.writeNoException();
        answer(code, in, out);
        return true;
    }

    /** Reads the call's arguments from in and writes its result to out; codes it does not know are answered with nothing (0/false/null). */
    abstract void answer(int code, Parcel in, Parcel out);

    static <T> T read(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    static void write(Parcel out, Parcelable p) {
        out.writeInt(p == null ? 0 : 1);
        if (p != null) p.writeToParcel(out, 0);
    }

    static boolean bool(Parcel in) {
        return in.readInt() != 0;
    }

    static Object unwrap(Parcel in) {
        IBinder b = in.readStrongBinder();
        return b == null ? null : ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(b));
    }

    static void wrap(Parcel out, Object o) {
        out.writeStrongBinder(o == null ? null : ObjectWrapper.wrap(o).asBinder());
    }

    /** Calls one of the SDK's callback stubs (the app's listener behind it) with IBinder, Integer or Parcelable arguments; returns its boolean answer. */
    static boolean call(IBinder callback, int code, Object... args) {
        if (callback == null) return false;
        Parcel in = Parcel.obtain(), out = Parcel.obtain();
        try {
            in.writeInterfaceToken(callback.getInterfaceDescriptor());
            for (Object a : args) {
                if (a instanceof IBinder) in.writeStrongBinder((IBinder) a);
                else if (a instanceof Integer) in.writeInt((Integer) a);
                else write(in, (Parcelable) a);
            }
            callback.transact(code, in, out, 0);
            out.readException();
            return out.dataAvail() >= 4 && out.readInt() != 0;
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            in.recycle();
            out.recycle();
        }
    }

    /** Callbacks reach the app on the main looper, as from the renderer. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The value of o's first field of the given type (the SDK's value classes keep it in an obfuscated private field). */
    static Object field(Object o, Class<?> type) {
        if (o == null) return null;
        try {
            for (Field f : o.getClass().getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType()) && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
