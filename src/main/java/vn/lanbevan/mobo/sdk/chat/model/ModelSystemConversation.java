/*
 * Pairs a system conversation with its last message. Gson fills both from the "admin" and
 * "message" objects of one reply entry.
 */
package vn.lanbevan.mobo.sdk.chat.model;

import com.google.gson.annotations.SerializedName;
import vn.lanbevan.mobo.sdk.chat.db.model.DBModelMoboAdmin;

/**
 * C_GET_SYSTEM_CONVERSATIONS entry: the conversation and its last message.
 */
public class ModelSystemConversation {

	/**
	 * Gson builds the database entity directly, so the result can go to MoboAdminDAO without
	 * copying. isRead and isShown stay 0 unless set.
	 */
	@SerializedName("admin")
	private DBModelMoboAdmin moboAdmin;

	@SerializedName("message")
	private ModelMoboMessage moboMessage;

	public DBModelMoboAdmin getMoboAdmin() {
		return moboAdmin;
	}

	public ModelMoboMessage getMoboMessage() {
		return moboMessage;
	}
}
