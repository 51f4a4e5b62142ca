/*
 * Carries one location fix, as longitude and latitude strings plus address text, which
 * MyBackService fills in before posting it on AppBus.
 */
package com.prisaria.event.beans;

public class UpdateGPSInfoEvent {
	private String strLongitude;
	private String strLatitude;
	private String locAddress;
	public String getStrLongitude() {
		return strLongitude;
	}
	public void setStrLongitude(String strLongitude) {
		this.strLongitude = strLongitude;
	}
	public String getStrLatitude() {
		return strLatitude;
	}
	public void setStrLatitude(String strLatitude) {
		this.strLatitude = strLatitude;
	}
	public String getLocAddress() {
		return locAddress;
	}
	public void setLocAddress(String locAddress) {
		this.locAddress = locAddress;
	}
}
