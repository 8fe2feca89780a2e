/*
 * Replacement of LitePal's org.litepal.crud.DataSupport (not served): the base class of the app's
 * stored models, a small ORM over Android's SQLite. Each model class has a table named after it
 * (lower case), made on first use from its stored fields (non-static, non-transient fields of
 * simple types: String, numbers, boolean, Date; @Column(ignore = true) left out) plus
 * "id INTEGER PRIMARY KEY AUTOINCREMENT", which the model's int/long field "id" mirrors. Columns
 * are the field names in lower case; a field added later gets its column. Conditions are SQL:
 * the first string is the where clause, the rest are its ? arguments.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.Collection;

/**
 * Only plain columns are kept: LitePal's association fields, isSaved(), setToDefault(), findAll
 * and aggregate queries have no counterpart in this stub.
 */
public class DataSupport {

    /** The row this object was read from or saved to; 0 while not saved. */
    long baseObjId;

    // ---------------------------------------------------------------- queries

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    // ---------------------------------------------------------------- static changes

    public static int delete(Class<?> modelClass, long id) {
        // Unlike LitePal's delete, rows of associated models in other tables are never touched;
        // only this table's row goes.
        ModelTable t = ModelTable.of(modelClass);
        return t.db().delete(t.name, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ModelTable t = ModelTable.of(modelClass);
        return t.db().delete(t.name, clause(conditions), args(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        ModelTable t = ModelTable.of(modelClass);
        return t.db().update(t.name, values, "id = ?", new String[]{String.valueOf(id)});
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        ModelTable t = ModelTable.of(modelClass);
        return t.db().update(t.name, values, clause(conditions), args(conditions));
    }

    /** Saves every object of the collection, all or none. */
    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return;
        }
        SQLiteDatabase db = ModelTable.of(collection.iterator().next().getClass()).db();
        db.beginTransaction();
        try {
            for (T model : collection) {
                model.store();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- instance changes

    /**
     * Inserts this object, or, when it is already stored (read or saved before, or its id field
     * names an existing row), writes all its fields to that row. Sets its id. False on a failure
     * (e.g. a unique column taken).
     */
    public boolean save() {
        try {
            store();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Writes to row id the fields whose values differ from those of a newly made object. */
    public int update(long id) {
        // There is no setToDefault here, which LitePal offers for writing a field back to its
        // default; a field equal to a new object's value is never written.
        ModelTable t = ModelTable.of(getClass());
        ContentValues values = t.changedValues(this);
        if (values.size() == 0) {
            return 0;
        }
        return t.db().update(t.name, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Writes to the rows that match the fields whose values differ from those of a newly made object. */
    public int updateAll(String... conditions) {
        ModelTable t = ModelTable.of(getClass());
        ContentValues values = t.changedValues(this);
        if (values.size() == 0) {
            return 0;
        }
        return t.db().update(t.name, values, clause(conditions), args(conditions));
    }

    /** Deletes this object's row; the number of rows deleted (0 when it was not stored). */
    public int delete() {
        ModelTable t = ModelTable.of(getClass());
        long id = rowId(t);
        if (id <= 0) {
            return 0;
        }
        int n = t.db().delete(t.name, "id = ?", new String[]{String.valueOf(id)});
        baseObjId = 0;
        return n;
    }

    // ---------------------------------------------------------------- internals

    private long rowId(ModelTable t) {
        return baseObjId > 0 ? baseObjId : t.idOf(this);
    }

    void store() {
        ModelTable t = ModelTable.of(getClass());
        SQLiteDatabase db = t.db();
        long id = rowId(t);
        if (id > 0 && exists(db, t, id)) {
            db.update(t.name, t.values(this, false), "id = ?", new String[]{String.valueOf(id)});
        } else {
            ContentValues values = t.values(this, true);
            if (id > 0) {
                values.put("id", id);
            }
            id = db.insertOrThrow(t.name, "id", values);
        }
        baseObjId = id;
        t.setId(this, id);
    }

    private static boolean exists(SQLiteDatabase db, ModelTable t, long id) {
        Cursor c = db.rawQuery("SELECT 1 FROM " + t.name + " WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length <= 1 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
