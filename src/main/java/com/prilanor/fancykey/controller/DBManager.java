package com.prilanor.fancykey.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.prilanor.fancykey.FkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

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
                // Copied under a temporary name first, so a failed copy never looks finished.
                dbFile.getParentFile().mkdirs();
                File tmpFile = new File(dbFile.getPath() + ".tmp");
                try (InputStream in = context.getAssets().open(fileName);
                     OutputStream out = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!tmpFile.renameTo(dbFile)) {
                    FkLog.error("cannot move " + tmpFile + " to " + dbFile);
                    return null;
                }
            }
            return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            FkLog.error("cannot open database " + fileName + ": " + e.getLocalizedMessage());
            return null;
        }
    }
}
