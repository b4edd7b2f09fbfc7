// Replacement for the Dropbox Core API v1 Android SDK (not served here; its server is gone): a local folder is the account. See the class comment.
package com.dropbox.client2;

import android.os.Environment;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Replacement for com.dropbox.client2.DropboxAPI of the Dropbox Core API v1 SDK: its Android part
 * is not served here and Dropbox retired the v1 server, so a local folder is the linked account.
 * The folder is given by the setting System.getProperty("moviemaker.dropbox.dir"), default
 * &lt;external storage&gt;/moviemaker/dropbox; a Dropbox path ("/", "/Trip", "/Trip/a.jpg") is that
 * path under the folder. accountInfo() names the account after the folder. Only the members the app
 * calls are here, with the SDK's signatures; metadata's fileLimit, hash and rev and
 * getFileStream's rev are not used (the folder keeps no revisions).
 */
public class DropboxAPI<SESS_T extends Session> {

    public static class Account {
        public final String displayName;

        Account(String displayName) {
            this.displayName = displayName;
        }
    }

    public static class Entry {
        /** The Dropbox path: "/" for the root, otherwise "/dir/name" without a trailing "/". */
        public String path;
        public boolean isDir;
        /** Guessed from the file name, as Dropbox does; null for a folder or an unknown type. */
        public String mimeType;
        /** A folder's entries, sorted by name, when listed; otherwise null. */
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    public Account accountInfo() throws DropboxException {
        return new Account(root().getName());
    }

    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
        File file = file(path);
        // A missing path throws a plain DropboxException here, unlike the SDK, which throws its
        // DropboxServerException subclass with status 404.
        if (!file.exists()) {
            throw new DropboxException("Path not found: " + path);
        }
        String parent = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Entry entry = entry(parent.isEmpty() ? "/" : parent, file);
        if (list && entry.isDir) {
            File[] children = file.listFiles();
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            entry.contents = new ArrayList<>();
            for (File child : children) {
                entry.contents.add(entry(parent + "/" + child.getName(), child));
            }
        }
        return entry;
    }

    public InputStream getFileStream(String path, String rev) throws DropboxException {
        try {
            return new FileInputStream(file(path));
        } catch (IOException e) {
            throw new DropboxException("Cannot read " + path + ": " + e.getMessage());
        }
    }

    private static Entry entry(String path, File file) {
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        if (!entry.isDir) {
            entry.mimeType = URLConnection.guessContentTypeFromName(file.getName());
        }
        return entry;
    }

    private static File root() {
        return new File(System.getProperty("moviemaker.dropbox.dir",
                new File(Environment.getExternalStorageDirectory(), "moviemaker/dropbox").getPath()));
    }

    private static File file(String path) {
        return new File(root(), path);
    }
}
