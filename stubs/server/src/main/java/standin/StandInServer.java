// Stand-in for the product's cloud account server and NAS device (API, WebDAV, hotspot, web pages), on 127.0.0.1 only.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One process that plays both the cloud account API (paths containing /jqkj/) and the NAS device API
 * (/majordom/api/..., /webdav/..., /getwifis, /setwifi). State lives in memory; each space's files live in
 * dataDir/&lt;space_id&gt;/. The first device answers at the server root; further devices under /dev/&lt;device_id&gt;.
 * The app is pointed here by system properties: thinnas.baseUrl = baseUrl(), thinnas.hotspotUrl = base without
 * the slash, thinnas.devicePort = thinnas.scanPort = port(), thinnas.scanSubnet = "127.0.", and for the UDP
 * discovery thinnas.udpBroadcastAddress = 127.0.0.1, thinnas.udpBroadcastPort / thinnas.udpReceivePort = the
 * ports given to startUdpResponder.
 */
public final class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final State st;
    private final Beans beans;
    private final CloudApi cloud;
    private final NasApi nas;
    private final WebDav dav;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private DatagramSocket udp;
    private String discoverableId;

    private StandInServer(int port, File dataDir) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        dataDir.mkdirs();
        st = new State(dataDir);
        beans = new Beans(st);
        cloud = new CloudApi(st, beans);
        nas = new NasApi(st, beans);
        dav = new WebDav(st, beans);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        st.base = "http://127.0.0.1:" + http.getAddress().getPort();
        seedDefaults();
    }

    /** Starts the servers on 127.0.0.1:port (0 = any free port), keeping files under dataDir. */
    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The cloud API base, with the trailing slash the app's BASE_URL needs: http://127.0.0.1:&lt;port&gt;/ */
    public String baseUrl() {
        return st.base + "/";
    }

    public void stop() {
        if (udp != null) udp.close();
        http.stop(0);
        pool.shutdownNow();
    }

    /** java standin.StandInServer [port] [dataDir] [phone password]: runs until killed; with a phone, seeds a user with a device and a space. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "standin-data");
        StandInServer s = start(port, dir);
        if (args.length > 3) {
            s.createUser(args[2], args[3]);
            String space = s.bindDeviceWithSpace(args[2], "我的空间");
            System.out.println("seeded user " + args[2] + " with space " + space + " in " + s.spaceDir(space));
        }
        System.out.println("stand-in servers on " + s.baseUrl() + " (data in " + dir.getAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    // =================================================================== seeding and inspection for tests

    /** Creates an account; returns its uid. */
    public String createUser(String phone, String password) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            if (u == null) u = st.createUser(phone, password);
            else u.passWord = password == null ? "" : password;
            return u.uid;
        }
    }

    /** The last SMS code the cloud sent to a phone (null if none is pending). */
    public String lastSmsCode(String phone) {
        synchronized (st) {
            return st.smsCodes.get(phone);
        }
    }

    /** Adds an unbound device with two 1 TB disks and no storage pool (what comes out of the box); returns its id. */
    public String addDevice(String deviceId) {
        synchronized (st) {
            State.Device d = st.createDevice(deviceId, null, 2, 1024L * 1024 * State.MB);
            discoverableId = d.id;
            return d.id;
        }
    }

    /** A device bound to the user, with a RAID1 pool and a 100 GB space the user is admin of; returns the space id. */
    public String bindDeviceWithSpace(String phone, String spaceName) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            if (u == null) throw new IllegalArgumentException("no user " + phone);
            State.Device d = st.createDevice(null, null, 2, 1024L * 1024 * State.MB);
            d.ownerUid = u.uid;
            List<String> devs = new ArrayList<>();
            for (State.Disk k : d.disks) devs.add(k.dev);
            State.Raid raid = st.createRaid(d, devs, "raid1", null);
            State.Space s = st.createSpace(d, spaceName, 100 * 1024, false, raid, u.uid);
            st.addMember(s, u.uid, "admin");
            return s.spaceId();
        }
    }

    /** A device bound to the user with two 1 TB disks and no storage pool yet (what a fresh bind leaves); returns its id. */
    public String bindDevice(String phone) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            if (u == null) throw new IllegalArgumentException("no user " + phone);
            State.Device d = st.createDevice(null, null, 2, 1024L * 1024 * State.MB);
            d.ownerUid = u.uid;
            return d.id;
        }
    }

    /** Creates another space on a device for a user (who becomes a member); returns the space id. */
    public String createSpace(String phone, String deviceId, String name, boolean shared) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            State.Device d = st.device(deviceId);
            if (u == null || d == null) throw new IllegalArgumentException("no user or device");
            State.Space s = st.createSpace(d, name, 10 * 1024, shared, State.raid(d, null), u.uid);
            st.addMember(s, u.uid, u.uid.equals(d.ownerUid) ? "admin" : "user");
            return s.spaceId();
        }
    }

    /** Lets another user into a space. */
    public void addMember(String spaceId, String phone) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            State.User u = st.userByPhone(phone);
            if (s == null || u == null) throw new IllegalArgumentException("no space or user");
            st.addMember(s, u.uid, null);
        }
    }

    /** The folder holding a space's files. Files put here appear in the listings. */
    public File spaceDir(String spaceId) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            if (s == null) throw new IllegalArgumentException("no space " + spaceId);
            return st.spaceDir(s);
        }
    }

    /** A file's colour labels ("a,b", or null), read as the NAS keeps them. */
    public String marks(String spaceId, String route) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            st.sync(s);
            State.Node n = st.byRoute(s, route);
            if (n == null) throw new IllegalArgumentException("no file " + route);
            return n.userMark;
        }
    }

    /** Gives a file colour labels, as if it had been marked before. */
    public void setMarks(String spaceId, String route, String marks) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            st.sync(s);
            State.Node n = st.byRoute(s, route);
            if (n == null) throw new IllegalArgumentException("no file " + route);
            n.userMark = marks;
        }
    }

    /** The device id a space lives on. */
    public String deviceOf(String spaceId) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            return s == null ? null : s.deviceId;
        }
    }

    /** The base URL a device answers at (the root for the first device). */
    public String deviceUrl(String deviceId) {
        synchronized (st) {
            State.Device d = st.device(deviceId);
            return d == null ? null : st.nasUrl(d);
        }
    }

    /** The device that answers discovery (qrcode, hotspot, UDP) at the root: the last added unbound device, else the first device. */
    public void setDiscoverable(String deviceId) {
        synchronized (st) {
            discoverableId = deviceId;
        }
    }

    /** A device's own report (name, disks with partitions, pools, versions) as the JSON its device_info call answers. */
    public String deviceInfoJson(String deviceId) {
        synchronized (st) {
            return GSON.toJson(beans.diskInfo(st.device(deviceId)));
        }
    }

    /** A space's name, or null once it is deleted. */
    public String spaceName(String spaceId) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            return s == null ? null : s.name;
        }
    }

    /** The uids let into a space (empty once it is unbound). */
    public List<String> spaceMembers(String spaceId) {
        synchronized (st) {
            State.Space s = st.space(spaceId);
            return s == null ? new ArrayList<>() : new ArrayList<>(s.members.keySet());
        }
    }

    public String ownerOf(String deviceId) {
        synchronized (st) {
            State.Device d = st.device(deviceId);
            return d == null ? null : d.ownerUid;
        }
    }

    /** Publishes a new app version: the version check then reports it with the file's MD5 and serves it under /apk/. */
    public void publishApk(String version, File apk, String description) {
        synchronized (st) {
            st.apkVersion = version;
            st.apkFile = apk;
            st.apkDescription = description == null ? "" : description;
        }
    }

    public void addAd(String title, String imageUrl, String linkUrl) {
        synchronized (st) {
            State.Ad a = new State.Ad();
            a.title = title;
            a.imgurl = imageUrl;
            a.adurl = linkUrl;
            st.ads.add(a);
        }
    }

    /** Gives a device's cloud a newer firmware, so the upgrade can run. */
    public void setCloudFirmware(String deviceId, String version) {
        synchronized (st) {
            st.device(deviceId).cloudVersion = version;
        }
    }

    public String firmwareVersion(String deviceId) {
        synchronized (st) {
            return st.device(deviceId).localVersion;
        }
    }

    /** Turns a device back on after the app powered it off. */
    public void powerOn(String deviceId) {
        synchronized (st) {
            State.Device d = st.device(deviceId);
            d.poweredOff = false;
            d.bootingUntil = 0;
        }
    }

    /** A disk of the device's first RAID fails: the array leaves "active" until raid/reset rebuilds it. */
    public void failRaid(String deviceId) {
        synchronized (st) {
            st.device(deviceId).raids.get(0).act = "inactive";
        }
    }

    /** Sends file downloads at about this many bytes a second, as a slow network would (0: full speed). */
    public void limitDownloadRate(long bytesPerSecond) {
        WebDav.downloadRate = bytesPerSecond;
    }

    public boolean isPoweredOff(String deviceId) {
        synchronized (st) {
            return st.device(deviceId).poweredOff;
        }
    }

    /** Ends every unfinished BT task of a device as if its peers had sent the given bytes; returns how many ended. */
    public int completeBtTasks(String deviceId, byte[] content) throws IOException {
        synchronized (st) {
            int n = 0;
            for (State.Task t : st.device(deviceId).bt) {
                if (!t.finished && nas.finishBt(st.device(deviceId), t, content) != null) n++;
            }
            return n;
        }
    }

    /** A device's BT tasks as "fileName:status" (0 stopped, 4 downloading, 6 done), in order added. */
    public List<String> btTasks(String deviceId) {
        synchronized (st) {
            List<String> out = new ArrayList<>();
            for (State.Task t : st.device(deviceId).bt) out.add(t.fileName + ":" + t.status);
            return out;
        }
    }

    /** A device's HTTP downloads as "fileName:status" (0 paused, 1 running, 2 done, 5 failed), in order added. */
    public List<String> downloads(String deviceId) {
        synchronized (st) {
            List<String> out = new ArrayList<>();
            for (State.Task t : st.device(deviceId).downloads) out.add(t.fileName + ":" + t.status);
            return out;
        }
    }

    /** Records that newPhone joined through inviterPhone's code (the inviter earns the invite coins). */
    public void invite(String inviterPhone, String newPhone) {
        synchronized (st) {
            State.User owner = st.userByPhone(inviterPhone), u = st.userByPhone(newPhone);
            State.Invite inv = new State.Invite();
            inv.id = String.valueOf(st.invites.size() + 1);
            inv.inviterUid = owner.uid;
            inv.newUid = u.uid;
            inv.coin = st.addCoins(owner, 18);
            st.invites.add(inv);
        }
    }

    /** Bookmark reports received, as field maps in arrival order. */
    public List<Map<String, Object>> bookmarkReports() {
        synchronized (st) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : st.bookmarkReports) out.add(new LinkedHashMap<>(m));
            return out;
        }
    }

    /** A user's bookmarks as "name=url". */
    public List<String> bookmarks(String phone) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            List<String> out = new ArrayList<>();
            for (State.Bookmark b : st.bookmarks) if (u != null && u.uid.equals(b.uid)) out.add(b.name + "=" + b.url);
            return out;
        }
    }

    /**
     * Shares a file of the space as the app's share flow leaves it: a share link on the NAS (file/share) and the cloud's
     * record (nasShare/addShareInfo, valid for a day); returns {fileId, share uuid}.
     */
    public String[] share(String phone, String spaceId, String route) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            State.Space s = st.space(spaceId);
            st.sync(s);
            State.Node n = st.byRoute(s, route);
            if (u == null || n == null) throw new IllegalArgumentException("no user " + phone + " or file " + route);
            State.ShareLink link = new State.ShareLink();
            link.token = State.newToken().substring(0, 16);
            link.nodeId = n.id;
            link.uid = u.uid;
            s.shares.put(link.token, link);
            State.ShareRecord rec = new State.ShareRecord();
            rec.isShare = "share";
            rec.fileId = n.id;
            rec.uid = u.uid;
            rec.shareUuid = String.valueOf(System.nanoTime());
            rec.fileType = State.typeOf(n.name);
            rec.fileTitle = n.name;
            rec.fileSize = String.valueOf(n.size);
            rec.url = beans.webdavUrl(s, st.route(s, n));
            rec.shareCreateAt = String.valueOf(System.currentTimeMillis());
            rec.shareEndAt = String.valueOf(System.currentTimeMillis() + 24 * 3600_000L);
            rec.deviceId = s.deviceId;
            rec.spaceId = s.spaceId();
            rec.isCloud = "nas";
            rec.type = "1";
            st.shareRecords.add(rec);
            return new String[]{rec.fileId, rec.shareUuid};
        }
    }

    /** The cloud's share records (nasShare/addShareInfo: "share", addShareDownloadInfo: "download"), in order added. */
    public List<Map<String, String>> shareRecords() {
        synchronized (st) {
            List<Map<String, String>> out = new ArrayList<>();
            for (State.ShareRecord r : st.shareRecords) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("kind", r.isShare);
                m.put("fileId", r.fileId);
                m.put("uid", r.uid);
                m.put("title", r.fileTitle);
                m.put("uuid", r.shareUuid);
                m.put("url", r.url);
                m.put("createAt", r.shareCreateAt);
                m.put("endAt", r.shareEndAt);
                m.put("code", r.extractionCode);
                m.put("downloads", String.valueOf(r.downloadNum));
                out.add(m);
            }
            return out;
        }
    }

    /** The network a device was told to join through its hotspot: {ssid, password}, or null. */
    public String[] hotspotConfig(String deviceId) {
        synchronized (st) {
            State.Device d = st.device(deviceId);
            return d == null || d.wifiSsid == null ? null : new String[]{d.wifiSsid, d.wifiPassword};
        }
    }

    /** Expires the user's NAS logins (space tokens), as time would: the NAS answers 401000 to them. */
    public void expireSpaceTokens(String phone) {
        synchronized (st) {
            String uid = st.userByPhone(phone).uid;
            for (State.Session x : st.sessions.values()) if (x.uid.equals(uid)) x.expire = 0;
        }
    }

    /** Every request received so far, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Reports sent by the app (logs, usage time, statistics), as field maps in arrival order. */
    public List<Map<String, String>> reports() {
        synchronized (st) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> m : st.reports) out.add(new LinkedHashMap<>(m));
            return out;
        }
    }

    public int coins(String phone) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            return u == null ? 0 : u.pirce;
        }
    }

    public String password(String phone) {
        synchronized (st) {
            State.User u = st.userByPhone(phone);
            return u == null ? null : u.passWord;
        }
    }

    /** Answers LAN discovery broadcasts: any datagram on 127.0.0.1:listenPort gets the discoverable device's qrcode JSON sent back to the sender's host on replyPort. Returns the port listened on. */
    public int startUdpResponder(int listenPort, int replyPort) throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), listenPort));
        DatagramSocket sock = udp;
        Thread t = new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!sock.isClosed()) {
                try {
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    sock.receive(in);
                    requests.add("UDP " + new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                    byte[] reply;
                    synchronized (st) {
                        State.Device d = discoverable();
                        if (d == null) continue;
                        reply = GSON.toJson(beans.qrcode(d)).getBytes(StandardCharsets.UTF_8);
                    }
                    if (reply.length < 256) { // the app reads a whole 256-byte buffer: pad with blanks, not zeros
                        byte[] padded = new byte[256];
                        java.util.Arrays.fill(padded, (byte) ' ');
                        System.arraycopy(reply, 0, padded, 0, reply.length);
                        reply = padded;
                    }
                    // a device on a LAN answers after a moment; the app starts listening for the answer as it broadcasts
                    Thread.sleep(1000);
                    sock.send(new DatagramPacket(reply, reply.length, in.getAddress(), replyPort));
                } catch (InterruptedException e) {
                    return;
                } catch (IOException e) {
                    if (!sock.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-udp");
        t.setDaemon(true);
        t.start();
        return udp.getLocalPort();
    }

    // =================================================================== HTTP plumbing

    static Map<String, Object> envelope(int status, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg == null ? "" : msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static void sendJson(HttpExchange ex, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(ex, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void sendText(HttpExchange ex, int code, String text) throws IOException {
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        sendBytes(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private State.Device discoverable() {
        State.Device d = st.device(discoverableId);
        return d != null ? d : st.device(st.localDeviceId);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            synchronized (requests) {
                if (requests.size() >= 50_000) requests.subList(0, 10_000).clear();
                requests.add(r.method + " " + ex.getRequestURI());
            }
            String path = r.path;
            State.Device dev = null;
            if (path.startsWith("/dev/")) {
                int i = path.indexOf('/', 5);
                String id = i < 0 ? path.substring(5) : path.substring(5, i);
                synchronized (st) {
                    dev = st.device(id);
                }
                if (dev == null) {
                    sendText(ex, 404, "no device " + id);
                    return;
                }
                path = i < 0 ? "/" : path.substring(i);
                r.path = path;
            }
            int cloudAt = path.indexOf("/jqkj/");
            if (cloudAt >= 0 && path.startsWith("/jqkj/fileupload/", cloudAt)) { // help pages beside the API
                web(r, path);
                return;
            }
            if (cloudAt >= 0) {
                r.readBody();
                Map<String, Object> env;
                synchronized (st) {
                    env = cloud.handle(r, path.substring(cloudAt + 6).replaceAll("/+$", ""));
                }
                if (env == null) sendText(ex, 404, "unknown cloud endpoint " + path);
                else sendJson(ex, env);
                return;
            }
            if (path.startsWith("/api/v")) path = "/majordom" + path; // the older screens' paths lack the prefix
            if (path.startsWith("/majordom/api/")) {
                Map<String, Object> env;
                String sub = path.substring("/majordom/api/".length()).replaceAll("/+$", "");
                synchronized (st) {
                    if (dev == null) dev = "v1/qrcode".equals(sub) ? discoverable() : st.device(st.localDeviceId);
                    if (dev == null) dev = st.cloudDevice();
                }
                if (down(dev)) {
                    sendText(ex, 503, "device is off");
                    return;
                }
                r.device = dev;
                r.readBody();
                synchronized (st) {
                    env = nas.handle(r, sub);
                }
                if (env == null) sendText(ex, 404, "unknown device endpoint " + path);
                else sendJson(ex, env);
                return;
            }
            if (path.startsWith("/webdav/")) {
                if (dev != null && down(dev)) {
                    sendText(ex, 503, "device is off");
                    return;
                }
                dav.handle(r, path.substring("/webdav/".length()));
                return;
            }
            if (path.startsWith("/share/")) {
                dav.share(r, path.substring("/share/".length()));
                return;
            }
            if (path.startsWith("/qiniu/upload/")) {
                dav.objectUpload(r, path.substring("/qiniu/upload/".length()));
                return;
            }
            if ("/getwifis".equals(path) || "/setwifi".equals(path)) {
                r.readBody();
                synchronized (st) {
                    if (dev == null) dev = discoverable();
                    sendJson(ex, hotspot(r, dev, path));
                }
                return;
            }
            if (path.startsWith("/apk/")) {
                File apk;
                synchronized (st) {
                    apk = st.apkFile;
                }
                if (apk == null || !apk.isFile()) sendText(ex, 404, "no apk published");
                else WebDav.sendFile(r, apk, apk.getName());
                return;
            }
            web(r, path);
        } catch (Throwable t) {
            System.err.println("stand-in server: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " failed: " + t);
            t.printStackTrace();
            try {
                sendText(ex, 500, String.valueOf(t));
            } catch (IOException | RuntimeException ignored) {
                ex.close();
            }
        }
    }

    private boolean down(State.Device d) {
        synchronized (st) {
            return d.poweredOff || System.currentTimeMillis() < d.bootingUntil;
        }
    }

    // =================================================================== device hotspot (soft-AP setup server)

    private Map<String, Object> hotspot(Req r, State.Device d, String path) {
        if (d == null) return envelope(-1, "no device", null);
        if ("/getwifis".equals(path)) return envelope(0, "ok", new LinkedHashMap<>(d.wifis));
        String ssid = r.p("ssid"), password = r.p("password", "");
        if (ssid == null && r.body.length > 0) { // JSON body
            try {
                JsonObject o = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
                ssid = o.has("ssid") ? o.get("ssid").getAsString() : null;
                password = o.has("password") ? o.get("password").getAsString() : "";
            } catch (RuntimeException ignored) {
                // left null: reported below
            }
        }
        if (ssid == null || ssid.isEmpty()) return envelope(-1, "ssid is empty", Beans.map("status", "error: no ssid"));
        if (!d.wifis.containsKey(ssid)) return envelope(-1, "network not found", Beans.map("status", "error: network not found"));
        d.wifiSsid = ssid;
        d.wifiPassword = password;
        return envelope(0, "ok", Beans.map("status", "success: got it"));
    }

    // =================================================================== web pages the app opens

    private void seedDefaults() {
        synchronized (st) {
            addAd("NAS 新品", st.base + "/web/ad/1.png", st.base + "/web/ad/1.html");
            addAd("家庭云存储", st.base + "/web/ad/2.png", st.base + "/web/ad/2.html");
            String[][] sites = {{"影视资源", "/web/site/1.html"}, {"软件下载", "/web/site/2.html"}, {"公开课", "/web/site/3.html"}};
            for (String[] s : sites) {
                State.Bookmark b = new State.Bookmark();
                b.markId = String.valueOf(st.nextBookmark++);
                b.name = s[0];
                b.url = st.base + s[1];
                b.type = "1";
                b.pub = true;
                st.bookmarks.add(b);
            }
        }
    }

    private void web(Req r, String path) throws IOException {
        HttpExchange ex = r.ex;
        if ("POST".equals(r.method) && (path.equals("/web/qrlogin") || path.equals("/web/tv"))) {
            // QR-code targets: a web sign-in page confirms with 1, the TV app with 0
            r.readBody();
            Map<String, String> rec = new LinkedHashMap<>(r.params);
            rec.put("kind", path);
            rec.put("time", String.valueOf(System.currentTimeMillis()));
            synchronized (st) {
                st.reports.add(rec);
            }
            boolean tv = path.endsWith("/tv");
            boolean ok = tv ? r.p("uid") != null : r.p("openid") != null && r.p("uuid") != null;
            sendJson(ex, envelope(ok ? (tv ? 0 : 1) : -1, ok ? "ok" : "参数缺失", Beans.map()));
            return;
        }
        if (path.startsWith("/web/avatar/")) {
            File f = new File(st.dataDir, ".avatars/" + path.substring("/web/avatar/".length()));
            if (!f.isFile()) sendText(ex, 404, "no avatar");
            else WebDav.sendFile(r, f, f.getName());
            return;
        }
        if (path.endsWith(".png")) { // invitation cards, ad pictures: drawn on request
            String label = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            if (path.startsWith("/web/card/")) {
                synchronized (st) {
                    State.User u = st.user(label);
                    if (u != null) label = "邀请码 " + u.inviteCode;
                }
            }
            BufferedImage img = new BufferedImage(360, 200, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x1e88e5));
            g.fillRect(0, 0, 360, 200);
            g.setColor(Color.WHITE);
            g.drawString(label, 20, 100);
            g.dispose();
            ex.getResponseHeaders().set("Content-Type", "image/png");
            sendBytes(ex, 200, WebDav.png(img));
            return;
        }
        String title;
        if (path.contains("agreement") || path.contains("protocol") || path.contains("terms")) title = "用户协议";
        else if (path.contains("privacy")) title = "隐私政策";
        else if (path.contains("help") || path.contains("qa")) title = "帮助中心";
        else if (path.contains("signin")) title = "签到";
        else if (path.contains("invite")) title = "邀请好友";
        else if (path.contains("gold")) title = "金币";
        else if ("/".equals(path)) title = "stand-in servers";
        else if (path.startsWith("/web/") || path.contains("/fileupload/help/") || path.startsWith("/main/") || path.startsWith("/shared/"))
            title = path.substring(path.lastIndexOf('/') + 1);
        else {
            sendText(ex, 404, "not found: " + path);
            return;
        }
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + WebDav.esc(title) + "</title></head>"
                + "<body><h1>" + WebDav.esc(title) + "</h1><p>" + WebDav.esc(path) + "</p></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        sendBytes(ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    /** Copies a file into a space folder (a small convenience for tests). */
    public File putFile(String spaceId, String route, byte[] content) throws IOException {
        File f = new File(spaceDir(spaceId), route.startsWith("/") ? route.substring(1) : route);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }
}
