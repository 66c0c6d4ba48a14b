/*
 * Stand-in for the YouTube Data API v3 (not the real service): a small HTTP server on 127.0.0.1
 * answering search.list, channels.list and playlistItems.list under /youtube/v3/ with an API key,
 * from a JSON data file (channels with their uploads playlist and uploaded videos). The app's
 * YouTube client is pointed at it by the setting youtube.api.url.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class YouTubeServer {

    /** The channels that the sample app's YouTube gadget names. */
    public static final String SAMPLE_DATA = "stubs/backend/sample-youtube.json";

    private static final String API = "/youtube/v3/";
    private static final int DEFAULT_MAX_RESULTS = 5;
    private static final int MAX_RESULTS = 50;

    private final HttpServer server;
    private final JsonObject data;

    private YouTubeServer(JsonObject data) throws IOException {
        this.data = data;
        server = BackendServer.serve(data, this::route);
    }

    /** Starts a server on a free port of 127.0.0.1 answering from the given data file. */
    public static YouTubeServer start(String dataFile) throws IOException {
        return new YouTubeServer(BackendServer.read(dataFile));
    }

    /** The root URL for the client (the API's paths follow it). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The server's data; a change shows in the next answer. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private Response route(Request request) {
        try {
            return answer(request);
        } catch (BadRequest | NumberFormatException e) {
            return BackendServer.error(400, e.getMessage());
        }
    }

    private Response answer(Request request) {
        String key = request.query.get("key");
        if (key == null) {
            return BackendServer.error(403, "The request is missing a valid API key.");
        }
        if (!data.getAsJsonArray("api_keys").contains(new JsonPrimitive(key))) {
            return BackendServer.error(400, "API key not valid. Please pass a valid API key.");
        }
        if (!request.method.equals("GET") || !request.path.startsWith(API)) {
            return BackendServer.error(404, "Not Found");
        }
        List<String> parts = Arrays.asList(param(request, "part").split(","));
        switch (request.path.substring(API.length())) {
            case "search":
                return search(request, parts);
            case "channels":
                return channels(request, parts);
            case "playlistItems":
                return playlistItems(request, parts);
            default:
                return BackendServer.error(404, "Not Found");
        }
    }

    /** Channels whose title or custom URL holds q, then videos whose title holds it; channelId keeps one channel's. */
    private Response search(Request request, List<String> parts) {
        // Search here treats q as a plain case-insensitive substring and puts every channel hit
        // ahead of every video hit, unlike YouTube, which ranks search results by relevance.
        String q = request.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        String channelId = request.query.get("channelId");
        List<JsonObject> channelHits = new ArrayList<>();
        List<JsonObject> videoHits = new ArrayList<>();
        for (JsonObject channel : channels()) {
            if (channelId != null && !channelId.equals(str(channel, "id"))) {
                continue;
            }
            if (str(channel, "title").toLowerCase(Locale.ROOT).contains(q)
                    || str(channel, "custom_url").toLowerCase(Locale.ROOT).contains(q)) {
                channelHits.add(searchResult(channel, null, parts));
            }
            for (JsonElement video : channel.getAsJsonArray("videos")) {
                if (str(video.getAsJsonObject(), "title").toLowerCase(Locale.ROOT).contains(q)) {
                    videoHits.add(searchResult(channel, video.getAsJsonObject(), parts));
                }
            }
        }
        channelHits.addAll(videoHits);
        return new Response(200, page("youtube#searchListResponse", channelHits, request));
    }

    private Response channels(Request request, List<String> parts) {
        // In this stub, id is required and is the only way to pick channels, unlike YouTube, where
        // channels.list can instead select them by forHandle, forUsername or mine.
        List<String> ids = Arrays.asList(param(request, "id").split(","));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject channel : channels()) {
            if (ids.contains(str(channel, "id"))) {
                JsonObject item = resource("youtube#channel", "id", str(channel, "id"));
                if (parts.contains("snippet")) {
                    JsonObject snippet = new JsonObject();
                    snippet.addProperty("title", str(channel, "title"));
                    snippet.addProperty("customUrl", str(channel, "custom_url"));
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    JsonObject playlists = new JsonObject();
                    playlists.addProperty("uploads", str(channel, "uploads"));
                    JsonObject details = new JsonObject();
                    details.add("relatedPlaylists", playlists);
                    item.add("contentDetails", details);
                }
                items.add(item);
            }
        }
        return new Response(200, page("youtube#channelListResponse", items, request));
    }

    /** The uploads playlist of a channel: its videos in the playlist's order. */
    private Response playlistItems(Request request, List<String> parts) {
        String playlistId = param(request, "playlistId");
        for (JsonObject channel : channels()) {
            if (playlistId.equals(str(channel, "uploads"))) {
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement element : channel.getAsJsonArray("videos")) {
                    JsonObject video = element.getAsJsonObject();
                    // Item ids here are the playlist id and the video id joined by a dot, unlike
                    // YouTube's playlist item ids, which are opaque strings.
                    JsonObject item = resource("youtube#playlistItem", "id", playlistId + "." + str(video, "id"));
                    if (parts.contains("snippet")) {
                        JsonObject snippet = snippet(channel, video);
                        snippet.addProperty("playlistId", playlistId);
                        snippet.addProperty("position", items.size());
                        snippet.add("resourceId", resource("youtube#video", "videoId", str(video, "id")));
                        item.add("snippet", snippet);
                    }
                    if (parts.contains("contentDetails")) {
                        JsonObject details = new JsonObject();
                        details.addProperty("videoId", str(video, "id"));
                        details.addProperty("videoPublishedAt", str(video, "published_at"));
                        item.add("contentDetails", details);
                    }
                    items.add(item);
                }
                return new Response(200, page("youtube#playlistItemListResponse", items, request));
            }
        }
        return BackendServer.error(404, "The playlist identified with the request's playlistId parameter cannot be found.");
    }

    /** A search hit: the channel itself when video is null. */
    private static JsonObject searchResult(JsonObject channel, JsonObject video, List<String> parts) {
        JsonObject result = new JsonObject();
        result.addProperty("kind", "youtube#searchResult");
        result.add("id", video == null ? resource("youtube#channel", "channelId", str(channel, "id"))
                : resource("youtube#video", "videoId", str(video, "id")));
        if (parts.contains("snippet")) {
            result.add("snippet", video == null ? snippet(channel, channel) : snippet(channel, video));
        }
        return result;
    }

    private static JsonObject snippet(JsonObject channel, JsonObject resource) {
        // Snippets here carry no description or thumbnails, which YouTube's snippets include.
        JsonObject snippet = new JsonObject();
        if (resource.has("published_at")) {
            snippet.addProperty("publishedAt", str(resource, "published_at"));
        }
        snippet.addProperty("channelId", str(channel, "id"));
        snippet.addProperty("title", str(resource, "title"));
        snippet.addProperty("channelTitle", str(channel, "title"));
        return snippet;
    }

    private static JsonObject resource(String kind, String idName, String id) {
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", kind);
        resource.addProperty(idName, id);
        return resource;
    }

    /** One page of the items: maxResults of them (5 by default, 50 at most) from pageToken on. */
    private static JsonObject page(String kind, List<JsonObject> items, Request request) {
        int max = Integer.parseInt(request.query.getOrDefault("maxResults", String.valueOf(DEFAULT_MAX_RESULTS)));
        if (max < 0 || max > MAX_RESULTS) {
            throw new BadRequest("Invalid value '" + max + "'. Values must be within the range: [0, 50]");
        }
        String token = request.query.get("pageToken");
        // Page tokens here are readable offsets such as P5, unlike YouTube's opaque tokens, which
        // a client can only pass back unchanged.
        int from = token == null ? 0 : token.matches("P\\d{1,9}") ? Integer.parseInt(token.substring(1)) : -1;
        if (from < 0 || from > items.size()) {
            throw new BadRequest("The request specifies an invalid page token.");
        }
        int to = Math.min(items.size(), from + max);
        JsonObject body = new JsonObject();
        body.addProperty("kind", kind);
        if (to < items.size()) {
            body.addProperty("nextPageToken", "P" + to);
        }
        if (from > 0) {
            body.addProperty("prevPageToken", "P" + Math.max(0, from - max));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", items.size());
        pageInfo.addProperty("resultsPerPage", max);
        body.add("pageInfo", pageInfo);
        JsonArray array = new JsonArray();
        items.subList(from, to).forEach(array::add);
        body.add("items", array);
        return body;
    }

    private List<JsonObject> channels() {
        List<JsonObject> channels = new ArrayList<>();
        data.getAsJsonArray("channels").forEach(channel -> channels.add(channel.getAsJsonObject()));
        return channels;
    }

    private static String param(Request request, String name) {
        String value = request.query.get(name);
        if (value == null || value.isEmpty()) {
            throw new BadRequest("Required parameter: " + name);
        }
        return value;
    }

    private static String str(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString() : "";
    }

    private static class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
