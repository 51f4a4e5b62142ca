package com.prisaria.userInfo;

/** One emergency contact of the logged-in user. */
public class UserEmercyLinkObject {
	private String name;
	private String phoneNO;

	/**
	 * Both values are stored as given and never reassigned; null is not checked.
	 */
	public UserEmercyLinkObject(String name, String phoneNO) {
		this.name = name;
		this.phoneNO = phoneNO;
	}
	public String getName() {
		return name;
	}
	public String getPhoneNO() {
		return phoneNO;
	}
}
