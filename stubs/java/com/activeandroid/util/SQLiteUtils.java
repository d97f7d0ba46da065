// Stand-in for ActiveAndroid's SQLiteUtils (the library is not served), written from its callers.
package com.activeandroid.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Raw SQL on the ActiveAndroid database. rawQuery and intQuery also run the UPDATE (or other
 * non-query) statements the app passes them; those return an empty list and 0.
 */
public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    /** The rows of a SELECT loaded as models of type; other statements are executed. */
    public static <T extends Model> List<T> rawQuery(Class<T> type, String sql, String[] selectionArgs) {
        if (!isQuery(sql)) {
            execSql(sql, selectionArgs);
            return new ArrayList<>();
        }
        return TableInfo.of(type).loadAll(cursor(sql, selectionArgs));
    }

    /** The first column of the first row as an int (0 when there is none); other statements are executed. */
    public static int intQuery(String sql, String[] selectionArgs) {
        if (!isQuery(sql)) {
            execSql(sql, selectionArgs);
            return 0;
        }
        Cursor c = cursor(sql, selectionArgs);
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Executes a statement that returns no rows; arguments as by {@link #arg(Object)}. */
    public static void execSql(String sql, Object[] args) {
        Object[] bind = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < bind.length; i++) bind[i] = arg(args[i]);
        ActiveAndroid.getDatabase().execSQL(sql, bind);
    }

    /** A cursor over a query; arguments as by {@link #arg(Object)}, null bound as NULL. */
    public static Cursor cursor(String sql, final Object[] args) {
        return ActiveAndroid.getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; args != null && i < args.length; i++) {
                    String value = arg(args[i]);
                    if (value == null) query.bindNull(i + 1);
                    else query.bindString(i + 1, value);
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    /** A bound argument: Boolean as "1"/"0", null as null, anything else by toString(). */
    public static String arg(Object value) {
        if (value == null) return null;
        if (value instanceof Boolean) return ((Boolean) value) ? "1" : "0";
        return value.toString();
    }

    private static boolean isQuery(String sql) {
        String head = sql.trim().toUpperCase(Locale.ROOT);
        return head.startsWith("SELECT") || head.startsWith("WITH") || head.startsWith("PRAGMA");
    }
}
