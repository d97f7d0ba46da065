// Stand-in for ActiveAndroid's Select (the library is not served), written from its callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select().from(C): a SELECT * over C's table. */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
