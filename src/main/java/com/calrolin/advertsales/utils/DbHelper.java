package com.calrolin.advertsales.utils;

import android.content.Context;

import com.calrolin.advertsales.model.local.DaoMaster;
import com.calrolin.advertsales.model.local.DaoSession;

/**
 * Holds the app's one local database and its greenDAO session.
 */
public class DbHelper {

    private static final String DB_NAME = "advertsales.db";

    private static DaoMaster.OpenHelper sOpenHelper;
    private static DaoSession sDaoSession;

    /**
     * Opens the database of this context's application, creating its tables the first time, and
     * makes the session that getDaoSession returns. APP calls it once at start; a later call closes
     * the database and opens it again.
     */
    public static void init(Context context) {
        if (sOpenHelper != null) {
            sOpenHelper.close();
        }
        sOpenHelper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME);
        sDaoSession = new DaoMaster(sOpenHelper.getWritableDb()).newSession();
    }

    /**
     * The session over the database that init opened; null before init.
     */
    public static DaoSession getDaoSession() {
        return sDaoSession;
    }
}
