// Stand-in for the product's cloud account server (jqkj/...): users, SMS codes, devices, spaces, shares, coins, bookmarks.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Beans.map;

final class CloudApi {
    private final State st;
    private final Beans beans;

    CloudApi(State st, Beans beans) {
        this.st = st;
        this.beans = beans;
    }

    static Map<String, Object> env(int status, String msg, Object data) {
        return StandInServer.envelope(status, msg, data);
    }

    static Map<String, Object> list(List<?> items) {
        return map("item", items, "meta", State.meta(items.size(), 1, Math.max(20, items.size())));
    }

    static Map<String, Object> paged(List<?> all, int page, int per) {
        return map("item", State.page(all, page, per), "meta", State.meta(all.size(), page, per));
    }

    /** Handles one jqkj/... call; returns the envelope, or null for an unknown path. Caller holds the state lock. */
    Map<String, Object> handle(Req r, String sub) throws IOException {
        State.User u = st.user(r.p("uid"));
        switch (sub) {
            // ------------------------------------------------------------ account
            case "user/sendsms": return sendSms(r);
            case "user/regist": return register(r);
            case "user/login": {
                String platformUser = r.p("platform_userId"); // third-party sign-in posts here too
                if (platformUser != null) {
                    for (State.User p : st.usersByUid.values())
                        for (Map<String, Object> pl : p.platforms) if (platformUser.equals(pl.get("platform_userId"))) return signedIn(p, 1);
                    return env(-1, "该账号未绑定", null);
                }
                State.User x = st.userByPhone(r.p("loginName"));
                if (x == null || x.passWord.isEmpty() || !x.passWord.equals(r.p("passWord", ""))) return env(-1, "账号或密码错误", null);
                return signedIn(x, 1);
            }
            case "login/platformLogin": {
                for (State.User p : st.usersByUid.values())
                    for (Map<String, Object> pl : p.platforms)
                        if (r.p("platform_userId", "-").equals(pl.get("platform_userId"))) return signedIn(p, 1);
                return env(-1, "该账号未绑定", null);
            }
            case "user/check":
                return u == null ? env(-1, "用户不存在", null) : env(1, "ok", beans.userList(u));
            case "user/updateUserInfo": {
                if (u == null) return env(-1, "用户不存在", null);
                String name = r.p("loginName");
                if (name != null && !name.trim().isEmpty()) u.loginName = u.nickname = name.trim();
                if (r.p("nickname") != null) u.nickname = r.p("nickname");
                return env(1, "修改成功", beans.userList(u));
            }
            case "user/uploadHeadImage": {
                if (u == null) return env(-1, "用户不存在", null);
                Req.Part img = r.files.get("file");
                if (img == null || img.data.length == 0) return env(-1, "请选择图片", null);
                File f = new File(st.dataDir, ".avatars/" + u.uid + ".jpg");
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), img.data);
                u.headVersion++;
                u.headImgUrl = st.base + "/web/avatar/" + u.uid + ".jpg?v=" + u.headVersion;
                return env(1, "上传成功", beans.userList(u));
            }
            case "user/settingPassWord": {
                State.User x = st.userByPhone(r.p("phone"));
                if (x == null) return env(-2, "用户不存在", null);
                String pw = r.p("passWord", "");
                if (pw.length() < 6) return env(-1, "密码至少6位", null);
                x.passWord = pw;
                return env(0, "设置成功", beans.userList(x));
            }
            case "user/updatePassWordP": {
                State.User x = st.userByPhone(r.p("phone"));
                if (x == null) return env(-2, "用户不存在", null);
                if (!useCode(r.p("phone"), r.p("vcode"))) return env(-1, "验证码错误", null);
                String pw = r.p("nPassWord", "");
                if (pw.length() < 6) return env(-3, "密码至少6位", null);
                x.passWord = pw;
                return env(0, "修改成功", beans.userList(x));
            }
            case "user/checkPhoneSms":
                return r.p("vcode", "").equals(st.smsCodes.get(r.p("phone"))) ? env(0, "验证成功", map()) : env(-1, "验证码错误", null);
            case "user/updatePassWord": {
                State.User x = st.userByPhone(r.p("phone"));
                if (x == null) return env(-2, "用户不存在", null);
                if (!x.passWord.equals(r.p("oPassWord", ""))) return env(-1, "原密码错误", null);
                String pw = r.p("nPassWord", "");
                if (pw.length() < 6) return env(-3, "密码至少6位", null);
                x.passWord = pw;
                return env(0, "修改成功", map());
            }
            case "user/authenticationUser":
                return u != null && u.passWord.equals(r.p("password", "")) ? env(1, "验证成功", map()) : env(-1, "密码错误", null);
            case "user/bindPlatform": {
                if (u == null) return env(-1, "用户不存在", null);
                Map<String, Object> pl = map("platform", r.p("platform"), "platform_userId", r.p("platform_userId"),
                        "nickname", r.p("nickname"), "headimgurl", r.p("headimgurl"));
                u.platforms.removeIf(x -> String.valueOf(x.get("platform")).equals(r.p("platform")));
                u.platforms.add(pl);
                return env(1, "绑定成功", beans.userList(u));
            }
            // ------------------------------------------------------------ devices
            case "user/devicels": {
                if (u == null) return env(-1, "用户不存在", null);
                return env(1, "ok", paged(beans.devicesOf(u.uid), Math.max(1, r.pInt("page", 1)), 20));
            }
            case "deviceId/getDevicesByUid":
                if (u == null) return env(-1, "用户不存在", null);
                return env(0, "ok", list(beans.devicesOf(u.uid)));
            case "deviceId/findDeviceByid2": {
                State.Device d = st.device(r.p("deviceid", r.p("device_id")));
                if (d == null || d.virtual) return env(-1, "设备不存在", null);
                List<Object> one = new ArrayList<>();
                one.add(beans.device(d, null));
                return env(1, "ok", list(one));
            }
            case "user/bindingdevice": {
                State.Device d = st.device(r.p("device_id"));
                if (u == null) return env(-1, "用户不存在", map("item", new ArrayList<>()));
                // the cloud registers the binding and the device takes it (ScanActivity ends its bind here);
                // the ticket still lets the LAN-discovery screen confirm it on the device (device/bind)
                if (d != null && d.ownerUid == null) d.ownerUid = u.uid;
                String ct = State.newToken();
                st.bindTickets.put(ct, new String[]{u.uid, r.p("device_id", "")});
                List<Object> cts = new ArrayList<>();
                cts.add(ct);
                List<Object> one = new ArrayList<>();
                one.add(map("ct", cts, "ip", d == null ? null : st.nasUrl(d)));
                return env(1, "ok", list(one));
            }
            case "deviceId/unboundDevice":
            case "deviceId/unboundDevices": {
                State.Device d = st.device(r.p("device_id"));
                if (u == null || d == null) return env(-1, "设备不存在", null);
                boolean del = "1".equals(r.p("is_del"));
                if (u.uid.equals(d.ownerUid)) {
                    d.ownerUid = null;
                    for (State.Space s : st.spacesOn(d)) {
                        s.members.clear();
                        if (del) st.deleteSpace(s);
                    }
                } else {
                    for (State.Space s : st.spacesOn(d)) s.members.remove(u.uid);
                }
                return env(0, "解绑成功", map());
            }
            case "deviceId/updateDeviceName": {
                State.Device d = st.device(r.p("device_id"));
                if (u == null || d == null) return env(-1, "设备不存在", null);
                if (!u.uid.equals(d.ownerUid)) return env(-2, "只有管理员可以修改设备名称", null);
                String name = r.p("devicename");
                if (name == null || name.trim().isEmpty()) return env(-3, "名称不能为空", null);
                d.name = name.trim();
                return env(0, "修改成功", map());
            }
            // ------------------------------------------------------------ spaces
            case "deviceId/getUserSpaceList":
                if (u == null) return env(-1, "用户不存在", null);
                return env(1, "ok", list(beans.spacesOf(u.uid)));
            case "deviceId/getSpaceListOrOwner": {
                if (u == null) return env(-1, "用户不存在", null);
                List<Map<String, Object>> all = beans.spacesOf(u.uid);
                float total = 0, used = 0;
                for (Map<String, Object> s : all) {
                    total += (Float) s.get("total_space");
                    used += (Float) s.get("used_space");
                }
                int page = Math.max(1, r.pInt("page", 1));
                Map<String, Object> data = paged(all, page, 20);
                data.put("total_space", String.valueOf(total));
                data.put("used_space", String.valueOf(used));
                data.put("available_space", String.valueOf(Math.max(0, total - used)));
                return env(1, "ok", data);
            }
            case "deviceId/updateUserSpace": {
                State.Space s = st.space(r.p("space_id"));
                if (u == null || s == null || !s.members.containsKey(u.uid)) return env(-1, "空间不存在", null);
                State.Member m = s.members.get(u.uid);
                for (Map.Entry<String, String> e : r.params.entrySet())
                    if (e.getKey().startsWith("isAutoSync") || e.getKey().startsWith("isWifiSync")) m.flags.put(e.getKey(), e.getValue());
                List<Object> one = new ArrayList<>();
                one.add(beans.space(s, u.uid));
                return env(0, "ok", list(one));
            }
            case "deviceId/addCloudSpace": {
                if (u == null) return env(-1, "用户不存在", null);
                if (st.cloudSpaceOf(u.uid) == null) {
                    State.Space s = st.createSpace(st.cloudDevice(), "云盘", 10 * 1024, false, null, u.uid);
                    st.addMember(s, u.uid, "admin");
                }
                return env(0, "ok", beans.userList(u));
            }
            case "deviceId/unboundSpace":
            case "deviceId/unboundShareSpace": {
                State.Space s = st.space(r.p("space_id"));
                if (u == null || s == null) return env(-1, "空间不存在", null);
                State.Device d = st.device(s.deviceId);
                boolean admin = "1".equals(r.p("is_admin")) && (u.uid.equals(s.ownerUid) || d != null && u.uid.equals(d.ownerUid));
                if (admin && sub.endsWith("unboundSpace")) s.members.clear();
                else s.members.remove(u.uid);
                if ("1".equals(r.p("is_del")) && (admin || s.members.isEmpty())) st.deleteSpace(s); // the last member may delete the data
                return env(0, "解绑成功", map());
            }
            // ------------------------------------------------------------ shares
            case "nasShare/addShareInfo": return addShare(r, u, "share");
            case "nasShare/addShareDownloadInfo": return addShare(r, u, "download");
            case "nasShare/getDelIdentification": {
                State.ShareRecord rec = findShare(r.p("fileId"), r.p("share_uuid"));
                if (rec == null) return env(-1, "分享不存在", map("item", new ArrayList<>()));
                long end = parseLong(rec.shareEndAt, 0);
                if (end > 0 && end < System.currentTimeMillis()) return env(-2, "分享已过期", map("item", new ArrayList<>()));
                List<Object> one = new ArrayList<>();
                one.add(shareFile(rec));
                return env(1, "ok", list(one));
            }
            case "nasShare/getNowShareDownload2": return shareInfo(r);
            case "nasShare/addDownloadNum": {
                State.ShareRecord rec = findShare(r.p("fileId"), r.p("share_uuid"));
                if (rec == null) return env(-1, "分享不存在", null);
                rec.downloadNum++;
                return env(1, "ok", map());
            }
            // ------------------------------------------------------------ coins, rank, ads, invites, circle
            case "nasShare/getUserToDayPirces": return dayPrices(u);
            case "pirce/getTop50List": {
                List<State.User> all = new ArrayList<>(st.usersByUid.values());
                all.sort(Comparator.comparingInt((State.User x) -> -x.pirce).thenComparing(x -> x.uid));
                List<Object> items = new ArrayList<>();
                for (State.User x : all.subList(0, Math.min(50, all.size())))
                    items.add(map("uid", x.uid, "nickname", x.nickname, "phone", mask(x.phone), "pirce", x.pirce, "headimgurl", x.headImgUrl));
                return env(1, "ok", list(items));
            }
            case "pirce/addPirce": {
                if (u == null) return env(-1, "用户不存在", null);
                int added = st.addCoins(u, r.pInt("type", 0));
                return env(1, added > 0 ? "获得" + added + "金币" : "今日已达上限", map("pirce", u.pirce, "added", added));
            }
            case "file/getAD": {
                List<Object> items = new ArrayList<>();
                for (State.Ad a : st.ads) items.add(map("title", a.title, "imgurl", a.imgurl, "adurl", a.adurl));
                return env(1, "ok", list(items));
            }
            case "file/newfiles": {
                List<Object> banners = new ArrayList<>();
                int i = 0;
                for (State.Ad a : st.ads)
                    banners.add(map("id", "ad-" + (++i), "file_name", a.title, "file_type", "banner", "file_path", a.imgurl, "snapshot_path", a.imgurl, "url", a.adurl));
                List<Object> one = new ArrayList<>();
                one.add(map("banner", banners, "picture", new ArrayList<>(), "video", new ArrayList<>()));
                return env(1, "ok", list(one));
            }
            case "file/inviteCard": {
                if (u == null) return env(-1, "用户不存在", null);
                String url = st.base + "/web/card/" + u.uid + ".png";
                List<Object> one = new ArrayList<>();
                one.add(map("id", "card-" + u.uid, "file_name", "邀请卡", "file_type", "picture", "file_path", url, "snapshot_path", url, "uid", u.uid));
                return env(0, "ok", list(one));
            }
            case "extend/getInviteList": {
                if (u == null) return env(-1, "用户不存在", null);
                List<Object> items = new ArrayList<>();
                for (State.Invite inv : st.invites) {
                    if (!inv.inviterUid.equals(u.uid)) continue;
                    State.User n = st.user(inv.newUid);
                    items.add(map("id", inv.id, "invite_uid", inv.inviterUid, "new_uid", inv.newUid, "new_headimgurl", n == null ? "" : n.headImgUrl,
                            "new_username", n == null ? "" : n.nickname, "create_time", inv.time, "invite_phone", u.phone,
                            "new_phone", n == null ? "" : mask(n.phone), "obtain_coin", inv.coin));
                }
                Collections.reverse(items);
                return env(0, "ok", paged(items, Math.max(1, r.pInt("page", 1)), 20));
            }
            case "circleMine/addCircleOnly": {
                if (u == null) return env(-3, "加入失败", null);
                State.User owner = null;
                for (State.User x : st.usersByUid.values()) if (x.inviteCode.equals(r.p("num", "-"))) owner = x;
                if (owner == null) return env(-1, "没有圈子使用这个专属码", null);
                if (owner == u) return env(-2, "自己的圈子", null);
                if (u.joinedCircles.contains(owner.uid)) return env(-4, "已加入圈子", null);
                u.joinedCircles.add(owner.uid);
                State.Invite inv = new State.Invite();
                inv.id = String.valueOf(st.invites.size() + 1);
                inv.inviterUid = owner.uid;
                inv.newUid = u.uid;
                inv.coin = st.addCoins(owner, 18);
                st.invites.add(inv);
                return env(0, "加入成功", map());
            }
            case "circleMine/isCircleInfo": {
                if (u == null) return env(-3, "用户不存在", null);
                return env(hasCircle(u) ? 0 : -1, hasCircle(u) ? "ok" : "没有圈子", map());
            }
            case "circleMine/getNavigation": {
                if (u == null) return env(-1, "用户不存在", null);
                List<Object> navs = new ArrayList<>();
                navs.add(navigation(u, true));
                for (String uid : u.joinedCircles) navs.add(navigation(st.user(uid), false));
                return env(0, "ok", map("navigations", navs, "meta", State.meta(navs.size(), 1, 20)));
            }
            case "cricle/addUserCircle": {
                if (u == null) return env(-1, "用户不存在", null);
                State.CirclePost p = post(u, r.p("mine_uid", u.uid), r.p("title", ""), "publish");
                p.spaceId = r.p("space_id");
                return env(1, "发布成功", map("id", p.id));
            }
            case "cricle/share": {
                if (u == null) return env(-1, "用户不存在", null);
                post(u, r.p("circleId"), "", "share");
                return env(0, "ok", map());
            }
            case "cricle/forwardPublish": {
                if (u == null) return env(-1, "用户不存在", null);
                post(u, r.p("mineUid"), r.p("title", ""), "forward");
                State.User src = st.user(r.p("mineUid"));
                if (src != null && src != u) st.addCoins(src, 20);
                st.addCoins(u, 19);
                return env(0, "转发成功", map());
            }
            // ------------------------------------------------------------ bookmarks
            case "bookMark/getRandomBookMarkFind": {
                List<State.Bookmark> pub = new ArrayList<>();
                for (State.Bookmark b : st.bookmarks) if (b.pub) pub.add(b);
                Collections.shuffle(pub);
                return env(0, "ok", list(bookmarks(pub.subList(0, Math.min(10, pub.size())))));
            }
            case "bookMark/getUserBookMark": {
                if (u == null) return env(-1, "用户不存在", null);
                List<State.Bookmark> mine = new ArrayList<>();
                for (State.Bookmark b : st.bookmarks) if (u.uid.equals(b.uid)) mine.add(b);
                mine.sort(Comparator.comparingLong((State.Bookmark b) -> -Math.max(b.created, b.updated)));
                return env(0, "ok", paged(bookmarks(mine), Math.max(1, r.pInt("page", 1)), 20));
            }
            case "bookMark/addBookMark":
                return addBookmark(u, r.p("url"), r.p("name"), r.p("type", "0"), r.p("collection_id"));
            case "user/bindingdevicegoback": {
                State.Bookmark src = bookmark(r.p("id"));
                if (src == null) return env(-1, "书签不存在", null);
                return addBookmark(u, src.url, src.name, "1", src.markId);
            }
            case "bookMark/deleteBookMark": {
                State.Bookmark b = bookmark(r.p("mark_id"));
                if (u == null || b == null || !u.uid.equals(b.uid)) return env(-1, "书签不存在", null);
                st.bookmarks.remove(b);
                return env(0, "删除成功", map());
            }
            case "bookMark/markReport": {
                if (bookmark(r.p("mark_id")) == null) return env(-1, "书签不存在", null);
                st.bookmarkReports.add(map("uid", r.p("uid"), "mark_id", r.p("mark_id"), "reasion", r.p("reasion"),
                        "custom_resion", r.p("custom_resion"), "time", System.currentTimeMillis()));
                return env(0, "举报成功", map());
            }
            // ------------------------------------------------------------ version, logs, statistics
            case "user/appVersionCheck": return version(r);
            case "logger/layout": case "logger/selectLogger": case "logger/uploadLogger": case "logger/downloadLogger":
            case "user/addTimeStatistics": {
                Map<String, String> rec = new LinkedHashMap<>(r.params);
                rec.put("kind", sub);
                rec.put("time", String.valueOf(System.currentTimeMillis()));
                st.reports.add(rec);
                return env(1, "ok", map());
            }
            case "user/addTypeTimeStatistics": {
                int first = r.pInt("is_first", 0);
                int id;
                long now = System.currentTimeMillis();
                if (first == 0 || !st.viewSessions.containsKey(r.pInt("id", -1))) {
                    id = st.nextSession++;
                    st.viewSessions.put(id, new long[]{now, now});
                } else {
                    id = r.pInt("id", -1);
                    st.viewSessions.get(id)[1] = now;
                }
                Map<String, String> rec = new LinkedHashMap<>(r.params);
                rec.put("kind", sub);
                rec.put("session", String.valueOf(id));
                st.reports.add(rec);
                List<Object> one = new ArrayList<>();
                one.add(id);
                return env(1, "ok", map("item", one));
            }
            default:
                return null;
        }
    }

    // ================================================================== account helpers

    Map<String, Object> sendSms(Req r) {
        String phone = r.p("phone", "");
        if (!phone.matches("1\\d{10}")) return env(-1, "手机号格式不正确", null);
        String code = String.format(Locale.ROOT, "%06d", State.RND.nextInt(1000000));
        st.smsCodes.put(phone, code);
        return env(1, "发送成功", map());
    }

    boolean useCode(String phone, String code) {
        String c = st.smsCodes.get(phone);
        if (c == null || !c.equals(code)) return false;
        st.smsCodes.remove(phone);
        return true;
    }

    Map<String, Object> register(Req r) {
        String phone = r.p("phone", "");
        if (!useCode(phone, r.p("vcode"))) return env(-1, "验证码错误", null);
        State.User x = st.userByPhone(phone);
        String pw = r.p("passWord");
        if (x != null) {
            if (pw != null && !pw.isEmpty() && !x.passWord.isEmpty()) return env(-2, "该手机号已注册", null);
            if (pw != null && !pw.isEmpty()) x.passWord = pw;
            return signedIn(x, 1);
        }
        if (pw != null && !pw.isEmpty() && pw.length() < 6) return env(-3, "密码至少6位", null);
        x = st.createUser(phone, pw);
        return signedIn(x, 0);
    }

    Map<String, Object> signedIn(State.User x, int status) {
        x.token = State.newToken();
        st.lastCloudUid = x.uid;
        return env(status, "登录成功", beans.userList(x));
    }

    static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    static long parseLong(String s, long def) {
        try {
            return (long) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ================================================================== shares

    Map<String, Object> addShare(Req r, State.User u, String kind) {
        if (u == null) return env(-1, "用户不存在", null);
        State.ShareRecord rec = new State.ShareRecord();
        rec.isShare = kind;
        rec.fileId = r.p("fileId");
        rec.uid = u.uid;
        rec.shareUuid = r.p("share_uuid");
        rec.fileType = r.p("file_type");
        rec.fileTitle = r.p("file_title");
        rec.fileSize = r.p("file_size", "0");
        rec.encryptionUrl = r.p("encryption_url");
        rec.url = decode(rec.encryptionUrl);
        rec.fileSnapshot = r.p("file_snapshot");
        rec.shareCreateAt = r.p("share_create_at");
        rec.shareEndAt = r.p("share_end_at");
        rec.deviceId = r.p("device_id");
        rec.spaceId = r.p("space_id");
        rec.isCloud = r.p("is_cloud");
        rec.videoLen = r.p("video_len");
        rec.extractionCode = r.p("extraction_code");
        rec.type = r.p("type");
        if (rec.fileId == null || rec.url == null || rec.url.isEmpty()) return env(-2, "分享信息不完整", null);
        if ("download".equals(kind)) {
            State.ShareRecord src = findShare(rec.fileId, rec.shareUuid);
            if (src == null) return env(-3, "分享不存在", null);
            src.downloadNum++;
            State.User sharer = st.user(src.uid);
            if (sharer != null && sharer != u) src.pirce += st.addCoins(sharer, 20);
        } else {
            st.addCoins(u, 2);
        }
        st.shareRecords.add(rec);
        return env(1, "ok", map());
    }

    /** encryption_url is base64 of the URL (the app may append its salt). */
    static String decode(String b64) {
        if (b64 == null) return null;
        try {
            String s = new String(Base64.getMimeDecoder().decode(b64.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            return s.endsWith("thinnas2020") ? s.substring(0, s.length() - "thinnas2020".length()) : s;
        } catch (IllegalArgumentException e) {
            return b64;
        }
    }

    State.ShareRecord findShare(String fileId, String uuid) {
        for (int i = st.shareRecords.size() - 1; i >= 0; i--) {
            State.ShareRecord rec = st.shareRecords.get(i);
            if (!"share".equals(rec.isShare)) continue;
            if ((fileId == null || fileId.equals(rec.fileId)) && (uuid == null || uuid.isEmpty() || uuid.equals(rec.shareUuid))) return rec;
        }
        return null;
    }

    Map<String, Object> shareFile(State.ShareRecord rec) {
        return map("file_type", rec.fileType, "file_title", rec.fileTitle, "fileId", rec.fileId, "uid", rec.uid,
                "file_snapshot", rec.fileSnapshot, "file_size", rec.fileSize, "video_len", rec.videoLen,
                "share_create_at", rec.shareCreateAt, "url", rec.url, "share_end_at", rec.shareEndAt,
                "share_uuid", rec.shareUuid, "encryption_url", rec.encryptionUrl);
    }

    Map<String, Object> shareInfo(Req r) {
        String kind = r.p("is_share", "share");
        List<String> ids = new ArrayList<>(State.csv(r.p("fileids")));
        List<String> uuids = new ArrayList<>(State.csv(r.p("uuids")));
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            String uuid = "download".equals(kind) && i < uuids.size() ? uuids.get(i) : null;
            int play = 0, down = 0, coins = 0;
            State.ShareRecord last = null;
            for (State.ShareRecord rec : st.shareRecords) {
                if (!"share".equals(rec.isShare) || !ids.get(i).equals(rec.fileId)) continue;
                if (uuid != null && !uuid.equals(rec.shareUuid)) continue;
                play += rec.playNum;
                down += rec.downloadNum;
                coins += rec.pirce;
                last = rec;
            }
            if (last == null) continue;
            State.User sharer = st.user(last.uid);
            items.add(map("fileid", ids.get(i), "playNum", play, "downloadNum", down, "pirce", coins,
                    "usernick", sharer == null ? "" : sharer.nickname, "userImage", sharer == null ? "" : sharer.headImgUrl,
                    "uid", last.uid, "share_uuid", last.shareUuid));
        }
        return env(1, "ok", map("item", items, "is_share", kind));
    }

    // ================================================================== coins and circle

    Map<String, Object> dayPrices(State.User u) {
        if (u == null) return env(-1, "用户不存在", null);
        List<Object> items = new ArrayList<>();
        boolean today = State.today().equals(u.coinDay);
        for (Object[] rule : State.COIN_RULES) {
            int type = (Integer) rule[2];
            int got = today ? u.coinsToday.getOrDefault(type, 0) : 0;
            items.add(map("title", rule[0], "des", rule[1], "type", type, "pirce", State.coinCap(type), "obtain_num", got,
                    "created_at", System.currentTimeMillis()));
        }
        return env(1, "ok", map("item", items, "allData", map("allPircesNum", u.pirce, "toDayPircesNum", st.coinsToday(u),
                "todayRanking", st.rank(u)), "meta", State.meta(items.size(), 1, items.size())));
    }

    boolean hasCircle(State.User u) {
        if (!u.joinedCircles.isEmpty()) return true;
        for (State.CirclePost p : st.circlePosts) if (p.uid.equals(u.uid)) return true;
        for (State.User x : st.usersByUid.values()) if (x.joinedCircles.contains(u.uid)) return true;
        return false;
    }

    Map<String, Object> navigation(State.User owner, boolean mine) {
        int posts = 0, shares = 0, friends = 0;
        for (State.CirclePost p : st.circlePosts) {
            if (!owner.uid.equals(p.mineUid) && !owner.uid.equals(p.uid)) continue;
            if ("share".equals(p.kind)) shares++;
            else posts++;
        }
        for (State.User x : st.usersByUid.values()) if (x.joinedCircles.contains(owner.uid)) friends++;
        return map("id", Long.parseLong(owner.uid), "uid", owner.uid, "circleName", owner.nickname + "的圈子", "downLoad", 0,
                "resourceNum", posts, "pirce", (float) owner.pirce, "isCircle", mine ? 1 : 0, "num", owner.inviteCode,
                "headimgurl", owner.headImgUrl, "shareNum", shares, "friendNum", friends, "appleNum", 0,
                "clickTime", Beans.time(System.currentTimeMillis()));
    }

    State.CirclePost post(State.User u, String mineUid, String title, String kind) {
        State.CirclePost p = new State.CirclePost();
        p.id = st.nextPost++;
        p.uid = u.uid;
        p.mineUid = mineUid;
        p.title = title;
        p.kind = kind;
        st.circlePosts.add(p);
        return p;
    }

    // ================================================================== bookmarks

    State.Bookmark bookmark(String id) {
        for (State.Bookmark b : st.bookmarks) if (b.markId.equals(id)) return b;
        return null;
    }

    List<Object> bookmarks(List<State.Bookmark> list) {
        List<Object> out = new ArrayList<>();
        for (State.Bookmark b : list)
            out.add(map("mark_id", b.markId, "id", b.markId, "uid", b.uid, "name", b.name, "url", b.url, "type", b.type,
                    "collection_id", b.collectionId, "collection_num", b.collectionNum, "created_at", b.created, "updated_at", b.updated));
        return out;
    }

    Map<String, Object> addBookmark(State.User u, String url, String name, String type, String collectionId) {
        if (u == null) return env(-1, "用户不存在", null);
        if (url == null || url.trim().isEmpty()) return env(-2, "网址不能为空", null);
        if (name == null || name.trim().isEmpty()) name = url;
        for (State.Bookmark b : st.bookmarks)
            if (u.uid.equals(b.uid) && b.url.equals(url.trim())) return env(-3, "书签已存在", null);
        State.Bookmark b = new State.Bookmark();
        b.markId = String.valueOf(st.nextBookmark++);
        b.uid = u.uid;
        b.url = url.trim();
        b.name = name.trim();
        b.type = type;
        b.collectionId = collectionId;
        State.Bookmark src = collectionId == null ? null : bookmark(collectionId);
        if (src != null) src.collectionNum++;
        st.bookmarks.add(b);
        List<State.Bookmark> one = new ArrayList<>();
        one.add(b);
        return env(0, "添加成功", list(bookmarks(one)));
    }

    // ================================================================== app update

    Map<String, Object> version(Req r) throws IOException {
        String current = r.p("version", "0");
        boolean hasNew = st.apkVersion != null && st.apkFile != null && st.apkFile.isFile() && compareVersions(st.apkVersion, current) > 0;
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("hasNew", hasNew);
        v.put("version", hasNew ? st.apkVersion : current);
        v.put("description", hasNew ? st.apkDescription : "");
        v.put("is_pop", st.apkIsPop);
        if (hasNew) {
            byte[] apk = Files.readAllBytes(st.apkFile.toPath());
            v.put("apkMD5", md5(apk));
            v.put("apkSize", String.format(Locale.ROOT, "%.1f", apk.length / (double) State.MB));
            v.put("path", st.base + "/apk/" + Beans.escapePath(st.apkFile.getName()));
        } else {
            v.put("apkMD5", "");
            v.put("apkSize", "0");
            v.put("path", "");
        }
        List<Object> one = new ArrayList<>();
        one.add(v);
        return env(1, "ok", list(one));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
