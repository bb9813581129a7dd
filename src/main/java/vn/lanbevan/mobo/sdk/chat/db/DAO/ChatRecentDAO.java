/*
 * Stores the recent-chat list in the CHAT_RECENT table. greenDAO's AbstractDao writes a
 * DBModelChatRecent through bindValues and builds or refills one from a cursor through readEntity.
 * Properties, createTable, bindValues and readEntity all go by position, so a column that is added
 * or moved must change in each of them. Text columns may be NULL, while ID, LAST_TIME, IS_READ and
 * IS_ADMIN are always written.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;

/**
 * One row per conversation shown in the recent-chat list.
 */
public class ChatRecentDAO extends AbstractDao<DBModelChatRecent, Long> {

	public static final String TABLENAME = "CHAT_RECENT";

	/**
	 * Properties of entity ChatRecent.
	 */
	public static class Properties {
		/**
		 * Position 0 is the key. LAST_TIME is the only other long column and goes through bindLong
		 * and getLong.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "ID");
		public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
		public final static Property LastMessage = new Property(2, String.class, "lastMessage", false, "LAST_MESSAGE");
		public final static Property LastMessageTime = new Property(3, String.class, "lastMessageTime", false, "LAST_MESSAGE_TIME");
		public final static Property LastMessageDate = new Property(4, String.class, "lastMessageDate", false, "LAST_MESSAGE_DATE");
		public final static Property LastTime = new Property(5, long.class, "lastTime", false, "LAST_TIME");
		public final static Property ReadBy = new Property(6, String.class, "readBy", false, "READ_BY");
		public final static Property IsRead = new Property(7, int.class, "isRead", false, "IS_READ");
		public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
		public final static Property IsAdmin = new Property(9, int.class, "isAdmin", false, "IS_ADMIN");
	};

	public ChatRecentDAO(DaoConfig config) {
		super(config);
	}

	public ChatRecentDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// IF NOT EXISTS is added only when asked, so setup can run on a database that already has
		// the table.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// ID declared as INTEGER PRIMARY KEY is SQLite's row id for this table.
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' INTEGER PRIMARY KEY," // 0: id
				+ "'GROUP_ID' TEXT," // 1: groupId
				+ "'LAST_MESSAGE' TEXT," // 2: lastMessage
				+ "'LAST_MESSAGE_TIME' TEXT," // 3: lastMessageTime
				+ "'LAST_MESSAGE_DATE' TEXT," // 4: lastMessageDate
				+ "'LAST_TIME' INTEGER," // 5: lastTime
				+ "'READ_BY' TEXT," // 6: readBy
				+ "'IS_READ' INTEGER," // 7: isRead
				+ "'USER_ID' TEXT," // 8: userId
				+ "'IS_ADMIN' INTEGER);"); // 9: isAdmin
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// With ifExists false, dropping a table that is not there makes execSQL throw.
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelChatRecent entity) {
		// Clears the reused statement, so a null string field is stored as NULL rather than what
		// the previous row held.
		stmt.clearBindings();
		// Each bind index is the Properties position plus 1: id at 1, lastTime at 6, isAdmin at
		// 10.
		stmt.bindLong(1, entity.getId());
		String groupId = entity.getGroupId();
		if (groupId != null) {
			stmt.bindString(2, groupId);
		}
		String lastMessage = entity.getLastMessage();
		if (lastMessage != null) {
			stmt.bindString(3, lastMessage);
		}
		String lastMessageTime = entity.getLastMessageTime();
		if (lastMessageTime != null) {
			stmt.bindString(4, lastMessageTime);
		}
		String lastMessageDate = entity.getLastMessageDate();
		if (lastMessageDate != null) {
			stmt.bindString(5, lastMessageDate);
		}
		// Numbers are bound even when they are 0, so these columns are never NULL after a write.
		stmt.bindLong(6, entity.getLastTime());
		String readBy = entity.getReadBy();
		if (readBy != null) {
			stmt.bindString(7, readBy);
		}
		stmt.bindLong(8, entity.getIsRead());
		String userId = entity.getUserId();
		if (userId != null) {
			stmt.bindString(9, userId);
		}
		stmt.bindLong(10, entity.getIsAdmin());
	}

	@Override
	protected Long getKey(DBModelChatRecent entity) {
		// A null entity has no key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets AbstractDao put the new row id back on the object through
		// updateKeyAfterInsert.
		return true;
	}

	@Override
	protected DBModelChatRecent readEntity(Cursor cursor, int offset) {
		// Reads in Properties order starting at offset, so a cursor may carry these columns after
		// others. A NULL text column becomes null.
		return new DBModelChatRecent(
				cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
				cursor.getLong(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
				cursor.getInt(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
				cursor.getInt(offset + 9));
	}

	@Override
	protected void readEntity(Cursor cursor, DBModelChatRecent entity, int offset) {
		// Overwrites every field of an existing object from the cursor, in the same order as the
		// constructor form.
		entity.setId(cursor.getLong(offset + 0));
		entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setLastMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setLastMessageTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setLastMessageDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setLastTime(cursor.getLong(offset + 5));
		entity.setReadBy(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setIsRead(cursor.getInt(offset + 7));
		entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setIsAdmin(cursor.getInt(offset + 9));
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// The key is the first column of this entity's block.
		return cursor.getLong(offset + 0);
	}

	@Override
	protected Long updateKeyAfterInsert(DBModelChatRecent entity, long rowId) {
		// rowId is the ID column's value, because ID is the row id. Storing it keeps the object in
		// step with its row.
		entity.setId(rowId);
		return rowId;
	}

}
