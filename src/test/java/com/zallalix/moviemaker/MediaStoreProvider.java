/*
 * Stands in for the device's media store under the MediaStore authority. It keeps six in-memory
 * SQLite tables that all share one column list. Every query, insert, update and delete maps the
 * URI to a table name, and maps a trailing numeric segment to an _id condition. openFile and
 * openTypedAssetFile look up a row's _data path and open that file. For an external video row
 * asked for as an image, they first decode frame 0 into a temporary PNG. register() must run
 * before any resolver call reaches these tables.
 */
package com.zallalix.moviemaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.robolectric.Robolectric;

/**
 * The device's media store, which Robolectric does not have: one in-memory table each for images, video
 * and audio, with the columns the app queries; a row's file is opened from its DATA column, and a video row
 * gives its first frame as its thumbnail.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * One column list covers images, video and audio, so any table accepts any of the values the
     * app or tests put; is_music defaults to 1, so an audio row inserted without it still counts
     * as music.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, bucket_id TEXT, bucket_display_name TEXT, width INTEGER, height INTEGER,"
            + " datetaken INTEGER, date_added INTEGER, mime_type TEXT, _size INTEGER, duration INTEGER,"
            + " artist TEXT, album TEXT, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
            + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, title_key TEXT";
    /**
     * Created in onCreate and held by this provider instance only; nothing is written to disk.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the "media" authority of this test's app. */
    public static MediaStoreProvider register() {
        // Robolectric builds the provider and binds it to MediaStore.AUTHORITY, so resolver calls
        // on MediaStore content URIs land in the tables below; it has to be called before
        // addImage, addVideo or any direct insert.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo file as the gallery would index it, in the bucket named after its folder. */
    public static Uri addImage(android.content.Context context, File file, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The bucket id is the decimal string of the parent path's hashCode, so every photo in one
        // folder lands in the same bucket.
        values.put(MediaStore.Images.Media.BUCKET_ID, "" + file.getParent().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        // DATE_TAKEN is kept in milliseconds but DATE_ADDED in seconds, so a file modified at
        // 1700000000123 ms gets date_added 1700000000.
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a memory-backed database.
        db = SQLiteDatabase.create(null);
        // The internal_ tables are separate from the external ones, so a row inserted under the
        // internal volume is not seen by an external query of the same kind.
        for (String table : new String[] {"images", "video", "audio", "internal_images", "internal_video", "internal_audio"}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    /** The internal volume (the system's own sounds) is a store of its own, as on a device. */
    private static String table(Uri uri) {
        // Path segment 0 is the volume and segment 1 the kind: external/images/media maps to
        // "images", and internal/audio/media maps to "internal_audio".
        return ("internal".equals(uri.getPathSegments().get(0)) ? "internal_" : "") + uri.getPathSegments().get(1);
    }

    /**
     * Turns a single-row URI into an _id condition joined with any caller selection, e.g.
     * .../video/media/5 with "_size > 0" becomes "_id = 5 AND (_size > 0)".
     */
    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        // A collection URI ends in a non-numeric segment such as "media", so the caller's
        // selection passes through unchanged, null included.
        if (!last.matches("\\d+")) return selection;
        return "_id = " + last + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING; projection, selection arguments and sort order go straight to
        // SQLite.
        return db.query(table(uri), projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from SQLite is appended to the collection URI, giving the row URI that
        // callers later query, open or delete by.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows SQLite removed, so deleting by a row URI yields 0 or 1.
        return db.delete(table(uri), byId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The values replace only the columns they name, in the rows matched by _id and/or the
        // selection.
        return db.update(table(uri), values, byId(uri, selection), selectionArgs);
    }

    /** Adds a video file as the media scanner would index it. */
    public static Uri addVideo(android.content.Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // The size is taken from the file at insert time and is not refreshed if the file changes
        // later.
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** A single row's MIME type, as the device's media store answers it. */
    @Override
    public String getType(Uri uri) {
        // Only row URIs get an answer; a collection URI, or a row whose mime_type column is empty,
        // yields null.
        if (!uri.getLastPathSegment().matches("\\d+")) return null;
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * A video row asked for as "image/*" gives its thumbnail (what ContentResolver.loadThumbnail and
     * MediaStore.Video.Thumbnails.getThumbnail ask for): the first frame, decoded with jcodec, as a PNG.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Only external video rows are turned into thumbnails; images, audio, internal tables and
        // non-image filters take the superclass path.
        if (!"video".equals(table(uri)) || !mimeTypeFilter.startsWith("image/")) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            // An unknown id gives no row, reported as FileNotFoundException, the one checked
            // exception this method may throw.
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // Frame number 0 is decoded straight from the row's file path.
            Picture frame = FrameGrab.getFrameFromFile(new File(c.getString(0)), 0);
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            // The decoded frame is converted from whatever colour space jcodec returned into
            // packed RGB in plane 0, three bytes per pixel.
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            byte[] data = rgb.getPlaneData(0);
            int[] pixels = new int[frame.getWidth() * frame.getHeight()];
            for (int i = 0; i < pixels.length; i++) {
                // jcodec stores each channel as a signed byte shifted down by 128, so adding 128
                // restores 0..255; a grey byte of -28 becomes 100 and the pixel 0xFF646464.
                // Addition binds tighter than the shifts, and the shifts tighter than the ORs.
                pixels[i] = 0xFF000000 | (data[3 * i] + 128) << 16 | (data[3 * i + 1] + 128) << 8 | (data[3 * i + 2] + 128);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
            // A temporary file holds the PNG so it can be handed out as a file descriptor.
            File png = File.createTempFile("thumb", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // UNKNOWN_LENGTH lets the reader read the PNG to its end from offset 0.
            return new AssetFileDescriptor(ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                    AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException | JCodecException | RuntimeException e) {
            // Decoder, I/O and runtime failures are all folded into FileNotFoundException, keeping
            // the cause's text in the message.
            throw new FileNotFoundException(uri + ": no frame (" + e + ")");
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Whatever mode is asked, the row's _data file is opened read-only; a missing row throws
        // FileNotFoundException.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
