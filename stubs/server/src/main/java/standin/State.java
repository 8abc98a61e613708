// Stand-in for the product's cloud account server and NAS device: the in-memory state both sides share.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything the stand-in servers remember. Callers lock on this object. */
final class State {
    static final long MB = 1024L * 1024L;
    static final SecureRandom RND = new SecureRandom();

    final File dataDir;
    String base; // http://127.0.0.1:<port>

    State(File dataDir) {
        this.dataDir = dataDir;
    }

    // ---------------------------------------------------------------- cloud: users

    static final class User {
        String uid, phone, passWord = "", token, loginName, nickname, headImgUrl = "";
        String inviteCode;
        int pirce, headVersion;
        long createdAt = System.currentTimeMillis();
        final List<Map<String, Object>> platforms = new ArrayList<>();
        final Map<Integer, Integer> coinsToday = new HashMap<>(); // rule type -> obtained today
        String coinDay = "";
        final Set<String> joinedCircles = new LinkedHashSet<>(); // uids whose circle this user joined
    }

    final Map<String, User> usersByUid = new LinkedHashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code issued
    int nextUid = 10001;
    String lastCloudUid; // the user who last signed in to the cloud

    User userByPhone(String phone) {
        if (phone == null) return null;
        for (User u : usersByUid.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    User user(String uid) {
        return uid == null ? null : usersByUid.get(uid);
    }

    User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : usersByUid.values()) if (token.equals(u.token)) return u;
        return null;
    }

    User createUser(String phone, String password) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.phone = phone;
        u.passWord = password == null ? "" : password;
        u.loginName = phone;
        u.nickname = phone;
        u.inviteCode = String.format(Locale.ROOT, "%06d", Integer.parseInt(u.uid) % 1000000);
        u.token = newToken();
        usersByUid.put(u.uid, u);
        return u;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---------------------------------------------------------------- device logins (space_token)

    static final class Session {
        String token, uid, deviceId;
        long expire;
    }

    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> bindTickets = new HashMap<>(); // ct from user/bindingdevice -> {uid, device_id}

    Session openSession(String uid, String deviceId) {
        for (Session x : sessions.values())
            if (x.uid.equals(uid) && x.deviceId.equals(deviceId) && x.expire > System.currentTimeMillis() + 3600_000L) return x;
        Session x = new Session();
        x.token = newToken();
        x.uid = uid;
        x.deviceId = deviceId;
        x.expire = System.currentTimeMillis() + 7L * 24 * 3600_000L;
        sessions.put(x.token, x);
        return x;
    }

    Session session(String token) {
        Session x = token == null ? null : sessions.get(token);
        return x == null || x.expire < System.currentTimeMillis() ? null : x;
    }

    // ---------------------------------------------------------------- devices, disks, RAID

    static final class Partition {
        String id, dev, fstype = "ext4", mounted = "none", serial, use = "0%"; // "none": not mounted, as the app reads it
        long size, used;
    }

    static final class Disk {
        String dev, model = "StandIn Disk", vendor = "StandIn", serial;
        long capacity;
        final List<Partition> partitions = new ArrayList<>();
    }

    static final class Raid {
        long id;            // raid_space.id
        String name;        // md0
        String raidName;    // user facing name
        String type;        // raid0 / raid1 / single ...
        String act = "active";
        int rate = 100;     // build progress
        final List<String> devs = new ArrayList<>();
        long size;          // bytes
    }

    static final class Task { // BT task or HTTP download to the NAS
        int id;
        String uid, spaceId, parentId, fileName, url, srcType, hash, fileId, fileType, shareId, uuid, isDir = "0";
        long size, created = System.currentTimeMillis(), updated = created, done, fetched;
        int status;           // BT: transmission-like codes; HTTP: "0" paused "1" running "2" done "5" error
        int run;              // HTTP: the current fetch (a continue starts a new one)
        boolean finished;
        String resultNodeId, error;
    }

    static final class Device {
        String id, name, mac, serial, ownerUid;
        String localVersion = "v1.0.0", cloudVersion = "v1.0.0"; // the app reads "v" + three numbers
        int upgradePercent = -1;  // -1: not upgrading
        boolean poweredOff;
        long bootingUntil;
        long createdAt = System.currentTimeMillis();
        final List<Disk> disks = new ArrayList<>();
        final List<Raid> raids = new ArrayList<>();
        final Map<String, String> wifis = new LinkedHashMap<>(); // SSID -> strength (hotspot scan)
        String wifiSsid, wifiPassword;
        final List<Task> bt = new ArrayList<>();
        final List<Task> downloads = new ArrayList<>();
        boolean virtual; // the cloud drive "device"
    }

    final Map<String, Device> devices = new LinkedHashMap<>();
    String localDeviceId; // the device that answers at the server root
    int nextRaid = 1, nextTask = 1, nextPartition = 1;

    Device device(String id) {
        return id == null ? null : devices.get(id);
    }

    Device createDevice(String id, String name, int disks, long diskBytes) {
        Device d = new Device();
        d.id = id != null ? id : "NAS" + Long.toHexString(RND.nextLong() & 0xffffffffL).toUpperCase(Locale.ROOT);
        d.name = name != null ? name : "ThinNas-" + d.id.substring(Math.max(0, d.id.length() - 4));
        d.mac = String.format(Locale.ROOT, "02:00:%02x:%02x:%02x:%02x", RND.nextInt(256), RND.nextInt(256), RND.nextInt(256), RND.nextInt(256));
        d.serial = "SN" + d.id;
        char letter = 'a';
        for (int i = 0; i < disks; i++) {
            Disk k = new Disk();
            k.dev = "sd" + (char) (letter + i);
            k.capacity = diskBytes;
            k.serial = d.serial + "-" + i;
            d.disks.add(k);
        }
        d.wifis.put("Home-WiFi", "-45");
        d.wifis.put("Office-5G", "-67");
        devices.put(d.id, d);
        if (localDeviceId == null && !d.virtual) localDeviceId = d.id;
        return d;
    }

    Raid createRaid(Device d, List<String> devs, String type, String name) {
        Raid r = new Raid();
        r.id = nextRaid++;
        r.name = "md" + (r.id - 1);
        r.raidName = name != null && !name.isEmpty() ? name : "存储池" + r.id;
        r.type = type == null || type.isEmpty() ? "single" : type;
        long min = Long.MAX_VALUE, sum = 0;
        for (String dev : devs) {
            Disk k = disk(d, dev);
            if (k == null) continue;
            r.devs.add(k.dev);
            min = Math.min(min, k.capacity);
            sum += k.capacity;
        }
        if (r.devs.isEmpty()) return null;
        String t = r.type.toLowerCase(Locale.ROOT);
        r.size = t.contains("1") && !t.contains("10") ? min : t.contains("5") ? min * (r.devs.size() - 1) : sum;
        d.raids.add(r);
        return r;
    }

    static Disk disk(Device d, String dev) {
        if (dev == null) return null;
        for (Disk k : d.disks) if (k.dev.equals(dev) || ("/dev/" + k.dev).equals(dev)) return k;
        return null;
    }

    static Raid raid(Device d, String idOrName) {
        if (idOrName == null) return d.raids.isEmpty() ? null : d.raids.get(0);
        for (Raid r : d.raids)
            if (String.valueOf(r.id).equals(idOrName) || r.name.equals(idOrName) || idOrName.equals(r.raidName)) return r;
        return null;
    }

    String nasUrl(Device d) {
        if (d.virtual || d.id.equals(localDeviceId)) return base;
        return base + "/dev/" + d.id;
    }

    // ---------------------------------------------------------------- spaces

    static final class Member {
        String uid, role = "user";
        long since = System.currentTimeMillis();
        final Map<String, String> flags = new LinkedHashMap<>(); // isAutoSync* / isWifiSync*
    }

    static final class Space {
        long id;
        String deviceId, name, ownerUid, raidId, uuid = UUID.randomUUID().toString();
        boolean shared, cloud;
        long quotaMb;
        long createdAt = System.currentTimeMillis(), updatedAt = createdAt;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, Node> nodes = new LinkedHashMap<>(); // id -> node (root excluded)
        final Node root = new Node();
        final Map<String, Upload> uploads = new HashMap<>(); // route -> pending chunked upload
        final Map<String, ShareLink> shares = new LinkedHashMap<>(); // token -> share

        String spaceId() { return String.valueOf(id); }
        String spacePath() { return "space" + id; }
    }

    static final class Upload {
        File tmp;
        long total, next;
        String etag, fileType, parentId, uid;
    }

    static final class ShareLink {
        String token, nodeId, username, password, uid;
        long created = System.currentTimeMillis();
    }

    final Map<Long, Space> spaces = new LinkedHashMap<>();
    long nextSpace = 101;

    Space space(String idOrSpaceId) {
        if (idOrSpaceId == null || idOrSpaceId.isEmpty()) return null;
        try {
            return spaces.get(Long.parseLong(idOrSpaceId.trim()));
        } catch (NumberFormatException e) {
            for (Space s : spaces.values()) if (s.spacePath().equals(idOrSpaceId) || s.uuid.equals(idOrSpaceId)) return s;
            return null;
        }
    }

    Space spaceByPath(String spacePath) {
        for (Space s : spaces.values()) if (s.spacePath().equals(spacePath)) return s;
        return null;
    }

    Space createSpace(Device d, String name, long quotaMb, boolean shared, Raid raid, String ownerUid) {
        Space s = new Space();
        s.id = nextSpace++;
        s.deviceId = d.id;
        s.name = name;
        s.quotaMb = quotaMb;
        s.shared = shared;
        s.cloud = d.virtual;
        s.raidId = raid == null ? null : String.valueOf(raid.id);
        s.ownerUid = ownerUid;
        s.root.id = "";
        s.root.dir = true;
        s.root.name = "";
        s.root.type = "dir-file";
        spaces.put(s.id, s);
        spaceDir(s).mkdirs();
        return s;
    }

    Member addMember(Space s, String uid, String role) {
        Member m = s.members.get(uid);
        if (m == null) {
            m = new Member();
            m.uid = uid;
            s.members.put(uid, m);
        }
        if (role != null) m.role = role;
        return m;
    }

    List<Space> spacesOf(String uid) {
        List<Space> out = new ArrayList<>();
        for (Space s : spaces.values()) if (s.members.containsKey(uid)) out.add(s);
        return out;
    }

    List<Space> spacesOn(Device d) {
        List<Space> out = new ArrayList<>();
        for (Space s : spaces.values()) if (s.deviceId.equals(d.id)) out.add(s);
        return out;
    }

    Device cloudDevice() {
        for (Device d : devices.values()) if (d.virtual) return d;
        Device d = new Device();
        d.virtual = true;
        d.id = "CLOUD";
        d.name = "云盘";
        d.mac = "";
        d.serial = "CLOUD";
        devices.put(d.id, d);
        return d;
    }

    Space cloudSpaceOf(String uid) {
        for (Space s : spaces.values()) if (s.cloud && s.members.containsKey(uid)) return s;
        return null;
    }

    void deleteSpace(Space s) {
        spaces.remove(s.id);
        deleteTree(spaceDir(s));
        deleteTree(new File(recycleRoot(s)));
    }

    File spaceDir(Space s) {
        return new File(dataDir, s.spaceId());
    }

    String recycleRoot(Space s) {
        return new File(dataDir, ".recycle/" + s.spaceId()).getPath();
    }

    // ---------------------------------------------------------------- files

    static final class Node {
        String id, parentId = "", name, type, etag = "", uid, userMark, duration;
        boolean dir, collected, recycled;
        long size, created = System.currentTimeMillis(), updated = created, recycledAt, uploadedAt;
        String origParentId; // where a recycled node came from
    }

    Node node(Space s, String id) {
        if (id == null || id.isEmpty() || "0".equals(id) || "root".equals(id)) return s.root;
        return s.nodes.get(id);
    }

    Node parent(Space s, Node n) {
        if (n == s.root) return null;
        Node p = s.nodes.get(n.parentId);
        return p == null ? s.root : p;
    }

    /** True when neither the node nor an ancestor lies in the recycle bin. */
    boolean live(Space s, Node n) {
        for (Node x = n; x != null && x != s.root; x = parent(s, x)) if (x.recycled) return false;
        return n != null;
    }

    String route(Space s, Node n) {
        if (n == s.root) return "/";
        StringBuilder b = new StringBuilder();
        for (Node x = n; x != null && x != s.root; x = parent(s, x)) b.insert(0, "/" + x.name);
        return b.toString();
    }

    /** Where the bytes of a node are: under the space folder, or under the recycle bin when a node on its chain is recycled. */
    File file(Space s, Node n) {
        if (n == s.root) return spaceDir(s);
        List<String> names = new ArrayList<>();
        Node x = n;
        while (x != s.root && x != null) {
            if (x.recycled) {
                File f = new File(new File(recycleRoot(s), x.id), x.name);
                for (int i = names.size() - 1; i >= 0; i--) f = new File(f, names.get(i));
                return f;
            }
            names.add(x.name);
            x = parent(s, x);
        }
        File f = spaceDir(s);
        for (int i = names.size() - 1; i >= 0; i--) f = new File(f, names.get(i));
        return f;
    }

    List<Node> children(Space s, Node dir) {
        List<Node> out = new ArrayList<>();
        for (Node n : s.nodes.values()) if (!n.recycled && n.parentId.equals(dir.id) && n != s.root) out.add(n);
        return out;
    }

    Node child(Space s, Node dir, String name) {
        for (Node n : children(s, dir)) if (n.name.equals(name)) return n;
        return null;
    }

    /** Finds a node by its route ("/a/b.txt"), or null. */
    Node byRoute(Space s, String route) {
        Node cur = s.root;
        for (String part : route.split("/")) {
            if (part.isEmpty()) continue;
            cur = child(s, cur, part);
            if (cur == null) return null;
        }
        return cur;
    }

    Node addNode(Space s, Node parent, String name, boolean dir, String type, String uid) {
        Node n = new Node();
        n.id = UUID.randomUUID().toString();
        n.parentId = parent.id;
        n.name = name;
        n.dir = dir;
        n.type = type != null && !type.isEmpty() ? type : dir ? "dir-file" : typeOf(name);
        n.uid = uid;
        s.nodes.put(n.id, n);
        touch(s, parent);
        return n;
    }

    void touch(Space s, Node n) {
        if (n != null && n != s.root) n.updated = System.currentTimeMillis();
        s.updatedAt = System.currentTimeMillis();
    }

    /** Makes the in-memory tree match the space folder: files put there by hand appear, removed ones vanish. */
    void sync(Space s) {
        syncDir(s, s.root, spaceDir(s));
    }

    private void syncDir(Space s, Node dirNode, File dir) {
        File[] list = dir.listFiles();
        Set<String> onDisk = new HashSet<>();
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                if (f.getName().startsWith(".")) continue;
                onDisk.add(f.getName());
                Node n = child(s, dirNode, f.getName());
                if (n == null || n.dir != f.isDirectory()) {
                    if (n != null) removeTree(s, n);
                    n = addNode(s, dirNode, f.getName(), f.isDirectory(), null, s.ownerUid);
                    n.created = n.updated = f.lastModified();
                }
                if (f.isDirectory()) syncDir(s, n, f);
                else if (n.size != f.length()) {
                    n.size = f.length();
                    n.etag = "";
                }
            }
        }
        for (Node n : children(s, dirNode)) if (!onDisk.contains(n.name)) removeTree(s, n);
    }

    void removeTree(Space s, Node n) {
        for (Node c : new ArrayList<>(s.nodes.values())) if (c.parentId.equals(n.id)) removeTree(s, c);
        s.nodes.remove(n.id);
    }

    List<Node> liveTree(Space s) {
        List<Node> out = new ArrayList<>();
        for (Node n : s.nodes.values()) if (live(s, n)) out.add(n);
        return out;
    }

    String uniqueName(Space s, Node dir, String name) {
        if (child(s, dir, name) == null) return name;
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String c = stem + "(" + i + ")" + ext;
            if (child(s, dir, c) == null) return c;
        }
    }

    Node copyTree(Space s, Node src, Node dest, String uid) throws IOException {
        String name = uniqueName(s, dest, src.name);
        File from = file(s, src);
        Node n = addNode(s, dest, name, src.dir, src.type, uid);
        n.size = src.size;
        n.etag = src.etag;
        n.duration = src.duration;
        File to = file(s, n);
        if (src.dir) {
            to.mkdirs();
            for (Node c : children(s, src)) copyTree(s, c, n, uid);
        } else {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return n;
    }

    static void deleteTree(File f) {
        File[] list = f.listFiles();
        if (list != null) for (File c : list) deleteTree(c);
        f.delete();
    }

    long usedBytes(Space s) {
        sync(s); // files put in the folder by hand count too
        long sum = 0;
        for (Node n : liveTree(s)) if (!n.dir) sum += n.size;
        for (Upload u : s.uploads.values()) sum += u.next;
        return sum;
    }

    long occupied(Space s, String kind) {
        long sum = 0;
        for (Node n : liveTree(s)) if (!n.dir && kind.equals(n.type)) sum += n.size;
        return sum;
    }

    static final Set<String> PICTURE = new HashSet<>(Arrays.asList("bmp", "gif", "png", "jpeg", "jpg", "psd", "svg", "webp", "heic"));
    static final Set<String> VIDEO = new HashSet<>(Arrays.asList("3gp", "avi", "flv", "m4v", "mkv", "mov", "mp4", "mpeg", "mpg", "rm", "rmvb", "ts", "webm", "wmv", "vob"));
    static final Set<String> AUDIO = new HashSet<>(Arrays.asList("aac", "amr", "ape", "flac", "m4a", "mid", "mp3", "ogg", "wav", "wma", "opus"));

    static String ext(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String typeOf(String name) {
        String e = ext(name);
        if (PICTURE.contains(e)) return "picture";
        if (VIDEO.contains(e)) return "video";
        if (AUDIO.contains(e)) return "audio";
        return "file";
    }

    static String mime(String name) {
        switch (ext(name)) {
            case "jpg": case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "bmp": return "image/bmp";
            case "mp4": case "m4v": return "video/mp4";
            case "mkv": return "video/x-matroska";
            case "mov": return "video/quicktime";
            case "avi": return "video/x-msvideo";
            case "mp3": return "audio/mpeg";
            case "m4a": case "aac": return "audio/aac";
            case "wav": return "audio/wav";
            case "flac": return "audio/flac";
            case "txt": case "log": return "text/plain; charset=utf-8";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "pdf": return "application/pdf";
            case "apk": return "application/vnd.android.package-archive";
            case "torrent": return "application/x-bittorrent";
            default: return "application/octet-stream";
        }
    }

    // ---------------------------------------------------------------- cloud: shares, bookmarks, coins, misc

    static final class ShareRecord { // cloud side: nasShare/addShareInfo and addShareDownloadInfo
        String fileId, uid, shareUuid, isShare, fileType, fileTitle, fileSize, url, encryptionUrl, fileSnapshot,
                shareCreateAt, shareEndAt, deviceId, spaceId, isCloud, videoLen, extractionCode, type;
        int playNum, downloadNum, pirce;
    }

    final List<ShareRecord> shareRecords = new ArrayList<>();

    static final class Bookmark {
        String markId, uid, name, url, type = "0", collectionId;
        long created = System.currentTimeMillis(), updated;
        int collectionNum;
        boolean pub;
    }

    final List<Bookmark> bookmarks = new ArrayList<>();
    final List<Map<String, Object>> bookmarkReports = new ArrayList<>();
    int nextBookmark = 1;

    static final class Ad {
        String title, imgurl, adurl;
    }

    final List<Ad> ads = new ArrayList<>();

    static final class Invite {
        String id, inviterUid, newUid;
        long time = System.currentTimeMillis();
        int coin = 1;
    }

    final List<Invite> invites = new ArrayList<>();

    static final class CirclePost {
        long id;
        String uid, mineUid, title, spaceId, kind; // kind: publish / forward / share
        long time = System.currentTimeMillis();
    }

    final List<CirclePost> circlePosts = new ArrayList<>();
    long nextPost = 1;

    /** Every report the app sends (logs, usage time, statistics), in arrival order. */
    final List<Map<String, String>> reports = new ArrayList<>();
    final Map<Integer, long[]> viewSessions = new LinkedHashMap<>(); // id -> {start, last}
    int nextSession = 1;

    // app update
    String apkVersion, apkDescription = "", apkIsPop = "1";
    File apkFile;

    // hotspot / UDP discovery are device state: see Device.wifis

    static int coinCap(int type) {
        switch (type) {
            case 9: case 14: case 15: return 1;
            case 16: case 22: return Integer.MAX_VALUE;
            default: return 5;
        }
    }

    static int coinValue(int type) {
        return type == 16 || type == 22 ? 100 : 1;
    }

    static final Object[][] COIN_RULES = {
            {"登录", "+1 金币/每日首次登录", 9}, {"微信分享", "+1  金币 / 每发起一次微信分享(发给好友/朋友圈)", 2},
            {"播放微信好友分享的视频", "+1 金币 / 每播放一次TA人分享的视频", 10}, {"微信分享的视频被好友播放", "+1 金币/分享视频每被播放一次", 11},
            {"转发好友微信分享的视频", "+1金币 / 每转发一次分享视频", 19}, {"微信分享的视频被好友转发", "+1金币 / 分享视频每被转发一次", 20},
            {"上传视频到NAS设备", "+1金币 / 每日首次上传", 14}, {"从NAS设备下载视频到各类终端", "+1金币 / 每日首次下载", 15},
            {"邀请好友体验APP", "+1金币 / 成功邀请一名好友下载安装APP", 18}, {"购买NAS设备", "+100金币 / 购买一台NAS设备", 16},
            {"推荐好友购买NAS设备", "+100金币 / 推荐一名好友成功购买NAS设备", 22}, {"发起通讯录好友邀请", "+1金币 / 发起一次通讯录好友邀请", 17}};

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new java.util.Date());
    }

    /** Adds the coins a rule gives, within its daily cap. Returns the coins added. */
    int addCoins(User u, int type) {
        if (!today().equals(u.coinDay)) {
            u.coinDay = today();
            u.coinsToday.clear();
        }
        int got = u.coinsToday.getOrDefault(type, 0);
        int cap = coinCap(type);
        int value = coinValue(type);
        if (cap != Integer.MAX_VALUE && got >= cap) return 0;
        u.coinsToday.put(type, got + (cap == Integer.MAX_VALUE ? value : 1));
        u.pirce += value;
        return value;
    }

    int coinsToday(User u) {
        if (!today().equals(u.coinDay)) return 0;
        int sum = 0;
        for (Map.Entry<Integer, Integer> e : u.coinsToday.entrySet())
            sum += coinCap(e.getKey()) == Integer.MAX_VALUE ? e.getValue() : e.getValue() * coinValue(e.getKey());
        return sum;
    }

    int rank(User u) {
        List<User> all = new ArrayList<>(usersByUid.values());
        all.sort(Comparator.comparingInt((User x) -> -x.pirce).thenComparing(x -> x.uid));
        return all.indexOf(u) + 1;
    }

    static <T> List<T> page(List<T> all, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + perPage)));
    }

    static Map<String, Object> meta(int total, int page, int perPage) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("total", total);
        p.put("per_page", perPage);
        p.put("current_page", page);
        p.put("total_pages", perPage <= 0 ? 0 : (total + perPage - 1) / perPage);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("paginator", p);
        return m;
    }

    static Collection<String> csv(String s) {
        List<String> out = new ArrayList<>();
        if (s == null) return out;
        for (String p : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
}
