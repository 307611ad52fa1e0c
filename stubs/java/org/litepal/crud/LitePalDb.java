// Stand-in for LitePal, written for this project (LitePal is not served by any registry).
// The storage engine behind LitePal, LitePalSupport and DataSupport: one table per model class,
// created on first use from the class's fields, kept in an SQLite file of the application.
package org.litepal.crud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every model class in one SQLite file, always named litepal.db at schema version 1, whereas
 * LitePal takes the database name and version from litepal.xml. Tables are made lazily: database()
 * issues CREATE TABLE IF NOT EXISTS the first time a class is used after init, with an "id"
 * INTEGER PRIMARY KEY AUTOINCREMENT column plus one column per persisted field. The CREATED set
 * records which classes have had their table made, and init clears it.
 */
public final class LitePalDb {
    private static final String DB_NAME = "litepal.db";
    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final Set<Class<?>> CREATED = new HashSet<>();
    private static SQLiteOpenHelper helper;

    private LitePalDb() {
    }

    /** Opens the file of this application; a second call (a new Application in tests) reopens it. */
    public static synchronized void init(Context context) {
        if (helper != null) {
            helper.close();
        }
        // The empty onCreate and onUpgrade mean tables are only made by database(). A class that
        // gains a field keeps its existing table without the new column, unlike LitePal, which
        // adds new columns to its tables when the version in litepal.xml goes up.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        CREATED.clear();
    }

    /** The database, with the table of {@code modelClass} created if it is missing. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (helper == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (CREATED.add(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(modelClass)) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    static String table(Class<?> modelClass) {
        return "\"" + modelClass.getSimpleName().toLowerCase() + "\"";
    }

    /** The persisted fields: every non-static, non-transient field from the model up to LitePalSupport. */
    static synchronized List<Field> fields(Class<?> modelClass) {
        List<Field> list = FIELDS.get(modelClass);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.getName().equalsIgnoreCase("id") || !supported(f.getType())) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            FIELDS.put(modelClass, list);
        }
        return list;
    }

    private static boolean supported(Class<?> t) {
        return t == String.class || List.class.isAssignableFrom(t) || Arrays.asList(int.class, Integer.class,
                long.class, Long.class, boolean.class, Boolean.class, double.class, Double.class,
                float.class, Float.class).contains(t);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || List.class.isAssignableFrom(t)) {
            return "TEXT";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /** The field's value as SQLite stores it: numbers, text or null. */
    static Object sqlValue(Object model, Field f) {
        try {
            Object v = f.get(model);
            if (v instanceof Boolean) {
                return (Boolean) v ? 1L : 0L;
            }
            if (v instanceof List) {
                // A List field is written as one JSON text column through Gson and read back by
                // read() with the field's generic type. LitePal instead keeps each generic
                // collection field in a separate table of its own.
                return GSON.toJson(v, f.getGenericType());
            }
            return v;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** True for what LitePal treats as "not set": null, 0 and false. */
    static boolean isDefault(Object sqlValue) {
        return sqlValue == null || (sqlValue instanceof Number && ((Number) sqlValue).doubleValue() == 0);
    }

    static SQLiteStatement statement(SQLiteDatabase db, String sql, List<Object> args) {
        SQLiteStatement s = db.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            Object v = args.get(i);
            if (v == null) {
                s.bindNull(i + 1);
            } else if (v instanceof Float || v instanceof Double) {
                s.bindDouble(i + 1, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                s.bindLong(i + 1, ((Number) v).longValue());
            } else {
                s.bindString(i + 1, v.toString());
            }
        }
        return s;
    }

    /** Inserts the model's fields; returns the new row id. */
    static long insert(LitePalSupport model) {
        Class<?> c = model.getClass();
        SQLiteDatabase db = database(c);
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : fields(c)) {
            cols.append(cols.length() == 0 ? "\"" : ", \"").append(f.getName()).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
            args.add(sqlValue(model, f));
        }
        String sql = cols.length() == 0 ? "INSERT INTO " + table(c) + " DEFAULT VALUES"
                : "INSERT INTO " + table(c) + " (" + cols + ") VALUES (" + marks + ")";
        SQLiteStatement s = statement(db, sql, args);
        try {
            return s.executeInsert();
        } finally {
            s.close();
        }
    }

    /**
     * Writes the model's fields to the rows matching {@code where} (a clause with ? marks, then its
     * arguments; nothing = every row). With {@code skipDefaults}, null/0/false fields are left out.
     */
    static int update(LitePalSupport model, boolean skipDefaults, String... where) {
        Class<?> c = model.getClass();
        SQLiteDatabase db = database(c);
        StringBuilder set = new StringBuilder();
        List<Object> args = new ArrayList<>();
        for (Field f : fields(c)) {
            Object v = sqlValue(model, f);
            if (skipDefaults && isDefault(v)) {
                continue;
            }
            set.append(set.length() == 0 ? "\"" : ", \"").append(f.getName()).append("\" = ?");
            args.add(v);
        }
        if (set.length() == 0) {
            return 0;
        }
        String sql = "UPDATE " + table(c) + " SET " + set;
        if (where != null && where.length > 0) {
            sql += " WHERE " + where[0];
            args.addAll(Arrays.asList(where).subList(1, where.length));
        }
        SQLiteStatement s = statement(db, sql, args);
        try {
            return s.executeUpdateDelete();
        } finally {
            s.close();
        }
    }

    public static int delete(Class<?> modelClass, String... where) {
        SQLiteDatabase db = database(modelClass);
        if (where == null || where.length == 0) {
            return db.delete(table(modelClass), null, null);
        }
        return db.delete(table(modelClass), where[0], Arrays.copyOfRange(where, 1, where.length));
    }

    /** Rows of {@code modelClass} matching {@code where}, in {@code order} (null = by id). */
    public static <T> List<T> query(Class<T> modelClass, String[] where, String order, String limit) {
        SQLiteDatabase db = database(modelClass);
        String clause = where == null || where.length == 0 ? null : where[0];
        String[] args = clause == null ? null : Arrays.copyOfRange(where, 1, where.length);
        List<T> result = new ArrayList<>();
        Map<String, Field> byName = new HashMap<>();
        for (Field f : fields(modelClass)) {
            byName.put(f.getName().toLowerCase(), f);
        }
        try (Cursor cursor = db.query(table(modelClass), null, clause, args, null, null,
                order == null ? "\"id\" ASC" : order, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    String name = cursor.getColumnName(i).toLowerCase();
                    if (name.equals("id")) {
                        ((LitePalSupport) model).baseObjId = cursor.getLong(i);
                    } else if (byName.containsKey(name) && !cursor.isNull(i)) {
                        Field f = byName.get(name);
                        f.set(model, read(cursor, i, f));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private static Object read(Cursor cursor, int i, Field f) {
        Class<?> t = f.getType();
        if (t == String.class) {
            return cursor.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        }
        return GSON.fromJson(cursor.getString(i), f.getGenericType());
    }
}
