/*
 * Holds a contact name, a phone number and an integer result for one add request; the fields are
 * package-private, so same-package code can set them without the setters.
 */
package com.prisaria.event.beans;

public class AddEmercyLinkEvent {

	String strEmercyLinkName;
	String strEmerycLinkPhoneNO;
	int nResult;
	
	public int getnResult() {
		return nResult;
	}
	public void setnResult(int nResult) {
		this.nResult = nResult;
	}
	
	public String getStrEmercyLinkName() {
		return strEmercyLinkName;
	}
	public void setStrEmercyLinkName(String strEmercyLinkName) {
		this.strEmercyLinkName = strEmercyLinkName;
	}
	public String getStrEmerycLinkPhoneNO() {
		return strEmerycLinkPhoneNO;
	}
	public void setStrEmerycLinkPhoneNO(String strEmerycLinkPhoneNO) {
		this.strEmerycLinkPhoneNO = strEmerycLinkPhoneNO;
	}
	
}
