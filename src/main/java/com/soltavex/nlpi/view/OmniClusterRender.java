/*
 * Draws the POI cluster items of the indoor map: each marker gets its POI's own icon and name, so
 * a tapped marker has a title and can be matched back to its POI.
 */
package com.soltavex.nlpi.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.soltavex.nlpi.view.items.OmniClusterItem;

public class OmniClusterRender extends DefaultClusterRenderer<OmniClusterItem> {

    public OmniClusterRender(Context context, GoogleMap map, ClusterManager<OmniClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(OmniClusterItem item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        // -1 means the POI type has no icon; the default marker is kept then.
        int iconRes = item.getPOI().getPOIIconRes(false);
        if (iconRes != -1) {
            markerOptions.icon(BitmapDescriptorFactory.fromResource(iconRes));
        }
        markerOptions.title(item.getPOI().getName());
    }
}
