/*
 * Stand-in for the app's backend and CDN (not reachable from here): a loopback HTTP server on
 * 127.0.0.1 and a free port, built on okhttp's MockWebServer with a Dispatcher. It keeps its own
 * state: per-phone SMS codes (read by whoever plays the phone through smsCodeFor), users, issued
 * tokens, WeChat-code and pen-code bindings. It matches photos against a small catalogue of
 * covers and serves the vendor configs bundled in src/main/assets (their book paths pointed at
 * this server) and one sample book (JSON and zip) kept in stubs/com/calvenor/stub/data.
 * Paths are read relative to the working directory, the project root.
 */
package com.calvenor.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendServer {

    /** CDN folders, as in ApiUrlManager: vendor configs, book JSON files, book zips. */
    public static final String SUPPLIERS_PATH = "child/picture-books/confs/suppliers/";
    public static final String BOOK_CONF_PATH = "child/picture-books/confs/books/";
    public static final String BOOK_ZIP_PATH = "child/picture-books/resources/";

    private static final File ASSETS_DIR = new File("src/main/assets");
    private static final File DATA_DIR = new File("stubs/com/calvenor/stub/data");
    /** The key the app signs its zip URLs with (AuthenticationUtils.authA). */
    private static final String AUTH_KEY = "YOUR_AUTH_SECRET_KEY";
    /** Largest summed RGB distance between a photo's average colour and a cover's. */
    private static final int COVER_MATCH_DISTANCE = 60;

    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private String baseUrl;

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, String> wechatPhones = new HashMap<>();
    private final Map<String, User> penOwners = new HashMap<>();
    private final Map<String, byte[]> vendorConfigs = new HashMap<>();
    private final Map<String, byte[]> bookJsons = new HashMap<>();
    private final Map<String, byte[]> bookZips = new HashMap<>();
    private final Map<String, int[]> covers = new HashMap<>();

    private static class User {
        int id;
        String uid;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (Exception e) {
                    return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
                }
            }
        });
        server.start(loopback, 0);
        baseUrl = new HttpUrl.Builder().scheme("http").host(loopback.getHostAddress())
                .port(server.getPort()).build().toString();
        loadData();
    }

    /** The server's URL for a path, e.g. url("") is the base URL, url("api/") the API root. */
    public String url(String path) {
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The last SMS code sent to this phone, or null when none was asked for. */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private void loadData() throws IOException {
        File[] assets = ASSETS_DIR.listFiles((dir, name) -> name.endsWith(".json"));
        if (assets != null) {
            for (File file : assets) {
                JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!config.has("book_conf_path")) {
                    continue;
                }
                config.addProperty("book_conf_path", url(BOOK_CONF_PATH));
                config.addProperty("book_zip_path", url(BOOK_ZIP_PATH));
                vendorConfigs.put(file.getName(), config.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        File[] books = new File(DATA_DIR, "books").listFiles((dir, name) -> name.endsWith(".json"));
        if (books != null) {
            for (File file : books) {
                String code = file.getName().substring(0, file.getName().length() - ".json".length());
                bookJsons.put(code, Files.readAllBytes(file.toPath()));
                bookZips.put(code, zip(new File(file.getParentFile(), code)));
            }
        }
        File[] coverFiles = new File(DATA_DIR, "covers").listFiles((dir, name) -> name.endsWith(".png"));
        if (coverFiles != null) {
            for (File file : coverFiles) {
                covers.put(file.getName().substring(0, file.getName().length() - ".png".length()), averageColour(ImageIO.read(file)));
            }
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out);
             Stream<Path> paths = Files.walk(dir.toPath())) {
            for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private synchronized MockResponse handle(RecordedRequest request) throws IOException {
        HttpUrl requestUrl = request.getRequestUrl();
        String path = requestUrl.encodedPath().substring(1);
        switch (path) {
            case "api/login/sms-code":
                return smsCode(form(request));
            case "api/login/phone":
                return phoneLogin(form(request));
            case "api/wechat/login":
                return weChatLogin(form(request));
            case "api/user/phone-bind":
                return phoneBind(form(request));
            case "api/baidu/aip/picturebook-search-image":
                return pictureSearch(request, form(request));
            default:
                break;
        }
        if (path.endsWith("member/qcode/qcode_scan")) {
            return bindPen(request);
        }
        if (path.startsWith(SUPPLIERS_PATH)) {
            return file(request, vendorConfigs.get(path.substring(SUPPLIERS_PATH.length())), "application/json");
        }
        if (path.startsWith(BOOK_CONF_PATH) && path.endsWith(".json")) {
            return file(request, bookJsons.get(path.substring(BOOK_CONF_PATH.length(), path.length() - ".json".length())), "application/json");
        }
        if (path.startsWith(BOOK_ZIP_PATH) && path.endsWith(".zip")) {
            if (!authorised(requestUrl)) {
                return new MockResponse().setResponseCode(403);
            }
            return file(request, bookZips.get(path.substring(BOOK_ZIP_PATH.length(), path.length() - ".zip".length())), "application/zip");
        }
        if (path.startsWith("book/") && path.endsWith(".html")) {
            String code = path.substring("book/".length(), path.length() - ".html".length());
            if (covers.containsKey(code)) {
                return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                        .setBody("<html><body><h1>" + code + "</h1></body></html>");
            }
        }
        if (path.startsWith("avatar/") && path.endsWith(".png")) {
            return avatar(path.substring("avatar/".length(), path.length() - ".png".length()));
        }
        return new MockResponse().setResponseCode(404);
    }

    // ---- API (answers wrapped as Result: code, error_code, message, data) ----

    private MockResponse smsCode(Map<String, String> form) {
        String phone = form.get("phone");
        if (!isPhone(phone)) {
            return error("a00202", "手机号格式错误");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return success(new JsonObject());
    }

    private MockResponse phoneLogin(Map<String, String> form) {
        String phone = form.get("phone");
        if (!codeMatches(phone, form.get("sms_code"))) {
            return error("a00102", "验证码错误");
        }
        return success(login(phone));
    }

    private MockResponse weChatLogin(Map<String, String> form) {
        String phone = wechatPhones.get(form.get("code"));
        if (phone == null) {
            // No user: a success without data, which WXEntryActivity answers with phone binding.
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            body.addProperty("message", "该微信未绑定手机号");
            return json(body);
        }
        return success(login(phone));
    }

    private MockResponse phoneBind(Map<String, String> form) {
        String phone = form.get("phone");
        String wechatCode = form.get("code");
        if (wechatCode == null || wechatCode.isEmpty()) {
            return error("a00402", "微信授权已失效");
        }
        if (!codeMatches(phone, form.get("sms_code"))) {
            return error("a00102", "验证码错误");
        }
        wechatPhones.put(wechatCode, phone);
        return success(login(phone));
    }

    private MockResponse pictureSearch(RecordedRequest request, Map<String, String> form) throws IOException {
        if (userFor(request.getHeader("Authorization")) == null) {
            return error("f00002", "登录已失效，请重新登录");
        }
        String image = form.get("image");
        BufferedImage photo = image == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(image)));
        if (photo == null) {
            return error("a00302", "图片无法识别");
        }
        int[] colour = averageColour(photo);
        String best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (Map.Entry<String, int[]> cover : covers.entrySet()) {
            int[] c = cover.getValue();
            int distance = Math.abs(c[0] - colour[0]) + Math.abs(c[1] - colour[1]) + Math.abs(c[2] - colour[2]);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = cover.getKey();
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", best != null && bestDistance <= COVER_MATCH_DISTANCE ? url("book/" + best + ".html") : "");
        return success(data);
    }

    /** Not a Result: BindPenResult's string fields. */
    private MockResponse bindPen(RecordedRequest request) {
        HttpUrl requestUrl = request.getRequestUrl();
        String header = request.getHeader("Authorization");
        User user = userFor(header != null ? header : "Bearer " + requestUrl.queryParameter("token"));
        JsonObject body = new JsonObject();
        String code = requestUrl.queryParameter("code");
        if (user == null || !String.valueOf(user.id).equals(requestUrl.queryParameter("userGuid"))) {
            body.addProperty("resultCode", "2");
            body.addProperty("errorMsg", "登录已失效，请重新登录");
        } else if (code == null || code.isEmpty()) {
            body.addProperty("resultCode", "1");
            body.addProperty("errorMsg", "点读笔编码为空");
        } else if (penOwners.containsKey(code) && penOwners.get(code) != user) {
            body.addProperty("resultCode", "1");
            body.addProperty("errorMsg", "该点读笔已被其他用户绑定");
        } else {
            penOwners.put(code, user);
            body.addProperty("resultCode", "0");
            body.addProperty("bindResult", "绑定成功");
        }
        return json(body);
    }

    private boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private boolean codeMatches(String phone, String smsCode) {
        return isPhone(phone) && smsCode != null && smsCode.equals(smsCodes.get(phone));
    }

    /** The phone's user (made on first login) with a freshly issued token. */
    private JsonObject login(String phone) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.id = usersByPhone.size() + 1;
            user.uid = "u" + (100000 + user.id);
            usersByPhone.put(phone, user);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        usersByToken.put(token.toString(), user);

        JsonObject data = new JsonObject();
        data.addProperty("access_token", token.toString());
        data.addProperty("uid", user.uid);
        data.addProperty("id", user.id);
        data.addProperty("conf_supplier", url(SUPPLIERS_PATH));
        JsonObject userJson = new JsonObject();
        userJson.addProperty("avatar_uri", url("avatar/" + user.id + ".png"));
        data.add("user", userJson);
        return data;
    }

    private User userFor(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        return usersByToken.get(authorization.substring("Bearer ".length()));
    }

    private static MockResponse success(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 0);
        body.addProperty("message", "success");
        body.add("data", data);
        return json(body);
    }

    /** A business error: six-character error_code, whose last character is the show level. */
    private static MockResponse error(String errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 1);
        body.addProperty("error_code", errorCode);
        body.addProperty("message", message);
        return json(body);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    private static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---- CDN ----

    /** Checks the auth_key the app appends: expir-rand-uid-md5(path-expir-rand-uid-key). */
    private static boolean authorised(HttpUrl requestUrl) {
        String authKey = requestUrl.queryParameter("auth_key");
        String[] parts = authKey == null ? new String[0] : authKey.split("-");
        if (parts.length != 4) {
            return false;
        }
        try {
            if (Long.parseLong(parts[0]) < System.currentTimeMillis() / 1000) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        String sign = md5(requestUrl.encodedPath() + "-" + parts[0] + "-" + parts[1] + "-" + parts[2] + "-" + AUTH_KEY);
        return sign.equals(parts[3]);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stored file, with HEAD and single byte-range requests answered as a CDN does. */
    private static MockResponse file(RecordedRequest request, byte[] content, String contentType) {
        if (content == null) {
            return new MockResponse().setResponseCode(404);
        }
        int start = 0;
        int end = content.length - 1;
        MockResponse response = new MockResponse().setHeader("Accept-Ranges", "bytes");
        String range = request.getHeader("Range");
        // Suffix ranges (bytes=-N) and multi-range headers do not match this pattern, so the whole
        // file goes out with 200, while a CDN would answer the range.
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1]));
            }
            if (start > end) {
                return new MockResponse().setResponseCode(416).setHeader("Content-Range", "bytes */" + content.length);
            }
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + start + "-" + end + "/" + content.length);
        }
        Buffer body = new Buffer();
        if (!"HEAD".equals(request.getMethod())) {
            body.write(content, start, end - start + 1);
        }
        response.setBody(body);
        response.setHeader("Content-Type", contentType);
        response.setHeader("Content-Length", end - start + 1);
        return response;
    }

    private static MockResponse avatar(String id) throws IOException {
        if (!id.matches("\\d+")) {
            return new MockResponse().setResponseCode(404);
        }
        int n = Integer.parseInt(id);
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = ((n * 97) % 256) << 16 | ((n * 57) % 256) << 8 | 0xc0;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private static int[] averageColour(BufferedImage image) {
        long r = 0, g = 0, b = 0;
        int count = image.getWidth() * image.getHeight();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                r += (rgb >> 16) & 0xff;
                g += (rgb >> 8) & 0xff;
                b += rgb & 0xff;
            }
        }
        return new int[]{(int) (r / count), (int) (g / count), (int) (b / count)};
    }
}
