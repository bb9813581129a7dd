/*
 * Maps DBModelMoboAdmin, one system conversation, to the MOBO_ADMIN table for greenDAO. Unlike the
 * numeric-keyed DAOs, the key is the text ADMIN_ID. As a result getKey, readKey and
 * updateKeyAfterInsert all work with that string, and SQLite's rowid never becomes the entity's
 * key. Text columns are read with null checks. The two int flags, isRead and isShown, are always
 * bound.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;

/**
 * System conversations (assistant "1", admin "2"), keyed by their room id.
 */
public class MoboAdminDAO extends AbstractDao<DBModelMoboAdmin, String> {

	/**
	 * The DDL below quotes this name, and greenDAO's generated statements use it for inserts,
	 * updates and deletes.
	 */
	public static final String TABLENAME = "MOBO_ADMIN";

	/**
	 * Properties of entity MoboAdmin.
	 */
	public static class Properties {
		/**
		 * AdminId is the only primary key property. Its ordinal of 0 matches the first column in
		 * createTable and offset+0 in readEntity.
		 */
		public final static Property AdminId = new Property(0, String.class, "adminId", true, "ADMIN_ID");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
		public final static Property IsGroup = new Property(3, String.class, "isGroup", false, "IS_GROUP");
		public final static Property IsOnline = new Property(4, String.class, "isOnline", false, "IS_ONLINE");
		public final static Property LastTime = new Property(5, String.class, "lastTime", false, "LAST_TIME");
		/**
		 * IsRead and IsShown are local flags stored as INTEGER. The other columns hold text as the
		 * server sends it, including IS_GROUP and IS_ONLINE.
		 */
		public final static Property IsRead = new Property(6, int.class, "isRead", false, "IS_READ");
		public final static Property IsShown = new Property(7, int.class, "isShown", false, "IS_SHOWN");
	};

	public MoboAdminDAO(DaoConfig config) {
		super(config);
	}

	public MoboAdminDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// ADMIN_ID is TEXT PRIMARY KEY NOT NULL, so each system conversation is one row. Inserting
		// a second row with the same id fails unless the caller uses a replace or update path.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ADMIN_ID' TEXT PRIMARY KEY NOT NULL," // 0: adminId
				+ "'NAME' TEXT," // 1: name
				+ "'AVATAR' TEXT," // 2: avatar
				+ "'IS_GROUP' TEXT," // 3: isGroup
				+ "'IS_ONLINE' TEXT," // 4: isOnline
				+ "'LAST_TIME' TEXT," // 5: lastTime
				+ "'IS_READ' INTEGER," // 6: isRead
				+ "'IS_SHOWN' INTEGER);"); // 7: isShown
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelMoboAdmin entity) {
		// Clears the earlier bindings so that any string skipped below is bound as NULL.
		stmt.clearBindings();
		String adminId = entity.getAdminId();
		// A null adminId is left unbound, which means NULL. The NOT NULL constraint on ADMIN_ID
		// then makes the insert fail.
		if (adminId != null) {
			stmt.bindString(1, adminId);
		}
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(3, avatar);
		}
		String isGroup = entity.getIsGroup();
		if (isGroup != null) {
			stmt.bindString(4, isGroup);
		}
		String isOnline = entity.getIsOnline();
		if (isOnline != null) {
			stmt.bindString(5, isOnline);
		}
		String lastTime = entity.getLastTime();
		if (lastTime != null) {
			stmt.bindString(6, lastTime);
		}
		// The ints are bound unconditionally at 7 and 8. A row written by this DAO therefore never
		// has NULL in IS_READ or IS_SHOWN.
		stmt.bindLong(7, entity.getIsRead());
		stmt.bindLong(8, entity.getIsShown());
	}

	@Override
	protected String getKey(DBModelMoboAdmin entity) {
		return entity != null ? entity.getAdminId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected DBModelMoboAdmin readEntity(Cursor cursor, int offset) {
		// The constructor arguments follow column order: adminId, name, avatar, isGroup, isOnline,
		// lastTime, isRead, isShown. This has to match the DBModelMoboAdmin constructor's
		// parameter order.
		return new DBModelMoboAdmin(
				cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.getInt(offset + 6),
				cursor.getInt(offset + 7));
	}

	@Override
	protected void readEntity(Cursor cursor, DBModelMoboAdmin entity, int offset) {
		entity.setAdminId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setIsGroup(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setIsOnline(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setLastTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setIsRead(cursor.getInt(offset + 6));
		entity.setIsShown(cursor.getInt(offset + 7));
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		// Returns the text key, or null if the column is NULL. It is read the same way as in
		// readEntity, so the identity scope sees the same key.
		return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
	}

	@Override
	protected String updateKeyAfterInsert(DBModelMoboAdmin entity, long rowId) {
		// The rowid SQLite assigns is ignored, because the key is the admin id that the entity
		// already carries. For an entity with adminId "2", this returns "2" whatever the rowid is.
		return entity.getAdminId();
	}

}
