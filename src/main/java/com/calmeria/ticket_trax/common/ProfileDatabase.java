/*
 * Stores and reloads IDTech reader tuning parameters in a SQLite table, keyed by phone model.
 * initializeDB must run before insertResultIntoDB or updateProfileFromDB; both return false while
 * the database is not open, and closeDB returns them to that state. mProfile is the single profile
 * held in memory. It is set by setProfile or by a successful load, and insert writes it out. Rows
 * are only ever appended, so a load takes the highest _id for Build.MODEL.
 */
package com.calmeria.ticket_trax.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * Keeps the IDTech reader profile found by auto config in the app's SQLite database, one row per stored
 * profile with the phone model; the latest row for this model is the one loaded.
 */
public class ProfileDatabase {
    public static final String DB_NAME = "profiles.db";
    public static final String TABLE = "profile";

    private final Context mContext;
    private final Handler mHandler;
    private SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;
    private StructConfigParameters mProfile;

    public ProfileDatabase(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /** Opens the database, creating its table the first time. */
    public void initializeDB() {
        // Version 1 with an empty onUpgrade, so raising the version would leave the existing table
        // untouched.
        mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The eight value columns match the eight StructConfigParameters fields that
                // insert writes and load reads; the autoincrement _id gives load its newest-first
                // order.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, model TEXT,"
                        + " frequence_input INTEGER, frequence_output INTEGER, wave_direction INTEGER,"
                        + " high_threshold INTEGER, low_threshold INTEGER, baud_rate INTEGER,"
                        + " shuttle_channel INTEGER, volume_level_adjust INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        // First open runs onCreate; if opening throws, mDb keeps its previous value.
        mDb = mHelper.getWritableDatabase();
    }

    public void setProfile(StructConfigParameters profile) {
        mProfile = profile;
    }

    public StructConfigParameters getProfile() {
        return mProfile;
    }

    /** Stores the current profile for this phone model. */
    public boolean insertResultIntoDB() {
        if (mDb == null || mProfile == null)
            return false;
        ContentValues v = new ContentValues();
        v.put("model", Build.MODEL);
        v.put("frequence_input", mProfile.getFrequenceInput());
        v.put("frequence_output", mProfile.getFrequenceOutput());
        v.put("wave_direction", mProfile.getWaveDirection());
        v.put("high_threshold", mProfile.getHighThreshold());
        v.put("low_threshold", mProfile.getLowThreshold());
        v.put("baud_rate", mProfile.getBaudRate());
        v.put("shuttle_channel", mProfile.getShuttleChannel());
        v.put("volume_level_adjust", mProfile.getVolumeLevelAdjust());
        // insert returns -1 on failure, so the result is false then and true for any new row id.
        return mDb.insert(TABLE, null, v) != -1;
    }

    /** Loads the latest stored profile for this phone model; false when there is none. */
    public boolean updateProfileFromDB() {
        if (mDb == null)
            return false;
        // Column order here fixes the getInt indexes 0 to 7 below; limit "1" with "_id DESC" picks
        // the newest row. The cursor closes on every return.
        try (Cursor c = mDb.query(TABLE, new String[] { "frequence_input", "frequence_output", "wave_direction",
                "high_threshold", "low_threshold", "baud_rate", "shuttle_channel", "volume_level_adjust" },
                "model = ?", new String[] { Build.MODEL }, null, null, "_id DESC", "1")) {
            // With no row for this model, mProfile is left as it was.
            if (!c.moveToFirst())
                return false;
            StructConfigParameters p = new StructConfigParameters();
            p.setFrequenceInput(c.getInt(0));
            p.setFrequenceOutput(c.getInt(1));
            p.setWaveDirection(c.getInt(2));
            p.setHighThreshold(c.getInt(3));
            p.setLowThreshold(c.getInt(4));
            p.setBaudRate(c.getInt(5));
            p.setShuttleChannel(c.getInt(6));
            p.setVolumeLevelAdjust(c.getInt(7));
            // mProfile is replaced only once all eight fields have been read.
            mProfile = p;
            return true;
        }
    }

    public void closeDB() {
        if (mHelper != null)
            mHelper.close();
        // Nulling mDb makes later insert or load calls return false until initializeDB runs again.
        mDb = null;
    }
}
