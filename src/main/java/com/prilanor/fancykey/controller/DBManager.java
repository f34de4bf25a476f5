package com.prilanor.fancykey.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prilanor.fancykey.FkLog;
import com.prilanor.fancykey.utils.AssetCopier;

import java.io.File;

/**
 * Opens the databases bundled in assets. On first use a database is copied from assets into the
 * app's databases folder; every call returns a freshly opened, writable database that the caller
 * closes, or null when it cannot be copied or opened.
 */
public enum DBManager {

    INSTANCE;

    private Context context;

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized SQLiteDatabase getDbByFile(String fileName) {
        try {
            File dbFile = context.getDatabasePath(fileName);
            if (!dbFile.exists()) {
                AssetCopier.copy(context, fileName, dbFile.getPath());
            }
            return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            FkLog.error("cannot open database " + fileName + ": " + e.getLocalizedMessage());
            return null;
        }
    }
}
