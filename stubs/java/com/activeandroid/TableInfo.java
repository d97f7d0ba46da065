// Part of the stand-in for ActiveAndroid (not served), written from its callers: the table of one
// Model class, read from its @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Table name, id column and @Column fields of a Model class; builds rows and loads models. */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();

    public final Class<?> type;
    public final String name;
    public final String idName;
    private final List<Field> fields = new ArrayList<>();

    private TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null || !Model.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type + " is not a Model with @Table");
        }
        this.type = type;
        this.name = table.name();
        this.idName = table.id();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<?> type) {
        TableInfo info = CACHE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            CACHE.put(type, info);
        }
        return info;
    }

    /** CREATE TABLE IF NOT EXISTS with every column, then an index for each index=true column. */
    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields) {
            Column col = f.getAnnotation(Column.class);
            sql.append(", ").append(col.name()).append(' ').append(sqlType(f.getType()));
            if (col.unique()) sql.append(" UNIQUE ON CONFLICT ").append(col.onUniqueConflict().name());
        }
        db.execSQL(sql.append(')').toString());
        for (Field f : fields) {
            Column col = f.getAnnotation(Column.class);
            if (col.index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS index_" + name + "_" + col.name()
                        + " ON " + name + " (" + col.name() + ")");
            }
        }
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    /** The @Column values of a model; booleans as 1 and 0. */
    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields) {
                String col = f.getAnnotation(Column.class).name();
                Object v = f.get(model);
                // Any type not matched below is stored by toString(), so a Model-typed field is
                // stored as its string form, unlike ActiveAndroid, which stores the referenced
                // row's id.
                if (v == null) values.putNull(col);
                else if (v instanceof Boolean) values.put(col, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Integer) values.put(col, (Integer) v);
                else if (v instanceof Long) values.put(col, (Long) v);
                else if (v instanceof Float) values.put(col, (Float) v);
                else if (v instanceof Double) values.put(col, (Double) v);
                else values.put(col, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model from the cursor's current row: each @Column field from its column, and the id. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            T model = (T) type.getDeclaredConstructor().newInstance();
            int idIndex = cursor.getColumnIndex(idName);
            if (idIndex >= 0 && !cursor.isNull(idIndex)) model.setId(cursor.getLong(idIndex));
            for (Field f : fields) {
                int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (i < 0) continue;
                // Only String, int, long, boolean, float and double fields, boxed or not, are read
                // back here; a field of any other type, such as an enum or a Model reference,
                // keeps whatever its constructor set, unlike ActiveAndroid, which also loads enums
                // by name and Model references by id.
                Class<?> t = f.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) f.set(model, null);
                } else if (t == String.class) f.set(model, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(model, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(model, cursor.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(model, cursor.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(model, cursor.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(model, cursor.getDouble(i));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + type, e);
        }
    }

    /** Every row of the cursor as models; closes the cursor. */
    public <T extends Model> List<T> loadAll(Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) list.add(this.<T>load(cursor));
        } finally {
            cursor.close();
        }
        return list;
    }
}
