/*
 * Stores location points (date, time, latitude, longitude) in a local SQLite table and reads them
 * back. The constructor opens a writable database once and keeps it in a field that each insert,
 * delete and query reuses. onCreate builds the table the first time the database file is made.
 * Both reads sort on the date and time text columns in descending order, so the newest point comes
 * first only if those strings sort in time order.
 */
package ir.rallevan.salesman.mtools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import ir.rallevan.salesman.models.TrackLocation;

import java.util.ArrayList;
import java.util.List;

public class TrackingDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "tracking.db";
    private static final int DB_VERSION = 1;
    private static final String table_tracks = "tracks";
    public static final String date = "date";
    public static final String time = "time";
    public static final String lat = "lat";
    public static final String lng = "lng";


    private Context context;
    private SQLiteDatabase db;


    public TrackingDB(Context cnt) {
        super(cnt, DB_NAME, null, DB_VERSION);
        context = cnt;
        // Opening the database here runs onCreate on first use, so the table exists before any
        // other method touches db.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTblTracks(sqLiteDatabase);
    }

    /**
     * Left empty, so raising DB_VERSION keeps the existing table and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {

    }

    private void createTblTracks(SQLiteDatabase sqLiteDatabase) {
        // The table has no primary key or unique column, so rows are told apart only by their
        // values.
        String sql = "CREATE TABLE " + table_tracks + " " +
                "(" +
                date + " TEXT," +
                time + " TEXT," +
                lat + " DOUBLE," +
                lng + " DOUBLE" +
                ")";

        sqLiteDatabase.execSQL(sql);
    }

    public void newTrack(TrackLocation track) {
        try {
            ContentValues cv = getTrakValue(track);
            // With no unique constraint there is nothing to conflict on, so each call appends a
            // row, even one identical to an earlier one.
            int conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
            db.insertWithOnConflict(table_tracks, null, cv, conflictAlgorithm);
        } catch (Exception ex) {

            // Failures are not rethrown; the message goes to Globals.ShowMessage, shown as a long
            // toast.
            Globals.ShowMessage((Activity) context, ex.getMessage(), 0, Toast.LENGTH_LONG);
        }
    }

    public void emptyTracks() {
        try {
            // Removes every row but keeps the table; any error is swallowed, so callers cannot
            // tell whether it ran.
            String sql = " DELETE FROM " + table_tracks;
            db.execSQL(sql);
        } catch (Exception ex) {
        }
    }

    private ContentValues getTrakValue(TrackLocation track) {
        ContentValues cv = new ContentValues();
        cv.put(TrackingDB.date, track.getDate());
        cv.put(TrackingDB.time, track.getTime());
        cv.put(TrackingDB.lat, track.getLat());
        cv.put(TrackingDB.lng, track.getLng());

        return cv;
    }

    public TrackLocation GetLastTrack() {

        // On an empty table this object is returned with no fields set, never null.
        TrackLocation track = new TrackLocation();
        Cursor cursor = null;
        String sql = " SELECT * FROM " + table_tracks +
                "" +
                " ORDER BY date DESC, time DESC " +
                " LIMIT 1 ";
        cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            try {
                track.setDate(cursor.getString(cursor.getColumnIndex(date)));
                track.setTime(cursor.getString(cursor.getColumnIndex(time)));
                track.setLat(cursor.getDouble(cursor.getColumnIndex(lat)));
                track.setLng(cursor.getDouble(cursor.getColumnIndex(lng)));
            } catch (Exception ex) {

            }
        }
        cursor.close();

        return track;

    }

    public List<TrackLocation> GetTrackList() {
        List<TrackLocation> list = new ArrayList<>();
        Cursor cursor = null;
        String sql = " SELECT * FROM " + table_tracks +
                " ORDER BY date DESC, time DESC" + "";
        cursor = db.rawQuery(sql, null);

        // An empty table gives back the empty list created above; the helper rewinds the cursor
        // itself.
        if (cursor.moveToFirst()) {
            list = getTrackListByCursor(cursor);
        }
        cursor.close();
        return list;
    }

    /**
     * Reads every row from the first, whatever the cursor's position, and leaves closing the
     * cursor to the caller.
     */
    private List<TrackLocation> getTrackListByCursor(Cursor cursor) {
        List<TrackLocation> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TrackLocation track = new TrackLocation();
                track.setDate(cursor.getString(cursor.getColumnIndex(date)));
                track.setTime(cursor.getString(cursor.getColumnIndex(time)));
                track.setLat(cursor.getDouble(cursor.getColumnIndex(lat)));
                track.setLng(cursor.getDouble(cursor.getColumnIndex(lng)));

                list.add(track);
            }
            while (cursor.moveToNext());
        }
        return list;
    }

}
