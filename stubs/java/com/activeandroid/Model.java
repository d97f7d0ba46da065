// Stand-in for ActiveAndroid's Model (the library is not served), written from its callers.
package com.activeandroid;

import com.activeandroid.query.Select;

/**
 * Base of the @Table classes. The row id is transient so Gson, which fills some models from JSON,
 * neither reads nor writes it.
 */
public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    final void setId(long id) {
        mId = id;
    }

    /** Inserts the row (then holds its id) or, once it has an id, updates that row. */
    public void save() {
        // Returns nothing, unlike ActiveAndroid's save(), which returns the row id.
        TableInfo info = TableInfo.of(getClass());
        android.content.ContentValues values = info.values(this);
        android.database.sqlite.SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId != null && db.update(info.name, values, info.idName + " = ?",
                new String[]{mId.toString()}) > 0) {
            return;
        }
        if (mId != null) values.put(info.idName, mId);
        mId = db.insertOrThrow(info.name, null, values);
    }

    /** The row of that id, or null. */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where(TableInfo.of(type).idName + " = ?", id).executeSingle();
    }
}
