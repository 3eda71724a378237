/*
 * A Google Directions reply: its status and the first route's overview polyline, decoded into
 * outdoor route points.
 */
package com.soltavex.nlpi.module.navi.google_navigation;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoogleNavigationRoute implements Serializable {
    public static final String GET_ROUTE_STATUS_OK = "OK";

    private String status;
    private Route[] routes;

    public String getStatus() {
        return status;
    }

    /**
     * Points of the first route, or null when there is no route.
     */
    public List<NavigationRoutePOI> getNavigationRoute() {
        if (routes == null || routes.length == 0 || routes[0].overviewPolyline == null) return null;
        List<NavigationRoutePOI> route = new ArrayList<>();
        for (LatLng p : routes[0].overviewPolyline.getDecodedPolyPoints()) {
            route.add(new NavigationRoutePOI(String.valueOf(p.latitude), String.valueOf(p.longitude), "", ""));
        }
        return route;
    }

    static class Route implements Serializable {
        @SerializedName("overview_polyline")
        GooglePolyline overviewPolyline;
    }
}
