package com.lannoren.appmakerstorenative.utils.mapnavigator;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A directions service's answer: its status ("OK" when routes were found) and the routes, each
 * with its line as an encoded polyline.
 */
public class Directions {

    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<Route> routes;

    public boolean isFound() {
        // Gson leaves absent fields null, so a missing and an empty routes list both count as not
        // found.
        return "OK".equals(status) && routes != null && !routes.isEmpty();
    }

    /** The points of each route, the service's best route first. */
    public List<List<LatLng>> getRoutePoints() {
        List<List<LatLng>> points = new ArrayList<>();
        // Call only when isFound is true, which ensures routes is set.
        for (Route route : routes) {
            // PolyUtil.decode turns the encoded string into the LatLng points of the route's
            // overview line.
            points.add(PolyUtil.decode(route.overviewPolyline.points));
        }
        return points;
    }

    private static class Route {
        @SerializedName("overview_polyline")
        private EncodedPolyline overviewPolyline;
    }

    private static class EncodedPolyline {
        @SerializedName("points")
        private String points;
    }
}
