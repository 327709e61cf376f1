// A stand-in for the IPTV panel (Xtream-style player_api.php and the live/movie/series stream
// paths) and for the app's own back end (Adres, /api/v1/...), for runs and tests. Every answer is
// computed from the catalogue file (re-read on each request) and from the request itself.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IptvStub {

    private static final Pattern STREAM = Pattern.compile("/(live|movie|series)/([^/]+)/([^/]+)/(\\d+)\\.(\\w+)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> BACK_END = java.util.Arrays.asList("surum", "mesajlar", "mesaj-okundu",
            "cikis", "epg", "hata");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path catalogue;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<String>> bodies = new ConcurrentHashMap<>();
    /** Messages marked read, as "mac|id". */
    private final Set<String> read = ConcurrentHashMap.newKeySet();

    private IptvStub(HttpServer server, Path catalogue) {
        this.server = server;
        this.catalogue = catalogue;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "iptv-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the stub on 127.0.0.1 (port 0 = a free port). */
    public static IptvStub start(int port, Path catalogue) throws java.io.IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        IptvStub stub = new IptvStub(s, catalogue.toAbsolutePath());
        s.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The panel address as the user types it, with the trailing slash. */
    public String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Every request so far, as path plus "?query" (repeated slashes collapsed). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The raw bodies posted to a path, e.g. bodies("/api/v1/hata"). */
    public List<String> bodies(String path) {
        List<String> l = bodies.get(path);
        if (l == null) return new ArrayList<>();
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path cat = Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.json");
        System.out.println(start(port, cat).base());
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int code;
        final String type;
        final byte[] data;

        Reply(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8",
                GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("durum", "hata");
        o.addProperty("error", message);
        return json(code, o);
    }

    private void handle(HttpExchange ex) {
        try {
            java.net.URI uri = ex.getRequestURI();
            // "//api/v1/x" (a base given with a trailing slash) parses as authority "api".
            String path = (uri.getRawAuthority() == null ? "" : "/" + uri.getRawAuthority()) + uri.getRawPath();
            path = path.replaceAll("/+", "/");
            String query = uri.getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            boolean post = "POST".equals(ex.getRequestMethod());
            if (post) bodies.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<String>())).add(body);
            requests.add(query == null ? path : path + "?" + query);
            Map<String, String> p = form(query);
            if (post) p.putAll(form(body));
            Reply r;
            try {
                r = route(path, post, p, ex);
            } catch (Exception e) {
                r = error(500, String.valueOf(e));
            }
            String range = ex.getRequestHeaders().getFirst("Range");
            byte[] data = r.data;
            int code = r.code;
            Matcher m = range == null || code != 200 ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m != null && m.matches()) {
                int from = (int) Math.min(Long.parseLong(m.group(1)), data.length);
                int to = m.group(2).isEmpty() ? data.length - 1 : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                data = java.util.Arrays.copyOfRange(data, from, Math.max(from, to + 1));
                code = 206;
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
            if (!head) {
                OutputStream os = ex.getResponseBody();
                os.write(data);
                os.close();
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, boolean post, Map<String, String> p, HttpExchange ex) throws Exception {
        JsonObject cat;
        try (Reader r = Files.newBufferedReader(catalogue, StandardCharsets.UTF_8)) {
            cat = new JsonParser().parse(r).getAsJsonObject();
        }
        if (path.equals("/player_api.php")) return panel(cat, p, ex);
        Matcher m = STREAM.matcher(path);
        if (m.matches()) return stream(cat, m.group(1), m.group(2), m.group(3), m.group(4), m.group(5));
        if (path.startsWith("/apk/")) return apk(cat, path.substring(5));
        if (path.startsWith("/api/v1/")) {
            String what = path.substring(8);
            // Adres.getir (GET) asks for surum; every other call is an Adres.gonder (POST).
            if (BACK_END.contains(what) && what.equals("surum") == post) return error(405, "wrong method");
            switch (what) {
                case "surum": return surum(cat, p.get("paket"));
                case "mesajlar": return mesajlar(cat, p.get("mac"));
                case "mesaj-okundu": return okundu(cat, p.get("mac"), p.get("id"));
                case "cikis": return ok();
                case "epg": return epg(cat, p);
                case "hata": return isEmpty(p.get("iz")) ? error(400, "iz missing") : ok();
                default: break;
            }
        }
        return error(404, "not found");
    }

    // ---- panel ----

    private JsonObject account(JsonObject cat, String user, String pass) {
        for (JsonElement e : arr(cat, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (str(a, "username").equals(user) && str(a, "password").equals(pass)) return a;
        }
        return null;
    }

    private Reply panel(JsonObject cat, Map<String, String> p, HttpExchange ex) {
        JsonObject acc = account(cat, p.get("username"), p.get("password"));
        if (acc == null) return refused();
        String action = p.get("action");
        String cid = p.get("category_id");
        if (isEmpty(action)) return json(200, userInfo(cat, acc, ex));
        switch (action) {
            case "get_live_categories": return json(200, categories(cat, "live_categories"));
            case "get_vod_categories": return json(200, categories(cat, "vod_categories"));
            case "get_series_categories": return json(200, categories(cat, "series_categories"));
            case "get_live_streams": return json(200, liveStreams(cat, cid));
            case "get_vod_streams": return json(200, vodStreams(cat, cid));
            case "get_series": return json(200, seriesList(cat, cid));
            case "get_series_info": return seriesInfo(cat, p.get("series_id"));
            case "get_vod_info": return vodInfo(cat, p.get("vod_id"));
            case "get_short_epg": return json(200, epgListings(cat, p.get("stream_id"), false, p.get("limit")));
            case "get_simple_data_table": return json(200, epgListings(cat, p.get("stream_id"), true, null));
            default: return error(400, "unknown action " + action);
        }
    }

    /**
     * What an Xtream panel says to wrong credentials, for every action and stream; the status is
     * not 200, so Ayar.uyelikGetir keeps its stored values.
     */
    private static Reply refused() {
        JsonObject u = new JsonObject();
        u.addProperty("auth", 0);
        JsonObject o = new JsonObject();
        o.add("user_info", u);
        return json(401, o);
    }

    private JsonObject userInfo(JsonObject cat, JsonObject acc, HttpExchange ex) {
        long now = now();
        JsonObject u = pick(acc, "username", "password", "message", "exp_date", "is_trial",
                "created_at", "max_connections");
        u.addProperty("auth", 1);
        String exp = str(acc, "exp_date");
        boolean expired = exp.matches("\\d+") && !exp.equals("0") && Long.parseLong(exp) < now;
        u.addProperty("status", expired ? "Expired" : str(acc, "status", "Active"));
        // active_cons is always "0" here, whereas a real Xtream panel reports how many connections
        // the account currently has open.
        u.addProperty("active_cons", "0");
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        u.add("allowed_output_formats", formats);
        JsonObject s = new JsonObject();
        String host = ex.getRequestHeaders().getFirst("Host");
        s.addProperty("url", host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", ""));
        s.addProperty("port", String.valueOf(port()));
        s.addProperty("server_protocol", "http");
        s.addProperty("timezone", zone(cat).getId());
        s.addProperty("timestamp_now", now);
        s.addProperty("time_now", TIME.format(Instant.ofEpochSecond(now).atZone(zone(cat))));
        JsonObject o = new JsonObject();
        o.add("user_info", u);
        o.add("server_info", s);
        return o;
    }

    private JsonArray categories(JsonObject cat, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(cat, key)) {
            JsonObject c = pick(e.getAsJsonObject(), "category_id", "category_name");
            c.addProperty("parent_id", 0);
            out.add(c);
        }
        return out;
    }

    private JsonArray liveStreams(JsonObject cat, String cid) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : arr(cat, "live")) {
            JsonObject c = e.getAsJsonObject();
            num++;
            if (!isEmpty(cid) && !cid.equals(str(c, "category_id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("num", num);
            o.addProperty("name", str(c, "name"));
            o.addProperty("stream_type", str(c, "stream_type", "live"));
            o.add("stream_id", c.get("stream_id"));
            o.addProperty("stream_icon", str(c, "stream_icon"));
            o.addProperty("epg_channel_id", str(c, "epg_channel_id"));
            o.addProperty("added", str(c, "added"));
            o.addProperty("category_id", str(c, "category_id"));
            o.addProperty("custom_sid", "");
            o.addProperty("tv_archive", c.has("tv_archive") ? c.get("tv_archive").getAsInt() : 0);
            o.addProperty("direct_source", "");
            o.addProperty("tv_archive_duration", c.has("tv_archive_duration") ? c.get("tv_archive_duration").getAsInt() : 0);
            out.add(o);
        }
        return out;
    }

    private JsonArray vodStreams(JsonObject cat, String cid) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : arr(cat, "movies")) {
            JsonObject m = e.getAsJsonObject();
            num++;
            if (!isEmpty(cid) && !cid.equals(str(m, "category_id"))) continue;
            JsonObject o = pick(m, "name", "stream_id", "stream_icon", "rating", "added", "category_id",
                    "container_extension");
            o.addProperty("num", num);
            o.addProperty("stream_type", "movie");
            o.addProperty("stream_icon", str(m, "stream_icon"));
            o.addProperty("rating_5based", fiveBased(m));
            o.addProperty("custom_sid", "");
            o.addProperty("direct_source", "");
            out.add(o);
        }
        return out;
    }

    private static final String[] SERIES_FIELDS = {"name", "series_id", "cover", "plot", "cast", "director",
        "genre", "releaseDate", "last_modified", "rating", "category_id"};

    private JsonArray seriesList(JsonObject cat, String cid) {
        JsonArray out = new JsonArray();
        int num = 0;
        for (JsonElement e : arr(cat, "series")) {
            JsonObject s = e.getAsJsonObject();
            num++;
            if (!isEmpty(cid) && !cid.equals(str(s, "category_id"))) continue;
            JsonObject o = pick(s, SERIES_FIELDS);
            o.addProperty("num", num);
            addSeriesExtras(o, s);
            out.add(o);
        }
        return out;
    }

    private static void addSeriesExtras(JsonObject o, JsonObject s) {
        o.addProperty("rating_5based", fiveBased(s));
        o.add("backdrop_path", new JsonArray());
        o.addProperty("youtube_trailer", "");
        int secs = 0;
        for (JsonObject ep : episodes(s)) secs = Math.max(secs, ep.has("duration_secs") ? ep.get("duration_secs").getAsInt() : 0);
        o.addProperty("episode_run_time", String.valueOf(secs / 60));
    }

    private static List<JsonObject> episodes(JsonObject series) {
        List<JsonObject> l = new ArrayList<>();
        JsonObject seasons = series.has("seasons") ? series.getAsJsonObject("seasons") : new JsonObject();
        for (Map.Entry<String, JsonElement> s : seasons.entrySet()) {
            for (JsonElement ep : s.getValue().getAsJsonArray()) {
                JsonObject o = ep.getAsJsonObject().deepCopy();
                o.addProperty("season", Integer.parseInt(s.getKey()));
                l.add(o);
            }
        }
        return l;
    }

    private Reply seriesInfo(JsonObject cat, String id) {
        JsonObject s = find(arr(cat, "series"), "series_id", id);
        if (s == null) return error(404, "unknown series_id " + id);
        JsonObject info = pick(s, SERIES_FIELDS);
        addSeriesExtras(info, s);
        JsonArray seasons = new JsonArray();
        JsonObject byKey = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("seasons").entrySet()) {
            int n = Integer.parseInt(e.getKey());
            JsonArray eps = new JsonArray();
            int num = 0;
            for (JsonElement x : e.getValue().getAsJsonArray()) {
                JsonObject ep = x.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.addProperty("id", str(ep, "id"));
                o.addProperty("episode_num", ++num);
                o.addProperty("title", str(ep, "title"));
                o.addProperty("container_extension", str(ep, "container_extension", "mp4"));
                JsonObject epInfo = pick(ep, "plot", "duration_secs");
                epInfo.addProperty("duration", duration(ep));
                epInfo.addProperty("movie_image", str(s, "cover"));
                o.add("info", epInfo);
                o.addProperty("custom_sid", "");
                o.addProperty("added", str(s, "last_modified"));
                o.addProperty("season", n);
                o.addProperty("direct_source", "");
                eps.add(o);
            }
            byKey.add(e.getKey(), eps);
            JsonObject season = new JsonObject();
            season.addProperty("season_number", n);
            season.addProperty("name", "Season " + n);
            season.addProperty("episode_count", num);
            season.addProperty("cover", str(s, "cover"));
            seasons.add(season);
        }
        JsonObject o = new JsonObject();
        o.add("seasons", seasons);
        o.add("info", info);
        o.add("episodes", byKey);
        return json(200, o);
    }

    private Reply vodInfo(JsonObject cat, String id) {
        JsonObject m = find(arr(cat, "movies"), "stream_id", id);
        if (m == null) return error(404, "unknown vod_id " + id);
        JsonObject info = pick(m, "name", "plot", "cast", "director", "genre", "releasedate", "rating",
                "duration_secs");
        info.addProperty("movie_image", str(m, "stream_icon"));
        info.addProperty("duration", duration(m));
        info.addProperty("rating_5based", fiveBased(m));
        info.add("backdrop_path", new JsonArray());
        JsonObject data = pick(m, "stream_id", "name", "added", "category_id", "container_extension");
        data.addProperty("custom_sid", "");
        data.addProperty("direct_source", "");
        JsonObject o = new JsonObject();
        o.add("info", info);
        o.add("movie_data", data);
        return json(200, o);
    }

    // ---- EPG: each channel has a daily schedule ("at" = local start time in the catalogue's
    // timezone); a programme runs until the next one starts. ----

    private static final class Prog {
        final long start;
        final long stop;
        final String title;
        final String desc;

        Prog(long start, long stop, String title, String desc) {
            this.start = start;
            this.stop = stop;
            this.title = title;
            this.desc = desc;
        }
    }

    private static List<Prog> programmes(JsonObject cat, String epgId, long from, long to) {
        List<Prog> out = new ArrayList<>();
        JsonObject epg = cat.has("epg") ? cat.getAsJsonObject("epg") : new JsonObject();
        if (isEmpty(epgId) || !epg.has(epgId)) return out;
        List<JsonObject> day = new ArrayList<>();
        for (JsonElement e : epg.getAsJsonArray(epgId)) day.add(e.getAsJsonObject());
        day.sort((a, b) -> str(a, "at").compareTo(str(b, "at")));
        if (day.isEmpty()) return out;
        ZoneId z = zone(cat);
        LocalDate d = Instant.ofEpochSecond(from).atZone(z).toLocalDate().minusDays(1);
        LocalDate last = Instant.ofEpochSecond(to).atZone(z).toLocalDate();
        for (; !d.isAfter(last); d = d.plusDays(1)) {
            for (int i = 0; i < day.size(); i++) {
                JsonObject p = day.get(i);
                long start = d.atTime(LocalTime.parse(str(p, "at"))).atZone(z).toEpochSecond();
                LocalDate nd = i + 1 < day.size() ? d : d.plusDays(1);
                long stop = nd.atTime(LocalTime.parse(str(day.get((i + 1) % day.size()), "at"))).atZone(z).toEpochSecond();
                if (stop > from && start < to) out.add(new Prog(start, stop, str(p, "title"), str(p, "desc")));
            }
        }
        return out;
    }

    private JsonObject epgListings(JsonObject cat, String streamId, boolean table, String limit) {
        JsonObject ch = find(arr(cat, "live"), "stream_id", streamId);
        String epgId = ch == null ? "" : str(ch, "epg_channel_id");
        long now = now();
        // Short EPG: from the programme on now onwards, "limit" entries (default 4). Full table:
        // from yesterday to three days ahead.
        List<Prog> list = table ? programmes(cat, epgId, now - 86400L, now + 3 * 86400L)
                : programmes(cat, epgId, now, now + 2 * 86400L);
        int max = table ? Integer.MAX_VALUE : isEmpty(limit) ? 4 : Integer.parseInt(limit);
        ZoneId z = zone(cat);
        boolean archive = ch != null && ch.has("tv_archive") && ch.get("tv_archive").getAsInt() == 1;
        JsonArray out = new JsonArray();
        for (Prog p : list) {
            if (out.size() >= max) break;
            JsonObject o = new JsonObject();
            o.addProperty("id", streamId + "-" + p.start);
            o.addProperty("epg_id", epgId);
            o.addProperty("title", b64(p.title));
            o.addProperty("lang", "en");
            o.addProperty("start", TIME.format(Instant.ofEpochSecond(p.start).atZone(z)));
            o.addProperty("end", TIME.format(Instant.ofEpochSecond(p.stop).atZone(z)));
            o.addProperty("description", b64(p.desc));
            o.addProperty("channel_id", epgId);
            o.addProperty("start_timestamp", String.valueOf(p.start));
            o.addProperty("stop_timestamp", String.valueOf(p.stop));
            if (table) {
                o.addProperty("now_playing", p.start <= now && now < p.stop ? 1 : 0);
                o.addProperty("has_archive", archive && p.stop <= now ? 1 : 0);
            }
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("epg_listings", out);
        return o;
    }

    // ---- streams ----

    private Reply stream(JsonObject cat, String kind, String user, String pass, String id, String ext) throws Exception {
        if (account(cat, dec(user), dec(pass)) == null) return refused();
        boolean known;
        if (kind.equals("live")) {
            known = find(arr(cat, "live"), "stream_id", id) != null;
        } else if (kind.equals("movie")) {
            known = find(arr(cat, "movies"), "stream_id", id) != null;
        } else {
            known = false;
            for (JsonElement s : arr(cat, "series")) {
                for (JsonObject ep : episodes(s.getAsJsonObject())) known |= str(ep, "id").equals(id);
            }
        }
        if (!known) return error(404, "unknown " + kind + " id " + id);
        if (ext.equals("m3u8")) {
            String seg = "/" + kind + "/" + user + "/" + pass + "/" + id + ".ts";
            // One one-second segment (the same stream as .ts); a live list slides with the clock,
            // a movie or episode list is closed.
            String pl = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:"
                    + (kind.equals("live") ? now() : 0) + "\n#EXTINF:1.0,\n" + seg + "\n"
                    + (kind.equals("live") ? "" : "#EXT-X-ENDLIST\n");
            // The playlist has a single segment, which is the same silent WAV served under a .ts
            // name; a real panel's HLS list names the stream's own segments.
            return new Reply(200, "application/vnd.apple.mpegurl", pl.getBytes(StandardCharsets.UTF_8));
        }
        // Every other stream request, live, movie or episode and whatever its extension, gets the
        // same second of silent WAV bytes, labelled with the extension's media type (video/mp4 for
        // .mp4), while a real panel sends the channel's or file's actual media.
        return new Reply(200, mime(ext), silentWav());
    }

    private static String mime(String ext) {
        switch (ext) {
            case "ts": return "video/mp2t";
            case "mp4": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "avi": return "video/x-msvideo";
            case "mp3": return "audio/mpeg";
            case "wav": return "audio/wav";
            default: return "application/octet-stream";
        }
    }

    /** One second of silent 8 kHz mono 16-bit PCM as a WAV file. */
    private static byte[] silentWav() {
        int dataLen = 8000 * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }

    // ---- back end ----

    private static Reply ok() {
        JsonObject o = new JsonObject();
        o.addProperty("durum", "ok");
        return json(200, o);
    }

    /** The release's APK, resolved against the catalogue's folder; null when the file is absent. */
    private Path apkFile(JsonObject rel) {
        if (rel == null || isEmpty(str(rel, "apk"))) return null;
        Path f = catalogue.getParent().resolve(str(rel, "apk"));
        return Files.isRegularFile(f) ? f : null;
    }

    private Reply surum(JsonObject cat, String paket) throws Exception {
        JsonObject rel = cat.has("release") ? cat.getAsJsonObject("release") : null;
        if (rel == null || !str(rel, "paket").equals(paket)) {
            JsonObject o = new JsonObject();
            o.addProperty("durum", "yok");
            return json(404, o);
        }
        JsonObject o = pick(rel, "versionCode", "versionName", "zorunlu", "notlar_tr", "notlar_en");
        o.addProperty("durum", "ok");
        Path f = apkFile(rel);
        // Without the file there is nothing to download: an empty path makes the app treat the
        // version as not new.
        byte[] apk = f == null ? new byte[0] : Files.readAllBytes(f);
        o.addProperty("apk", f == null ? "" : "/apk/" + f.getFileName());
        o.addProperty("boyut", apk.length);
        StringBuilder hex = new StringBuilder();
        if (f != null) for (byte x : MessageDigest.getInstance("SHA-256").digest(apk)) hex.append(String.format("%02x", x & 0xff));
        o.addProperty("sha256", hex.toString());
        return json(200, o);
    }

    private Reply apk(JsonObject cat, String name) throws Exception {
        Path f = apkFile(cat.has("release") ? cat.getAsJsonObject("release") : null);
        if (f == null || !f.getFileName().toString().equals(name)) return error(404, "no such apk");
        return new Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(f));
    }

    private List<JsonObject> messagesFor(JsonObject cat, String mac) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(cat, "messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = str(m, "mac");
            if (to.isEmpty() || to.equalsIgnoreCase(mac == null ? "" : mac)) l.add(m);
        }
        return l;
    }

    private Reply mesajlar(JsonObject cat, String mac) {
        JsonArray out = new JsonArray();
        for (JsonObject m : messagesFor(cat, mac)) {
            if (read.contains(mac + "|" + str(m, "id"))) continue;
            out.add(pick(m, "id", "baslik", "metin"));
        }
        JsonObject o = new JsonObject();
        o.addProperty("durum", "ok");
        o.add("mesajlar", out);
        return json(200, o);
    }

    private Reply okundu(JsonObject cat, String mac, String id) {
        for (JsonObject m : messagesFor(cat, mac)) {
            if (str(m, "id").equals(id)) {
                read.add(mac + "|" + id);
                return ok();
            }
        }
        return error(404, "no message " + id + " for this device");
    }

    private Reply epg(JsonObject cat, Map<String, String> p) {
        long now = now();
        long bas = isEmpty(p.get("bas")) ? now : Long.parseLong(p.get("bas"));
        long son = isEmpty(p.get("son")) ? now + 43200L : Long.parseLong(p.get("son"));
        son = Math.min(son, bas + 7 * 86400L);
        JsonObject programlar = new JsonObject();
        String kanallar = p.get("kanallar");
        for (JsonElement e : isEmpty(kanallar) ? new JsonArray() : new JsonParser().parse(kanallar).getAsJsonArray()) {
            JsonObject k = e.getAsJsonObject();
            String sid = str(k, "sid");
            JsonObject ch = find(arr(cat, "live"), "stream_id", sid);
            if (ch == null) {
                for (JsonElement c : arr(cat, "live")) {
                    if (str(c.getAsJsonObject(), "name").equalsIgnoreCase(str(k, "ad").trim())) ch = c.getAsJsonObject();
                }
            }
            String epgId = !str(k, "epg_id").isEmpty() ? str(k, "epg_id") : ch == null ? "" : str(ch, "epg_channel_id");
            JsonArray list = new JsonArray();
            for (Prog pr : programmes(cat, epgId, bas, son)) {
                JsonObject o = new JsonObject();
                o.addProperty("b", pr.start);
                o.addProperty("s", pr.stop);
                o.addProperty("t", pr.title);
                o.addProperty("a", pr.desc);
                list.add(o);
            }
            programlar.add(sid, list);
        }
        JsonObject o = new JsonObject();
        o.addProperty("durum", "ok");
        o.add("programlar", programlar);
        return json(200, o);
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static ZoneId zone(JsonObject cat) {
        return ZoneId.of(str(cat, "timezone", "UTC"));
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return str(o, key, "");
    }

    private static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) o.add(k, src.get(k).deepCopy());
        }
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value != null && str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static double fiveBased(JsonObject o) {
        String r = str(o, "rating");
        return r.isEmpty() ? 0 : Math.round(Double.parseDouble(r) * 5) / 10.0;
    }

    private static String duration(JsonObject o) {
        int s = o.has("duration_secs") ? o.get("duration_secs").getAsInt() : 0;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (isEmpty(s)) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) m.put(dec(kv), "");
            else m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
