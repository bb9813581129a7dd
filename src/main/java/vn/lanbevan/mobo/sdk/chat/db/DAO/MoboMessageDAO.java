/*
 * Maps DBModelMoboMessage, one message in a system conversation, to the MOBO_MESSAGE table for
 * greenDAO. The table has a numeric ID key, nine columns with the sender, room, text, time, chat
 * id and activity type, and an isLast flag. bindValues writes columns in ordinal order, and both
 * readEntity variants read them back at the same offsets. After an insert, updateKeyAfterInsert
 * stores SQLite's rowid into the entity's id.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;

/**
 * Messages of the system conversations.
 */
public class MoboMessageDAO extends AbstractDao<DBModelMoboMessage, Long> {

	/**
	 * The DDL below and greenDAO's generated statements both use this name.
	 */
	public static final String TABLENAME = "MOBO_MESSAGE";

	/**
	 * Properties of entity MoboMessage.
	 */
	public static class Properties {
		/**
		 * The ordinals 0 to 9 must match the column order in createTable, the offsets in
		 * readEntity and the bind indexes in bindValues, where bind index = ordinal + 1.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "ID");
		public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
		public final static Property Fullname = new Property(2, String.class, "fullname", false, "FULLNAME");
		public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
		public final static Property GroupId = new Property(4, String.class, "groupId", false, "GROUP_ID");
		public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
		public final static Property Time = new Property(6, String.class, "time", false, "TIME");
		/**
		 * Cid and ActivityType are TEXT columns, filled from the CID and AT keys of a system
		 * message's content.
		 */
		public final static Property Cid = new Property(7, String.class, "cid", false, "CID");
		public final static Property ActivityType = new Property(8, String.class, "activityType", false, "ACTIVITY_TYPE");
		/**
		 * IsLast is the only int column apart from the key. It is always bound, so it is never
		 * NULL for rows written here.
		 */
		public final static Property IsLast = new Property(9, int.class, "isLast", false, "IS_LAST");
	};

	public MoboMessageDAO(DaoConfig config) {
		super(config);
	}

	public MoboMessageDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// ID is INTEGER PRIMARY KEY, so it aliases SQLite's rowid. All other columns accept NULL.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' INTEGER PRIMARY KEY," // 0: id
				+ "'USER_ID' TEXT," // 1: userId
				+ "'FULLNAME' TEXT," // 2: fullname
				+ "'AVATAR' TEXT," // 3: avatar
				+ "'GROUP_ID' TEXT," // 4: groupId
				+ "'MESSAGE' TEXT," // 5: message
				+ "'TIME' TEXT," // 6: time
				+ "'CID' TEXT," // 7: cid
				+ "'ACTIVITY_TYPE' TEXT," // 8: activityType
				+ "'IS_LAST' INTEGER);"); // 9: isLast
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelMoboMessage entity) {
		// Resets every parameter to NULL first, so each of the eight optional strings that is null
		// below stays NULL.
		stmt.clearBindings();
		// The primitive id is always bound, and its value becomes the row's ID.
		stmt.bindLong(1, entity.getId());
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(2, userId);
		}
		String fullname = entity.getFullname();
		if (fullname != null) {
			stmt.bindString(3, fullname);
		}
		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(4, avatar);
		}
		String groupId = entity.getGroupId();
		if (groupId != null) {
			stmt.bindString(5, groupId);
		}
		String message = entity.getMessage();
		if (message != null) {
			stmt.bindString(6, message);
		}
		String time = entity.getTime();
		if (time != null) {
			stmt.bindString(7, time);
		}
		String cid = entity.getCid();
		if (cid != null) {
			stmt.bindString(8, cid);
		}
		String activityType = entity.getActivityType();
		if (activityType != null) {
			stmt.bindString(9, activityType);
		}
		// Bind index 10 for ordinal 9. If this index is shifted, isLast lands in ACTIVITY_TYPE.
		stmt.bindLong(10, entity.getIsLast());
	}

	@Override
	protected Long getKey(DBModelMoboMessage entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected DBModelMoboMessage readEntity(Cursor cursor, int offset) {
		// Reads the ten columns starting at offset. offset+9 is read with getInt, matching the int
		// isLast field, and the string columns map NULL to null.
		return new DBModelMoboMessage(
				cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
				cursor.getInt(offset + 9));
	}

	@Override
	protected void readEntity(Cursor cursor, DBModelMoboMessage entity, int offset) {
		// Overwrites every field of an existing entity, so a reused instance holds nothing from
		// its earlier row.
		entity.setId(cursor.getLong(offset + 0));
		entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFullname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setGroupId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setCid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setActivityType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setIsLast(cursor.getInt(offset + 9));
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// The key sits in the first column, the same position readEntity reads the id from, so
		// cached and loaded entities agree.
		return cursor.getLong(offset + 0);
	}

	/**
	 * SQLite's rowid for the inserted row is the ID column, so it is copied into the entity and
	 * returned as its key.
	 */
	@Override
	protected Long updateKeyAfterInsert(DBModelMoboMessage entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

}
