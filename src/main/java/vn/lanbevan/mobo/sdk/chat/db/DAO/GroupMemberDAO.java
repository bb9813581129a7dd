/*
 * Maps DBModelGroupMember objects to rows of the GROUP_MEMBER table for greenDAO. Each Property's
 * ordinal is both the cursor column offset used by readEntity and, plus one, the statement bind
 * index used by bindValues. The column order in createTable, Properties, bindValues and both
 * readEntity methods must therefore stay in step. The primary key is the id the caller sets on the
 * entity, not one chosen by SQLite.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;

public class GroupMemberDAO extends AbstractDao<DBModelGroupMember, Long> {

	public static final String TABLENAME = "GROUP_MEMBER";

	/**
	 * Properties of entity GroupMember.
	 */
	public static class Properties {
		/**
		 * Ordinal 0 and the true flag mark ID as the primary key; query builders use these
		 * Property objects in where and order clauses, as DatabaseService does with GroupId.
		 */
		public final static Property Id = new Property(0, Long.class, "id",
				true, "ID");
		public final static Property GroupId = new Property(1, String.class,
				"groupId", false, "GROUP_ID");
		public final static Property Name = new Property(2, String.class,
				"name", false, "NAME");
		public final static Property Avatar = new Property(3, String.class,
				"avatar", false, "AVATAR");
		public final static Property Members = new Property(4, String.class,
				"members", false, "MEMBERS");
		public final static Property IsGroup = new Property(5, Integer.class,
				"isGroup", false, "IS_GROUP");
		public final static Property SessionId = new Property(6, String.class,
				"sessionId", false, "SESSION_ID");
		public final static Property GroupType = new Property(7, Integer.class,
				"groupType", false, "GROUP_TYPE");		
	};

	public GroupMemberDAO(DaoConfig config) {
		super(config);
	}

	public GroupMemberDAO(DaoConfig config, DAOSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true an existing table is left untouched instead of making CREATE TABLE
		// fail.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
				+ "'ID' LONG PRIMARY KEY NOT NULL," // 0: id
				+ "'GROUP_ID' TEXT," // 1: groupId
				+ "'NAME' TEXT," // 2: name
				+ "'AVATAR' TEXT," // 3: avatar
				+ "'MEMBERS' TEXT," // 4: members
				+ "'IS_GROUP' INTEGER," // 5: isGroup
				+ "'SESSION_ID' TEXT," // 6: sessionId
				+ "'GROUP_TYPE' INTEGER);"); // 7: groupType
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
				+ TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, DBModelGroupMember entity) {
		// The statement is reused across inserts, so old values are cleared first; any string left
		// unbound below is then written as NULL rather than the previous entity's value.
		stmt.clearBindings();

		// Bind indexes are one-based, so column ordinal 0 (ID) goes to index 1.
		stmt.bindLong(1, entity.getId());

		String groupId = entity.getGroupId();
		if (groupId != null) {
			stmt.bindString(2, groupId);
		}

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(3, name);
		}

		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(4, avatar);
		}

		String members = entity.getMembers();
		if (members != null) {
			stmt.bindString(5, members);
		}

		// isGroup and groupType go through int locals, so these two columns are always written as
		// integers, never NULL.
		int isGroup = entity.getIsGroup();
		stmt.bindLong(6, isGroup);

        String sessionId = entity.getSessionId();
        if (sessionId != null) {
            stmt.bindString(7, sessionId);
        }

        int groupType = entity.getGroupType();
        stmt.bindLong(8, groupType);
	}

	@Override
	protected Long getKey(DBModelGroupMember entity) {
		// Returns null for a null entity instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

	@Override
	protected DBModelGroupMember readEntity(Cursor cursor, int offset) {
		// Each column is read at offset plus its ordinal, so an entity can be read from a cursor
		// whose columns begin after other columns; with offset 3 the NAME column comes from cursor
		// index 5.
		DBModelGroupMember entity = new DBModelGroupMember(cursor.getLong(offset + 0),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor
						.getString(offset + 2),
				cursor.isNull(offset + 3) ? null : cursor
						.getString(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor
						.getString(offset + 4),
				cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5),
				cursor.isNull(offset + 6) ? null : cursor
						.getString(offset + 6),
				cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7)
				  );
		return entity;
	}

	/**
	 * Refreshes an existing object in place with the same column mapping, rather than building a
	 * new one.
	 */
	@Override
	protected void readEntity(Cursor cursor, DBModelGroupMember entity, int offset) {
		entity.setId(cursor.getLong(offset + 0));
		entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor
				.getString(offset + 1));
		entity.setName(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor
				.getString(offset + 3));
		entity.setMembers(cursor.isNull(offset + 4) ? null : cursor
				.getString(offset + 4));
		entity.setIsGroup(cursor.isNull(offset + 5) ? null : cursor
				.getInt(offset + 5));
		entity.setSessionId(cursor.isNull(offset + 6) ? null : cursor
				.getString(offset + 6));
		entity.setGroupType(cursor.isNull(offset + 7) ? null : cursor
				.getInt(offset + 7));
		
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.getLong(offset + 0);
	}

	@Override
	protected Long updateKeyAfterInsert(DBModelGroupMember entity, long rowId) {
		// Ignores the rowId SQLite returns and keeps the caller-assigned id as the key, so the
		// entity must carry its id before it is inserted.
		return entity.getId();
	}

}
