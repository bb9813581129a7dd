/*
 * Maps DBModelChatMessage objects to rows of the CHAT_MESSAGE table for greenDAO's AbstractDao.
 * AbstractDao calls bindValues to write a row and readEntity to build or refill an object from a
 * cursor. Binding and reading go by position, so the column order set by Properties must be the
 * same in createTable, bindValues and both readEntity methods. createTable and dropTable are
 * static and take the database directly.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;

/**
 * Chat messages, keyed by the numeric id the sender gave the row (its send time).
 */
public class ChatMessageDAO extends AbstractDao<DBModelChatMessage, Long> {

	public static final String TABLENAME = "CHAT_MESSAGE";

	/**
	 * Properties of entity ChatMessage.
	 */
	public static class Properties {
		/**
		 * The first number is the column position, and true marks the primary key. Renumbering a
		 * property means changing every place that binds or reads that position.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "ID");
		public final static Property Message = new Property(1, String.class, "message", false, "MESSAGE");
		public final static Property FromUserId = new Property(2, String.class, "fromUserId", false, "FROM_USER_ID");
		public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
		public final static Property TimeChat = new Property(4, String.class, "timeChat", false, "TIME_CHAT");
		public final static Property DateChat = new Property(5, String.class, "dateChat", false, "DATE_CHAT");
		public final static Property IsGroup = new Property(6, int.class, "isGroup", false, "IS_GROUP");
		public final static Property Cid = new Property(7, String.class, "cid", false, "CID");
		public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
		public final static Property Status = new Property(9, int.class, "status", false, "STATUS");
	};

	public ChatMessageDAO(DaoConfig config) {
		super(config);
	}

	public ChatMessageDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, IF NOT EXISTS is added, so running this on a database that
		// already has the table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// In SQLite an INTEGER PRIMARY KEY column is the row id, so ID is both the key and the
		// value an insert returns.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' INTEGER PRIMARY KEY," // 0: id
				+ "'MESSAGE' TEXT," // 1: message
				+ "'FROM_USER_ID' TEXT," // 2: fromUserId
				+ "'GROUP_ID' TEXT," // 3: groupId
				+ "'TIME_CHAT' TEXT," // 4: timeChat
				+ "'DATE_CHAT' TEXT," // 5: dateChat
				+ "'IS_GROUP' INTEGER," // 6: isGroup
				+ "'CID' TEXT," // 7: cid
				+ "'TYPE' INTEGER," // 8: type
				+ "'STATUS' INTEGER);"); // 9: status
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelChatMessage entity) {
		// The statement is reused between rows. Clearing it first stores each skipped null string
		// as NULL rather than the previous row's value.
		stmt.clearBindings();
		// Bind indexes are 1-based, one above each Properties position. The id is always bound, so
		// the row keeps the id set on the object, and a second row with the same id conflicts with
		// the primary key.
		stmt.bindLong(1, entity.getId());
		String message = entity.getMessage();
		if (message != null) {
			stmt.bindString(2, message);
		}
		String fromUserId = entity.getFromUserId();
		if (fromUserId != null) {
			stmt.bindString(3, fromUserId);
		}
		String groupId = entity.getGroupId();
		if (groupId != null) {
			stmt.bindString(4, groupId);
		}
		String timeChat = entity.getTimeChat();
		if (timeChat != null) {
			stmt.bindString(5, timeChat);
		}
		String dateChat = entity.getDateChat();
		if (dateChat != null) {
			stmt.bindString(6, dateChat);
		}
		// Int columns are always bound, so they are never stored as NULL.
		stmt.bindLong(7, entity.getIsGroup());
		String cid = entity.getCid();
		if (cid != null) {
			stmt.bindString(8, cid);
		}
		stmt.bindLong(9, entity.getType());
		stmt.bindLong(10, entity.getStatus());
	}

	@Override
	protected Long getKey(DBModelChatMessage entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao write the inserted row's key back through
		// updateKeyAfterInsert.
		return true;
	}

	@Override
	protected DBModelChatMessage readEntity(Cursor cursor, int offset) {
		// Column k of this entity is read at offset + k, so these columns need not start at 0 in
		// the cursor. NULL text columns become null fields.
		return new DBModelChatMessage(
				cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
				cursor.getInt(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
				cursor.getInt(offset + 8),
				cursor.getInt(offset + 9));
	}

	@Override
	protected void readEntity(Cursor cursor, DBModelChatMessage entity, int offset) {
		// Refills an existing object in the same column order instead of creating a new one.
		entity.setId(cursor.getLong(offset + 0));
		entity.setMessage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setFromUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setTimeChat(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setDateChat(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setIsGroup(cursor.getInt(offset + 6));
		entity.setCid(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setType(cursor.getInt(offset + 8));
		entity.setStatus(cursor.getInt(offset + 9));
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.getLong(offset + 0);
	}

	@Override
	protected Long updateKeyAfterInsert(DBModelChatMessage entity, long rowId) {
		// Because ID is the row id, rowId equals the id that was bound: an object inserted with id
		// 42 gets 42 back here.
		entity.setId(rowId);
		return rowId;
	}

}
