// Stand-in for OkGo 2.x CacheManager: a file cache of response bodies keyed by cache key.
package com.lzy.okgo.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * One file per key under the directory set by OkGo.init. Before init nothing is stored.
 */
public enum CacheManager {
    INSTANCE;

    private File dir;

    /** A stored response body, with the time it was saved. */
    public static class Entry {
        public final long savedAt;
        public final String contentType;
        public final byte[] body;

        public Entry(long savedAt, String contentType, byte[] body) {
            this.savedAt = savedAt;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public synchronized void setDirectory(File dir) {
        this.dir = dir;
    }

    /**
     * Returns null when nothing is stored, or when the entry is older than cacheTime ms
     * (cacheTime < 0 never expires).
     */
    public synchronized Entry get(String key, long cacheTime) throws IOException {
        File file = fileFor(key);
        if (file == null || !file.exists()) {
            return null;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            long savedAt = in.readLong();
            String contentType = in.readUTF();
            byte[] body = new byte[in.readInt()];
            in.readFully(body);
            if (cacheTime >= 0 && System.currentTimeMillis() - savedAt > cacheTime) {
                return null;
            }
            return new Entry(savedAt, contentType, body);
        } finally {
            in.close();
        }
    }

    public synchronized void put(String key, String contentType, byte[] body) throws IOException {
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        dir.mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeLong(System.currentTimeMillis());
            out.writeUTF(contentType == null ? "" : contentType);
            out.writeInt(body.length);
            out.write(body);
        } finally {
            out.close();
        }
    }

    public synchronized void remove(String key) {
        File file = fileFor(key);
        if (file != null) {
            file.delete();
        }
    }

    private File fileFor(String key) {
        if (dir == null || key == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
