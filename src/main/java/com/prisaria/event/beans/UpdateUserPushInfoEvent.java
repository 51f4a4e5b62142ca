/*
 * Pairs a user ID string with a channel ID string in one mutable holder; both stay null until set.
 */
package com.prisaria.event.beans;

public class UpdateUserPushInfoEvent {

	private String strUserID;
	private String strChannelID;
	
	public String getStrUserID() {
		return strUserID;
	}
	public void setStrUserID(String strUserID) {
		this.strUserID = strUserID;
	}
	public String getStrChannelID() {
		return strChannelID;
	}
	public void setStrChannelID(String strChannelID) {
		this.strChannelID = strChannelID;
	}
	
	
	
}
