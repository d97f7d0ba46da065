// Stand-in for ActiveAndroid's Update (the library is not served), written from its callers.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * new Update(C).set("a = ?, b = ?", x, y).where("c = ?", z).execute(): an UPDATE of C's table;
 * set arguments bind before where arguments, where() calls are joined with AND.
 */
public final class Update {

    private final TableInfo table;
    private String set;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private final List<Object> whereArgs = new ArrayList<>();

    public Update(Class<? extends Model> table) {
        this.table = TableInfo.of(table);
    }

    public Update set(String clause, Object... args) {
        set = clause;
        this.args.clear();
        if (args != null) Collections.addAll(this.args, args);
        return this;
    }

    public Update where(String clause, Object... args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) Collections.addAll(whereArgs, args);
        return this;
    }

    public void execute() {
        if (set == null) throw new IllegalStateException("Update without set()");
        List<Object> all = new ArrayList<>(args);
        all.addAll(whereArgs);
        SQLiteUtils.execSql("UPDATE " + table.name + " SET " + set + where, all.toArray());
    }
}
