/*
 * Stand-in for the Google Play services map renderer, which is part of the device and missing under Robolectric:
 * without it SupportMapFragment/MapView show "won't run without Google Play services" and getMapAsync never calls back.
 * install() puts a creator (ICreator) in the maps SDK's cache, so the SDK gets its map fragment/view delegates, camera
 * updates and bitmap descriptors from here; the maps are FakeGoogleMap objects, which record what the app asks and call
 * its listeners. Nothing is drawn and no tile is requested. Called where the host is set up (tests, start command),
 * before the first map is created — never from the app's code.
 */
package mapstandin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public final class MapsStandIn {
    private static final String PKG = "com.google.android.gms.maps.internal.";
    private static final List<FakeGoogleMap> MAPS = new ArrayList<>();

    private MapsStandIn() {
    }

    /**
     * Sets the SDK's cached creator (in 19.0.0 the static field of internal.zzcc, found by its shape: a static
     * field of an IInterface type next to a static method (Context, ...) returning it) to the library's own proxy
     * around this stand-in's Creator. Idempotent.
     */
    public static synchronized void install() {
        try {
            List<Class<?>> classes = new ArrayList<>();
            for (String a : new String[]{"", "a", "b", "c"})
                for (char b = 'a'; b <= 'z'; b++) {
                    try {
                        classes.add(Class.forName(PKG + "zz" + a + b, false, MapsStandIn.class.getClassLoader()));
                    } catch (ClassNotFoundException ignored) {
                    }
                }
            for (Class<?> c : classes)
                for (Field f : c.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    if (!Modifier.isStatic(f.getModifiers()) || !t.isInterface() || !IInterface.class.isAssignableFrom(t)) continue;
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getReturnType() != t || m.getParameterCount() == 0 || m.getParameterTypes()[0] != Context.class) continue;
                        for (Class<?> p : classes) {
                            if (p.isInterface() || Modifier.isAbstract(p.getModifiers()) || !t.isAssignableFrom(p)) continue;
                            Constructor<?> proxy;
                            try {
                                proxy = p.getDeclaredConstructor(IBinder.class);
                            } catch (NoSuchMethodException e) {
                                continue;
                            }
                            proxy.setAccessible(true);
                            f.setAccessible(true);
                            Object current = f.get(null);
                            if (current == null || !(((IInterface) current).asBinder() instanceof Creator))
                                f.set(null, proxy.newInstance(new Creator()));
                            return;
                        }
                    }
                }
            throw new IllegalStateException("maps stand-in: the SDK's creator cache was not found");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("maps stand-in: cannot install", e);
        }
    }

    /** Every map created since the start, oldest first. */
    public static List<FakeGoogleMap> maps() {
        return MAPS;
    }

    public static FakeGoogleMap lastMap() {
        return MAPS.isEmpty() ? null : MAPS.get(MAPS.size() - 1);
    }

    /** ICreator: makes the map fragment/view delegates and hands out the two factories. */
    static final class Creator extends StandInBinder {
        private final CameraUpdates cameraUpdates = new CameraUpdates();
        private final BitmapDescriptors bitmapDescriptors = new BitmapDescriptors();

        Creator() {
            super(PKG + "ICreator");
        }

        @Override
        void answer(int code, Parcel in, Parcel out) {
            switch (code) {
                case 2: // newMapFragmentDelegate(activity)
                    unwrap(in);
                    out.writeStrongBinder(new MapHost(true, null, null));
                    break;
                case 3: // newMapViewDelegate(context, options)
                    Context context = (Context) unwrap(in);
                    out.writeStrongBinder(new MapHost(false, context, read(in, GoogleMapOptions.CREATOR)));
                    break;
                case 4:
                    out.writeStrongBinder(cameraUpdates);
                    break;
                case 5:
                    out.writeStrongBinder(bitmapDescriptors);
                    break;
                case 9: // renderer type: 1 (legacy); 2 would make the SDK load a module context
                    out.writeInt(1);
                    break;
            }
        }
    }

    /** IMapFragmentDelegate or IMapViewDelegate: owns one FakeGoogleMap and its (empty) view. */
    static final class MapHost extends StandInBinder {
        private final boolean fragment;
        private final FakeGoogleMap map = new FakeGoogleMap();

        MapHost(boolean fragment, Context context, GoogleMapOptions options) {
            super(PKG + (fragment ? "IMapFragmentDelegate" : "IMapViewDelegate"));
            this.fragment = fragment;
            map.options(options);
            if (!fragment) map.view = new FrameLayout(context);
            MAPS.add(map);
        }

        @Override
        void answer(int code, Parcel in, Parcel out) {
            // the map view's codes for getMap, getView and getMapAsync, turned into the fragment's
            int c = fragment ? code : code == 1 ? 1 : code == 8 ? 4 : code == 9 ? 12 : 0;
            switch (c) {
                case 1:
                    out.writeStrongBinder(map);
                    break;
                case 2: // onInflate(activity, options, state)
                    unwrap(in);
                    map.options(read(in, GoogleMapOptions.CREATOR));
                    break;
                case 4: // onCreateView(inflater, container, state) / getView()
                    if (fragment) map.view = new FrameLayout(((LayoutInflater) unwrap(in)).getContext());
                    wrap(out, map.view);
                    break;
                case 11: // isReady
                    out.writeInt(1);
                    break;
                case 12:
                    map.whenReady(in.readStrongBinder());
                    break;
            }
        }
    }

    /** ICameraUpdateFactoryDelegate: a camera update is a function from the map and its camera to the new camera. */
    static final class CameraUpdates extends StandInBinder {
        CameraUpdates() {
            super(PKG + "ICameraUpdateFactoryDelegate");
        }

        @Override
        void answer(int code, Parcel in, Parcel out) {
            BiFunction<FakeGoogleMap, CameraPosition, CameraPosition> update = null;
            switch (code) {
                case 1: // zoomIn
                case 2: // zoomOut
                    update = (m, c) -> FakeGoogleMap.zoom(c, c.zoom + (code == 1 ? 1 : -1));
                    break;
                case 3: { // scrollBy(x, y) in pixels
                    float x = in.readFloat(), y = in.readFloat();
                    update = (m, c) -> m.scrollBy(c, x, y);
                    break;
                }
                case 4: { // zoomTo
                    float z = in.readFloat();
                    update = (m, c) -> FakeGoogleMap.zoom(c, z);
                    break;
                }
                case 5: // zoomBy
                case 6: { // zoomBy with focus (the focus point is not used)
                    float z = in.readFloat();
                    update = (m, c) -> FakeGoogleMap.zoom(c, c.zoom + z);
                    break;
                }
                case 7: {
                    CameraPosition p = read(in, CameraPosition.CREATOR);
                    update = (m, c) -> p;
                    break;
                }
                case 8:
                case 9: {
                    LatLng target = read(in, LatLng.CREATOR);
                    float z = code == 9 ? in.readFloat() : Float.NaN;
                    update = (m, c) -> FakeGoogleMap.zoom(new CameraPosition(target, c.zoom, c.tilt, c.bearing), Float.isNaN(z) ? c.zoom : z);
                    break;
                }
                case 10:
                case 11: {
                    LatLngBounds b = read(in, LatLngBounds.CREATOR);
                    int w = code == 11 ? in.readInt() : 0, h = code == 11 ? in.readInt() : 0, padding = in.readInt();
                    update = (m, c) -> m.fit(c, b, w, h, padding);
                    break;
                }
            }
            wrap(out, update);
        }
    }

    /** IBitmapDescriptorFactoryDelegate: a descriptor is a description of its source ("resource:2131558400", ...). */
    static final class BitmapDescriptors extends StandInBinder {
        BitmapDescriptors() {
            super("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        }

        @Override
        void answer(int code, Parcel in, Parcel out) {
            String d;
            switch (code) {
                case 1: d = "resource:" + in.readInt(); break;
                case 2: d = "asset:" + in.readString(); break;
                case 3: d = "file:" + in.readString(); break;
                case 4: d = "defaultMarker"; break;
                case 5: d = "defaultMarker:" + in.readFloat(); break;
                case 6: {
                    Bitmap b = read(in, Bitmap.CREATOR);
                    d = b == null ? "bitmap" : "bitmap:" + b.getWidth() + "x" + b.getHeight();
                    break;
                }
                case 7: d = "path:" + in.readString(); break;
                default: d = "pin";
            }
            wrap(out, d);
        }
    }
}
