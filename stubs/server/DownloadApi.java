// Stand-in download host of the game center (the game and update downloads): GET /dl/<package>.apk answers an APK made for
// the pack of that package in the store (games' packs; "app" is the newest release of this app): a
// zip with a binary AndroidManifest.xml giving the package, version code and name, padded to the
// pack's size. Range requests ("bytes=N-") are answered 206, so a download can continue.
// Mounted by StubServer: http.createContext("/dl/", new DownloadApi(this)).
package server;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DownloadApi implements HttpHandler {
    private final StubServer s;
    private final Map<String, File> made = new HashMap<>();

    DownloadApi(StubServer s) { this.s = s; }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), range = x.getRequestHeaders().getFirst("Range");
        s.requests.add("GET " + path + (range == null ? "" : " " + range));
        String pkg = path.substring("/dl/".length()).replaceAll("\\.apk$", "");
        Object[] pack = pack(pkg);
        if (pack == null) { x.sendResponseHeaders(404, -1); x.close(); return; }
        File f = apk((String) pack[0], (Integer) pack[1], (String) pack[2], (Long) pack[3]);
        long len = f.length(), from = 0;
        // Only the start N of the Range header is read, so a request for bytes N–M still gets
        // everything from N to the end, whereas an HTTP server that honours the end sends just N
        // through M.
        if (range != null && range.startsWith("bytes=")) from = Long.parseLong(range.substring(6, range.indexOf('-')));
        x.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (from > 0) x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (len - 1) + "/" + len);
        x.sendResponseHeaders(from > 0 ? 206 : 200, len - from);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = x.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException ignored) {
        }
        x.close();
    }

    /** package, version code, version name, size of the pack named, or null. */
    private Object[] pack(String pkg) {
        synchronized (s) {
            if (pkg.equals("app")) {
                List<ObjectNode> r = s.all("releases");
                r.sort((a, b) -> b.path("version_code").asInt() - a.path("version_code").asInt());
                if (r.isEmpty()) return null;
                ObjectNode n = r.get(0);
                return new Object[]{"com.netease.gamecenter", n.path("version_code").asInt(), n.path("version_name").asText(), n.path("size").asLong()};
            }
            for (ObjectNode g : s.all("games"))
                for (com.fasterxml.jackson.databind.JsonNode p : g.path("packs"))
                    if (pkg.equals(p.path("package_name").asText()))
                        return new Object[]{pkg, p.path("version").asInt(), p.path("version_name").asText(), p.path("size").asLong()};
            return null;
        }
    }

    private synchronized File apk(String pkg, int code, String name, long size) throws IOException {
        String key = pkg + "_" + code + "_" + name + "_" + size;
        File f = made.get(key);
        if (f != null) return f;
        byte[] manifest = manifest(pkg, code, name);
        long pad = Math.max(0, size - zip(manifest, 0, null).length);
        f = File.createTempFile("stub-" + pkg, ".apk");
        f.deleteOnExit();
        try (OutputStream out = Files.newOutputStream(f.toPath())) { zip(manifest, pad, out); }
        made.put(key, f);
        return f;
    }

    /** The zip of the manifest and a stored entry of pad zero bytes; written to out, or returned when out is null. */
    private static byte[] zip(byte[] manifest, long pad, OutputStream out) throws IOException {
        ByteArrayOutputStream mem = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(out == null ? mem : out);
        z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        z.write(manifest);
        ZipEntry e = new ZipEntry("assets/pad");
        e.setMethod(ZipEntry.STORED);
        e.setSize(pad);
        CRC32 crc = new CRC32();
        byte[] zeros = new byte[65536];
        for (long left = pad; left > 0; left -= zeros.length) crc.update(zeros, 0, (int) Math.min(zeros.length, left));
        e.setCrc(crc.getValue());
        z.putNextEntry(e);
        for (long left = pad; left > 0; left -= zeros.length) z.write(zeros, 0, (int) Math.min(zeros.length, left));
        z.close();
        return mem.toByteArray();
    }

    /** A binary XML manifest: <manifest package=.. android:versionCode=.. android:versionName=..>. */
    static byte[] manifest(String pkg, int code, String name) {
        List<String> str = Arrays.asList("versionCode", "versionName", "android", "http://schemas.android.com/apk/res/android", "package", "manifest", pkg, name);
        ByteArrayOutputStream pool = new ByteArrayOutputStream();
        int[] offs = new int[str.size()];
        for (int i = 0; i < str.size(); i++) {
            offs[i] = pool.size();
            byte[] b = str.get(i).getBytes(StandardCharsets.UTF_16LE);
            pool.write(str.get(i).length() & 0xFF); pool.write(str.get(i).length() >> 8);
            pool.write(b, 0, b.length); pool.write(0); pool.write(0);
        }
        while (pool.size() % 4 != 0) pool.write(0);
        int poolSize = 28 + 4 * str.size() + pool.size();
        ByteBuffer b = ByteBuffer.allocate(8 + poolSize + 16 + 24 + 36 + 3 * 20 + 24 + 24).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 3).putShort((short) 8).putInt(b.capacity());
        b.putShort((short) 1).putShort((short) 28).putInt(poolSize).putInt(str.size()).putInt(0).putInt(0).putInt(28 + 4 * str.size()).putInt(0);
        for (int o : offs) b.putInt(o);
        b.put(pool.toByteArray());
        b.putShort((short) 0x180).putShort((short) 8).putInt(16).putInt(0x0101021b).putInt(0x0101021c);
        b.putShort((short) 0x100).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        b.putShort((short) 0x102).putShort((short) 16).putInt(36 + 3 * 20).putInt(1).putInt(-1).putInt(-1).putInt(5)
                .putShort((short) 20).putShort((short) 20).putShort((short) 3).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.putInt(3).putInt(0).putInt(-1).putShort((short) 8).put((byte) 0).put((byte) 0x10).putInt(code);
        b.putInt(3).putInt(1).putInt(7).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(7);
        b.putInt(-1).putInt(4).putInt(6).putShort((short) 8).put((byte) 0).put((byte) 3).putInt(6);
        b.putShort((short) 0x103).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(-1).putInt(5);
        b.putShort((short) 0x101).putShort((short) 16).putInt(24).putInt(1).putInt(-1).putInt(2).putInt(3);
        return b.array();
    }
}
