/*
 * Holds one friend entry (id, name, picture URL) plus a selection flag, and builds such entries
 * from a JSON string whose picture URL sits under picture.data.url.
 */
package vn.lanbevan.sdk.event.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelFriendFacebook {
	private String id;
	private String name;
	private String pictureName;

	/**
	 * Starts false and is not touched by setDataFromString; only the setter changes it.
	 */
	private Boolean isChoiseThisPersion = false;

	public Boolean getIsChoiseThisPersion() {
		return isChoiseThisPersion;
	}

	public void setIsChoiseThisPersion(Boolean isChoiseThisPersion) {
		this.isChoiseThisPersion = isChoiseThisPersion;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureName() {
		return pictureName;
	}

	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}

	/**
	 * Returns a new object rather than filling this one, and returns null if any of the four
	 * lookups fails. Example: {"id":"7","name":"An","picture":{"data":{"url":"u"}}} gives id "7",
	 * name "An", pictureName "u".
	 */
	public ModelFriendFacebook setDataFromString(String friend) {
		ModelFriendFacebook modelFriend = null;
		try {
			JSONObject json = new JSONObject(friend);

			String name = json.getString("name");
			String id = json.getString("id");
			JSONObject jsonObjectPicture = json.getJSONObject("picture");
			JSONObject jPic = jsonObjectPicture.getJSONObject("data");
			String pictureLink = jPic.getString("url");

			modelFriend = new ModelFriendFacebook();
			modelFriend.setId(id);
			modelFriend.setName(name);
			modelFriend.setPictureName(pictureLink);
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return modelFriend;
	}

}
