// Stand-in for ActiveAndroid's Delete (the library is not served), written from its callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(C).where(..).execute(): deletes the matching rows of C's table. */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
