/*
 * Stand-in for ActiveAndroid's query.From; not the real library.
 * The rest of a SELECT over one model's table: WHERE (with its values as SQL parameters),
 * ORDER BY, and running it into model instances.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Only where, orderBy and the two execute methods exist here; ActiveAndroid's From also has joins,
 * groupBy, having, limit and offset.
 */
public final class From {

    private final Class<? extends Model> type;
    private String where;
    private final List<String> args = new ArrayList<String>();
    private String orderBy;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /** The clause's "?" take the given values in order. */
    public From where(String clause, Object... values) {
        where = clause;
        args.clear();
        for (Object value : values) {
            if (value instanceof Boolean) {
                args.add((Boolean) value ? "1" : "0");
            } else {
                args.add(String.valueOf(value));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return run(null);
    }

    /** The first row, or null when there is none. */
    public <T extends Model> T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> run(String limit) {
        TableInfo info = TableInfo.get(type);
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(info.tableName).append('"');
        if (where != null) {
            sql.append(" WHERE ").append(where);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery(sql.toString(), args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new instance; ActiveAndroid reuses the cached instance of an
                // id it has already loaded.
                result.add(info.<T>load(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
