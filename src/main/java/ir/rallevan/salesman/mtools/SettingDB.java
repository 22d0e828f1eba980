/*
 * Stores settings as name/value text pairs in one SQLite table whose NAME column is the primary
 * key. SetSetting writes with CONFLICT_REPLACE, so saving an existing name overwrites it, and
 * GetSetting reads one value back. Both pass values through ChangeToEnglish and fill in defaults
 * for the api, color and name keys. The constructor opens the writable database once, and every
 * call reuses it.
 */
package ir.rallevan.salesman.mtools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ir.rallevan.salesman.R;

@SuppressWarnings("unused")
public class SettingDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "SETTING.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TBL_SETTING = "tbl_setting";
    private static final String NAME = "NAME";
    private static final String VALUE = "VALUE";
    private SQLiteDatabase db;
    private Context context;

    /**
     * Opening the writable database here runs onCreate on first use, so the table exists before
     * any get or set.
     */
    public SettingDB(Context cntx) {
        super(cntx, DATABASE_NAME, null, DATABASE_VERSION);
        context = cntx;
        db = this.getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableSetting(db);
    }

    private void createTableSetting(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TBL_SETTING + " (" + NAME
                + " TEXT PRIMARY KEY, " + VALUE + " TEXT )");
    }

    /**
     * Only logs, so a higher version number would keep the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DB ", "onUpgrade " + oldVersion + " to " + newVersion
                + "");

    }


    public void SetSetting(String key, String value) {

        // An api value with fewer than three non-space characters is replaced by the built-in
        // server address. A color with fewer than six characters, once spaces and '#' are removed,
        // gets the default color.
        if (key.equals("api") && value.replace(" ", "").length() < 3) {
            value = "https://salesapp.example/app/pakhsh/";
        } else if (key.equals("color") && value.replace(" ", "").replace("#", "").length() < 6) {
            value = "#774c9e";
        }

        ContentValues values = new ContentValues();
        values.put(NAME, key);
        values.put(VALUE, Numbers.ChangeToEnglish(value));
        db.insertWithOnConflict(TBL_SETTING, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String GetSetting(String key) {
        String value = "";
        Cursor crs = db.rawQuery("SELECT * FROM " + TBL_SETTING
                + " c WHERE  c." + NAME + " = ?", new String[]{key});
        // A missing key leaves value empty, and the defaults below still apply to it.
        if (crs.moveToFirst()) {

            crs.moveToFirst();
            value = crs.getString(crs.getColumnIndex(VALUE));

        }
        crs.close();
        // A name shorter than two non-space characters falls back to the app_name resource.
        if (key.equals("name") && value.replace(" ", "").length() < 2)
            value = context.getString(R.string.app_name);
        if (key.equals("color")
                && value.replace("#", "").replace(" ", "")
                .length() < 6) value = "#774c9e";
        return Numbers.ChangeToEnglish(value);
    }


}
