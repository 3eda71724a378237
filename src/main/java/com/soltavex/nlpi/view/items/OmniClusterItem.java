/*
 * A map cluster item holding one POI; its position, title and snippet come from the POI.
 */
package com.soltavex.nlpi.view.items;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.soltavex.nlpi.module.navi.POI;

public class OmniClusterItem implements ClusterItem {

    private final POI mPOI;

    public OmniClusterItem(POI poi) {
        mPOI = poi;
    }

    public POI getPOI() {
        return mPOI;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(mPOI.getLatitude(), mPOI.getLongitude());
    }

    @Override
    public String getTitle() {
        return mPOI.getName();
    }

    @Override
    public String getSnippet() {
        return mPOI.getDesc();
    }

    @Override
    public Float getZIndex() {
        return null;
    }
}
