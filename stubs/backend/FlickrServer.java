/*
 * Stand-in for Flickr (not the real service): a small HTTP server on 127.0.0.1 answering the
 * public feed of a user's photos (RSS 2.0 with Media RSS, newest upload first), the REST method
 * flickr.photosets.getPhotos (JSON, with an API key) and the photos' images (a plain colour made
 * from the photo's id), from a JSON data file. The app's Flickr client is pointed at it by the
 * setting flickr.api.url.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

/**
 * Answers a Flickr-like public feed, the REST method flickr.photosets.getPhotos and photo images
 * from the JSON data passed in, which each request reads afresh; unlike Flickr, images are
 * single-colour JPEGs and every other path answers 404.
 */
public class FlickrServer {

    /** The user and photoset that the sample app's Flickr gadgets name. */
    public static final String SAMPLE_DATA = "stubs/backend/sample-flickr.json";

    private static final Pattern IMAGE = Pattern.compile("/photos/([0-9]+)_([0-9a-f]+)(_b)?\\.jpg");

    private final HttpServer server;
    private final JsonObject data;

    private FlickrServer(JsonObject data) throws IOException {
        this.data = data;
        server = BackendServer.serve(data, this::route);
    }

    /** Starts a server on a free port of 127.0.0.1 answering from the given data file. */
    public static FlickrServer start(String dataFile) throws IOException {
        return new FlickrServer(BackendServer.read(dataFile));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server's data; a change shows in the next answer. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private Response route(Request request) {
        Matcher image = IMAGE.matcher(request.path);
        if (!request.method.equals("GET")) {
            return BackendServer.error(405, "Method not allowed");
        }
        if (request.path.equals("/services/feeds/photos_public.gne")) {
            return feed(request);
        }
        if (request.path.equals("/services/rest/")) {
            return rest(request);
        }
        if (image.matches()) {
            JsonObject photo = photo(image.group(1));
            return photo == null || !photo.get("secret").getAsString().equals(image.group(2))
                    ? BackendServer.error(404, "Photo not found") : image(photo, image.group(3) != null);
        }
        return BackendServer.error(404, "Not Found");
    }

    /** The user's photos, newest upload first, as RSS 2.0 with Media RSS. */
    private Response feed(Request request) {
        // Any format other than rss_200 gets a 400 here, while Flickr's feed also serves other
        // formats, with Atom as its default.
        if (!"rss_200".equals(request.query.get("format"))) {
            return BackendServer.error(400, "Only format=rss_200 is served");
        }
        JsonObject user = find(data.getAsJsonArray("users"), request.query.get("id"));
        if (user == null) {
            return BackendServer.error(404, "User not found");
        }
        String nickname = user.get("nickname").getAsString();
        List<JsonObject> photos = new ArrayList<>();
        user.getAsJsonArray("photos").forEach(photo -> photos.add(photo.getAsJsonObject()));
        photos.sort(Comparator.comparing((JsonObject photo) -> photo.get("uploaded").getAsString()).reversed());
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">\n<channel>\n"
                + "<title>Uploads from " + escape(nickname) + "</title>\n");
        for (JsonObject photo : photos) {
            String title = escape(photo.get("title").getAsString());
            xml.append("<item>\n<title>").append(title).append("</title>\n")
                    .append("<link>").append(url()).append("/photos/").append(escape(user.get("id").getAsString()))
                    .append('/').append(photo.get("id").getAsString()).append("/</link>\n")
                    .append("<pubDate>").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(
                            Instant.parse(photo.get("uploaded").getAsString()).atOffset(ZoneOffset.UTC))).append("</pubDate>\n")
                    .append("<media:content url=\"").append(imageUrl(photo)).append("_b.jpg\" type=\"image/jpeg\"/>\n")
                    .append("<media:title>").append(title).append("</media:title>\n")
                    .append("<media:credit role=\"photographer\">").append(escape(nickname)).append("</media:credit>\n")
                    .append("</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        return new Response(200, null, xml.toString().getBytes(StandardCharsets.UTF_8), "application/rss+xml; charset=utf-8");
    }

    /** The REST method flickr.photosets.getPhotos; a failure answers stat "fail" with Flickr's code. */
    private Response rest(Request request) {
        // Without nojsoncallback=1, Flickr wraps the JSON in a jsonFlickrApi callback; this stub
        // refuses the request with a 400 instead.
        if (!"json".equals(request.query.get("format")) || !"1".equals(request.query.get("nojsoncallback"))) {
            return BackendServer.error(400, "Only format=json with nojsoncallback=1 is served");
        }
        String key = request.query.get("api_key");
        if (key == null || !data.getAsJsonArray("api_keys").contains(new JsonPrimitive(key))) {
            return fail(100, "Invalid API Key (Key not found)");
        }
        // Every method but this one answers code 112 here, including methods that Flickr does
        // serve.
        if (!"flickr.photosets.getPhotos".equals(request.query.get("method"))) {
            return fail(112, "Method \"" + request.query.get("method") + "\" not found");
        }
        JsonObject set = find(data.getAsJsonArray("photosets"), request.query.get("photoset_id"));
        if (set == null) {
            return fail(1, "Photoset not found");
        }
        JsonObject owner = find(data.getAsJsonArray("users"), set.get("owner").getAsString());
        JsonArray photos = new JsonArray();
        for (JsonElement id : set.getAsJsonArray("photos")) {
            JsonObject photo = photo(id.getAsString());
            JsonObject entry = new JsonObject();
            for (String field : new String[]{"id", "secret", "server", "farm", "title"}) {
                entry.add(field, photo.get(field));
            }
            // The first listed photo is marked primary here, while Flickr marks the set's own
            // primary photo; page and per_page are ignored too, so every photo is listed at once.
            entry.addProperty("isprimary", photos.size() == 0 ? "1" : "0");
            photos.add(entry);
        }
        JsonObject photoset = new JsonObject();
        photoset.add("id", set.get("id"));
        photoset.add("primary", photos.size() == 0 ? null : photos.get(0).getAsJsonObject().get("id"));
        photoset.add("owner", set.get("owner"));
        photoset.add("ownername", owner.get("nickname"));
        photoset.add("photo", photos);
        photoset.add("title", set.get("title"));
        photoset.addProperty("total", photos.size());
        JsonObject answer = new JsonObject();
        answer.add("photoset", photoset);
        answer.addProperty("stat", "ok");
        return new Response(200, answer);
    }

    private static Response fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("stat", "fail");
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return new Response(200, answer);
    }

    /** A JPEG of one colour made from the photo's id: 1024 pixels wide for "_b", else 500. */
    private static Response image(JsonObject photo, boolean large) {
        // Flickr's sizes bound the longest side (500 by default, 1024 for _b) and keep the photo's
        // shape; here every image is 4:3, so _b gives 1024 by 768.
        int width = large ? 1024 : 500;
        BufferedImage image = new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(photo.get("id").getAsString().hashCode() & 0xffffff);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Response(200, null, out.toByteArray(), "image/jpeg");
    }

    private String imageUrl(JsonObject photo) {
        return url() + "/photos/" + photo.get("id").getAsString() + "_" + photo.get("secret").getAsString();
    }

    private JsonObject photo(String id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject photo = find(user.getAsJsonObject().getAsJsonArray("photos"), id);
            if (photo != null) {
                return photo;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
