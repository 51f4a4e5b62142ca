/*
 * Holds one user's account, contact, location and push-channel data as a LiteOrm entity, with each
 * field mapped through annotations to a column of the table named below. Plain getters and setters
 * are the only access, so an instance is filled and read only through them. Implementing
 * Serializable lets an instance also pass through Java serialization carrying the same fields.
 */
package com.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * The table and column strings, not the Java field names, fix the stored schema. Renaming a field
 * leaves existing rows readable, while changing an annotation string points the field at a
 * different column.
 */
@Table("myuserinfo")
public class UserInfo implements Serializable  {

	/**
	 * With AUTO_INCREMENT the ORM assigns the key on insert, so a new instance holds 0 until then.
	 */
	@PrimaryKey(AssignType.AUTO_INCREMENT)
	private int id;
	/** 用户登录标志*/
	@Column("HasLogin")
	private int userhaslogin;	
	/** 用户登陆账号*/
	@Column("LoginName")
    private String userLoginName;	
	/** 用户密码*/
	@Column("LoginPWD")
	private String userLoginPWD;
	/** 用户手机号*/
	@Column("PhoneNO")
	private String userPhoneNO;
	/** 用户一键报警 手机号*/
	@Column("OneKeyAlmPhoneNO")	
	private String oneKeyAlmPhoneNO;
	/** 用户性别*/
	@Column("SexType")
	private int userSexType;
	/** 用户地区码*/
	@Column("AreaCode")
	private String userAreaCode;
	/** 百度x*/
	@Column("Longitude")
	private String strLongitude;
	/** 百度y*/
	@Column("Latitude")
	private String strLatitude;
	/** 百度定位类型*/
	@Column("LocType")
	private int nLocType;
	/** 百度定位地址*/
	@Column("LocAddr")
	private String locAddr;
	/** 用户地区码*/
	@Column("AreaCode_1")
	private String userAreaCode_1;
	/** 用户地区码*/
	@Column("AreaCode_2")
	private String userAreaCode_2;
	/** 用户地区码*/
	@Column("AreaCode_3")
	private String userAreaCode_3;
	/** 用户地区码*/
	@Column("AreaCode_4")
	private String userAreaCode_4;
	/** 用户地区码名*/
	@Column("AreaCodeName")
	private String userAreaCodeName;
	/**
     * 百度用户ID（baiduUserID）
     */
    @Column("baiduUserID")
    private String baiduUserID = "";
	/**
     * 百度 ChannelID（channelID）
     */
    @Column("ChannelID")
    private String baiduchannelID = "";    	
    
    
	/**
	 * Accessors return the stored value as is, so int fields read 0 and most String fields read
	 * null when never set.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
    public String getUserPhoneNO() {
		return userPhoneNO;
	}
	/**
	 * Setters assign without checks, so null or empty strings are kept and stored exactly as
	 * given.
	 */
	public void setUserPhoneNO(String userPhoneNO) {
		this.userPhoneNO = userPhoneNO;
	}
	public String getUserLoginName() {
		return userLoginName;
	}
	public void setUserLoginName(String userLoginName) {
		this.userLoginName = userLoginName;
	}
	public String getUserLoginPWD() {
		return userLoginPWD;
	}
	public void setUserLoginPWD(String userLoginPWD) {
		this.userLoginPWD = userLoginPWD;
	}
	public int getUserSexType() {
		return userSexType;
	}
	public void setUserSexType(int userSexType) {
		this.userSexType = userSexType;
	}
	public String getUserAreaCode() {
		return userAreaCode;
	}
	public void setUserAreaCode(String userAreaCode) {
		this.userAreaCode = userAreaCode;
	}
	public String getUserAreaCode_1() {
		return userAreaCode_1;
	}
	public void setUserAreaCode_1(String userAreaCode_1) {
		this.userAreaCode_1 = userAreaCode_1;
	}
	public String getUserAreaCode_2() {
		return userAreaCode_2;
	}
	public void setUserAreaCode_2(String userAreaCode_2) {
		this.userAreaCode_2 = userAreaCode_2;
	}
	public String getUserAreaCode_3() {
		return userAreaCode_3;
	}
	public void setUserAreaCode_3(String userAreaCode_3) {
		this.userAreaCode_3 = userAreaCode_3;
	}
	public String getUserAreaCode_4() {
		return userAreaCode_4;
	}
	public void setUserAreaCode_4(String userAreaCode_4) {
		this.userAreaCode_4 = userAreaCode_4;
	}
	public String getUserAreaCodeName() {
		return userAreaCodeName;
	}
	public void setUserAreaCodeName(String userAreaCodeName) {
		this.userAreaCodeName = userAreaCodeName;
	}		
	public String getOneKeyAlmPhoneNO() {
		return oneKeyAlmPhoneNO;
	}
	public void setOneKeyAlmPhoneNO(String oneKeyAlmPhoneNO) {
		this.oneKeyAlmPhoneNO = oneKeyAlmPhoneNO;
	}
	public int getUserhaslogin() {
		return userhaslogin;
	}
	public void setUserhaslogin(int userhaslogin) {
		this.userhaslogin = userhaslogin;
	}
	/**
	 * Coordinates are kept as text, and no parsing or range check happens in this class.
	 */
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
	public int getnLocType() {
		return nLocType;
	}
	public void setnLocType(int nLocType) {
		this.nLocType = nLocType;
	}
	public String getLocAddr() {
		return locAddr;
	}
	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}
	/**
	 * Unlike the other String fields, the two Baidu IDs start as empty strings, so a fresh
	 * instance returns "" rather than null until a setter replaces the value. A setter can still
	 * store null there.
	 */
	public String getBaiduchannelID() {
		return baiduchannelID;
	}
	public void setBaiduchannelID(String baiduchannelID) {
		this.baiduchannelID = baiduchannelID;
	}
	public String getBaiduUserID() {
		return baiduUserID;
	}
	public void setBaiduUserID(String baiduUserID) {
		this.baiduUserID = baiduUserID;
	}
}
