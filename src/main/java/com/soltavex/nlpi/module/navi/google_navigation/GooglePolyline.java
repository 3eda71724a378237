/*
 * Decodes a Gson-filled string in the encoded polyline format used by Google map services into
 * LatLng coordinates. The string comes from the "points" key or from setPoints. Each call to
 * getDecodedPolyPoints decodes it again into a new list.
 */
package com.soltavex.nlpi.module.navi.google_navigation;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GooglePolyline implements Serializable {
    @SerializedName("points")
    private String points;

    public void setPoints( String points ) {
        this.points = points;
    }

    /*
     * Decodes the encoded polyline points into coordinates.
     * */
    public List<LatLng> getDecodedPolyPoints() {
        // points must be non-null: a null value makes encoded.length() throw NullPointerException,
        // and a string that ends mid-value makes charAt throw StringIndexOutOfBoundsException.
        return decodePoly( points );
    }

    private List<LatLng> decodePoly( String encoded ) {

        List<LatLng> poly = new ArrayList<LatLng>();
        int     index = 0, len = encoded.length();
        int     lat = 0, lng = 0;
        double  latE5 = 0;
        double  lngE5 = 0;

        // Each pass reads a latitude delta and then a longitude delta, so lat and lng are running
        // sums and every point is relative to the one before.
        while ( index < len ) {
            int shift = 0, result = 0, b;
            do {
                // Subtracting 63 gives a 6-bit chunk whose low 5 bits are data, placed least
                // significant first; 0x20 means another chunk follows. 'A' (65) gives 2: one
                // chunk, value 2.
                b = encoded.charAt( index++ ) - 63;
                result |= ( b & 0x1f ) << shift;
                shift += 5;
            } while ( b >= 0x20 );
            // An odd value marks a negative delta: 2 gives +1, and 3 gives ~1, which is -2.
            int dlat = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt( index++ ) - 63;
                result |= ( b & 0x1f ) << shift;
                shift += 5;
            } while ( b >= 0x20 );
            int dlng = ( ( result & 1 ) != 0 ? ~( result >> 1 ) : ( result >> 1 ) );
            lng += dlng;

            // Sums are in units of 1e-5 degrees, so lat 3850000 becomes 38.5.
            lngE5 = (double)lng / 1e5;
            latE5 = (double)lat / 1e5;

            LatLng p = new LatLng( latE5, lngE5 );
            poly.add( p );
        }

        return poly;
    }
}
