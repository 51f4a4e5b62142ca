/*
 * Carries one file name string, which stays null until setStrFileName is called.
 */
package com.prisaria.event.beans;

public class FinishRecordEvent {
	
	private String strFileName;

	public String getStrFileName() {
		return strFileName;
	}

	public void setStrFileName(String strFileName) {
		this.strFileName = strFileName;
	}
	
}
