// Stand-in for LitePal, written for this project (LitePal is not served by any registry).
// Static entry points over Android's SQLite: tables come from the model classes, values are bound
// as parameters, and the caller's where clauses go to SQLite with their ? arguments.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalDb;
import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

public class LitePal {
    /** Opens the database file of the application; call once from Application.onCreate. */
    public static void initialize(Context context) {
        LitePalDb.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery().findFirst(modelClass);
    }

    /** Deletes the rows matching the conditions (clause, then arguments); none = every row. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDb.delete(modelClass, conditions);
    }

    /** Saves every model in one transaction. */
    public static <T extends LitePalSupport> void saveAll(Collection<T> models) {
        if (models.isEmpty()) {
            return;
        }
        SQLiteDatabase db = LitePalDb.database(models.iterator().next().getClass());
        db.beginTransaction();
        try {
            for (T model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
