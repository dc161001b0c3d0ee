package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's servers behind the optional update screen: the mission API's client
 * token, the store's APK detail API and free banners, the banner and icon images, and the APK files
 * (HEAD gives the length, GET honours a {@code Range}). Apps enter its catalog through
 * {@link #publish}; every answer is computed from the request and that catalog. The mission API
 * issues tokens unless a test's own {@link #setMissionApiDown} call takes it down, and the APK files
 * honour {@code Range} unless a test's own {@link #setRangesIgnored} call turns that off.
 */
public final class UpdateArea {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** Access tokens issued, valid until the server stops. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Apk> catalog = new ConcurrentHashMap<>();
    private volatile boolean missionApiDown;
    private volatile boolean rangesIgnored;

    UpdateArea(final PlatformServer platform) {
        platform.handle("/client_credentials/v1/", this::issueToken);
        platform.handle("/detail/api/v1/android-app/", this::apkDetail);
        platform.handle("/banner/sdk/free", this::freeBanners);
        platform.handle("/images/", this::image);
        platform.handle("/apk/", this::apkFile);
    }

    /** Publishes an app's APK of the given package, version code and size in bytes. */
    public void publish(final String appId, final String packageName, final int versionCode, final int size) {
        final byte[] bytes = new byte[size];
        new Random(appId.hashCode() * 31L + versionCode).nextBytes(bytes);
        catalog.put(appId, new Apk(appId, packageName, versionCode, bytes, new SimpleDateFormat("yyyy/MM/dd").format(new Date())));
    }

    /** Takes the mission API down (it answers 503) or brings it back. */
    public void setMissionApiDown(final boolean down) {
        missionApiDown = down;
    }

    /** Makes a GET of an APK file answer the whole file (200), as a server without ranges does, or honour {@code Range} again. */
    public void setRangesIgnored(final boolean ignored) {
        rangesIgnored = ignored;
    }

    /** The bytes of a published app's APK, as a download receives them. */
    public byte[] apk(final String appId) {
        return catalog.get(appId).bytes.clone();
    }

    private void issueToken(final HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            PlatformServer.respond(exchange, 405, "application/json", "{\"error\":\"method\"}");
            return;
        }
        if (missionApiDown) {
            PlatformServer.respond(exchange, 503, "application/json", "{\"error\":\"unavailable\"}");
            return;
        }
        final String token = UUID.randomUUID().toString();
        tokens.add(token);
        PlatformServer.respond(exchange, 200, "application/json",
                "{\"data\":{\"access_token\":\"" + token + "\",\"expires_in\":3600}}");
    }

    private void apkDetail(final HttpExchange exchange) throws IOException {
        final String token = exchange.getRequestHeaders().getFirst("x-access-token");
        if (token == null || !tokens.contains(token)) {
            PlatformServer.respond(exchange, 401, "application/json", error("401", "access token not valid"));
            return;
        }
        final String appId = PlatformServer.query(exchange).get("app_id");
        final Apk apk = appId == null ? null : catalog.get(appId);
        if (apk == null) {
            PlatformServer.respond(exchange, 404, "application/json", error("404", "no app " + appId));
            return;
        }
        final String base = base(exchange);
        PlatformServer.respond(exchange, 200, "application/json", "{\"status\":\"ok\",\"body\":{"
                + "\"app_id\":\"" + apk.appId + "\",\"app_title\":\"App " + apk.appId + "\","
                + "\"app_version_name\":\"1.0." + apk.versionCode + "\",\"app_version_code\":\"" + apk.versionCode + "\","
                + "\"file_size\":\"" + apk.bytes.length + "\",\"update_date\":\"" + apk.date + "\","
                + "\"package_name\":\"" + apk.packageName + "\","
                + "\"thumbnail\":\"" + base + "/images/icon/" + apk.appId + ".png\","
                + "\"package_src\":\"" + base + "/images/icon/" + apk.appId + ".png\","
                + "\"download_url\":\"" + base + "/apk/" + apk.appId + ".apk\"}}");
    }

    /** Three banners for the app asked, listed out of their display order. */
    private void freeBanners(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = PlatformServer.query(exchange);
        final String appId = query.get("app_id");
        final String adult = "1".equals(query.get("is_adult")) ? "adult" : "general";
        final String base = base(exchange);
        final StringBuilder json = new StringBuilder("{\"banners\":[");
        final int[] orders = {3, 1, 2};
        for (int i = 0; i < orders.length; i++) {
            final String name = adult + "-" + appId + "-" + orders[i];
            json.append(i == 0 ? "" : ",").append("{\"log_id\":\"").append(name)
                    .append("\",\"url\":\"").append(base).append("/games/").append(name)
                    .append("\",\"image_url\":\"").append(base).append("/images/banner/").append(name)
                    .append(".png\",\"order\":").append(orders[i]).append('}');
        }
        PlatformServer.respond(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** A PNG in one colour taken from its path. */
    private void image(final HttpExchange exchange) throws IOException {
        final BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        final int rgb = new Color(exchange.getRequestURI().getPath().hashCode()).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        PlatformServer.respond(exchange, 200, "image/png", png.toByteArray());
    }

    private void apkFile(final HttpExchange exchange) throws IOException {
        final String name = exchange.getRequestURI().getPath().substring("/apk/".length());
        final Apk apk = name.endsWith(".apk") ? catalog.get(name.substring(0, name.length() - 4)) : null;
        if (apk == null) {
            PlatformServer.respond(exchange, 404, "text/plain", "");
            return;
        }
        final String type = "application/vnd.android.package-archive";
        final int length = apk.bytes.length;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(length));
            PlatformServer.respond(exchange, 200, type, apk.bytes);
            return;
        }
        final String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || rangesIgnored) {
            PlatformServer.respond(exchange, 200, type, apk.bytes);
            return;
        }
        // Only a Range of the form bytes=start- or bytes=start-end is served. A suffix range such
        // as bytes=-500 gets 416 in this stub, whereas under HTTP a non-empty file satisfies it
        // with its last 500 bytes (or the whole file if shorter).
        final Matcher m = RANGE.matcher(range);
        final long start = m.matches() ? Long.parseLong(m.group(1)) : -1;
        if (start < 0 || start >= length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
            PlatformServer.respond(exchange, 416, "text/plain", "");
            return;
        }
        final long end = m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        final byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(apk.bytes, (int) start, part, 0, part.length);
        PlatformServer.respond(exchange, 206, type, part);
    }

    private static String error(final String code, final String reason) {
        return "{\"status\":\"error\",\"errors\":{\"code\":\"" + code + "\",\"reason\":\"" + reason + "\"}}";
    }

    /** The scheme, host and port the request came to, so that links point back at this server. */
    private static String base(final HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static final class Apk {
        final String appId;
        final String packageName;
        final int versionCode;
        final byte[] bytes;
        final String date;

        Apk(final String appId, final String packageName, final int versionCode, final byte[] bytes, final String date) {
            this.appId = appId;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.bytes = bytes;
            this.date = date;
        }
    }
}
