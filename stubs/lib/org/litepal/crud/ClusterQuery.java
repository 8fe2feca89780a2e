/*
 * Part of the replacement of LitePal's org.litepal.crud (not served): a query begun by
 * DataSupport.where(conditions), with order, limit and offset, ended by find or count.
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * LitePal's ClusterQuery also offers select of columns and eager loading. This stub has neither,
 * so find always reads every column with SELECT *.
 */
public class ClusterQuery {

    private final String[] conditions;
    private String order;
    private int limit = -1;
    private int offset = -1;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** An SQL order, e.g. "covTime desc". */
    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public ClusterQuery offset(int value) {
        this.offset = value;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> find(Class<T> modelClass) {
        ModelTable t = ModelTable.of(modelClass);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(t.name);
        String where = DataSupport.clause(conditions);
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        if (order != null) {
            sql.append(" ORDER BY ").append(order);
        }
        if (limit >= 0 || offset >= 0) {
            sql.append(" LIMIT ").append(limit);
            if (offset >= 0) {
                sql.append(" OFFSET ").append(offset);
            }
        }
        List<T> list = new ArrayList<T>();
        Cursor c = t.db().rawQuery(sql.toString(), DataSupport.args(conditions));
        try {
            while (c.moveToNext()) {
                list.add((T) t.read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int count(Class<?> modelClass) {
        ModelTable t = ModelTable.of(modelClass);
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(t.name);
        String where = DataSupport.clause(conditions);
        if (where != null && !where.trim().isEmpty()) {
            sql.append(" WHERE ").append(where);
        }
        Cursor c = t.db().rawQuery(sql.toString(), DataSupport.args(conditions));
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }
}
