/*
 * Bundles a login name, a password string and an integer login state in one mutable holder;
 * nothing is validated, and the state is 0 until set.
 */
package com.prisaria.event.beans;

public class UpdateLoginEvent {
	
	private String strloginName;	
	private String strloginPWD;
	private int nloginstate;
	
	public String getStrloginName() {
		return strloginName;
	}
	public void setStrloginName(String strloginName) {
		this.strloginName = strloginName;
	}
	public String getStrloginPWD() {
		return strloginPWD;
	}
	public void setStrloginPWD(String strloginPWD) {
		this.strloginPWD = strloginPWD;
	}
	public int getNloginstate() {
		return nloginstate;
	}
	public void setNloginstate(int nloginstate) {
		this.nloginstate = nloginstate;
	}
	
	
	

}
