package com.selrotia.holly.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

/**
 * Base of the app's stored models: keeps when a record was last saved, so lists can show the
 * newest first.
 */
public abstract class BaseModel extends Model {

	/**
	 * Time of the last saveRecord, in milliseconds since the epoch.
	 */
	@Column(name = "update_at")
	public long updateAt;

	/**
	 * Stamps update_at with the current time, then inserts the record or updates its row.
	 */
	public Long saveRecord() {
		updateAt = System.currentTimeMillis();
		return save();
	}

	/**
	 * True while the record has no row: never saved, or deleted.
	 */
	public boolean isNewRecord() {
		return getId() == null;
	}
}
