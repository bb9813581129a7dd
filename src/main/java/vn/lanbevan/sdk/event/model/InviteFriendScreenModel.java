/*
 * Serves fixed invite-screen display values (a background color string and a 200 by 200 size) from
 * one lazily created shared instance; configData has an empty body, so the getters always return
 * the initial values.
 */
package vn.lanbevan.sdk.event.model;

public class InviteFriendScreenModel {

	static InviteFriendScreenModel instance;

	public static InviteFriendScreenModel getInstance(){
		if(instance == null){
			instance = new InviteFriendScreenModel();
		}
		return instance;
	}

	private String backGroundColor = "#FF45tf";
	private float width = 200;
	private float height = 200;
	
	public void configData(String json) {

	}

	public String getBackGroundColor() {
		return backGroundColor;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

}
