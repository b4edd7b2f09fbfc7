/*
 * Keeps a SQLite file named imgdata.sqlite in the app's database directory. On first construction
 * it copies a bundled asset of the same name there; otherwise it opens the existing file and
 * creates any missing tables. insertFrame, updatePosition and clearTables each take the helper's
 * writable connection and close it after their statements. loadSavedData reads the saved frames
 * back, ordered by imgpos, into AppState.selectedImages. The instaimage table is only created
 * here, never read or written.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

public class MediaDbHelper extends SQLiteOpenHelper {

    private static String DB_NAME = "imgdata.sqlite";
    private static String IMAGE_TABLE = "imagedetail";
    private static String CROP_TABLE = "cropdetail";
    private static String INSTA_TABLE = "instaimage";
    /**
     * The directory of the database file, with a trailing slash; each file path here is this plus
     * DB_NAME.
     */
    private String dbPath = "";
    private Context context;
    /**
     * The connection opened by openDatabase. It stays null when the constructor copies the asset
     * instead, and close() shuts it along with the helper's own connection.
     */
    public SQLiteDatabase database;

    public MediaDbHelper(Context ctx) throws IOException {
        super(ctx, DB_NAME, null, 1);
        this.context = ctx;
        this.dbPath = this.context.getDatabasePath(DB_NAME).getParent() + "/";
        // Checks only that the file exists; an existing file, even an empty one, is opened and
        // given any missing tables.
        if (isDatabaseExists()) {
            openDatabase();
        } else {
            prepareDatabase();
        }
    }

    private boolean isDatabaseExists() {
        boolean dbExist = false;
        try {
            String myPath = dbPath + DB_NAME;
            File dbFile = new File(myPath);
            dbExist = dbFile.exists();
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
        }
        return dbExist;
    }

    /**
     * Overwrites the target file with the asset in 1 KB chunks; read returns -1 at the end of the
     * stream, which ends the loop.
     */
    private void copyDatabaseFromAssets() throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);
        String outFileName = dbPath + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    public void prepareDatabase() {
        boolean dbExist = isDatabaseExists();
        if (!dbExist) {
            // Opening through the helper creates the databases directory and a file, so the
            // FileOutputStream in the copy has a directory to write into.
            this.getReadableDatabase();
            // Closed before the copy, so no open connection keeps writing to the replaced file.
            this.close();
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed copy surfaces as an Error, not as the IOException the constructor
                // declares.
                throw new Error("Error copying database");
            }
        }
    }

    public void updatePosition(int id, int pos) {
        // getWritableDatabase returns the helper's connection; closing it at the end makes the
        // next call reopen the file.
        SQLiteDatabase db = this.getWritableDatabase();
        String[] whereArgs = {String.valueOf(id)};
        ContentValues values = new ContentValues();
        values.put("imgpos", pos);
        // Rows are matched on indexid, which insertFrame fills from getFrameId().
        db.update(IMAGE_TABLE, values, " indexid = ?", whereArgs);
        db.close(); // Closing database connection
    }

    public void insertFrame(FrameInfo info) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Columns are filled in table order, and loadSavedData reads them back by position into
        // the same FrameInfo fields. Booleans go in through the Boolean overload of
        // ContentValues.put.
        values.put("indexid", info.getFrameId());
        values.put("imgid", info.getPosition());
        values.put("imguri", info.getPath());
        values.put("cropindex", info.getIndex());
        values.put("isfb", info.isRemote());
        values.put("imgpos", info.getNumber());
        values.put("isdrop", info.isLocalFile());
        // Inserting Row
        db.insert(IMAGE_TABLE, null, values);
        db.close(); // Closing database connection
    }

    public void openDatabase() {
        String myPath = dbPath + DB_NAME;
        // The constructor may have opened it already; that connection is closed, not left open.
        if (database != null)
            database.close();
        database = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READWRITE);
        // Ensures the three tables exist on the file just opened.
        onCreate(database);
    }

    /**
     * Appends rows to AppState.selectedImages in imgpos order without clearing it first, so a second
     * call duplicates entries. Column indexes 0–6 follow the column order in onCreate.
     */
    public void loadSavedData() {

        String selectQuery = "SELECT  * FROM " + IMAGE_TABLE + " Order By imgpos";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                FrameInfo frameInfo = new FrameInfo();
                // Example: a row (3, 12, uri, 0, 1, 2, 0) yields frameId 3, position 12, index 0,
                // remote true, number 2 and localFile false.
                frameInfo.frameId = Integer.parseInt(cursor.getString(0));
                frameInfo.position = Integer.parseInt(cursor.getString(1));
                frameInfo.path = cursor.getString(2);
                frameInfo.index = Integer.parseInt(cursor.getString(3));
                // booleans are stored as 1/0 by ContentValues
                frameInfo.remote = "1".equals(cursor.getString(4)) || Boolean.parseBoolean(cursor.getString(4));
                frameInfo.number = Integer.parseInt(cursor.getString(5));
                frameInfo.localFile = "1".equals(cursor.getString(6)) || Boolean.parseBoolean(cursor.getString(6));
                AppState.selectedImages.add(frameInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Set<String> cropSet = new HashSet<String>();
        selectQuery = "SELECT  * FROM " + CROP_TABLE;
        Cursor cropCursor = db.rawQuery(selectQuery, null);

        if (cropCursor.moveToFirst()) {
            do {
                Integer.parseInt(cropCursor.getString(0));
                String imageUri = cropCursor.getString(1);
                cropSet.add(imageUri);
            } while (cropCursor.moveToNext());
        }
        cropCursor.close();
        db.close();
    }

    @Override
    public synchronized void close() {
        // Closes the connection from openDatabase as well as the helper's own.
        if (database != null)
            database.close();
        super.close();
    }

    public void clearTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only frame and crop rows; instaimage keeps its rows and all three tables remain.
        db.delete(IMAGE_TABLE, null, null);
        db.delete(CROP_TABLE, null, null);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets openDatabase run this on a file that already has some or all of the
        // tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + INSTA_TABLE
                + "(imguri VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + IMAGE_TABLE
                + "(indexid INTEGER,imgid INTEGER,imguri VARCHAR,cropindex INTEGER,isfb BOOL,imgpos INTEGER,isdrop BOOL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + CROP_TABLE
                + "(cropindex INTEGER,imguri VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
