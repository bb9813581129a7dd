/*
 * Builds one greenDAO session over an open SQLiteDatabase that owns the six chat DAOs: messages,
 * recent chats, group members, friends, system conversations and their messages. The constructor
 * runs in three fixed steps: it prepares a per-session config for each DAO, builds each DAO on
 * that config with this session, then registers each DAO under its entity class. The configs stay
 * in fields because clearData needs them after the tables are emptied, to empty each identity
 * scope. Callers reach the DAOs through the getters.
 */
package vn.lanbevan.mobo.sdk.chat.db.DAO;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;

/**
 * One DAO per table, each working on its own copy of the master's config and identity scope.
 */
public class DAOSession extends AbstractDaoSession {

	/**
	 * Kept alongside the DAOs so that clearData can reach each DAO's identity scope. The DAO
	 * instances do not expose their config here.
	 */
	private final DaoConfig chatMessageDaoConfig, chatRecentDaoConfig, groupMemberDaoConfig,
			friendDaoConfig, moboAdminDaoConfig, moboMessageDaoConfig;

	private final ChatMessageDAO chatMessageDAO;
	private final ChatRecentDAO chatRecentDAO;
	private final GroupMemberDAO groupMemberDAO;
	private final FriendDAO friendDAO;
	private final MoboAdminDAO moboAdminDAO;
	private final MoboMessageDAO moboMessageDAO;

	public DAOSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Every config has to exist before any DAO is built, because each DAO constructor takes
		// its config. The daoConfigMap must hold an entry for each of the six DAO classes.
		chatMessageDaoConfig = config(daoConfigMap, ChatMessageDAO.class, type);
		chatRecentDaoConfig = config(daoConfigMap, ChatRecentDAO.class, type);
		groupMemberDaoConfig = config(daoConfigMap, GroupMemberDAO.class, type);
		friendDaoConfig = config(daoConfigMap, FriendDAO.class, type);
		moboAdminDaoConfig = config(daoConfigMap, MoboAdminDAO.class, type);
		moboMessageDaoConfig = config(daoConfigMap, MoboMessageDAO.class, type);

		// Passing this session gives each DAO its link back to the session that owns it.
		chatMessageDAO = new ChatMessageDAO(chatMessageDaoConfig, this);
		chatRecentDAO = new ChatRecentDAO(chatRecentDaoConfig, this);
		groupMemberDAO = new GroupMemberDAO(groupMemberDaoConfig, this);
		friendDAO = new FriendDAO(friendDaoConfig, this);
		moboAdminDAO = new MoboAdminDAO(moboAdminDaoConfig, this);
		moboMessageDAO = new MoboMessageDAO(moboMessageDaoConfig, this);

		// Maps each entity class to its DAO, so the session's generic calls that take an entity or
		// an entity class find the right table.
		registerDao(DBModelChatMessage.class, chatMessageDAO);
		registerDao(DBModelChatRecent.class, chatRecentDAO);
		registerDao(DBModelGroupMember.class, groupMemberDAO);
		registerDao(DBModelFriend.class, friendDAO);
		registerDao(DBModelMoboAdmin.class, moboAdminDAO);
		registerDao(DBModelMoboMessage.class, moboMessageDAO);
	}

	/**
	 * Looks up the master config for daoClass, clones it, then sets up an identity scope of the
	 * given type on the clone. If the map has no entry for daoClass, get returns null and clone
	 * throws a NullPointerException.
	 */
	private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> map,
			Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
		DaoConfig config = map.get(daoClass).clone();
		config.initIdentityScope(type);
		return config;
	}

	/** Deletes the rows of every chat table and forgets the cached entities. */
	public void clearData() {
		// Empties all six tables first. The cached entities are dropped only after the rows are
		// gone.
		chatMessageDAO.deleteAll();
		chatRecentDAO.deleteAll();
		groupMemberDAO.deleteAll();
		friendDAO.deleteAll();
		moboAdminDAO.deleteAll();
		moboMessageDAO.deleteAll();
		// Lists the same six configs as the DAOs above. A new table must be added both here and to
		// the deleteAll calls.
		DaoConfig[] configs = { chatMessageDaoConfig, chatRecentDaoConfig, groupMemberDaoConfig,
				friendDaoConfig, moboAdminDaoConfig, moboMessageDaoConfig };
		for (DaoConfig config : configs) {
			// A config set up with no identity scope type holds no scope, so it is skipped rather
			// than cleared.
			if (config.getIdentityScope() != null) {
				config.getIdentityScope().clear();
			}
		}
	}

	public ChatMessageDAO getChatMessageDAO() {
		return chatMessageDAO;
	}

	public ChatRecentDAO getChatRecentDAO() {
		return chatRecentDAO;
	}

	public GroupMemberDAO getGroupMemberDAO() {
		return groupMemberDAO;
	}

	public FriendDAO getFriendDao() {
		return friendDAO;
	}

	public MoboAdminDAO getMoboAdminDAO() {
		return moboAdminDAO;
	}

	public MoboMessageDAO getMoboMessageDAO() {
		return moboMessageDAO;
	}
}
