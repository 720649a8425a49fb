/*
 * Stand-in for ActiveAndroid's Model; not the real library.
 * A row of the table named by the subclass's @Table; its fields marked @Column are the columns,
 * and the row id lives in the "Id" column.
 */
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    /** Row id; null until the model has been saved or when it was deleted. */
    Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts a new row or updates the row of this id; returns the row id. */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        if (mId == null) {
            // A failed insert throws here; ActiveAndroid's save uses insert and keeps the -1 it
            // returns as the id.
            long id = db.insertOrThrow(info.tableName, null, info.toValues(this));
            mId = id;
        } else {
            db.update(info.tableName, info.toValues(this), TableInfo.ID_COLUMN + " = ?",
                    new String[] { String.valueOf(mId) });
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.get(getClass());
        ActiveAndroid.getDatabase(getClass()).delete(info.tableName, TableInfo.ID_COLUMN + " = ?",
                new String[] { String.valueOf(mId) });
        mId = null;
    }
}
