/*
 * Serves the app's update check, APK download and face check over HTTP on the loopback address,
 * answering only from local files. handle routes each request by exact path. update.properties,
 * guests.json and the DES key and IV in settings.xml are all read again on every request, so edits
 * apply without a restart. Each exchange runs on the cached thread pool, any exception ends it
 * with an empty 500, and it is always closed. start with port 0 binds a free port, which port()
 * then reports, and stop must be called to release the socket and the threads.
 */
package hotel;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import javax.crypto.*;
import javax.crypto.spec.*;

/**
 * 酒店服务端的替身（a plain stand-in for the hotel's server, which no registry serves），
 * 只在本机回环地址 127.0.0.1 上运行，供 App 的 HotelService 请求。规则：
 * <ul>
 * <li>GET /hotel/androidUpdate：读 update.properties（每次请求重新读取），答 {"code","version","status","url"}，
 *     url = http://127.0.0.1:端口/hotel/apk/smgj_new.apk。</li>
 * <li>GET /hotel/apk/smgj_new.apk：返回 update.properties 中 apk 指定的文件（相对路径相对该文件所在目录），
 *     支持 Range: bytes=N- 与 bytes=N-M（206 + Content-Range），越界 416。</li>
 * <li>GET /hotel/wxApi/appCheckFace?dp=...：dp 为 Base64(DES/CBC/PKCS5Padding(JSON))，密钥/向量取自 settings.xml 的
 *     des_key/des_iv（与 App 相同）；JSON 为 {"params","idCard","name","pics","status"}。按 guests.json（每次请求重新读取）
 *     依次判定：解不开或不是 JSON -> 101；设备（params）不存在 -> 103；pics 为空 -> 104；设备忙且 status 为 2 -> 300；
 *     身份证号是已登记住客 -> 100；身份证号未登记且姓名为空 -> 605；姓名是已登记住客 -> 100；其余 -> 106。</li>
 * </ul>
 * 启动：main 从 settings.xml 的 hotel_base_url 取端口，使用默认文件（相对工作目录，即项目根目录）。
 */
public final class HotelServer {

    static final Path SETTINGS_XML = Paths.get("src/main/res/values/settings.xml");
    static final Path UPDATE = Paths.get("stubs/hotel/update.properties");
    static final Path GUESTS = Paths.get("stubs/hotel/guests.json");
    static final String APK_PATH = "/hotel/apk/smgj_new.apk";

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Path updateSettings, guestsFile, settingsXml;

    /** 解密后的请求 */
    static final class FaceReq { String params, idCard, name, pics; Integer status; }

    /** guests.json 的内容 */
    static final class Data { List<Guest> guests = new ArrayList<>(); List<Device> devices = new ArrayList<>(); }

    static final class Guest { String idCard, name; }

    static final class Device { String id; boolean busy; }

    private HotelServer(int port, Path updateSettings, Path guestsFile, Path settingsXml) throws IOException {
        this.updateSettings = updateSettings;
        this.guestsFile = guestsFile;
        this.settingsXml = settingsXml;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static HotelServer start(int port, Path updateSettings, Path guestsFile, Path settingsXml)
            throws IOException {
        return new HotelServer(port, updateSettings, guestsFile, settingsXml);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        HotelServer s = start(portOf(SETTINGS_XML), UPDATE, GUESTS, SETTINGS_XML);
        System.out.println("酒店服务端替身已启动：http://127.0.0.1:" + s.port() + "/");
    }

    /** settings.xml 中 hotel_base_url 的端口 */
    static int portOf(Path settingsXml) throws IOException {
        URL url = new URL(setting(settingsXml, "hotel_base_url"));
        return url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
    }

    /** 读 settings.xml 中 &lt;string name="..."&gt; 的值 */
    static String setting(Path settingsXml, String name) throws IOException {
        Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"[^>]*>([^<]*)</string>")
                .matcher(read(settingsXml));
        if (!m.find()) {
            throw new IOException(name + " not found in " + settingsXml);
        }
        return m.group(1).trim();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("/hotel/androidUpdate".equals(path)) {
                Properties p = update();
                json(ex, map("code", p.getProperty("code"), "version", p.getProperty("version"),
                        "status", p.getProperty("status"), "url", "http://127.0.0.1:" + port() + APK_PATH));
            } else if (APK_PATH.equals(path)) {
                sendFile(ex, updateSettings.resolveSibling(update().getProperty("apk")));
            } else if ("/hotel/wxApi/appCheckFace".equals(path)) {
                json(ex, checkFace(queryParam(ex.getRequestURI().getRawQuery(), "dp")));
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Properties update() throws IOException {
        Properties p = new Properties();
        p.load(new StringReader(read(updateSettings)));
        return p;
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private Map<String, String> checkFace(String dp) throws IOException {
        FaceReq req = decode(dp);
        if (req == null) {
            return map("code", "101", "msg", "请求参数有误");
        }
        Data data = GSON.fromJson(read(guestsFile), Data.class);
        Device device = data.devices.stream().filter(d -> d.id != null && d.id.equals(req.params))
                .findFirst().orElse(null);
        if (device == null) {
            return map("code", "103", "msg", "设备不存在");
        }
        if (req.pics == null || req.pics.isEmpty()) {
            return map("code", "104", "msg", "未获取到人脸图像");
        }
        if (device.busy && Integer.valueOf(2).equals(req.status)) {
            return map("code", "300", "msg", "设备正在使用中，是否继续？");
        }
        String name = req.name == null ? "" : req.name.trim();
        if (req.idCard != null && !req.idCard.isEmpty()
                && data.guests.stream().anyMatch(g -> req.idCard.equalsIgnoreCase(g.idCard))) {
            return map("code", "100", "msg", "解锁成功");
        }
        if (name.isEmpty()) {
            return map("code", "605", "msg", "请输入姓名");
        }
        if (data.guests.stream().anyMatch(g -> name.equals(g.name))) {
            return map("code", "100", "msg", "解锁成功");
        }
        return map("code", "106", "msg", "未查询到入住信息");
    }

    /** 解密 dp，解不开或不是 JSON 对象时返回 null */
    private FaceReq decode(String dp) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(
                            new DESKeySpec(setting(settingsXml, "des_key").getBytes(StandardCharsets.UTF_8))),
                    new IvParameterSpec(setting(settingsXml, "des_iv").getBytes(StandardCharsets.UTF_8)));
            // '+' 可能被当成空格传来；MIME 解码器忽略换行
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(dp.replace(' ', '+')));
            return GSON.fromJson(new String(plain, StandardCharsets.UTF_8), FaceReq.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            r.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return r;
    }

    private static String queryParam(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return "";
    }

    private static void json(HttpExchange ex, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** 发送文件，支持 Range: bytes=N- / bytes=N-M（okdownload 断点续传） */
    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        int len = bytes.length, start = 0, end = len - 1;
        int status = 200;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches()) {
            start = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = (int) Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(status, len == 0 ? -1 : end - start + 1);
        ex.getResponseBody().write(bytes, start, end - start + 1);
    }
}
