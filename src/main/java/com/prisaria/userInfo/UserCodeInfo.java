/*
 * Holds one area entry as a display name and an area code, built from each JSON item the area
 * screen receives and shown as one drop-down row.
 */
package com.prisaria.userInfo;

public class UserCodeInfo 
{
	public String strCodeName=null;
	public String strCodeNO=null;
	
	public UserCodeInfo(String strName,String strNO)
	{
		strCodeName=strName;
		strCodeNO=strNO;
	}

	public String getStrCodeName() {
		return strCodeName;
	}

	public void setStrCodeName(String strCodeName) {
		this.strCodeName = strCodeName;
	}

	public String getStrCodeNO() {
		return strCodeNO;
	}

	public void setStrCodeNO(String strCodeNO) {
		this.strCodeNO = strCodeNO;
	}
	
	
}
