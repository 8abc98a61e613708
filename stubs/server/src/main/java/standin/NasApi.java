// Stand-in for the product's NAS device API (/majordom/api/...): files, spaces, disks, RAID, firmware, downloads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static standin.Beans.map;

final class NasApi {
    static final int OK = 0;
    private final State st;
    private final Beans beans;

    NasApi(State st, Beans beans) {
        this.st = st;
        this.beans = beans;
    }

    static Map<String, Object> ok(Object data) {
        return StandInServer.envelope(OK, "ok", data);
    }

    static Map<String, Object> err(int status, String msg) {
        return StandInServer.envelope(status, msg, null);
    }

    static Map<String, Object> item(Object item) {
        return map("item", item);
    }

    /** The session and discovery calls, which take no space token. */
    static final Set<String> OPEN = Set.of("v1/ping", "v1/qrcode", "v1/login", "v1/refresh_token", "v1/confirm", "v1/device/bind", "v1/device/bind_space");

    /** Handles one /majordom/api/... call on r.device; returns the envelope. Caller holds the state lock. */
    Map<String, Object> handle(Req r, String sub) throws IOException {
        Map<String, Object> bad = OPEN.contains(sub) ? null : checkBearer(r); // an expired space token fails the rest
        if (bad != null) return bad;
        String m = r.method;
        switch (sub) {
            // ------------------------------------------------------------ session and discovery
            case "v1/ping": return ok(item(map("device_id", r.device.id, "time", System.currentTimeMillis())));
            case "v1/qrcode": return ok(item(beans.qrcode(r.device)));
            case "v1/login": return login(r);
            case "v1/refresh_token": {
                State.Session s = st.session(r.header("token"));
                return s == null ? err(401000, "登录超时") : ok(item(map("token", s.token, "expire", s.expire)));
            }
            case "v1/confirm": return confirm(r);
            case "v1/device/bind": return bind(r);
            case "v1/device/bind_space": return bindSpace(r);
            // ------------------------------------------------------------ device administration
            case "v1/device/device_info": return ok(beans.diskInfo(r.device));
            case "v1/device/space_info": return spaceInfo(r);
            case "v1/device/list_space": return listSpace(r);
            case "v1/device/create_space": return createSpace(r);
            case "v1/device/rename_space": return renameSpace(r);
            case "v1/device/unbind_space": return unbindSpace(r);
            case "v1/device/unbind_device": return unbindDevice(r);
            case "v1/device/rename_dev": {
                String name = r.p("name");
                if (name == null || name.trim().isEmpty()) return err(-1, "名称不能为空");
                r.device.name = name.trim();
                return ok(item(beans.device(r.device, r.p("uid"))));
            }
            case "v1/device/rename_raid": {
                State.Raid raid = State.raid(r.device, r.p("raid_id"));
                if (raid == null) return err(-1, "存储池不存在");
                raid.raidName = r.p("new_name", raid.raidName);
                return ok(item(beans.raid(r.device, raid)));
            }
            case "v1/device/reboot":
                if ("POST".equals(m)) return ok(map()); // the app's dead doRaidDelete also posts here
                r.device.bootingUntil = System.currentTimeMillis() + 2000;
                return ok(map());
            case "v1/device/poweroff":
                // Only a flag is set here; nothing is switched off, unlike a real power-off, which
                // turns the device off.
                r.device.poweredOff = true;
                return ok(map());
            case "v1/device/mount_disk": return mount(r, true);
            case "v1/device/umount_disk": return mount(r, false);
            case "v1/device/format_disk": return formatDisk(r);
            case "v1/device/partition_disk": return partitionDisk(r);
            case "v1/device/get_version": return ok(map("local_version", r.device.localVersion, "cloud_version", r.device.cloudVersion));
            case "v1/device/upgrade": return upgrade(r);
            case "v1/device/get_upgrade": return upgradeProgress(r);
            case "v1/device/format_raid": return formatRaid(r);
            case "v1/raid/candidates": return candidates(r);
            case "v1/raid": return createRaid(r);
            case "v1/raid/progress": {
                List<Object> list = new ArrayList<>();
                for (State.Raid raid : r.device.raids) {
                    // Each poll adds 25 points to every unfinished pool, capped at 100, so a pool
                    // starting at 0 reads 25, 50, 75, then 100 and "active" on the fourth poll;
                    // this stands in for a real array build, whose progress would follow the disks
                    // rather than the number of polls.
                    if (raid.rate < 100) raid.rate = Math.min(100, raid.rate + 25);
                    if (raid.rate >= 100) raid.act = "active";
                    list.add(map("id", raid.id, "rate", (long) raid.rate));
                }
                return ok(map("raid_progress", list));
            }
            case "v1/raid/reset": {
                State.Raid raid = State.raid(r.device, r.p("md"));
                if (raid == null) return err(-1, "存储池不存在");
                raid.act = "active";
                raid.rate = 100;
                return ok(map());
            }
            case "v1/tunne/set_tunnel": return ok(item(map("is_client", false, "is_server", true, "ports", "")));
            // ------------------------------------------------------------ listing
            case "v3/dir":
                if ("GET".equals(m)) return listDir(r);
                break;
            case "v2/file/all": return listByType(r, false);
            case "v1/dir/picture": return legacyLibrary(r, "picture");  // older screens: folders and files apart
            case "v1/dir/audio": return legacyLibrary(r, "audio");
            case "v1/dir/movie": case "v1/file/movie": return legacyLibrary(r, "video");
            case "v1/dir/all": return legacyLibrary(r, null);
            case "v2/banner/water": return listByType(r, true);
            case "v3/file/download": return recentDownloads(r);
            case "v1/file/query": return search(r);
            case "v2/collect": return collected(r);
            // ------------------------------------------------------------ file operations
            case "v1/dir":
                if ("POST".equals(m)) return mkdir(r);
                if ("PUT".equals(m)) return rename(r, true);
                if ("DELETE".equals(m)) return recycle(r, Collections.singletonList(r.p("id")));
                break;
            case "v1/file":
                if ("PUT".equals(m)) return rename(r, false);
                break;
            case "v3/file/batch/delete": return recycle(r, State.csv(r.p("ids")));
            case "v1/file/move": case "v1/dir/move": return move(r, State.csv(r.p("id")));
            case "v3/file/batch/move": return move(r, State.csv(r.p("ids")));
            case "v3/file/batch/copy": return copy(r, State.csv(r.p("ids")));
            case "v1/collect": return collect(r, !"DELETE".equals(m));
            case "v1/mark": return mark(r, !"DELETE".equals(m));
            case "v1/dir/by_path": return mkdirByPath(r);
            // ------------------------------------------------------------ recycle bin
            case "v1/recycle":
                if ("GET".equals(m)) return recycleList(r);
                if ("DELETE".equals(m)) return recycleDelete(r);
                break;
            case "v1/recycle/restore": return recycleRestore(r);
            // ------------------------------------------------------------ upload, download links, share
            case "v1/qiniu/token/upload": return uploadCheck(r);
            case "v1/qiniu/token/download": return downloadToken(r);
            case "v1/qiniu/used_space": return cloudUsage(r);
            case "v1/file/share":
                if ("POST".equals(m)) return share(r);
                return shareList(r);
            // ------------------------------------------------------------ offline downloads
            case "v1/bt":
                if ("POST".equals(m)) return btAdd(r);
                return btList(r);
            case "v1/bt/control/stop": return btControl(r, "stop");
            case "v1/bt/control/start": return btControl(r, "start");
            case "v1/bt/control/delete": return btControl(r, "delete");
            case "v1/download/add": return dlAdd(r);
            case "v1/download": return dlList(r);
            case "v1/download/control": return dlControl(r);
            case "v1/download/delete": return dlDelete(r, true);
            case "v1/download/cancel": return dlDelete(r, false);
            default:
                break;
        }
        return null;
    }

    // ================================================================== helpers

    /** The user a call acts for: device login token, Basic credentials, a uid field, or the last cloud sign-in. */
    State.User caller(Req r) {
        State.Session s = st.session(r.bearer());
        if (s != null) return st.user(s.uid);
        String[] b = r.basic();
        if (b != null) {
            State.User u = st.userByPhone(b[0]);
            if (u != null && u.passWord.equals(b[1])) return u;
        }
        State.User u = st.userByToken(r.header("token")); // the cloud token the app's client adds
        if (u == null) u = st.user(r.p("uid"));
        return u != null ? u : st.user(st.lastCloudUid);
    }

    /** The space a call is about: space_id (field or Space-ID header), else the space holding the id given, else the caller's cloud drive. */
    State.Space space(Req r) {
        String sid = r.p("space_id");
        if (sid == null || sid.isEmpty()) sid = r.header("Space-ID");
        State.Space s = st.space(sid);
        if (s != null) return s;
        for (String key : new String[]{"id", "ids"})
            for (String id : State.csv(r.p(key)))
                for (State.Space x : st.spaces.values()) if (x.nodes.containsKey(id)) return x;
        State.User u = caller(r);
        if (u != null) {
            s = st.cloudSpaceOf(u.uid);
            if (s != null) return s;
            for (State.Space x : st.spacesOf(u.uid)) if (x.deviceId.equals(r.device.id)) return x;
        }
        List<State.Space> on = st.spacesOn(r.device);
        return on.size() == 1 ? on.get(0) : null;
    }

    /** An Authorization: Bearer the app sends must be a live login; a call without one is let through. */
    Map<String, Object> checkBearer(Req r) {
        String a = r.header("Authorization");
        if (a == null) return null;
        State.Session s = st.session(r.bearer());
        if (s == null) return err(401000, "登录超时,请重新登录");
        return null;
    }

    static final Map<String, Object> NO_SPACE = err(400001, "空间不存在");

    static Set<String> types(Req r) {
        return new LinkedHashSet<>(State.csv(r.p("file_type")));
    }

    static boolean typeOk(Set<String> types, State.Node n) {
        return types.isEmpty() || types.contains(n.type);
    }

    static int perPage(Req r) {
        int p = r.pInt("per_page", 20);
        return p <= 0 ? 20 : p;
    }

    static void sort(List<State.Node> list, String orderBy, boolean dirsFirst) {
        String col = "created_at";
        boolean asc = false;
        if (orderBy != null) {
            String[] parts = orderBy.trim().split("\\s+");
            if (parts.length == 2 && Set.of("file_name", "size", "created_at", "updated_at", "file_type").contains(parts[0])) {
                col = parts[0];
                asc = "asc".equalsIgnoreCase(parts[1]);
            }
        }
        Comparator<State.Node> c;
        switch (col) {
            case "file_name": c = Comparator.comparing(n -> n.name.toLowerCase(Locale.ROOT)); break;
            case "size": c = Comparator.comparingLong(n -> n.size); break;
            case "updated_at": c = Comparator.comparingLong(n -> n.updated); break;
            case "file_type": c = Comparator.comparing(n -> n.type); break;
            default: c = Comparator.comparingLong(n -> n.created); break;
        }
        if (!asc) c = c.reversed();
        c = c.thenComparing(n -> n.name);
        if (dirsFirst) c = Comparator.comparing((State.Node n) -> !n.dir).thenComparing(c);
        list.sort(c);
    }

    Map<String, Object> pageOf(Req r, State.Space s, List<State.Node> all) {
        int page = Math.max(1, r.pInt("page", 1));
        int per = perPage(r);
        return ok(map("item", beans.files(s, State.page(all, page, per)), "meta", State.meta(all.size(), page, per)));
    }

    List<State.Node> nodes(State.Space s, Collection<String> ids) {
        List<State.Node> out = new ArrayList<>();
        for (String id : ids) {
            State.Node n = s.nodes.get(id);
            if (n != null && st.live(s, n)) out.add(n);
        }
        return out;
    }

    // ================================================================== session and binding

    /** The phone and password inside a login hash: base64 of JSON + salt. */
    static String[] credentials(String hash) {
        if (hash == null) return null;
        try {
            String text = new String(Base64.getMimeDecoder().decode(hash.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            if (text.endsWith("thinnas2020")) text = text.substring(0, text.length() - "thinnas2020".length());
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            String phone = null, pass = null;
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                if (!e.getValue().isJsonPrimitive()) continue;
                String k = e.getKey().toLowerCase(Locale.ROOT), v = e.getValue().getAsString();
                values.add(v);
                if (k.contains("pass") || k.contains("pwd")) pass = v;
                else if (k.contains("phone") || k.contains("user") || k.contains("name") || k.contains("account")) phone = v;
            }
            if (phone == null && !values.isEmpty()) phone = values.get(0);
            if (pass == null && values.size() > 1) pass = values.get(1);
            return phone == null ? null : new String[]{phone, pass == null ? "" : pass};
        } catch (RuntimeException e) {
            return null;
        }
    }

    State.User userByHash(String hash) {
        String[] c = credentials(hash);
        if (c == null) return null;
        State.User u = st.userByPhone(c[0]);
        return u != null && u.passWord.equals(c[1]) ? u : null;
    }

    boolean hasAccess(State.User u, State.Device d) {
        if (u.uid.equals(d.ownerUid)) return true;
        for (State.Space s : st.spacesOn(d)) if (s.members.containsKey(u.uid)) return true;
        return false;
    }

    Map<String, Object> login(Req r) {
        State.User u = userByHash(r.p("hash"));
        if (u == null) return err(401001, "账号或密码错误");
        if (!hasAccess(u, r.device)) return err(401002, "没有访问该设备的权限");
        State.Session s = st.openSession(u.uid, r.device.id);
        return ok(item(map("token", s.token, "expire", s.expire)));
    }

    Map<String, Object> confirm(Req r) {
        State.User u = st.user(r.p("uid"));
        if (u == null) u = caller(r);
        if (u == null || !u.passWord.equals(r.p("password", ""))) return err(-1, "密码错误");
        if (!u.uid.equals(r.device.ownerUid)) return err(-2, "不是设备管理员");
        return ok(map());
    }

    Map<String, Object> bind(Req r) {
        String hash = r.p("hash", "");
        List<String> cts = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(hash);
            if (e.isJsonArray()) for (JsonElement x : (JsonArray) e) cts.add(x.getAsString());
            else cts.add(e.getAsString());
        } catch (RuntimeException ex) {
            cts.add(hash);
        }
        for (String ct : cts) {
            String[] t = st.bindTickets.get(ct);
            if (t == null) continue;
            if (!t[1].equals(r.device.id)) return err(-1, "绑定码与设备不符");
            if (r.device.ownerUid != null && !r.device.ownerUid.equals(t[0])) return err(-2, "设备已被其他用户绑定");
            st.bindTickets.remove(ct);
            r.device.ownerUid = t[0];
            State.User u = st.user(t[0]);
            return ok(item(map("device_id", r.device.id, "uid", t[0], "username", u == null ? "" : u.loginName)));
        }
        return err(-3, "绑定码无效");
    }

    Map<String, Object> bindSpace(Req r) {
        State.User u = userByHash(r.p("hash"));
        if (u == null) return err(401001, "账号或密码错误");
        State.Space s = st.space(r.p("space_id"));
        if (s == null || !s.deviceId.equals(r.device.id)) return NO_SPACE;
        if (!s.shared && !s.members.isEmpty() && !s.members.containsKey(u.uid)) return err(-2, "空间已被绑定");
        st.addMember(s, u.uid, u.uid.equals(r.device.ownerUid) ? "admin" : "user");
        return ok(item(beans.space(s, u.uid)));
    }

    // ================================================================== device administration

    Map<String, Object> spaceInfo(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        return ok(item(map("name", s.name, "total_space", s.quotaMb * State.MB, "used_space", st.usedBytes(s), // bytes, like the raid stat
                "files_occupied", st.occupied(s, "file"), "audio_occupied", st.occupied(s, "audio"),
                "video_occupied", st.occupied(s, "video"), "pictures_occupied", st.occupied(s, "picture"))));
    }

    Map<String, Object> listSpace(Req r) {
        State.User viewer = caller(r);
        String raidId = r.p("raid_id");
        List<Object> list = new ArrayList<>();
        for (State.Space s : st.spacesOn(r.device)) {
            if (raidId != null && !raidId.isEmpty() && s.raidId != null && !raidId.equals(s.raidId)) continue;
            String uid = viewer != null && s.members.containsKey(viewer.uid) ? viewer.uid
                    : s.members.isEmpty() ? null : s.members.keySet().iterator().next();
            list.add(beans.space(s, uid));
        }
        int page = Math.max(1, r.pInt("page", 1));
        return ok(item(map("devinfo", beans.device(r.device, viewer == null ? null : viewer.uid),
                "userspace", State.page(list, page, 20), "meta", State.meta(list.size(), page, 20))));
    }

    Map<String, Object> createSpace(Req r) {
        State.User u = caller(r);
        String name = r.p("name");
        if (name == null || name.trim().isEmpty()) return err(-1, "空间名称不能为空");
        long mb = r.pLong("space_size", 0);
        if (mb <= 0) return err(-1, "空间大小无效");
        State.Raid raid = State.raid(r.device, r.p("raid_id"));
        if (raid == null) return err(-1, "请先创建存储池");
        long allocated = 0;
        for (State.Space s : st.spacesOn(r.device)) if (String.valueOf(raid.id).equals(s.raidId)) allocated += s.quotaMb;
        if (allocated + mb > raid.size / State.MB) return err(400005, "存储池剩余容量不足");
        for (State.Space s : st.spacesOn(r.device)) if (s.name.equals(name.trim())) return err(-1, "空间名称已存在");
        State.Space s = st.createSpace(r.device, name.trim(), mb, "1".equals(r.p("is_share")), raid,
                u == null ? r.device.ownerUid : u.uid);
        if (u != null) st.addMember(s, u.uid, u.uid.equals(r.device.ownerUid) ? "admin" : "user");
        return ok(item(beans.space(s, u == null ? null : u.uid)));
    }

    Map<String, Object> renameSpace(Req r) {
        State.Space s = st.space(r.p("space_id"));
        if (s == null) return NO_SPACE;
        String name = r.p("new_name");
        if (name == null || name.trim().isEmpty()) return err(-1, "空间名称不能为空");
        s.name = name.trim();
        s.updatedAt = System.currentTimeMillis();
        return ok(map());
    }

    Map<String, Object> unbindSpace(Req r) {
        State.Space s = st.space(r.p("space_id"));
        if (s == null) return NO_SPACE;
        String uid = r.p("uid");
        boolean admin = "1".equals(r.p("is_admin"));
        if (admin) s.members.clear();
        else s.members.remove(uid);
        if ("1".equals(r.p("is_del")) && (admin || s.members.isEmpty())) st.deleteSpace(s);
        return ok(map());
    }

    Map<String, Object> unbindDevice(Req r) {
        String uid = r.p("uid");
        State.Device d = r.device;
        if (uid != null && uid.equals(d.ownerUid)) {
            d.ownerUid = null;
            for (State.Space s : st.spacesOn(d)) {
                s.members.clear();
                if ("1".equals(r.p("is_del"))) st.deleteSpace(s);
            }
        } else {
            for (State.Space s : st.spacesOn(d)) s.members.remove(uid);
        }
        return ok(map());
    }

    State.Partition partition(State.Device d, String dev) {
        for (State.Disk k : d.disks) for (State.Partition p : k.partitions) if (p.dev.equals(dev) || ("/dev/" + p.dev).equals(dev)) return p;
        return null;
    }

    Map<String, Object> mount(Req r, boolean mount) {
        State.Partition p = partition(r.device, r.p("dev"));
        if (p == null) return err(-1, "分区不存在");
        p.mounted = mount ? "/mnt/" + p.dev : "none";
        return ok(beans.partition(p));
    }

    Map<String, Object> formatDisk(Req r) {
        State.Partition p = partition(r.device, r.p("dev"));
        if (p == null) return err(-1, "分区不存在");
        p.fstype = "ext4";
        p.used = 0;
        p.use = "0%";
        return ok(beans.partition(p));
    }

    Map<String, Object> partitionDisk(Req r) {
        State.Disk k = State.disk(r.device, r.p("character"));
        if (k == null) return err(-1, "磁盘不存在");
        long size = r.pLong("capacity", k.capacity);
        if (size <= 0 || size > k.capacity) size = k.capacity;
        k.partitions.clear();
        State.Partition p = new State.Partition();
        p.dev = k.dev + "1";
        p.id = String.valueOf(st.nextPartition++);
        p.size = size;
        p.serial = k.serial + "-p1";
        k.partitions.add(p);
        List<Object> parts = new ArrayList<>();
        for (State.Partition x : k.partitions) parts.add(beans.partition(x));
        return ok(map("parttions", parts));
    }

    Map<String, Object> upgrade(Req r) {
        State.Device d = r.device;
        if (d.upgradePercent >= 0) return ok(map("percent", d.upgradePercent));
        if (d.cloudVersion.equals(d.localVersion)) return err(-1, "已是最新版本");
        d.upgradePercent = 0;
        return StandInServer.envelope(OK, "开始升级", map("version", d.cloudVersion));
    }

    Map<String, Object> upgradeProgress(Req r) {
        State.Device d = r.device;
        if (d.upgradePercent < 0) return StandInServer.envelope(OK, d.cloudVersion.equals(d.localVersion) ? "100%" : "0%", map());
        // Progress moves 20 points per poll instead of following a firmware install. Five polls
        // take it from 0 to 100; the fifth copies cloud_version into local_version and resets
        // upgradePercent to -1, and no firmware is written.
        d.upgradePercent = Math.min(100, d.upgradePercent + 20);
        int p = d.upgradePercent;
        if (p >= 100) {
            d.localVersion = d.cloudVersion;
            d.upgradePercent = -1;
        }
        return StandInServer.envelope(OK, p + "%", map("percent", p));
    }

    Map<String, Object> formatRaid(Req r) {
        State.Raid raid = State.raid(r.device, r.p("raid_id"));
        if (raid == null) return err(-1, "存储池不存在");
        for (State.Space s : st.spacesOn(r.device)) if (String.valueOf(raid.id).equals(s.raidId)) st.deleteSpace(s);
        return ok(map());
    }

    /** Disks not in a pool; each "size" in MB, as the app formats it. */
    Map<String, Object> candidates(Req r) {
        Set<String> used = new HashSet<>();
        for (State.Raid raid : r.device.raids) used.addAll(raid.devs);
        List<Object> list = new ArrayList<>();
        for (State.Disk k : r.device.disks) {
            if (used.contains(k.dev)) continue;
            list.add(map("description", k.vendor + " " + k.model, "device_name", k.dev, "is_available", true,
                    "model", k.model, "size", String.valueOf(k.capacity / State.MB), "vendor", k.vendor));
        }
        return ok(item(map("candidates", list)));
    }

    Map<String, Object> createRaid(Req r) {
        List<String> devs = new ArrayList<>(State.csv(r.p("devices")));
        if (devs.isEmpty()) return err(-1, "请选择磁盘");
        Set<String> used = new HashSet<>();
        for (State.Raid raid : r.device.raids) used.addAll(raid.devs);
        for (String dev : devs) {
            State.Disk k = State.disk(r.device, dev);
            if (k == null) return err(-1, "磁盘不存在: " + dev);
            if (used.contains(k.dev)) return err(-1, "磁盘已在存储池中: " + dev);
        }
        State.Raid raid = st.createRaid(r.device, devs, r.p("type"), r.p("name"));
        if (raid == null) return err(-1, "创建失败");
        return ok(item(beans.raid(r.device, raid)));
    }

    // ================================================================== listing

    Map<String, Object> listDir(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        Set<String> types = types(r);
        List<State.Node> list = new ArrayList<>();
        if ("1".equals(r.p("upload"))) {
            for (State.Node n : st.liveTree(s)) if (!n.dir && typeOk(types, n)) list.add(n);
            sort(list, r.p("order_by"), false);
        } else {
            State.Node dir = st.node(s, r.p("parent_id"));
            if (dir == null || !dir.dir || !st.live(s, dir)) return err(400004, "目录不存在");
            for (State.Node n : st.children(s, dir)) if (typeOk(types, n)) list.add(n);
            sort(list, r.p("order_by"), true);
        }
        return pageOf(r, s, list);
    }

    Map<String, Object> listByType(Req r, boolean shuffled) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        Set<String> types = types(r);
        List<State.Node> list = new ArrayList<>();
        for (State.Node n : st.liveTree(s)) if (typeOk(types, n) && (!n.dir || !types.isEmpty())) list.add(n);
        sort(list, r.p("order_by"), false);
        if (shuffled) Collections.shuffle(list, new Random(r.pLong("key", 0)));
        return pageOf(r, s, list);
    }

    Map<String, Object> legacyLibrary(Req r, String type) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        State.Node dir = st.node(s, r.p("parent_id"));
        if (dir == null || !dir.dir) return err(400004, "目录不存在");
        List<State.Node> dirs = new ArrayList<>(), files = new ArrayList<>();
        for (State.Node n : st.children(s, dir)) {
            if (n.dir) dirs.add(n);
            else if (type == null || type.equals(n.type)) files.add(n);
        }
        sort(dirs, r.p("order_by"), false);
        sort(files, r.p("order_by"), false);
        return ok(map("item", map("categorys", beans.files(s, dirs), "files", beans.files(s, files)),
                "meta", State.meta(dirs.size() + files.size(), 1, Math.max(1, dirs.size() + files.size()))));
    }

    Map<String, Object> search(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        String kw = r.p("keyword", "").toLowerCase(Locale.ROOT);
        List<State.Node> list = new ArrayList<>();
        if (!kw.isEmpty()) for (State.Node n : st.liveTree(s)) if (n.name.toLowerCase(Locale.ROOT).contains(kw)) list.add(n);
        sort(list, "file_name asc", true);
        return pageOf(r, s, list);
    }

    Map<String, Object> collected(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        String parent = r.p("parent_id", "");
        List<State.Node> list = new ArrayList<>();
        for (State.Node n : st.liveTree(s)) if (n.collected && (parent.isEmpty() || parent.equals(n.parentId))) list.add(n);
        sort(list, r.p("order_by"), true);
        return pageOf(r, s, list);
    }

    Map<String, Object> recentDownloads(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Task> done = new ArrayList<>();
        for (State.Task t : st.device(s.deviceId).downloads) {
            if (t.status == 2 && s.spaceId().equals(t.spaceId) && t.resultNodeId != null) {
                State.Node n = s.nodes.get(t.resultNodeId);
                if (n != null && st.live(s, n)) done.add(t);
            }
        }
        done.sort(Comparator.comparingLong((State.Task t) -> -t.done));
        int page = Math.max(1, r.pInt("page", 1)), per = perPage(r);
        List<Object> items = new ArrayList<>();
        for (State.Task t : State.page(done, page, per)) {
            Map<String, Object> f = beans.file(s, s.nodes.get(t.resultNodeId));
            f.put("share_id", t.shareId != null ? t.shareId : t.fileId);
            f.put("uuid", t.uuid);
            items.add(f);
        }
        return ok(map("item", items, "meta", State.meta(done.size(), page, per)));
    }

    // ================================================================== file operations

    static boolean badName(String name) {
        return name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals("..") || name.startsWith(".");
    }

    Map<String, Object> mkdir(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        String name = r.p("name");
        if (badName(name)) return err(400002, "文件夹名称不合法");
        State.Node parent = st.node(s, r.p("parent_id"));
        if (parent == null || !parent.dir || !st.live(s, parent)) return err(400004, "目录不存在");
        if (st.child(s, parent, name.trim()) != null) return err(400006, "文件夹已存在");
        State.User u = caller(r);
        State.Node n = st.addNode(s, parent, name.trim(), true, r.p("file_type", "dir-file"), u == null ? null : u.uid);
        st.file(s, n).mkdirs();
        return ok(item(beans.file(s, n)));
    }

    Map<String, Object> mkdirByPath(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        String name = r.p("name");
        if (badName(name)) return err(400002, "文件夹名称不合法");
        State.Node dir = ensureDir(s, r.p("file_path", ""), r.p("file_type"), caller(r));
        if (st.child(s, dir, name.trim()) != null) return err(400006, "文件夹已存在");
        State.User u = caller(r);
        State.Node n = st.addNode(s, dir, name.trim(), true, r.p("file_type", "dir-file"), u == null ? null : u.uid);
        st.file(s, n).mkdirs();
        return ok(item(beans.file(s, n)));
    }

    /** The folder at a route, made (with its parents) when missing. */
    State.Node ensureDir(State.Space s, String route, String type, State.User u) {
        State.Node cur = s.root;
        for (String part : route.split("/")) {
            if (part.isEmpty()) continue;
            State.Node next = st.child(s, cur, part);
            if (next == null || !next.dir) {
                next = st.addNode(s, cur, st.uniqueName(s, cur, part), true, type != null && type.startsWith("dir-") ? type : "dir-file",
                        u == null ? null : u.uid);
                st.file(s, next).mkdirs();
            }
            cur = next;
        }
        return cur;
    }

    Map<String, Object> rename(Req r, boolean dir) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Node n = s.nodes.get(r.p("id", ""));
        if (n == null || !st.live(s, n) || n.dir != dir) return err(400004, dir ? "文件夹不存在" : "文件不存在");
        String name = r.p("name");
        if (badName(name)) return err(400002, "名称不合法");
        name = name.trim();
        if (name.equals(n.name)) return ok(item(beans.file(s, n)));
        State.Node parent = st.parent(s, n);
        if (st.child(s, parent, name) != null) return err(400006, "同名文件已存在");
        File from = st.file(s, n);
        String old = n.name;
        n.name = name;
        if (!from.renameTo(st.file(s, n))) {
            n.name = old;
            return err(500001, "重命名失败");
        }
        if (!n.dir) n.type = keepType(n.type, name);
        st.touch(s, n);
        return ok(item(beans.file(s, n)));
    }

    static String keepType(String type, String name) {
        String byName = State.typeOf(name);
        return "file".equals(byName) ? type : byName;
    }

    Map<String, Object> recycle(Req r, Collection<String> ids) throws IOException {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = nodes(s, ids);
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) {
            if (!st.live(s, n)) continue; // an ancestor went first
            File from = st.file(s, n);
            n.origParentId = n.parentId;
            n.recycled = true;
            n.recycledAt = System.currentTimeMillis();
            File to = st.file(s, n);
            to.getParentFile().mkdirs();
            if (from.exists()) Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            for (Map.Entry<String, State.ShareLink> e : new ArrayList<>(s.shares.entrySet()))
                if (e.getValue().nodeId.equals(n.id)) s.shares.remove(e.getKey());
        }
        return ok(map());
    }

    boolean inside(State.Space s, State.Node n, State.Node dir) {
        for (State.Node x = dir; x != null; x = st.parent(s, x)) if (x == n) return true;
        return false;
    }

    Map<String, Object> move(Req r, Collection<String> ids) throws IOException {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Node dest = st.node(s, r.p("parent_id"));
        if (dest == null || !dest.dir || !st.live(s, dest)) return err(400004, "目标文件夹不存在");
        List<State.Node> list = nodes(s, ids);
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) if (inside(s, n, dest)) return err(400003, "不能移动到自身或子文件夹中");
        for (State.Node n : list) {
            if (n.parentId.equals(dest.id)) continue;
            File from = st.file(s, n);
            n.name = st.uniqueName(s, dest, n.name);
            n.parentId = dest.id;
            File to = st.file(s, n);
            to.getParentFile().mkdirs();
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            st.touch(s, n);
            st.touch(s, dest);
        }
        return ok(map());
    }

    Map<String, Object> copy(Req r, Collection<String> ids) throws IOException {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Node dest = st.node(s, r.p("parent_id"));
        if (dest == null || !dest.dir || !st.live(s, dest)) return err(400004, "目标文件夹不存在");
        List<State.Node> list = nodes(s, ids);
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) if (n.dir && inside(s, n, dest)) return err(400003, "不能复制到自身或子文件夹中");
        long need = 0;
        for (State.Node n : list) need += n.dir ? treeBytes(s, n) : n.size;
        if (st.usedBytes(s) + need > s.quotaMb * State.MB) return err(400005, "空间不足");
        State.User u = caller(r);
        List<Object> made = new ArrayList<>();
        for (State.Node n : list) made.add(beans.file(s, st.copyTree(s, n, dest, u == null ? n.uid : u.uid)));
        return ok(map("item", made));
    }

    long treeBytes(State.Space s, State.Node dir) {
        long sum = 0;
        for (State.Node c : st.children(s, dir)) sum += c.dir ? treeBytes(s, c) : c.size;
        return sum;
    }

    Map<String, Object> collect(Req r, boolean on) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = nodes(s, State.csv(r.p("id")));
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) n.collected = on;
        return ok(map());
    }

    Map<String, Object> mark(Req r, boolean add) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = nodes(s, State.csv(r.p("id")));
        if (list.isEmpty()) return err(400004, "文件不存在");
        Collection<String> marks = State.csv(r.p("mark"));
        if (marks.isEmpty()) return err(400002, "标签不能为空");
        for (State.Node n : list) {
            LinkedHashSet<String> cur = new LinkedHashSet<>(State.csv(n.userMark));
            if (add) cur.addAll(marks);
            else cur.removeAll(marks);
            if (add && cur.size() > 5) return err(400007, "标签数量已达上限");
            n.userMark = cur.isEmpty() ? null : String.join(",", cur);
        }
        return ok(item(beans.file(s, list.get(0))));
    }

    // ================================================================== recycle bin

    Map<String, Object> recycleList(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = new ArrayList<>();
        for (State.Node n : s.nodes.values()) if (n.recycled) list.add(n);
        list.sort(Comparator.comparingLong((State.Node n) -> -n.recycledAt));
        return pageOf(r, s, list);
    }

    List<State.Node> recycled(State.Space s, Collection<String> ids) {
        List<State.Node> out = new ArrayList<>();
        for (String id : ids) {
            State.Node n = s.nodes.get(id);
            if (n != null && n.recycled) out.add(n);
        }
        return out;
    }

    Map<String, Object> recycleRestore(Req r) throws IOException {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = recycled(s, State.csv(r.p("ids")));
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) {
            File from = st.file(s, n);
            State.Node parent = st.node(s, n.origParentId);
            if (parent == null || !parent.dir || !st.live(s, parent)) parent = s.root;
            n.name = st.uniqueName(s, parent, n.name);
            n.parentId = parent.id;
            n.recycled = false;
            File to = st.file(s, n);
            to.getParentFile().mkdirs();
            if (from.exists()) Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            State.deleteTree(new File(st.recycleRoot(s), n.id));
            st.touch(s, n);
        }
        return ok(map());
    }

    Map<String, Object> recycleDelete(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        List<State.Node> list = recycled(s, State.csv(r.p("ids")));
        if (list.isEmpty()) return err(400004, "文件不存在");
        for (State.Node n : list) {
            State.deleteTree(new File(st.recycleRoot(s), n.id));
            st.removeTree(s, n);
        }
        return ok(map());
    }

    // ================================================================== upload pre-check, links, share

    Map<String, Object> uploadCheck(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        st.sync(s);
        String name = r.p("file_name");
        if (badName(name)) return err(400002, "文件名不合法");
        long size = r.pLong("size", 0);
        State.User u = caller(r);
        State.Node dir;
        String filePath = r.p("file_path", "");
        if (!filePath.replace("/", "").isEmpty()) dir = ensureDir(s, filePath, "dir-" + r.p("file_type", "file"), u);
        else {
            dir = st.node(s, r.p("parent_id"));
            if (dir == null || !dir.dir || !st.live(s, dir)) return err(400004, "目录不存在");
        }
        State.Node existing = st.child(s, dir, name);
        String etag = r.p("etag", "");
        if (existing != null && !existing.dir && !etag.isEmpty() && etag.equals(existing.etag) && existing.size == size)
            return StandInServer.envelope(200001, "文件已存在", item(map("token", null, "path_name", pathName(s, dir))));
        if (st.usedBytes(s) + size - (existing == null || existing.dir ? 0 : existing.size) > s.quotaMb * State.MB)
            return err(400005, "空间不足");
        String route = (st.route(s, dir) + "/" + name).replace("//", "/");
        State.Upload up = s.uploads.get(route);
        if (up == null) {
            up = new State.Upload();
            s.uploads.put(route, up);
        }
        up.etag = etag;
        up.fileType = r.p("file_type");
        up.parentId = dir.id;
        up.uid = u == null ? null : u.uid;
        String token = null;
        if (s.cloud) { // the cloud drive's object-store upload lands here too
            token = st.base + "/qiniu/upload/" + s.spaceId() + "?key=" + Beans.escapePath(route);
        }
        return ok(item(map("token", token, "path_name", pathName(s, dir))));
    }

    String pathName(State.Space s, State.Node dir) {
        String route = st.route(s, dir);
        return route.equals("/") ? "" : route.substring(1);
    }

    Map<String, Object> downloadToken(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Node n = s.nodes.get(r.p("id", ""));
        if (n == null || !st.live(s, n)) return err(400004, "文件不存在");
        String route = st.route(s, n);
        boolean snap = "picture".equals(n.type) || "video".equals(n.type);
        return ok(item(map("resource", beans.webdavUrl(s, route), "time_out", System.currentTimeMillis() + 3600_000L,
                "snapshot_link", snap ? beans.snapshotUrl(s, route) : null)));
    }

    Map<String, Object> cloudUsage(Req r) {
        State.User u = caller(r);
        State.Space s = u == null ? null : st.cloudSpaceOf(u.uid);
        if (s == null) return NO_SPACE;
        return ok(item(map("uid", u.uid, "name", s.name, "files_occupied", (float) st.occupied(s, "file"),
                "audio_occupied", (float) st.occupied(s, "audio"), "video_occupied", (float) st.occupied(s, "video"),
                "total_space", s.quotaMb * State.MB, "used_space", st.usedBytes(s)))); // bytes, like the raid stat
    }

    Map<String, Object> share(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Node n = s.nodes.get(r.p("id", ""));
        if (n == null || !st.live(s, n)) return err(400004, "文件不存在");
        State.User u = caller(r);
        State.ShareLink link = new State.ShareLink();
        link.token = State.newToken().substring(0, 16);
        link.nodeId = n.id;
        link.username = "share" + link.token.substring(0, 4);
        link.password = String.format(Locale.ROOT, "%06d", State.RND.nextInt(1000000));
        link.uid = u == null ? null : u.uid;
        s.shares.put(link.token, link);
        String url = st.nasUrl(st.device(s.deviceId)) + "/share/" + s.spaceId() + "/" + link.token;
        return ok(item(map("url", url, "uri", st.route(s, n), "username", link.username, "password", link.password)));
    }

    Map<String, Object> shareList(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        Set<String> types = types(r);
        Map<String, Long> lastShared = new java.util.LinkedHashMap<>();
        for (State.ShareLink l : s.shares.values()) lastShared.merge(l.nodeId, l.created, Math::max);
        List<State.Node> list = new ArrayList<>();
        for (String id : lastShared.keySet()) {
            State.Node n = s.nodes.get(id);
            if (n != null && st.live(s, n) && typeOk(types, n)) list.add(n);
        }
        list.sort(Comparator.comparingLong((State.Node n) -> -lastShared.get(n.id)));
        return pageOf(r, s, list);
    }

    // ================================================================== BT tasks (state only: the stand-in has no peers)

    Map<String, Object> btAdd(Req r) throws IOException {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        State.Task t = new State.Task();
        t.id = st.nextTask++;
        State.User u = caller(r);
        t.uid = u == null ? null : u.uid;
        t.spaceId = s.spaceId();
        t.parentId = r.p("parent_id", "");
        String url = r.p("url", "");
        Req.Part torrent = r.files.get("file");
        State.Space src = st.space(r.p("src_space_id"));
        State.Node nasTorrent = src == null ? null : src.nodes.get(url);
        if (torrent != null) {
            t.srcType = "torrent";
            t.fileName = stripExt(torrent.fileName);
            t.hash = sha1(torrent.data);
        } else if (url.startsWith("magnet:")) {
            t.srcType = "magnet";
            t.fileName = magnetName(url);
            t.hash = magnetHash(url);
        } else if (nasTorrent != null) {
            t.srcType = "torrent";
            t.fileName = stripExt(nasTorrent.name);
            t.hash = sha1(Files.readAllBytes(st.file(src, nasTorrent).toPath()));
        } else if (!url.isEmpty()) {
            t.srcType = "http";
            t.fileName = url.replaceAll("[?#].*$", "").replaceAll("^.*/", "");
            if (t.fileName.isEmpty()) t.fileName = "download";
            t.hash = sha1(url.getBytes(StandardCharsets.UTF_8));
        } else {
            return err(-1, "请提供种子文件或链接");
        }
        for (State.Task x : r.device.bt) if (x.hash.equals(t.hash) && t.spaceId.equals(x.spaceId)) return err(-2, "任务已存在");
        t.url = url;
        t.status = 4;
        r.device.bt.add(t);
        return ok(item(bt(t, s)));
    }

    static String stripExt(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name == null ? "torrent" : name;
    }

    static String magnetName(String url) {
        for (String p : url.substring(url.indexOf('?') + 1).split("&"))
            if (p.startsWith("dn=")) return Req.decodeForm(p.substring(3));
        return "magnet-" + magnetHash(url).substring(0, 8);
    }

    static String magnetHash(String url) {
        for (String p : url.substring(url.indexOf('?') + 1).split("&"))
            if (p.startsWith("xt=urn:btih:")) return p.substring(12).toLowerCase(Locale.ROOT);
        return sha1(url.getBytes(StandardCharsets.UTF_8));
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("SHA-1").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            return UUID.randomUUID().toString();
        }
    }

    static String btStatusText(int status) {
        switch (status) {
            case 0: return "stopped";
            case 1: return "check pending";
            case 2: return "checking";
            case 3: return "download pending";
            case 4: return "downloading";
            case 5: return "seed pending";
            case 6: return "seeding";
            default: return "error";
        }
    }

    Map<String, Object> bt(State.Task t, State.Space s) {
        String dir = s == null ? "/" : st.route(s, st.node(s, t.parentId) == null ? s.root : st.node(s, t.parentId));
        float pct = t.finished ? 1f : 0f;
        Map<String, Object> item = map("id", t.id, "uid", t.uid, "space_id", t.spaceId, "download_path", dir + (dir.endsWith("/") ? "" : "/") + t.fileName,
                "bt_download_path", dir, "src_type", t.srcType, "hash_string", t.hash, "file_name", t.fileName, "size", t.size,
                "parent_id", t.parentId, "is_finish", t.finished ? 1 : 0, "percent_done", pct, "JobId", t.id, "status", t.status,
                "updated_at", t.updated, "created_at", t.created);
        Map<String, Object> job = map("id", t.id, "name", t.fileName, "hashString", t.hash, "totalSize", t.size,
                "status", String.valueOf(t.status), "status_string", btStatusText(t.status), "isFinished", t.finished,
                "downloadDir", dir, "rateDownloadByte", 0L, "rateUploadByte", 0L, "peersConnected", 0, "leftUntilDone", t.finished ? 0L : -1L,
                "dateCreated", t.created / 1000, "doneDate", t.done / 1000, "startDate", t.created / 1000, "activityDate", t.updated / 1000,
                "addedDate", t.created / 1000, "errorString", t.error == null ? "" : t.error);
        return map("item", item, "job", job);
    }

    Map<String, Object> btList(Req r) {
        Set<Integer> wanted = new HashSet<>();
        for (String x : State.csv(r.p("status"))) try { wanted.add(Integer.parseInt(x)); } catch (NumberFormatException ignored) { }
        // "done" lists ask for seeding/checking states, the others for active ones
        boolean doneList = wanted.contains(6) || wanted.contains(2);
        List<Object> items = new ArrayList<>();
        for (State.Task t : r.device.bt) {
            if (!wanted.isEmpty() && (!wanted.contains(t.status) || t.finished != doneList)) continue;
            items.add(bt(t, st.space(t.spaceId)));
        }
        int page = Math.max(1, r.pInt("page", 1));
        return ok(map("item", State.page(items, page, 20), "meta", State.meta(items.size(), page, 20)));
    }

    Map<String, Object> btControl(Req r, String action) {
        Set<String> ids = new HashSet<>(State.csv(r.p("ids")));
        boolean any = false;
        for (State.Task t : new ArrayList<>(r.device.bt)) {
            if (!ids.contains(String.valueOf(t.id))) continue;
            any = true;
            t.updated = System.currentTimeMillis();
            if ("delete".equals(action)) r.device.bt.remove(t);
            else if ("stop".equals(action)) t.status = t.finished ? 6 : 0;
            else t.status = t.finished ? 6 : 4;
        }
        return any ? ok(map()) : err(-1, "任务不存在");
    }

    /** Ends a BT task as if its peers had sent everything: the file appears in the space. */
    State.Node finishBt(State.Device d, State.Task t, byte[] content) throws IOException {
        State.Space s = st.space(t.spaceId);
        if (s == null) return null;
        State.Node dir = st.node(s, t.parentId);
        if (dir == null || !dir.dir || !st.live(s, dir)) dir = s.root;
        State.Node n = st.addNode(s, dir, st.uniqueName(s, dir, t.fileName), false, null, t.uid);
        File f = st.file(s, n);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        n.size = content.length;
        t.size = content.length;
        t.finished = true;
        t.status = 6;
        t.done = t.updated = System.currentTimeMillis();
        t.resultNodeId = n.id;
        return n;
    }

    // ================================================================== HTTP downloads to the NAS

    Map<String, Object> dlAdd(Req r) {
        State.Space s = space(r);
        if (s == null) return NO_SPACE;
        String url = r.p("url", "");
        if (url.isEmpty()) return err(-1, "下载地址为空");
        State.Task t = new State.Task();
        t.id = st.nextTask++;
        t.uid = r.p("uid");
        t.spaceId = s.spaceId();
        t.url = url;
        t.fileName = r.p("file_name", url.replaceAll("[?#].*$", "").replaceAll("^.*/", ""));
        t.fileId = r.p("file_id", r.p("download_id"));
        t.shareId = r.p("download_id", t.fileId);
        t.uuid = r.p("uuid");
        t.fileType = r.p("file_type");
        t.isDir = r.p("is_dir", "0");
        t.size = r.pLong("file_size", 0);
        t.status = 1;
        r.device.downloads.add(t);
        startFetch(r.device, t);
        return ok(item(dl(t)));
    }

    Map<String, Object> dl(State.Task t) {
        State.Space s = st.space(t.spaceId);
        State.Node n = s == null || t.resultNodeId == null ? null : s.nodes.get(t.resultNodeId);
        Map<String, Object> f = n != null && st.live(s, n) ? beans.file(s, n) : map("id", t.fileId, "file_name", t.fileName,
                "file_type", t.fileType, "size", (float) t.size, "created_at", t.created, "updated_at", t.updated, "space_id", t.spaceId);
        f.put("ctrl_id", t.id);
        f.put("status", String.valueOf(t.status));
        f.put("percent", (t.size <= 0 ? (t.status == 2 ? 100 : 0) : Math.min(100, t.fetched * 100 / Math.max(1, t.size))) + "%");
        f.put("current_size", (float) (t.status == 2 ? t.size : t.fetched));
        f.put("url", t.url);
        f.put("is_dir", t.isDir);
        f.put("uuid", t.uuid);
        f.put("share_id", t.shareId);
        return f;
    }

    Map<String, Object> dlList(Req r) {
        Set<String> wanted = new HashSet<>(State.csv(r.p("download_status")));
        String spaceId = r.p("spaceId", r.p("space_id"));
        List<Object> items = new ArrayList<>();
        for (State.Task t : r.device.downloads) {
            if (spaceId != null && !spaceId.isEmpty() && !spaceId.equals(t.spaceId)) continue;
            if (!wanted.isEmpty() && !wanted.contains(String.valueOf(t.status))) continue;
            items.add(dl(t));
        }
        Collections.reverse(items);
        return ok(map("item", items, "meta", State.meta(items.size(), 1, Math.max(1, items.size()))));
    }

    List<State.Task> tasks(State.Device d, String ctrlIds) {
        Set<String> ids = new HashSet<>(State.csv(ctrlIds));
        List<State.Task> out = new ArrayList<>();
        for (State.Task t : d.downloads) if (ids.contains(String.valueOf(t.id))) out.add(t);
        return out;
    }

    Map<String, Object> dlControl(Req r) {
        List<State.Task> list = tasks(r.device, r.p("ctrl_id"));
        if (list.isEmpty()) return err(-1, "任务不存在");
        boolean run = "1".equals(r.p("status"));
        for (State.Task t : list) {
            if (t.status == 2) continue;
            t.status = run ? 1 : 0;
            t.updated = System.currentTimeMillis();
            if (run) {
                t.fetched = 0;
                startFetch(r.device, t);
            }
        }
        return ok(dl(list.get(0)));
    }

    Map<String, Object> dlDelete(Req r, boolean delete) {
        List<State.Task> list = tasks(r.device, r.p("ctrl_id"));
        if (list.isEmpty()) return err(-1, "任务不存在");
        for (State.Task t : list) {
            r.device.downloads.remove(t);
            t.status = 0;
            if (delete && "1".equals(r.p("delete_file")) && t.resultNodeId != null) {
                State.Space s = st.space(t.spaceId);
                State.Node n = s == null ? null : s.nodes.get(t.resultNodeId);
                if (n != null) {
                    State.deleteTree(st.file(s, n));
                    st.removeTree(s, n);
                }
            }
        }
        return ok(dl(list.get(0)));
    }

    /** Fetches a download in the background. Only this machine's loopback addresses are fetched. */
    void startFetch(State.Device d, State.Task t) {
        int run;
        synchronized (st) {
            run = ++t.run; // a fetch left over from before a pause stops at its next chunk
        }
        Thread th = new Thread(() -> fetch(d, t, run), "standin-download-" + t.id);
        th.setDaemon(true);
        th.start();
    }

    private void fetch(State.Device d, State.Task t, int run) {
        File tmp = new File(st.dataDir, ".uploads/dl-" + t.id + "-" + run);
        try {
            URI uri = URI.create(t.url.trim());
            String host = uri.getHost() == null ? "" : uri.getHost();
            // Only hosts that are "localhost" or start with "127." are fetched; any other host
            // raises an IOException. That error is caught below and sets status 5, so a download
            // from a remote address never completes here, unlike a device download, which would
            // fetch from the given host.
            if (!("127.0.0.1".equals(host) || "localhost".equals(host) || host.startsWith("127.")))
                throw new IOException("只能下载本机地址: " + host);
            tmp.getParentFile().mkdirs();
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() / 100 != 2) throw new IOException("HTTP " + c.getResponseCode());
            try (InputStream in = c.getInputStream(); java.io.OutputStream out = Files.newOutputStream(tmp.toPath())) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = in.read(buf)) > 0) {
                    synchronized (st) {
                        if (t.status != 1 || t.run != run) return; // paused, cancelled or deleted
                        t.fetched += n;
                    }
                    out.write(buf, 0, n);
                }
            }
            synchronized (st) {
                if (t.status != 1 || t.run != run) return;
                State.Space s = st.space(t.spaceId);
                if (s == null) throw new IOException("空间不存在");
                State.Node n = st.addNode(s, s.root, st.uniqueName(s, s.root, t.fileName.isEmpty() ? "download" : t.fileName), false,
                        t.fileType != null && !t.fileType.isEmpty() && !t.fileType.startsWith("dir") ? t.fileType : null, t.uid);
                File f = st.file(s, n);
                Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                n.size = f.length();
                n.etag = NasApi.sha1(t.url.getBytes(StandardCharsets.UTF_8));
                t.size = n.size;
                t.done = System.currentTimeMillis();
                t.updated = t.done;
                t.resultNodeId = n.id;
                t.status = 2;
            }
        } catch (Exception e) {
            synchronized (st) {
                if (t.run != run) return;
                t.error = e.getMessage();
                if (t.status == 1) t.status = 5;
                t.fetched = 0;
            }
        } finally {
            tmp.delete();
        }
    }
}
