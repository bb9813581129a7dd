package vn.lanbevan.mobo.sdk.chat.model;

/**
 * A phone book entry; isSend is set once an SMS invite was opened for it.
 */
public class ModelPhoneContact {

	private String phoneNumber;

	private String name;

	private Boolean isSend;

	public ModelPhoneContact(String phoneNumber, String name) {
		this.phoneNumber = phoneNumber;
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getName() {
		return name;
	}

	public Boolean getIsSend() {
		return isSend;
	}

	public void setIsSend(Boolean isSend) {
		this.isSend = isSend;
	}
}
