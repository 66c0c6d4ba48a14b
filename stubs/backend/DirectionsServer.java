/*
 * Stand-in for a directions service (not the real one): a small HTTP server on 127.0.0.1 that
 * answers GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng[&alternatives=true]
 * with a route computed between the two points: the straight line, cut into steps of at most
 * 100 m, and as an alternative the way through the corner at the origin's latitude and the
 * destination's longitude. Lines are encoded polylines; distances are great-circle metres. The
 * app's navigator is pointed at it by the setting directions.api.url.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class DirectionsServer {

    private static final String PATH = "/maps/api/directions/json";
    private static final double EARTH_RADIUS = 6371009;
    private static final double STEP_METRES = 100;

    private final HttpServer server;

    private DirectionsServer() throws IOException {
        server = BackendServer.serve(new JsonObject(), this::route);
    }

    public static DirectionsServer start() throws IOException {
        return new DirectionsServer();
    }

    /** The service's address for the client. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private Response route(Request request) {
        if (!request.is("GET", PATH)) {
            return BackendServer.error(404, "Not Found");
        }
        // Only "lat,lng" is accepted, and any key parameter is ignored; unlike the real Directions
        // API, which requires a key and geocodes place names, an address here gives
        // INVALID_REQUEST.
        double[] origin = point(request.query.get("origin"));
        double[] destination = point(request.query.get("destination"));
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
        } else {
            routes.add(route(origin, destination));
            if ("true".equals(request.query.get("alternatives"))) {
                routes.add(route(origin, new double[] {origin[0], destination[1]}, destination));
            }
            answer.addProperty("status", "OK");
        }
        answer.add("routes", routes);
        return new Response(200, answer);
    }

    /** "lat,lng" in degrees, or null. */
    private static double[] point(String value) {
        String[] parts = value == null ? new String[0] : value.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The route through the given points, each stretch cut into steps of at most STEP_METRES. */
    private static JsonObject route(double[]... stops) {
        List<double[]> line = new ArrayList<>();
        line.add(stops[0]);
        double metres = 0;
        for (int i = 1; i < stops.length; i++) {
            double length = distance(stops[i - 1], stops[i]);
            metres += length;
            int steps = Math.max(1, (int) Math.ceil(length / STEP_METRES));
            for (int step = 1; step <= steps; step++) {
                double f = (double) step / steps;
                line.add(new double[] {stops[i - 1][0] + f * (stops[i][0] - stops[i - 1][0]),
                        stops[i - 1][1] + f * (stops[i][1] - stops[i - 1][1])});
            }
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(line));
        JsonObject distance = new JsonObject();
        distance.addProperty("value", Math.round(metres));
        // Each leg holds only its distance, whereas the real service also gives duration, steps
        // and addresses.
        JsonObject leg = new JsonObject();
        leg.add("distance", distance);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        route.add("overview_polyline", polyline);
        return route;
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    /** The encoded polyline format: each coordinate in 1e-5 degrees, as a difference from the last. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
