// Stand-in for ActiveAndroid's From (the library is not served), written from its callers.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The FROM part of a Select or Delete. where() calls are joined with AND, each in parentheses;
 * arguments bind in order (Boolean as "1"/"0", others by toString()).
 */
public final class From {

    private final TableInfo table;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;
    private Integer limit;

    From(Class<? extends Model> table, boolean delete) {
        this.table = TableInfo.of(table);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) Collections.addAll(this.args, args);
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = limit;
        return this;
    }

    private String sql(String head, boolean withTail) {
        String sql = head + " FROM " + table.name + where;
        if (withTail && orderBy != null) sql += " ORDER BY " + orderBy;
        if (withTail && limit != null) sql += " LIMIT " + limit;
        return sql;
    }

    /** The matching models (a Select), or runs the DELETE and returns an empty list (a Delete). */
    public <T extends Model> List<T> execute() {
        if (delete) {
            SQLiteUtils.execSql(sql("DELETE", false), args.toArray());
            // A Delete gives an empty list here, unlike ActiveAndroid, whose From.execute()
            // returns null for a Delete.
            return new ArrayList<>();
        }
        return table.loadAll(SQLiteUtils.cursor(sql("SELECT *", true), args.toArray()));
    }

    /** The first matching model, or null. */
    public <T extends Model> T executeSingle() {
        Integer saved = limit;
        limit = 1;
        List<T> list = execute();
        limit = saved;
        return list.isEmpty() ? null : list.get(0);
    }

    /** The number of matching rows. */
    public int count() {
        Cursor c = SQLiteUtils.cursor(sql("SELECT COUNT(*)", false), args.toArray());
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
