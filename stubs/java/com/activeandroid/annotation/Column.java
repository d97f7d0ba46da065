// Stand-in for ActiveAndroid's @Column (not served), written from its callers in the app's models.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a Model field stored in the column of the given name. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    enum ConflictAction { ROLLBACK, ABORT, FAIL, IGNORE, REPLACE }

    String name();

    /** Creates an index on the column. */
    boolean index() default false;

    /** Adds a UNIQUE constraint, resolved by onUniqueConflict. */
    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;
}
