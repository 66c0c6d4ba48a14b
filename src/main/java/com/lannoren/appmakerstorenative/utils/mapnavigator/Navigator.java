package com.lannoren.appmakerstorenative.utils.mapnavigator;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the route between two points with a directions service and draws it on a map. The service
 * is the setting directions.api.url (a system property), by default Google's Directions API.
 */
public class Navigator {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
    private static final int ROUTE_COLOR = Color.BLUE;
    private static final int ALTERNATIVE_ROUTE_COLOR = Color.GRAY;
    private static final float ROUTE_WIDTH = 8f;

    public interface OnPathSetListener {
        /** The routes found and drawn, or null when the service found none or could not be reached. */
        void onPathSetListener(Directions directions);
    }

    private final LatLng mStart;
    private final LatLng mEnd;
    /**
     * Lines from every call are appended and none are removed here. A caller that asks twice gets
     * both sets of routes on the map.
     */
    private final List<Polyline> mPathLines = new ArrayList<>();
    private OnPathSetListener mOnPathSetListener;

    public Navigator(LatLng start, LatLng end) {
        mStart = start;
        mEnd = end;
    }

    public void setOnPathSetListener(OnPathSetListener listener) {
        mOnPathSetListener = listener;
    }

    /** The lines drawn for the routes found so far. */
    public List<Polyline> getPathLines() {
        return mPathLines;
    }

    /**
     * Asks the service on a worker thread (for alternative routes too, if alternatives); then, on
     * the main thread, draws the routes found, the best one in blue, and tells the listener.
     */
    public void findDirectionsAndShow(final GoogleMap map, final boolean alternatives) {
        // Bound to the main looper so that drawing and the listener run on the UI thread, where
        // GoogleMap must be used.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on the worker thread because Android refuses network access on
                // the main thread.
                final Directions directions = findDirections(alternatives);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(map, directions);
                    }
                });
            }
        }).start();
    }

    private Directions findDirections(boolean alternatives) {
        // Locale.US keeps '.' as the decimal point; a ',' would break the query. %f gives six
        // decimals, so 51.5 becomes "51.500000", and %b gives "true" or "false".
        String url = String.format(Locale.US, "%s?origin=%f,%f&destination=%f,%f&alternatives=%b",
                System.getProperty("directions.api.url", DIRECTIONS_URL),
                mStart.latitude, mStart.longitude, mEnd.latitude, mEnd.longitude, alternatives);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                Directions directions = new Gson().fromJson(reader, Directions.class);
                // Gson returns null for an empty body. Null and not-found answers both end as
                // null.
                return directions != null && directions.isFound() ? directions : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void show(GoogleMap map, Directions directions) {
        if (directions != null) {
            List<List<LatLng>> routes = directions.getRoutePoints();
            // Route 0 is the one drawn in ROUTE_COLOR; every later route is drawn in
            // ALTERNATIVE_ROUTE_COLOR.
            for (int i = 0; i < routes.size(); i++) {
                mPathLines.add(map.addPolyline(new PolylineOptions().addAll(routes.get(i))
                        .color(i == 0 ? ROUTE_COLOR : ALTERNATIVE_ROUTE_COLOR).width(ROUTE_WIDTH)));
            }
        }
        // The listener is called after drawing, and also on null.
        if (mOnPathSetListener != null) {
            mOnPathSetListener.onPathSetListener(directions);
        }
    }
}
