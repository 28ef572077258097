package backend;

// Stands in for the app's three servers on localhost: the CMS (POST /graphql, see Cms), the REST API (/api/...)
// with users, follows, saved videos, continue-watching entries and notification state kept in memory, and the
// geo-location service (/geo/location). Also serves the HLS media (/media/<id>/...) and images (/images/...).
// Start: java backend.BackendServer [port] (default 8089); -Dbackend.forceUpdate=none|optional|forced -Dbackend.country=TR

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public final class BackendServer {

  /** A user as the API keeps it. */
  public static final class User {
    public final String id, email;
    public String password, fullName, fbId, lastLoginTime;
    public final Set<String> follows = new LinkedHashSet<>(), saved = new LinkedHashSet<>();
    /** video id -> watch position (s), most recent last. */
    public final LinkedHashMap<String, Integer> remaining = new LinkedHashMap<>();
    public long notificationsReadAt;
    public int passwordResets;

    User(String email, String password, String fullName) {
      this.id = "u" + Math.abs(email.hashCode());
      this.email = email;
      this.password = password;
      this.fullName = fullName;
    }
  }

  static final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
      super(message);
      this.status = status;
    }
  }

  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
  private static final Map<String, User> USERS = new LinkedHashMap<>();
  private static volatile String forceUpdateMode, country;
  private static Cms cms;
  private static HttpServer server;

  public static void main(String[] args) throws IOException {
    int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
  }

  /** Starts once (port 0 = a free one) and returns the port it listens on. */
  public static synchronized int start(int port) throws IOException {
    if (server != null) return server.getAddress().getPort();
    cms = new Cms(GSON.fromJson(read("catalogue.json"), new TypeToken<Map<String, Object>>() {}.getType()), read("schema.graphqls"));
    reset();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", BackendServer::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "backend");
      t.setDaemon(true);
      return t;
    }));
    server.start();
    return server.getAddress().getPort();
  }

  private static String read(String name) throws IOException {
    Path path = Path.of(System.getProperty("backend.dir", "stubs/backend"), name);
    return Files.readString(path);
  }

  /** Back to the start settings and the catalogue's users (all state dropped). */
  public static synchronized void reset() {
    forceUpdateMode = System.getProperty("backend.forceUpdate", "none");
    country = System.getProperty("backend.country", "TR");
    USERS.clear();
    for (Map<String, Object> u : Cms.<Map<String, Object>>list(cms.cat.get("users"))) {
      addUser((String) u.get("email"), (String) u.get("password"), (String) u.get("fullName"));
    }
  }

  public static void setForceUpdateMode(String mode) { forceUpdateMode = mode; }

  public static void setCountry(String code) { country = code; }

  public static synchronized User addUser(String email, String password, String fullName) {
    User user = new User(email, password, fullName);
    USERS.put(email.toLowerCase(Locale.ROOT), user);
    return user;
  }

  public static synchronized User user(String email) { return email == null ? null : USERS.get(email.toLowerCase(Locale.ROOT)); }

  private static void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    try {
      if (path.startsWith("/media/")) {
        media(ex, path.split("/"));
      } else if (path.startsWith("/images/") || path.startsWith("/uploads/")) {
        send(ex, 200, "image/png", image(path));
      } else {
        Map<String, Object> in = "POST".equals(ex.getRequestMethod())
            ? GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType())
            : query(ex.getRequestURI().getRawQuery());
        if (in == null) in = new HashMap<>();
        Object out;
        synchronized (BackendServer.class) {
          out = route(path, in, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
      }
    } catch (ApiError e) {
      send(ex, e.status, "application/json; charset=utf-8", GSON.toJson(Map.of("message", e.getMessage())).getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(ex, 500, "application/json; charset=utf-8", GSON.toJson(Map.of("message", "Sunucu hatası")).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static Map<String, Object> query(String raw) {
    Map<String, Object> params = new HashMap<>();
    if (raw != null) for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
    }
    return params;
  }

  private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  @SuppressWarnings("unchecked")
  private static Object route(String path, Map<String, Object> in, String base) {
    switch (path) {
      case "/graphql": return cms.execute((String) in.get("query"), (Map<String, Object>) in.get("variables"), base);
      // The country comes from backend.country or setCountry and is the same for every caller,
      // whereas a geo-location service derives it from the address the request comes from.
      case "/geo/location": return Map.of("country", country);
      case "/api/force-update": return forceUpdate(str(in, "version"));
      case "/api/ads": return cms.cat.get("ads");
      case "/api/search": return data(search(str(in, "q"), base));
      case "/api/user/login": {
        // Any non-empty captchaResponse passes here without being checked, unlike a real robot
        // check, which validates the token before accepting the login; signup below does the same.
        if (str(in, "captchaResponse").isEmpty()) throw new ApiError(400, "Robot doğrulaması yapılmadı.");
        User u = user(str(in, "emailAddress"));
        if (u == null || u.password == null || !u.password.equals(in.get("password"))) throw new ApiError(401, "E-posta adresi veya şifre hatalı.");
        u.lastLoginTime = str(in, "requestTime");
        return data(userData(u, base));
      }
      case "/api/user/facebook-login": {
        if (str(in, "fbId").isEmpty() || str(in, "email").isEmpty()) throw new ApiError(400, "Facebook bilgileri eksik.");
        User u = user(str(in, "email"));
        if (u == null) u = addUser(str(in, "email"), null, (str(in, "firstName") + " " + str(in, "lastName")).trim());
        if (u.fbId != null && !u.fbId.equals(in.get("fbId"))) throw new ApiError(401, "Facebook hesabı bu kullanıcıya ait değil.");
        u.fbId = str(in, "fbId");
        return data(userData(u, base));
      }
      case "/api/user/signup": {
        String email = str(in, "email"), password = str(in, "password");
        if (str(in, "captchaResponse").isEmpty()) throw new ApiError(400, "Robot doğrulaması yapılmadı.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "Geçerli bir e-posta adresi girin.");
        if (password.length() < 6) throw new ApiError(400, "Şifre en az 6 karakter olmalı.");
        if (!password.equals(in.get("passwordAgain"))) throw new ApiError(400, "Şifreler eşleşmiyor.");
        if (user(email) != null) throw new ApiError(409, "Bu e-posta adresi zaten kayıtlı.");
        return data(userJson(addUser(email, password, email.substring(0, email.indexOf('@')))));
      }
      case "/api/user/forgot-password": {
        User u = user(str(in, "email"));
        if (u == null) throw new ApiError(404, "Bu e-posta adresiyle kayıtlı kullanıcı yok.");
        u.passwordResets++;
        return data(true);
      }
      case "/api/user/edit-profile": {
        User u = known(in, "email");
        if (in.get("newPassword") != null) {
          if (u.password == null || !u.password.equals(in.get("oldPassword"))) throw new ApiError(401, "Mevcut şifre hatalı.");
          if (str(in, "newPassword").length() < 6) throw new ApiError(400, "Şifre en az 6 karakter olmalı.");
          if (!in.get("newPassword").equals(in.get("newPassword2"))) throw new ApiError(400, "Şifreler eşleşmiyor.");
          u.password = str(in, "newPassword");
        }
        if (in.get("name") != null) u.fullName = (str(in, "name") + " " + str(in, "lastName")).trim();
        return data(userJson(u));
      }
      case "/api/user/follow": case "/api/user/unfollow": {
        User u = known(in, "email");
        String id = existing(cms.contents, in);
        return data(path.endsWith("/follow") ? u.follows.add(id) || true : u.follows.remove(id) || true);
      }
      case "/api/user/save-video": case "/api/user/unsave-video": {
        User u = known(in, "email");
        String id = existing(cms.videos, in);
        return data(path.endsWith("/save-video") ? u.saved.add(id) || true : u.saved.remove(id) || true);
      }
      case "/api/user/notification-status": {
        User u = known(in, "email");
        long latest = Cms.<Map<String, Object>>list(cms.cat.get("notifications")).stream()
            .mapToLong(n -> Cms.daysAgo(n.get("Ago"), 0).getTime()).max().orElse(0);
        return data(u.notificationsReadAt >= latest);
      }
      case "/api/user/notification-read": known(in, "email").notificationsReadAt = System.currentTimeMillis(); return data(true);
      case "/api/user/remaining": {
        User u = known(in, "userId", "email");
        if (in.containsKey("partId")) {
          Map<String, Object> v = Cms.byId(cms.videos, in.get("partId"));
          if (v == null) throw new ApiError(404, "Video bulunamadı.");
          u.remaining.remove(v.get("Id"));
          u.remaining.put((String) v.get("Id"), ((Number) in.get("totalTime")).intValue());
          return data(true);
        }
        List<Object> list = new ArrayList<>();
        u.remaining.forEach((id, position) -> list.add(0, remainingJson(Cms.byId(cms.videos, id), position, base)));
        return data(list);
      }
      case "/api/user/remaining/delete": return data(known(in, "userId").remaining.remove(str(in, "partId")) != null);
      default: throw new ApiError(404, "Bulunamadı: " + path);
    }
  }

  private static String str(Map<String, Object> in, String key) { return in.get(key) == null ? "" : in.get(key).toString().trim(); }

  private static Map<String, Object> data(Object data) {
    Map<String, Object> envelope = new HashMap<>();
    envelope.put("data", data);
    return envelope;
  }

  private static User known(Map<String, Object> in, String... keys) {
    for (String key : keys) {
      User u = user(str(in, key));
      if (u != null) return u;
    }
    throw new ApiError(404, "Kullanıcı bulunamadı.");
  }

  private static String existing(List<Map<String, Object>> items, Map<String, Object> in) {
    if (Cms.byId(items, in.get("contentId")) == null) throw new ApiError(404, "İçerik bulunamadı.");
    return str(in, "contentId");
  }

  private static Map<String, Object> forceUpdate(String version) {
    Map<?, ?> f = (Map<?, ?>) cms.cat.get("forceUpdate");
    boolean newer = compare(version, (String) f.get("latestVersion")) < 0;
    boolean update = newer && !"none".equals(forceUpdateMode), forced = update && "forced".equals(forceUpdateMode);
    return Map.of("updateAvailable", update, "forceUpdate", forced, "title", update ? f.get("title") : "",
        "message", forced ? f.get("forcedMessage") : update ? f.get("message") : "");
  }

  private static int compare(String a, String b) {
    String[] x = a.split("\\."), y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
      if (p != q) return Integer.compare(p, q);
    }
    return 0;
  }

  private static Map<String, Object> userJson(User u) {
    Map<String, Object> json = new HashMap<>();
    json.put("id", u.id);
    json.put("email", u.email);
    json.put("fullName", u.fullName);
    return json;
  }

  /** The user with their followed contents and saved videos, as the app's Content and Video. */
  private static Map<String, Object> userData(User u, String base) {
    Map<String, Object> json = new HashMap<>();
    json.put("user", userJson(u));
    json.put("followedContents", u.follows.stream().map(id -> contentJson(Cms.byId(cms.contents, id), base)).collect(Collectors.toList()));
    json.put("savedVideos", u.saved.stream().map(id -> videoJson(Cms.byId(cms.videos, id), base)).collect(Collectors.toList()));
    return json;
  }

  private static List<String> images(Object names, String base) {
    return Cms.list(names).stream().map(n -> base + "/images/" + n).collect(Collectors.toList());
  }

  private static Map<String, Object> contentJson(Map<String, Object> c, String base) {
    Map<String, Object> json = new HashMap<>();
    for (String k : List.of("Id", "Title", "Url", "Day", "Time", "Label")) json.put(k.toLowerCase(Locale.ROOT), c.get(k));
    json.put("originalName", c.get("OriginalName"));
    json.put("path", c.get("SelfPath"));
    json.put("images", images(c.get("Images"), base));
    json.put("isFollowed", true);
    return json;
  }

  private static Map<String, Object> videoJson(Map<String, Object> v, String base) {
    Map<String, Object> c = Cms.byId(cms.contents, v.get("ContainerId")), json = new HashMap<>();
    for (String k : List.of("Id", "Title", "Text", "Description", "Url", "Duration")) json.put(k.toLowerCase(Locale.ROOT), v.get(k));
    json.put("images", images(v.get("Images"), base));
    json.put("videoUrl", base + "/media/" + v.get("Id") + "/master.m3u8");
    json.put("containerTitle", c.get("Title"));
    json.put("containerUrl", c.get("Url"));
    json.put("containerSelfPath", c.get("SelfPath"));
    json.put("viewCount", v.get("ViewCount"));
    json.put("videoType", v.get("VideoType"));
    json.put("isSaved", true);
    return json;
  }

  private static Map<String, Object> remainingJson(Map<String, Object> v, int position, String base) {
    Map<String, Object> video = videoJson(v, base), json = new HashMap<>();
    json.put("contentId", v.get("Id"));
    json.put("title", v.get("Title"));
    json.put("image", images(v.get("Images"), base).get(0));
    json.put("url", v.get("Url"));
    json.put("duration", position);
    json.put("mediaFile", video.get("videoUrl"));
    for (String k : List.of("containerTitle", "containerUrl", "containerSelfPath")) json.put(k, video.get(k));
    return json;
  }

  /** Containers whose title has the query are promoted; other matching containers and videos follow. */
  private static Map<String, Object> search(String q, String base) {
    Locale tr = Locale.forLanguageTag("tr");
    String needle = q.toLowerCase(tr);
    List<Object> promoted = new ArrayList<>(), items = new ArrayList<>();
    if (needle.isEmpty()) return Map.of("promotedItems", promoted, "items", items);
    for (Map<String, Object> c : cms.contents) {
      boolean series = Boolean.TRUE.equals(c.get("IsSeries"));
      Map<String, Object> item = searchItem(c, series ? "SerieContainer" : "TVShowContainer", c, base);
      if (c.get("Title").toString().toLowerCase(tr).contains(needle)) promoted.add(item);
      else if (c.get("Text").toString().toLowerCase(tr).contains(needle)) items.add(item);
    }
    for (Map<String, Object> v : cms.videos) {
      Map<String, Object> c = Cms.byId(cms.contents, v.get("ContainerId"));
      if (!(v.get("Title") + " " + c.get("Title")).toLowerCase(tr).contains(needle)) continue;
      String type = (String) v.get("VideoType");
      type = type.equals("Episode") ? (Boolean.TRUE.equals(c.get("IsSeries")) ? "Episode" : "TVShow") : type.equals("Trailer") ? "Fragment" : "Clip";
      Map<String, Object> item = searchItem(v, type, c, base);
      item.put("url", v.get("Url"));
      item.put("videoUrl", base + "/media/" + v.get("Id") + "/master.m3u8");
      items.add(item);
    }
    return Map.of("promotedItems", promoted, "items", items);
  }

  private static Map<String, Object> searchItem(Map<String, Object> item, String type, Map<String, Object> container, String base) {
    Map<String, Object> json = new HashMap<>();
    json.put("id", item.get("Id"));
    json.put("contentType", type);
    json.put("title", item.get("Title"));
    json.put("containerUrl", container.get("Url"));
    json.put("selfPath", container.get("SelfPath"));
    json.put("images", images(item.get("Images"), base));
    for (String k : List.of("Day", "Time", "Label")) json.put(k.toLowerCase(Locale.ROOT), container.get(k));
    return json;
  }

  private static final int SEGMENT_SECONDS = 10;

  /** /media/<id>/master.m3u8, media.m3u8 (VOD as long as the video; the live one slides with the clock) and seg.aac. */
  private static void media(HttpExchange ex, String[] parts) throws IOException {
    String id = parts.length > 2 ? parts[2] : "", file = parts.length > 3 ? parts[3] : "";
    boolean live = id.equals(((Map<?, ?>) cms.cat.get("live")).get("Id"));
    Map<String, Object> video = Cms.byId(cms.videos, id);
    if (!live && video == null) throw new ApiError(404, "Video bulunamadı.");
    String type = "application/vnd.apple.mpegurl";
    StringBuilder m3u8 = new StringBuilder("#EXTM3U\n");
    if (file.equals("master.m3u8")) {
      m3u8.append("#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nmedia.m3u8\n");
    } else if (file.equals("media.m3u8")) {
      long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS : 0;
      int count = live ? 6 : (((Number) video.get("Duration")).intValue() + SEGMENT_SECONDS - 1) / SEGMENT_SECONDS;
      m3u8.append("#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
      if (!live) m3u8.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
      for (long i = first; i < first + count; i++) m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nseg.aac?n=").append(i).append('\n');
      if (!live) m3u8.append("#EXT-X-ENDLIST\n");
    } else {
      // Every seg.aac request gets the same silent segment, and the n parameter in its query is
      // ignored, so the segments carry no content and are all alike, unlike the numbered segments
      // of a real HLS stream.
      send(ex, 200, "audio/aac", silence());
      return;
    }
    send(ex, 200, type, m3u8.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** One segment of silent mono AAC-LC (44.1 kHz) in ADTS frames. */
  private static byte[] silence() {
    byte[] frame = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
    int length = 7 + frame.length, frames = SEGMENT_SECONDS * 44100 / 1024;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < frames; i++) {
      out.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xF1, 0x50, (byte) (0x40 | (length >> 11)), (byte) (length >> 3),
          (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
      out.writeBytes(frame);
    }
    return out.toByteArray();
  }

  /** A plain placeholder picture: one solid colour chosen by the name. */
  private static byte[] image(String name) throws IOException {
    // Any path under /images/ or /uploads/ gets a 16x9 solid-colour PNG whose hue comes from the
    // path's hash, so a picture that does not exist never gives 404, unlike a real image server.
    BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
    Color color = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.35f, 0.55f);
    for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, color.getRGB());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
