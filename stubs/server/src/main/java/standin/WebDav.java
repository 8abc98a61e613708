// Stand-in for the product's NAS WebDAV (/webdav/<space_path>/...): chunked PUT, ranged GET, thumbnails, share links.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class WebDav {
    private static final Pattern RANGE = Pattern.compile("bytes\\s+(\\d+)-(-?\\d+)/(\\d+|\\*)");
    /** Bytes a second that file GETs are sent at, as over a slow network (0: full speed). */
    static volatile long downloadRate = 0;
    private final State st;
    private final Beans beans;

    WebDav(State st, Beans beans) {
        this.st = st;
        this.beans = beans;
    }

    /** rest = "<space_path>/<route>" or "<space_path>_snapshot/<route>". */
    void handle(Req r, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String sp = slash < 0 ? rest : rest.substring(0, slash);
        String route = slash < 0 ? "/" : rest.substring(slash);
        boolean snapshot = sp.endsWith("_snapshot");
        if (snapshot) sp = sp.substring(0, sp.length() - "_snapshot".length());
        State.Space s;
        synchronized (st) {
            s = st.spaceByPath(sp);
        }
        if (s == null) {
            StandInServer.sendText(r.ex, 404, "no such space: " + sp);
            return;
        }
        switch (r.method) {
            case "PUT":
                if (snapshot) StandInServer.sendText(r.ex, 405, "read only");
                else put(r, s, route);
                return;
            case "GET":
            case "HEAD":
                if (snapshot) thumbnail(r, s, route);
                else get(r, s, route);
                return;
            case "OPTIONS":
                r.ex.getResponseHeaders().set("Allow", "OPTIONS, GET, HEAD, PUT");
                r.ex.getResponseHeaders().set("DAV", "1");
                StandInServer.sendText(r.ex, 200, "");
                return;
            default:
                StandInServer.sendText(r.ex, 405, "method not allowed");
        }
    }

    // ---------------------------------------------------------------- PUT with Content-Range chunks

    private void put(Req r, State.Space s, String route) throws IOException {
        String[] cred = r.basic();
        State.User u;
        synchronized (st) {
            u = cred == null ? null : st.userByPhone(cred[0]);
            if (u == null || !u.passWord.equals(cred[1])) {
                r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"webdav\"");
                StandInServer.sendText(r.ex, 401, "unauthorized");
                return;
            }
            if (!s.members.containsKey(u.uid)) {
                StandInServer.sendText(r.ex, 403, "not a member of this space");
                return;
            }
        }
        route = normalize(route);
        String name = route.substring(route.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.startsWith(".")) {
            StandInServer.sendText(r.ex, 400, "bad file name");
            return;
        }
        byte[] body = Req.readAll(r.ex.getRequestBody());
        long offset = 0, end = body.length - 1L, total = body.length;
        String cr = r.header("Content-Range");
        if (cr != null) {
            Matcher m = RANGE.matcher(cr.trim());
            if (!m.matches()) {
                StandInServer.sendText(r.ex, 400, "bad Content-Range: " + cr);
                return;
            }
            offset = Long.parseLong(m.group(1));
            end = Long.parseLong(m.group(2));
            total = "*".equals(m.group(3)) ? -1 : Long.parseLong(m.group(3));
        }
        // the body may be longer than the range says (the app sends a whole block for an empty file)
        int len = (int) Math.max(0, Math.min(body.length, end - offset + 1));
        boolean finished;
        synchronized (st) {
            State.Upload up = s.uploads.get(route);
            if ((up == null || up.tmp == null) && offset != 0) {
                StandInServer.sendText(r.ex, 416, "expected offset 0");
                return;
            }
            if (up == null || up.tmp == null || offset == 0) {
                State.Upload pre = up;
                up = new State.Upload();
                if (pre != null) {
                    up.etag = pre.etag;
                    up.fileType = pre.fileType;
                    up.parentId = pre.parentId;
                }
                if (pre != null && pre.tmp != null) pre.tmp.delete();
                up.tmp = new File(st.dataDir, ".uploads/" + s.spaceId() + "/" + UUID.randomUUID());
                up.tmp.getParentFile().mkdirs();
                s.uploads.put(route, up);
            } else if (offset > up.next) {
                StandInServer.sendText(r.ex, 416, "expected offset " + up.next);
                return;
            }
            up.total = total < 0 ? offset + len : total;
            up.uid = u.uid;
            String etag = r.header("ETAG");
            if (etag != null && !etag.isEmpty()) up.etag = etag;
            String type = r.header("File-Type");
            if (type != null && !type.isEmpty()) up.fileType = type;
            try (RandomAccessFile f = new RandomAccessFile(up.tmp, "rw")) {
                f.seek(offset);
                f.write(body, 0, len);
            }
            up.next = Math.max(up.next, offset + len);
            finished = up.next >= up.total;
            if (finished) finish(s, route, name, up);
        }
        StandInServer.sendText(r.ex, finished ? 201 : 204, "");
    }

    /** Moves a completed upload into the space and records it. Caller holds the lock. */
    private void finish(State.Space s, String route, String name, State.Upload up) throws IOException {
        s.uploads.remove(route);
        st.sync(s);
        String parentRoute = route.substring(0, route.lastIndexOf('/'));
        State.Node dir = null;
        if (!parentRoute.isEmpty()) {
            State.Node byPath = st.byRoute(s, parentRoute);
            if (byPath != null && byPath.dir) dir = byPath;
        } else {
            dir = s.root;
        }
        if (dir == null) { // a backup into a folder not made yet
            dir = s.root;
            for (String part : parentRoute.split("/")) {
                if (part.isEmpty()) continue;
                State.Node next = st.child(s, dir, part);
                if (next == null || !next.dir) {
                    next = st.addNode(s, dir, part, true, "dir-file", up.uid);
                    st.file(s, next).mkdirs();
                }
                dir = next;
            }
        }
        State.Node n = st.child(s, dir, name);
        if (n != null && n.dir) {
            up.tmp.delete();
            throw new IOException("a folder has that name: " + route);
        }
        if (n == null) n = st.addNode(s, dir, name, false, null, up.uid);
        String type = up.fileType;
        n.type = type != null && !type.isEmpty() && !type.startsWith("dir") && !"undefined".equals(type) ? normalizeType(type, name) : State.typeOf(name);
        File target = st.file(s, n);
        target.getParentFile().mkdirs();
        Files.move(up.tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        n.size = target.length();
        n.etag = up.etag == null ? "" : up.etag;
        n.uid = up.uid;
        n.created = n.updated = n.uploadedAt = System.currentTimeMillis();
        st.touch(s, dir);
    }

    static String normalizeType(String type, String name) {
        switch (type) {
            case "picture": case "video": case "audio": case "file": return type;
            case "image": return "picture";
            default: return State.typeOf(name);
        }
    }

    static String normalize(String route) {
        StringBuilder b = new StringBuilder();
        for (String part : route.split("/")) {
            if (part.isEmpty() || ".".equals(part)) continue;
            if ("..".equals(part)) throw new IllegalArgumentException("no '..' in paths");
            b.append('/').append(part);
        }
        return b.length() == 0 ? "/" : b.toString();
    }

    // ---------------------------------------------------------------- GET with Range

    private void get(Req r, State.Space s, String route) throws IOException {
        File f;
        synchronized (st) {
            st.sync(s);
            State.Node n = st.byRoute(s, normalize(route));
            if (n == null || n.dir) {
                StandInServer.sendText(r.ex, 404, "not found: " + route);
                return;
            }
            f = st.file(s, n);
        }
        sendFile(r, f, f.getName());
    }

    static void sendFile(Req r, File f, String name) throws IOException {
        long size = f.length();
        long from = 0, to = size - 1;
        int code = 200;
        String range = r.header("Range");
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        r.ex.getResponseHeaders().set("Content-Type", State.mime(name));
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String spec = range.substring(6).trim();
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) { // suffix: the last N bytes
                    from = Math.max(0, size - Long.parseLong(spec.substring(1)));
                } else {
                    from = Long.parseLong(spec.substring(0, dash));
                    String e = spec.substring(dash + 1);
                    if (!e.isEmpty()) to = Math.min(size - 1, Long.parseLong(e));
                }
            } catch (NumberFormatException ex) {
                from = 0;
                to = size - 1;
            }
            if (from >= size || from > to) {
                r.ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                StandInServer.sendText(r.ex, 416, "range not satisfiable");
                return;
            }
            code = 206;
            r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long len = size == 0 ? 0 : to - from + 1;
        if ("HEAD".equals(r.method)) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            r.ex.sendResponseHeaders(code, -1);
            r.ex.close();
            return;
        }
        r.ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = r.ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            long left = len;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
                long rate = downloadRate;
                if (rate > 0) {
                    try {
                        Thread.sleep(n * 1000L / rate);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- thumbnails

    private void thumbnail(Req r, State.Space s, String route) throws IOException {
        File f;
        String type;
        synchronized (st) {
            st.sync(s);
            State.Node n = st.byRoute(s, normalize(route));
            if (n == null) {
                StandInServer.sendText(r.ex, 404, "not found: " + route);
                return;
            }
            f = st.file(s, n);
            type = n.dir ? "dir" : n.type;
        }
        byte[] png = null;
        if ("picture".equals(type)) {
            try {
                BufferedImage src = ImageIO.read(f);
                if (src != null) png = scaled(src, 240);
            } catch (Exception ignored) {
                // not an image the JDK reads: a plain picture instead
            }
        }
        if (png == null) png = plain(type, f.getName());
        r.ex.getResponseHeaders().set("Content-Type", "image/png");
        StandInServer.sendBytes(r.ex, 200, "HEAD".equals(r.method) ? new byte[0] : png);
    }

    static byte[] scaled(BufferedImage src, int max) throws IOException {
        double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return png(out);
    }

    /** A plain coloured square for files the stand-in cannot draw (videos, documents). */
    static byte[] plain(String type, String label) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = "video".equals(type) ? new Color(0x37474f) : "audio".equals(type) ? new Color(0x6a1b9a)
                : "dir".equals(type) ? new Color(0xf9a825) : new Color(0x1565c0);
        g.setColor(c);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        String text = label == null ? "" : label.toUpperCase(Locale.ROOT);
        g.drawString(text.length() > 20 ? text.substring(0, 20) : text, 8, 64);
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- share links (/share/<space_id>/<token>[/file])

    void share(Req r, String rest) throws IOException {
        String[] parts = rest.split("/");
        if (parts.length < 2) {
            StandInServer.sendText(r.ex, 404, "no such share");
            return;
        }
        File f;
        String name, route;
        synchronized (st) {
            State.Space s = st.space(parts[0]);
            State.ShareLink link = s == null ? null : s.shares.get(parts[1]);
            State.Node n = link == null ? null : s.nodes.get(link.nodeId);
            if (n == null || !st.live(s, n)) {
                StandInServer.sendText(r.ex, 404, "this share is gone");
                return;
            }
            String[] cred = r.basic();
            if (cred == null || !cred[0].equals(link.username) || !cred[1].equals(link.password)) {
                r.ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"share\"");
                StandInServer.sendText(r.ex, 401, "unauthorized");
                return;
            }
            f = st.file(s, n);
            name = n.name;
            route = st.route(s, n);
        }
        if (parts.length > 2 && "file".equals(parts[2])) {
            r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + Beans.escapePath(name));
            sendFile(r, f, name);
            return;
        }
        String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head><body>"
                + "<h1>" + esc(name) + "</h1><p>" + esc(route) + " · " + f.length() + " bytes</p>"
                + "<p><a id=\"download\" href=\"" + parts[1] + "/file\">下载</a></p></body></html>";
        r.ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        StandInServer.sendBytes(r.ex, 200, html.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- cloud drive object upload (/qiniu/upload/<space_id>?key=<route>)

    void objectUpload(Req r, String spaceId) throws IOException {
        // Unlike Qiniu's upload service, which rejects a request without a valid upload token,
        // this stub reads no token and checks no credentials. It writes into any space that
        // exists, and when no upload is pending for the route it records the space owner as the
        // uploader.
        byte[] data;
        String ct = r.header("Content-Type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            r.readBody();
            Req.Part p = r.files.get("file");
            // A multipart body with no "file" part becomes an empty file in this stub, while
            // Qiniu's form upload answers such a request with an error.
            data = p == null ? new byte[0] : p.data;
        } else {
            try (InputStream in = r.ex.getRequestBody()) {
                data = Req.readAll(in);
            }
        }
        // normalize gives the route a leading slash and drops empty parts, and the reply returns
        // that normalized route as the key, so "a/b" comes back as "/a/b". Qiniu returns the key
        // as the client gave it.
        String route = normalize(r.p("key", "/upload-" + System.currentTimeMillis()));
        String etag;
        synchronized (st) {
            State.Space s = st.space(spaceId);
            if (s == null) {
                StandInServer.sendText(r.ex, 404, "no such space");
                return;
            }
            State.Upload up = s.uploads.get(route);
            if (up == null) up = new State.Upload();
            up.tmp = new File(st.dataDir, ".uploads/" + s.spaceId() + "/" + UUID.randomUUID());
            up.tmp.getParentFile().mkdirs();
            Files.write(up.tmp.toPath(), data);
            up.total = up.next = data.length;
            if (up.uid == null) up.uid = s.ownerUid;
            if (up.etag == null || up.etag.isEmpty()) up.etag = NasApi.sha1(data);
            etag = up.etag;
            s.uploads.put(route, up);
            finish(s, route, route.substring(route.lastIndexOf('/') + 1), up);
        }
        r.ex.getResponseHeaders().set("Content-Type", "application/json");
        StandInServer.sendBytes(r.ex, 200, StandInServer.GSON.toJson(Beans.map("hash", etag, "key", route)).getBytes(StandardCharsets.UTF_8));
    }
}
