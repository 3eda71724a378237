/*
 * Stand-in for the Google Play services map renderer (see MapsStandIn): a marker, polyline, polygon, circle, ground
 * overlay or tile overlay on a FakeGoogleMap (IMarkerDelegate, IPolylineDelegate, ...). Its properties start from the
 * app's options and follow its setters; getters read them back. Nothing is drawn.
 */
package mapstandin;

import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FakeShape extends StandInBinder {
    // per kind: "property:setCode:getCode:type" and "!action:code"; types: L LatLng, B LatLngBounds, P LatLng list,
    // T pattern list, C Cap, s String, b boolean, i int, f float, F two floats, d double, w any object (wrapped)
    private static final String MARKER = "!remove:1 !id:2 position:3:4:L title:5:6:s snippet:7:8:s draggable:9:10:b "
            + "!show:11 !hide:12 !shown:13 visible:14:15:b !equals:16 !hash:17 icon:18::w anchor:19::F flat:20:21:b "
            + "rotation:22:23:f infoWindowAnchor:24::F alpha:25:26:f zIndex:27:28:f tag:29:30:w";
    private static final String POLYLINE = "!remove:1 !id:2 points:3:4:P width:5:6:f color:7:8:i zIndex:9:10:f "
            + "visible:11:12:b geodesic:13:14:b !equals:15 !hash:16 clickable:17:18:b startCap:19:20:C endCap:21:22:C "
            + "jointType:23:24:i pattern:25:26:T tag:27:28:w";
    private static final String POLYGON = "!remove:1 !id:2 points:3:4:P strokeWidth:7:8:f strokeColor:9:10:i "
            + "fillColor:11:12:i zIndex:13:14:f visible:15:16:b geodesic:17:18:b !equals:19 !hash:20 clickable:21:22:b "
            + "strokeJointType:23:24:i strokePattern:25:26:T tag:27:28:w";
    private static final String CIRCLE = "!remove:1 !id:2 center:3:4:L radius:5:6:d strokeWidth:7:8:f strokeColor:9:10:i "
            + "fillColor:11:12:i zIndex:13:14:f visible:15:16:b !equals:17 !hash:18 clickable:19:20:b "
            + "strokePattern:21:22:T tag:23:24:w";
    private static final String GROUND_OVERLAY = "!remove:1 !id:2 position:3:4:L width:5:7:f height::8:f bounds:9:10:B "
            + "bearing:11:12:f zIndex:13:14:f visible:15:16:b transparency:17:18:f !equals:19 !hash:20 image:21::w "
            + "clickable:22:23:b tag:24:25:w";
    private static final String TILE_OVERLAY = "!remove:1 !clearTileCache:2 !id:3 zIndex:4:5:f visible:6:7:b "
            + "!equals:8 !hash:9 fadeIn:10:11:b transparency:12:13:f";

    public final String kind, id;
    /** The shape's properties by name (as in the spec strings above, e.g. "position", "title", "tag", "points"). */
    public final Map<String, Object> props = new LinkedHashMap<>();
    private final FakeGoogleMap map;
    private final Map<Integer, String[]> codes = new HashMap<>();

    private FakeShape(FakeGoogleMap map, List<FakeShape> list, String kind, String idPrefix, String spec, Object... props) {
        super("com.google.android.gms.maps.model.internal.I" + kind + "Delegate");
        this.map = map;
        this.kind = kind;
        this.id = idPrefix + map.ids++;
        for (String t : spec.split(" ")) {
            String[] p = t.split(":", -1);
            if (p.length == 2) codes.put(Integer.parseInt(p[1]), new String[]{p[0]});
            else {
                if (!p[1].isEmpty()) codes.put(Integer.parseInt(p[1]), new String[]{p[0], "set", p[3]});
                if (!p[2].isEmpty()) codes.put(Integer.parseInt(p[2]), new String[]{p[0], "get", p[3]});
            }
        }
        for (int i = 0; i < props.length; i += 2) this.props.put((String) props[i], props[i + 1]);
        list.add(this);
    }

    static FakeShape marker(FakeGoogleMap m, MarkerOptions o) {
        return new FakeShape(m, m.markers, "Marker", "m", MARKER, "position", o.getPosition(), "title", o.getTitle(),
                "snippet", o.getSnippet(), "draggable", o.isDraggable(), "visible", o.isVisible(), "icon", icon(o.getIcon()),
                "anchor", new float[]{o.getAnchorU(), o.getAnchorV()}, "flat", o.isFlat(), "rotation", o.getRotation(),
                "infoWindowAnchor", new float[]{o.getInfoWindowAnchorU(), o.getInfoWindowAnchorV()}, "alpha", o.getAlpha(),
                "zIndex", o.getZIndex());
    }

    static FakeShape polyline(FakeGoogleMap m, PolylineOptions o) {
        return new FakeShape(m, m.polylines, "Polyline", "pl", POLYLINE, "points", o.getPoints(), "width", o.getWidth(),
                "color", o.getColor(), "zIndex", o.getZIndex(), "visible", o.isVisible(), "geodesic", o.isGeodesic(),
                "clickable", o.isClickable(), "startCap", o.getStartCap(), "endCap", o.getEndCap(),
                "jointType", o.getJointType(), "pattern", o.getPattern());
    }

    static FakeShape polygon(FakeGoogleMap m, PolygonOptions o) {
        return new FakeShape(m, m.polygons, "Polygon", "pg", POLYGON, "points", o.getPoints(), "holes", o.getHoles(),
                "strokeWidth", o.getStrokeWidth(), "strokeColor", o.getStrokeColor(), "fillColor", o.getFillColor(),
                "zIndex", o.getZIndex(), "visible", o.isVisible(), "geodesic", o.isGeodesic(), "clickable", o.isClickable(),
                "strokeJointType", o.getStrokeJointType(), "strokePattern", o.getStrokePattern());
    }

    static FakeShape circle(FakeGoogleMap m, CircleOptions o) {
        return new FakeShape(m, m.circles, "Circle", "ci", CIRCLE, "center", o.getCenter(), "radius", o.getRadius(),
                "strokeWidth", o.getStrokeWidth(), "strokeColor", o.getStrokeColor(), "fillColor", o.getFillColor(),
                "zIndex", o.getZIndex(), "visible", o.isVisible(), "clickable", o.isClickable(),
                "strokePattern", o.getStrokePattern());
    }

    static FakeShape groundOverlay(FakeGoogleMap m, GroundOverlayOptions o) {
        return new FakeShape(m, m.groundOverlays, "GroundOverlay", "go", GROUND_OVERLAY, "position", o.getLocation(),
                "width", o.getWidth(), "height", o.getHeight(), "bounds", o.getBounds(), "bearing", o.getBearing(),
                "zIndex", o.getZIndex(), "visible", o.isVisible(), "transparency", o.getTransparency(),
                "image", icon(o.getImage()), "clickable", o.isClickable());
    }

    /** The tile provider is kept as "tileProvider" and never asked for tiles. */
    static FakeShape tileOverlay(FakeGoogleMap m, TileOverlayOptions o) {
        return new FakeShape(m, m.tileOverlays, "TileOverlay", "to", TILE_OVERLAY, "zIndex", o.getZIndex(),
                "visible", o.isVisible(), "fadeIn", o.getFadeIn(), "transparency", o.getTransparency(),
                "tileProvider", o.getTileProvider());
    }

    private static Object icon(BitmapDescriptor d) {
        IObjectWrapper w = (IObjectWrapper) field(d, IObjectWrapper.class);
        return w == null ? null : ObjectWrapper.unwrap(w);
    }

    public Object get(String property) {
        return props.get(property);
    }

    public LatLng position() {
        return (LatLng) props.get("position");
    }

    public String title() {
        return (String) props.get("title");
    }

    public Object tag() {
        return props.get("tag");
    }

    @SuppressWarnings("unchecked")
    public List<LatLng> points() {
        return (List<LatLng>) props.get("points");
    }

    /** Still on the map (not removed, not cleared). */
    public boolean onMap() {
        return List.of(map.markers, map.polylines, map.circles, map.polygons, map.groundOverlays, map.tileOverlays)
                .stream().anyMatch(l -> l.contains(this));
    }

    @Override
    void answer(int code, Parcel in, Parcel out) {
        String[] c = codes.get(code);
        // A code that the spec string does not list is ignored and gets an empty reply, so the SDK
        // reads zero, false or null for it, where the real renderer would answer the call.
        if (c == null) return;
        switch (c[0]) {
            case "!remove": map.remove(this); return;
            case "!id": out.writeString(id); return;
            case "!equals": out.writeInt(in.readStrongBinder() == this ? 1 : 0); return;
            case "!hash": out.writeInt(id.hashCode()); return;
            case "!show": map.showInfoWindow(this); return;
            case "!hide": if (map.infoWindow == this) map.hideInfoWindow(); return;
            case "!shown": out.writeInt(map.infoWindow == this ? 1 : 0); return;
            // Clearing the tile cache does nothing here, whereas in the maps SDK it makes the
            // overlay ask its tile provider for every tile again.
            case "!clearTileCache": return;
        }
        char type = c[2].charAt(0);
        if (c[1].equals("set")) {
            props.put(c[0], readValue(type, in));
            return;
        }
        Object v = props.get(c[0]);
        switch (type) {
            case 'L': case 'B': case 'C': write(out, (android.os.Parcelable) v); break;
            case 'P': case 'T': out.writeTypedList(v == null ? List.of() : (List<? extends android.os.Parcelable>) v); break;
            case 's': out.writeString((String) v); break;
            case 'b': out.writeInt(Boolean.TRUE.equals(v) ? 1 : 0); break;
            case 'i': out.writeInt(v == null ? 0 : ((Number) v).intValue()); break;
            case 'f': out.writeFloat(v == null ? 0 : ((Number) v).floatValue()); break;
            case 'd': out.writeDouble(v == null ? 0 : ((Number) v).doubleValue()); break;
            case 'w': out.writeStrongBinder(ObjectWrapper.wrap(v).asBinder()); break; // as the SDK: a wrapper even of null
        }
    }

    private static Object readValue(char type, Parcel in) {
        switch (type) {
            case 'L': return read(in, LatLng.CREATOR);
            case 'B': return read(in, LatLngBounds.CREATOR);
            case 'C': return read(in, Cap.CREATOR);
            case 'P': return in.createTypedArrayList(LatLng.CREATOR);
            case 'T': return in.createTypedArrayList(PatternItem.CREATOR);
            case 's': return in.readString();
            case 'b': return bool(in);
            case 'i': return in.readInt();
            case 'f': return in.readFloat();
            case 'F': return new float[]{in.readFloat(), in.readFloat()};
            case 'd': return in.readDouble();
            default: return unwrap(in);
        }
    }
}
