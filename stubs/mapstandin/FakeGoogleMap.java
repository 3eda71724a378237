/*
 * Stand-in for the Google Play services map renderer (see MapsStandIn): one map (IGoogleMapDelegate), with its
 * IUiSettingsDelegate and IProjectionDelegate. It records what the app asks (shapes, camera, style, settings,
 * listeners) and calls the app's listeners; the driver methods (clickMarker, clickMap, ...) let a test act as the user.
 * Nothing is drawn; tile providers are kept but never asked for tiles. The projection is Web Mercator over the map view.
 */
package mapstandin;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class FakeGoogleMap extends StandInBinder {
    private static final Map<Integer, String> CALLS = new HashMap<>();
    private static final String[] UI = new String[21];

    static {
        for (String c : ("1 getCameraPosition,4 moveCamera,5 animateCamera,6 animateCamera,7 animateCamera,8 stopAnimation,"
                + "9 addPolyline,10 addPolygon,11 addMarker,12 addGroundOverlay,13 addTileOverlay,14 clear,16 setMapType,"
                + "18 setTrafficEnabled,20 setIndoorEnabled,22 setMyLocationEnabled,24 setLocationSource,25 getUiSettings,"
                + "26 getProjection,27 setOnCameraChangeListener,28 setOnMapClickListener,29 setOnMapLongClickListener,"
                + "30 setOnMarkerClickListener,31 setOnMarkerDragListener,32 setOnInfoWindowClickListener,"
                + "33 setInfoWindowAdapter,35 addCircle,36 setOnMyLocationChangeListener,37 setOnMyLocationButtonClickListener,"
                + "39 setPadding,41 setBuildingsEnabled,42 setOnMapLoadedCallback,45 setOnIndoorStateChangeListener,"
                + "53 getMapAsync,80 setOnPoiClickListener,83 setOnGroundOverlayClickListener,"
                + "84 setOnInfoWindowLongClickListener,85 setOnPolygonClickListener,86 setOnInfoWindowCloseListener,"
                + "87 setOnPolylineClickListener,89 setOnCircleClickListener,91 setMapStyle,92 setMinZoomPreference,"
                + "93 setMaxZoomPreference,94 resetMinMaxZoomPreference,95 setLatLngBoundsForCameraTarget,"
                + "96 setOnCameraMoveStartedListener,97 setOnCameraMoveListener,98 setOnCameraMoveCanceledListener,"
                + "99 setOnCameraIdleListener,107 setOnMyLocationClickListener").split(",")) {
            String[] p = c.split(" ");
            CALLS.put(Integer.parseInt(p[0]), p[1]);
        }
        String[] names = {"zoomControls", "compass", "myLocationButton", "scrollGestures", "zoomGestures", "tiltGestures", "rotateGestures"};
        System.arraycopy(names, 0, UI, 1, names.length);
        UI[16] = "indoorLevelPicker";
        UI[18] = "mapToolbar";
        UI[20] = "scrollGesturesDuringRotateOrZoom";
    }

    /** Method names of the calls the app made, in order (lifecycle calls are left out). */
    public final List<String> calls = new ArrayList<>();
    /** Listeners and callbacks by name ("OnMarkerClickListener", "InfoWindowAdapter", ...), as the SDK's stubs. */
    public final Map<String, IBinder> listeners = new HashMap<>();
    /** The shapes on the map; removed ones leave these lists. */
    public final List<FakeShape> markers = new ArrayList<>(), polylines = new ArrayList<>(), circles = new ArrayList<>(),
            polygons = new ArrayList<>(), groundOverlays = new ArrayList<>(), tileOverlays = new ArrayList<>();
    /** UI settings by name ("zoomControls", "compass", "mapToolbar", ...); unset ones are on. */
    public final Map<String, Boolean> ui = new HashMap<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    public int mapType = 1;
    public String style;
    public boolean trafficEnabled, indoorEnabled = true, myLocationEnabled, buildingsEnabled = true, loaded;
    public float minZoom = 2, maxZoom = 22;
    public int[] padding = new int[4];
    public FakeShape infoWindow;
    View view;
    int ids;

    private final StandInBinder uiSettings = new StandInBinder("com.google.android.gms.maps.internal.IUiSettingsDelegate") {
        @Override
        void answer(int code, Parcel in, Parcel out) {
            if (code == 8) { // setAllGesturesEnabled
                boolean on = bool(in);
                for (int i = 4; i <= 7; i++) ui.put(UI[i], on);
            } else if (code <= 7 || (code >= 16 && code % 2 == 0)) {
                ui.put(UI[code], bool(in));
            } else if (code <= 21) {
                out.writeInt(ui.getOrDefault(UI[code <= 15 ? code - 8 : code - 1], true) ? 1 : 0);
            }
        }
    };

    FakeGoogleMap() {
        super("com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    void options(GoogleMapOptions o) {
        if (o == null) return;
        if (o.getCamera() != null) camera = clamp(o.getCamera());
        if (o.getMapType() != -1) mapType = o.getMapType();
    }

    @Override
    void answer(int code, Parcel in, Parcel out) {
        String name = CALLS.get(code);
        if (name != null) calls.add(name);
        if (name != null && (name.startsWith("setOn") || name.equals("setInfoWindowAdapter") || name.equals("setLocationSource"))) {
            IBinder listener = in.readStrongBinder();
            listeners.put(name.substring(3), listener);
            if (code == 42 && loaded) post(() -> call(listener, 1));
            return;
        }
        switch (code) {
            case 1: write(out, camera); break;
            case 2: out.writeFloat(maxZoom); break;
            case 3: out.writeFloat(minZoom); break;
            case 4: // moveCamera
            // Every animateCamera form lands at once here and its callbacks are posted together,
            // while a real map moves the camera over time before calling the finish callback.
            case 5: move(unwrapUpdate(in), 3, null); break; // animateCamera
            case 6: move(unwrapUpdate(in), 3, in.readStrongBinder()); break;
            case 7: {
                BiFunction<FakeGoogleMap, CameraPosition, CameraPosition> u = unwrapUpdate(in);
                // Read only to step past it; no animation runs over this many milliseconds.
                in.readInt(); // duration
                move(u, 3, in.readStrongBinder());
                break;
            }
            case 9: out.writeStrongBinder(FakeShape.polyline(this, read(in, PolylineOptions.CREATOR))); break;
            case 10: out.writeStrongBinder(FakeShape.polygon(this, read(in, PolygonOptions.CREATOR))); break;
            case 11: out.writeStrongBinder(FakeShape.marker(this, read(in, MarkerOptions.CREATOR))); break;
            case 12: out.writeStrongBinder(FakeShape.groundOverlay(this, read(in, GroundOverlayOptions.CREATOR))); break;
            case 13: out.writeStrongBinder(FakeShape.tileOverlay(this, read(in, TileOverlayOptions.CREATOR))); break;
            case 35: out.writeStrongBinder(FakeShape.circle(this, read(in, CircleOptions.CREATOR))); break;
            case 14:
                infoWindow = null;
                for (List<FakeShape> l : List.of(markers, polylines, circles, polygons, groundOverlays, tileOverlays)) l.clear();
                break;
            case 15: out.writeInt(mapType); break;
            case 16: mapType = in.readInt(); break;
            case 17: out.writeInt(trafficEnabled ? 1 : 0); break;
            case 18: trafficEnabled = bool(in); break;
            case 19: out.writeInt(indoorEnabled ? 1 : 0); break;
            // Always answers true here; a real map answers false when indoor mode cannot be
            // enabled, as only one map at a time may have it.
            case 20: indoorEnabled = bool(in); out.writeInt(1); break;
            case 21: out.writeInt(myLocationEnabled ? 1 : 0); break;
            case 22: myLocationEnabled = bool(in); break;
            case 25: out.writeStrongBinder(uiSettings); break;
            case 26: out.writeStrongBinder(new Projection()); break;
            // Only stored: the camera centre, fit and projection ignore it here, while on a real
            // map the camera target is the centre of the padded region.
            case 39: padding = new int[]{in.readInt(), in.readInt(), in.readInt(), in.readInt()}; break;
            case 40: out.writeInt(buildingsEnabled ? 1 : 0); break;
            case 41: buildingsEnabled = bool(in); break;
            case 53: whenReady(in.readStrongBinder()); break;
            case 91: {
                MapStyleOptions s = read(in, MapStyleOptions.CREATOR);
                style = (String) field(s, String.class);
                // Always answers true without parsing the style, unlike the real setMapStyle,
                // which returns false for styling it cannot parse.
                out.writeInt(1);
                break;
            }
            case 92: minZoom = in.readFloat(); break;
            case 93: maxZoom = in.readFloat(); break;
            case 94: minZoom = 2; maxZoom = 22; break;
        }
    }

    @SuppressWarnings("unchecked")
    private static BiFunction<FakeGoogleMap, CameraPosition, CameraPosition> unwrapUpdate(Parcel in) {
        return (BiFunction<FakeGoogleMap, CameraPosition, CameraPosition>) unwrap(in);
    }

    /** getMapAsync: the app's OnMapReadyCallback gets this map; the first time, the map then reports loaded and idle. */
    void whenReady(IBinder callback) {
        post(() -> {
            call(callback, 1, this);
            if (loaded) return;
            loaded = true;
            post(() -> {
                call(listeners.get("OnMapLoadedCallback"), 1);
                call(listeners.get("OnCameraIdleListener"), 1);
            });
        });
    }

    /** Applies a camera update at once (getCameraPosition sees it), then reports move start, move, finish and idle. */
    void move(BiFunction<FakeGoogleMap, CameraPosition, CameraPosition> update, int reason, IBinder finished) {
        CameraPosition now = camera = clamp(update.apply(this, camera));
        post(() -> {
            call(listeners.get("OnCameraMoveStartedListener"), 1, reason);
            call(listeners.get("OnCameraMoveListener"), 1);
            call(listeners.get("OnCameraChangeListener"), 1, now);
            call(finished, 1);
            call(listeners.get("OnCameraIdleListener"), 1);
        });
    }

    void remove(FakeShape s) {
        if (infoWindow == s) infoWindow = null;
        for (List<FakeShape> l : List.of(markers, polylines, circles, polygons, groundOverlays, tileOverlays)) l.remove(s);
    }

    void showInfoWindow(FakeShape marker) {
        if (infoWindow != marker) hideInfoWindow();
        infoWindow = marker;
    }

    void hideInfoWindow() {
        FakeShape shown = infoWindow;
        infoWindow = null;
        if (shown != null) call(listeners.get("OnInfoWindowCloseListener"), 1, shown);
    }

    // ---- driver API for tests: what a user's touch would do ----

    /** A tap on a marker: the app's OnMarkerClickListener gets it; if that does not consume it, the info window opens and the camera centres on the marker. */
    public boolean clickMarker(FakeShape marker) {
        boolean consumed = call(listeners.get("OnMarkerClickListener"), 1, marker);
        if (!consumed) {
            showInfoWindow(marker);
            // Reports this centring with reason 1 (gesture) and no animation; a real map reports a
            // marker-click centring as an API animation, reason 2.
            move((m, c) -> new CameraPosition(marker.position(), c.zoom, c.tilt, c.bearing), 1, null);
        }
        return consumed;
    }

    public void clickInfoWindow(FakeShape marker) {
        call(listeners.get("OnInfoWindowClickListener"), 1, marker);
    }

    /** A tap on the map away from markers: closes the open info window, then the app's OnMapClickListener gets the point. */
    public void clickMap(LatLng point) {
        hideInfoWindow();
        call(listeners.get("OnMapClickListener"), 1, point);
    }

    /** A user's gesture moving the camera. */
    public void userMovesCamera(CameraPosition to) {
        move((m, c) -> to, 1, null);
    }

    /** The first marker with this title, or null. */
    public FakeShape marker(String title) {
        for (FakeShape m : markers) if (title.equals(m.title())) return m;
        return null;
    }

    // ---- camera and projection (Web Mercator: world x, y in 0..1; 256 dp per world at zoom 0) ----

    CameraPosition clamp(CameraPosition c) {
        return zoom(c, Math.max(minZoom, Math.min(maxZoom, c.zoom)));
    }

    static CameraPosition zoom(CameraPosition c, float zoom) {
        return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
    }

    static double[] world(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)};
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** The view's size in pixels; before layout a phone-sized 1080x1920. */
    int[] size() {
        return view != null && view.getWidth() > 0 ? new int[]{view.getWidth(), view.getHeight()} : new int[]{1080, 1920};
    }

    double scale(float zoom) {
        Resources r = view != null ? view.getResources() : Resources.getSystem();
        return 256 * Math.pow(2, zoom) * r.getDisplayMetrics().density;
    }

    CameraPosition scrollBy(CameraPosition c, float x, float y) {
        double[] t = world(c.target);
        double s = scale(c.zoom);
        return new CameraPosition(latLng(t[0] + x / s, t[1] + y / s), c.zoom, c.tilt, c.bearing);
    }

    /** newLatLngBounds: the bounds' centre, at the largest zoom that shows them within the size less the padding. */
    CameraPosition fit(CameraPosition c, LatLngBounds b, int width, int height, int padding) {
        int[] s = width > 0 ? new int[]{width, height} : size();
        double[] sw = world(b.southwest), ne = world(b.northeast);
        double dx = ne[0] - sw[0] + (ne[0] < sw[0] ? 1 : 0), dy = sw[1] - ne[1], unit = scale(0);
        double z = Math.min(Math.log((s[0] - 2 * padding) / (dx * unit)), Math.log((s[1] - 2 * padding) / (dy * unit))) / Math.log(2);
        return new CameraPosition(latLng(sw[0] + dx / 2, (sw[1] + ne[1]) / 2), (float) Math.min(z, maxZoom), 0, 0);
    }

    /** IProjectionDelegate: a snapshot of the camera and view size when getProjection was called; the bearing turns the screen. */
    final class Projection extends StandInBinder {
        private final int w = size()[0], h = size()[1];
        private final double[] centre = world(camera.target);
        /**
         * Only the bearing turns the screen here; tilt is ignored, so the visible region stays a
         * rotated rectangle, whereas a tilted real map shows a trapezoid.
         */
        private final double scale = scale(camera.zoom), cos = Math.cos(Math.toRadians(camera.bearing)), sin = Math.sin(Math.toRadians(camera.bearing));

        Projection() {
            super("com.google.android.gms.maps.internal.IProjectionDelegate");
        }

        @Override
        void answer(int code, Parcel in, Parcel out) {
            if (code == 1) {
                Point p = (Point) unwrap(in);
                write(out, at(p.x, p.y));
            } else if (code == 2 || code == 4) {
                double[] p = world(read(in, LatLng.CREATOR));
                double dx = (p[0] - centre[0]) * scale, dy = (p[1] - centre[1]) * scale;
                wrap(out, new Point((int) Math.round(w / 2.0 + dx * cos + dy * sin), (int) Math.round(h / 2.0 - dx * sin + dy * cos)));
            } else if (code == 3) {
                LatLng nearLeft = at(0, h), nearRight = at(w, h), farLeft = at(0, 0), farRight = at(w, 0);
                LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
                write(out, new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds));
            }
        }

        private LatLng at(double x, double y) {
            double sx = x - w / 2.0, sy = y - h / 2.0;
            return latLng(centre[0] + (sx * cos - sy * sin) / scale, centre[1] + (sx * sin + sy * cos) / scale);
        }
    }
}
