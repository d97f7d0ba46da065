// Stand-in for ActiveAndroid's ActiveAndroid class (the library is not served), written from its callers.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

/**
 * Opens the database named by the manifest meta-data AA_DB_NAME and creates the tables of the
 * Model classes listed (comma-separated) in AA_MODELS. Calling it again closes the old database.
 */
public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (sDatabase != null && sDatabase.isOpen()) {
            sDatabase.close();
        }
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no meta-data: defaults below
        }
        String name = meta == null ? null : meta.getString("AA_DB_NAME");
        String models = meta == null ? null : meta.getString("AA_MODELS");
        SQLiteDatabase db = context.openOrCreateDatabase(name == null ? "Application.db" : name,
                Context.MODE_PRIVATE, null);
        // No AA_MODELS means no tables here; ActiveAndroid itself then scans the app's classes for
        // Model subclasses.
        if (models == null) {
            Log.w("ActiveAndroid", "no AA_MODELS meta-data in the manifest: no tables created");
        } else {
            for (String model : models.split(",")) {
                if (model.trim().isEmpty()) continue;
                try {
                    TableInfo.of(Class.forName(model.trim())).create(db);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("AA_MODELS names an unknown class: " + model, e);
                }
            }
        }
        sDatabase = db;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
        }
        return sDatabase;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
