/*
 * Maps DBModelFriend to the FRIEND table and back, for greenDAO. The table has three columns, a
 * numeric ID and two text columns. bindValues writes an entity into a prepared insert or update
 * statement, and the two readEntity methods read a cursor row into a new or existing entity.
 * updateKeyAfterInsert copies the new row id into the entity.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;

/**
 * Friends by user id; the friend column holds the ModelFriend JSON.
 */
public class FriendDAO extends AbstractDao<DBModelFriend, Long> {

	/**
	 * Used unquoted by greenDAO's generated SQL and quoted in the DDL below. Both must name the
	 * same table.
	 */
	public static final String TABLENAME = "FRIEND";

	/**
	 * Properties of entity Friend.
	 */
	public static class Properties {
		/**
		 * The first Property argument is the column's ordinal. It must match the column order in
		 * createTable and the offsets used in readEntity and bindValues, where bind index =
		 * ordinal + 1.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "ID");
		public final static Property Friend = new Property(1, String.class, "friend", false, "FRIEND");
		public final static Property SessionId = new Property(2, String.class, "sessionId", false, "SESSION_ID");
	};

	public FriendDAO(DaoConfig config) {
		super(config);
	}

	public FriendDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'FRIEND' (...).
		// This lets the method run on a database that already has the table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' INTEGER PRIMARY KEY," // 0: id
				+ "'FRIEND' TEXT," // 1: friend
				+ "'SESSION_ID' TEXT);"); // 2: sessionId
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelFriend entity) {
		// clearBindings resets every parameter to NULL, so a null friend or sessionId, which is
		// left unbound below, is stored as NULL rather than keeping the previous row's value.
		stmt.clearBindings();
		// id is a primitive long, so it is always bound, and the stored ID is whatever the entity
		// holds. ID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid itself.
		stmt.bindLong(1, entity.getId());
		String friend = entity.getFriend();
		if (friend != null) {
			stmt.bindString(2, friend);
		}
		String sessionId = entity.getSessionId();
		if (sessionId != null) {
			stmt.bindString(3, sessionId);
		}
	}

	@Override
	protected Long getKey(DBModelFriend entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected DBModelFriend readEntity(Cursor cursor, int offset) {
		// Reads columns offset+0 to offset+2. The offset lets the same code read this table's
		// columns from a wider cursor, for example one that starts with another table's columns.
		return new DBModelFriend(
				cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected void readEntity(Cursor cursor, DBModelFriend entity, int offset) {
		entity.setId(cursor.getLong(offset + 0));
		entity.setFriend(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setSessionId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.getLong(offset + 0);
	}

	/**
	 * The rowid that SQLite returns after insert is the ID column, so writing it back keeps the
	 * entity and the identity scope keyed by the stored value.
	 */
	@Override
	protected Long updateKeyAfterInsert(DBModelFriend entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

}
