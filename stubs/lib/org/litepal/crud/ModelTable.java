/*
 * Part of the replacement of LitePal (not served): the table of one model class, made from its
 * fields, and the copying between model objects and rows.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class ModelTable {

    private static final Map<Class<?>, ModelTable> TABLES = new HashMap<Class<?>, ModelTable>();
    private static final Map<SQLiteDatabase, Set<String>> MADE = new WeakHashMap<SQLiteDatabase, Set<String>>();

    final Class<?> type;
    /** The table name, quoted for SQL (a model or field name may be an SQL keyword). */
    final String name;
    /** The model's own id field (int or long, named id), mirrored by the id column; may be null. */
    final Field idField;
    /** Stored fields by column name (the field name in lower case), without the id. */
    final Map<String, Field> columns = new java.util.LinkedHashMap<String, Field>();

    private ModelTable(Class<?> type) {
        this.type = type;
        this.name = quote(type.getSimpleName().toLowerCase(Locale.ROOT));
        Field id = null;
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(c);
        }
        Collections.reverse(chain);
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) {
                    continue;
                }
                Column col = f.getAnnotation(Column.class);
                if (col != null && col.ignore()) {
                    continue;
                }
                // Fields of other model types or collections are skipped, so no association
                // columns or tables are made, whereas LitePal maps those as associations.
                if (sqlType(f.getType()) == null) {
                    continue;
                }
                String column = f.getName().toLowerCase(Locale.ROOT);
                f.setAccessible(true);
                if (column.equals("id")) {
                    Class<?> t = f.getType();
                    if (t == int.class || t == long.class || t == Integer.class || t == Long.class) {
                        id = f;
                    }
                    continue;
                }
                columns.put(column, f);
            }
        }
        this.idField = id;
    }

    static synchronized ModelTable of(Class<?> type) {
        ModelTable t = TABLES.get(type);
        if (t == null) {
            t = new ModelTable(type);
            TABLES.put(type, t);
        }
        return t;
    }

    /** The database, with this model's table made (or given its new columns) if not done yet. */
    SQLiteDatabase db() {
        // Any model class gets its table on first use; LitePal makes only the classes listed in
        // litepal.xml.
        SQLiteDatabase db = Connector.getDatabase();
        synchronized (MADE) {
            Set<String> made = MADE.get(db);
            if (made == null) {
                made = new HashSet<String>();
                MADE.put(db, made);
            }
            if (!made.contains(name)) {
                make(db);
                made.add(name);
            }
        }
        return db;
    }

    private void make(SQLiteDatabase db) {
        Set<String> existing = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + name + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
            }
        } finally {
            c.close();
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(name)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> e : columns.entrySet()) {
                sql.append(", ").append(definition(e.getKey(), e.getValue()));
                Column col = e.getValue().getAnnotation(Column.class);
                if (col != null && col.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(")").toString());
            return;
        }
        // Columns are only added: a field removed or retyped keeps its old column, whereas
        // LitePal, on a version increase, also drops and changes columns.
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (existing.contains(e.getKey())) {
                continue;
            }
            db.execSQL("ALTER TABLE " + name + " ADD COLUMN " + definition(e.getKey(), e.getValue()));
            Column col = e.getValue().getAnnotation(Column.class);
            if (col != null && col.unique()) {
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
                        + quote(type.getSimpleName().toLowerCase(Locale.ROOT) + "_" + e.getKey() + "_unique")
                        + " ON " + name + " (" + quote(e.getKey()) + ")");
            }
        }
    }

    private static String definition(String column, Field f) {
        String def = quote(column) + " " + sqlType(f.getType());
        Column col = f.getAnnotation(Column.class);
        if (col != null && col.defaultValue().length() > 0) {
            def += " DEFAULT '" + col.defaultValue().replace("'", "''") + "'";
        }
        return def;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    long idOf(Object model) {
        if (idField == null) {
            return 0;
        }
        try {
            Object v = idField.get(model);
            return v == null ? 0 : ((Number) v).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setId(Object model, long id) {
        if (idField == null) {
            return;
        }
        try {
            Class<?> t = idField.getType();
            if (t == int.class || t == Integer.class) {
                idField.set(model, (int) id);
            } else {
                idField.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every column's value; null fields are left out when skipNulls (so the column default applies). */
    ContentValues values(Object model, boolean skipNulls) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            Object v = get(e.getValue(), model);
            if (v == null) {
                if (!skipNulls) {
                    cv.putNull(quote(e.getKey()));
                }
            } else {
                put(cv, quote(e.getKey()), v);
            }
        }
        return cv;
    }

    /** The columns whose field differs from its value in a newly made object of the model. */
    ContentValues changedValues(Object model) {
        Object fresh = newInstance();
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            Field f = e.getValue();
            Object v = get(f, model);
            Object base = fresh != null ? get(f, fresh) : typeDefault(f.getType());
            if (v == null ? base == null : v.equals(base)) {
                continue;
            }
            if (v == null) {
                cv.putNull(quote(e.getKey()));
            } else {
                put(cv, quote(e.getKey()), v);
            }
        }
        return cv;
    }

    Object newInstance() {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /** A model object made from the cursor's current row. */
    Object read(Cursor c) {
        Object model = newInstance();
        if (model == null) {
            throw new IllegalStateException(type.getName() + " has no constructor without arguments");
        }
        String[] names = c.getColumnNames();
        for (int i = 0; i < names.length; i++) {
            String column = names[i].toLowerCase(Locale.ROOT);
            if (column.equals("id")) {
                long id = c.getLong(i);
                setId(model, id);
                ((DataSupport) model).baseObjId = id;
                continue;
            }
            Field f = columns.get(column);
            if (f == null) {
                continue;
            }
            try {
                Object v = c.isNull(i) ? null : value(c, i, f.getType());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(model, v);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return model;
    }

    static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }

    private static Object value(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == Date.class) return new Date(c.getLong(i));
        if (t == byte[].class) return c.getBlob(i);
        if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.isEmpty() ? null : s.charAt(0);
        }
        return null;
    }

    private static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues cv, String key, Object v) {
        if (v instanceof String) cv.put(key, (String) v);
        else if (v instanceof Integer) cv.put(key, (Integer) v);
        else if (v instanceof Long) cv.put(key, (Long) v);
        else if (v instanceof Short) cv.put(key, (Short) v);
        else if (v instanceof Byte) cv.put(key, (Byte) v);
        else if (v instanceof Boolean) cv.put(key, ((Boolean) v) ? 1 : 0);
        else if (v instanceof Double) cv.put(key, (Double) v);
        else if (v instanceof Float) cv.put(key, (Float) v);
        else if (v instanceof Date) cv.put(key, ((Date) v).getTime());
        else if (v instanceof byte[]) cv.put(key, (byte[]) v);
        else if (v instanceof Character) cv.put(key, v.toString());
    }

    private static Object typeDefault(Class<?> t) {
        if (!t.isPrimitive()) return null;
        if (t == boolean.class) return false;
        if (t == char.class) return (char) 0;
        if (t == long.class) return 0L;
        if (t == double.class) return 0d;
        if (t == float.class) return 0f;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        return 0;
    }
}
