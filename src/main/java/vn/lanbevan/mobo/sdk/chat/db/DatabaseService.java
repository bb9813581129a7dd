/*
 * Gives the chat code one static entry point for storing, loading and deleting chat messages,
 * recent chats, friends, group members, admin records and Mobo messages. Every method goes through
 * one DAOSession taken from MoboSDK when the class is first loaded, so that session must exist
 * before any method here is used. Writes use insert-or-replace on each entity's key, deletes run
 * as bulk SQL deletes filtered by a column value, and single-row lookups return null when nothing
 * matches.
 */
package vn.lanbevan.mobo.sdk.chat.db;

import java.util.Collections;
import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.sdk.chat.db.DAO.ChatMessageDAO;
import vn.lanbevan.mobo.sdk.chat.db.DAO.ChatRecentDAO;
import vn.lanbevan.mobo.sdk.chat.db.DAO.DAOSession;
import vn.lanbevan.mobo.sdk.chat.db.DAO.FriendDAO;
import vn.lanbevan.mobo.sdk.chat.db.DAO.GroupMemberDAO;
import vn.lanbevan.mobo.sdk.chat.db.DAO.MoboAdminDAO;
import vn.lanbevan.mobo.sdk.chat.db.DAO.MoboMessageDAO;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatMessage;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelChatRecent;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelFriend;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelGroupMember;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboMessage;

public class DatabaseService {
	/**
	 * Read once in the static initializer; if MoboSDK returns null at that moment, every method
	 * here fails with a NullPointerException, and a later change to the SDK's session is not seen.
	 */
	private static DAOSession daoSession;
	
	static {
		daoSession = MoboSDK.getInstance().getDaoSession();
	}
	
	public static void addOrUpdateChatMessage(DBModelChatMessage chatMessage) {
		// insertOrReplace overwrites the row holding the same primary key, so repeated calls with
		// one entity update it instead of adding a duplicate.
		daoSession.getChatMessageDAO().insertOrReplace(chatMessage);
	}
	
	public static void addOrUpdateChatRecent(DBModelChatRecent chatRecentMesg) {
		daoSession.getChatRecentDAO().insertOrReplace(chatRecentMesg);
	}
	
	public static void addOrUpdateFriend(DBModelFriend friend) {
		daoSession.getFriendDao().insertOrReplace(friend);
	}
	
	public static void addOrUpdateGroupMember(DBModelGroupMember groupMember){
		daoSession.getGroupMemberDAO().insertOrReplace(groupMember);
	}
	
	public static void addOrUpdateMoboAdmin(DBModelMoboAdmin moboAdmin) {
		daoSession.getMoboAdminDAO().insertOrReplace(moboAdmin);
	}
	
	public static void addOrUpdateMoboMessage(DBModelMoboMessage moboMessage) {
		daoSession.getMoboMessageDAO().insertOrReplace(moboMessage);
	}

	public static void deleteAllMoboMessage() {
		daoSession.getMoboMessageDAO().deleteAll();
	}

	public static void deleteChatMessageByCid(String cid) {
		// Like the other deletes here, this runs straight in SQL and leaves already-loaded
		// entities in the session cache, so a later load by key in this session may still return a
		// deleted object.
		daoSession.getChatMessageDAO().queryBuilder()
				.where(ChatMessageDAO.Properties.Cid.eq(cid))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public static void deleteChatMessageByGroupId(String groupId) {
		daoSession.getChatMessageDAO().queryBuilder()
		.where(ChatMessageDAO.Properties.GroupId.eq(groupId))
		.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public static void deleteChatRecentByGroupId(String groupId) {
		daoSession.getChatRecentDAO().queryBuilder()
		.where(ChatRecentDAO.Properties.GroupId.eq(groupId))
		.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	public static void deleteGroupMember(String groupId){
		daoSession.getGroupMemberDAO().queryBuilder()
		.where(GroupMemberDAO.Properties.GroupId.eq(groupId))
		.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public static void deleteMoboMessageByCid(String cid) {
		daoSession.getMoboMessageDAO().queryBuilder()
				.where(MoboMessageDAO.Properties.Cid.eq(cid))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	public static void deleteMoboMessageByListCid(List<String> listCid) {
		// Removes every row whose Cid is in listCid with one statement rather than one delete per
		// id.
		daoSession.getMoboMessageDAO().queryBuilder()
				.where(MoboMessageDAO.Properties.Cid.in(listCid))
				.buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	public static List<DBModelChatRecent> getAllChatRecent() {
		return daoSession.getChatRecentDAO().loadAll();
	}

	public static List<DBModelFriend> getAllFriend() {
		return daoSession.getFriendDao().loadAll();
	}

	public static List<DBModelGroupMember> getAllGroupMember() {
		return daoSession.getGroupMemberDAO().loadAll();
	}

	public static List<DBModelMoboMessage> getAllMoboMessage() {
		// Sorted by Time in descending order, the same order getNewestMoboMessage takes its single
		// row from.
		return daoSession.getMoboMessageDAO().queryBuilder()
				.orderDesc(MoboMessageDAO.Properties.Time)
				.list();
	}

	public static DBModelChatMessage getChatMessageByCID(String cid) {
		List<DBModelChatMessage> rs = daoSession
				.getChatMessageDAO().queryBuilder()
				.where(ChatMessageDAO.Properties.Cid.eq(cid))
				.limit(1).list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static List<DBModelChatMessage> getChatMessageByGroupId(
			String groupId, String offset) {
		// Pages backwards from the highest Id, 20 per page, then reverses so the page reads in
		// ascending Id order. With ids 1 to 50 and offset "0" the query returns 50 down to 31 and
		// the caller gets 31 to 50; offset "20" gives 11 to 30. Integer.parseInt throws
		// NumberFormatException if offset is not a decimal number.
		List<DBModelChatMessage> rs = daoSession
				.getChatMessageDAO().queryBuilder()
				.where(ChatMessageDAO.Properties.GroupId.eq(groupId))
				.orderDesc(ChatMessageDAO.Properties.Id)
				.offset(Integer.parseInt(offset)).limit(20).list();
		Collections.reverse(rs);
		return rs;
	}

	public static DBModelChatRecent getChatRecentByGroupId(String groupId) {
		List<DBModelChatRecent> rs = daoSession
				.getChatRecentDAO().queryBuilder()
				.where(ChatRecentDAO.Properties.GroupId.eq(groupId))
				.limit(1).list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static DBModelFriend getFriendById(long id) {
		List<DBModelFriend> friendList = daoSession.getFriendDao()
				.queryBuilder().where(FriendDAO.Properties.Id.eq(id)).limit(1)
				.list();
		return friendList.isEmpty() ? null : friendList.get(0);
	}

	/**
	 * Returns the same list as getAllGroupMember.
	 */
	public static List<DBModelGroupMember> getGroupMember() {
		return daoSession.getGroupMemberDAO().loadAll();
	}
	
	public static DBModelGroupMember getGroupMemberByGroupId(String groupId){
		List<DBModelGroupMember> rs = daoSession.getGroupMemberDAO().queryBuilder()
			.where(GroupMemberDAO.Properties.GroupId.eq(groupId))
			.limit(1).list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static DBModelChatMessage getLastChatMessage(String groupId) {
		// Only rows whose Type equals 0 are considered, and the highest Id among them wins.
		List<DBModelChatMessage> rs = daoSession
				.getChatMessageDAO().queryBuilder()
				.where(ChatMessageDAO.Properties.GroupId.eq(groupId),
				        ChatMessageDAO.Properties.Type.eq(0))
				.orderDesc(ChatMessageDAO.Properties.Id).limit(1).list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static DBModelMoboMessage getLastMoboMessage() {
		// No ordering or limit is applied, so if several rows have IsLast equal to 1, which one is
		// returned depends on SQLite's row order.
		List<DBModelMoboMessage> rs = daoSession
				.getMoboMessageDAO().queryBuilder()
				.where(MoboMessageDAO.Properties.IsLast.eq(1))
				.list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	/**
	 * Loads the whole table and returns its first row, or null when it is empty.
	 */
	public static DBModelMoboAdmin getMoboAdmin() {
		List<DBModelMoboAdmin> moboAdminList = daoSession
				.getMoboAdminDAO().loadAll();
		return moboAdminList.isEmpty() ? null : moboAdminList.get(0);
	}

	public static DBModelMoboAdmin getMoboAdminById(long adminId) {
		List<DBModelMoboAdmin> moboAdminList = daoSession.getMoboAdminDAO()
				.queryBuilder()
				.where(MoboAdminDAO.Properties.AdminId.eq(adminId))
				.limit(1).list();
		return moboAdminList == null || moboAdminList.isEmpty() ? null : moboAdminList.get(0);
	}

	public static DBModelMoboMessage getMoboMessageByCid(String cid) {
		List<DBModelMoboMessage> rs = daoSession
				.getMoboMessageDAO().queryBuilder()
				.where(MoboMessageDAO.Properties.Cid.eq(cid))
				.list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	public static DBModelMoboMessage getNewestMoboMessage() {
		List<DBModelMoboMessage> rs = daoSession
				.getMoboMessageDAO().queryBuilder()
				.orderDesc(MoboMessageDAO.Properties.Time).limit(1)
				.list();
		return rs.isEmpty() ? null : rs.get(0);
	}

	/**
	 * An instance method, so it needs a DatabaseService object; each friend is written with its
	 * own insertOrReplace, one statement per element.
	 */
	public void addFriendList(List<DBModelFriend> friendList) {
		for (DBModelFriend friend : friendList) {
			daoSession.getFriendDao().insertOrReplace(friend);
		}
	}

}
