// Stands in for the Qiniu SDK's FileRecorder: a Recorder keeping each record as a file in a
// folder, named from the SHA-1 of its key.
package com.qiniu.android.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileRecorder implements Recorder {
    private final String directory;

    public FileRecorder(String directory) throws IOException {
        this.directory = directory;
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("mkdir failed: " + directory);
        }
        if (!dir.isDirectory()) {
            throw new IOException("not a directory: " + directory);
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return new File(directory, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void set(String key, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(fileFor(key))) {
            out.write(data);
        } catch (IOException ignored) {
            // a lost record only means the upload starts over
        }
    }

    /**
     * A record is returned however old it is, while the Qiniu SDK's FileRecorder deletes and
     * ignores records past its age limit.
     */
    @Override
    public synchronized byte[] get(String key) {
        File f = fileFor(key);
        if (!f.isFile()) return null;
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) break;
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized void del(String key) {
        //noinspection ResultOfMethodCallIgnored
        fileFor(key).delete();
    }

    @Override
    public String getFileName() {
        return null;
    }
}
