/*
 * Gson-mapped reply holding only mobo_id, which toString prints under the label ModelUpdateInfo.
 */
package vn.lanbevan.mobo.model;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
		@SerializedName("mobo_id") private String moboId;

		public String getMoboId() {
			return moboId;
		}

		public void setMoboId(String moboId) {
			this.moboId = moboId;
		}

		@Override
		public String toString() {
			return "ModelUpdateInfo [moboId=" + moboId + "]";
		}

}
