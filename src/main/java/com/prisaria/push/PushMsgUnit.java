/*
 * Stores a received push message (content address, title, message ID, receive time and read state)
 * as a LiteOrm row in pushmsgtable, and passes it between Android components as a Parcelable. The
 * three-argument constructor stamps a new message with the current time and read state 0, while
 * the five-argument one restores saved values. The database id is not part of the parcel, so a
 * rebuilt copy has id 0.
 */
package com.prisaria.push;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("pushmsgtable")
public class PushMsgUnit implements Parcelable {

    /**
     * The id is generated by the database when the row is inserted.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("id")
    private int id;

    private long recvcal;
    private String ContnetURL;
    private String ContentTitle;
    private String msgID;
    private int readstate;

    public long getRecvcal() {
        return recvcal;
    }

    public void setRecvcal(long recvcal) {
        this.recvcal = recvcal;
    }

    public String getContnetURL() {
        return ContnetURL;
    }

    public void setContnetURL(String contnetURL) {
        ContnetURL = contnetURL;
    }

    public String getContentTitle() {
        return ContentTitle;
    }

    public void setContentTitle(String contentTitle) {
        ContentTitle = contentTitle;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    /**
     * Leaves every field at its default.
     */
    public PushMsgUnit (){

    }

    public PushMsgUnit(String msgid,String contenturl, String title){
        this.recvcal = System.currentTimeMillis();
        this.ContnetURL = contenturl;
        this.ContentTitle = title;
        this.msgID = msgid;
        this.readstate = 0;
    }

    public PushMsgUnit(String msgid,String contenturl, String title,long nrecvtime, int nreadState){
        this.msgID = msgid;
        this.ContnetURL = contenturl;
        this.ContentTitle = title;
        this.recvcal = nrecvtime;
        this.readstate = nreadState;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.recvcal);
        dest.writeString(this.ContnetURL);
        dest.writeString(this.ContentTitle);
        dest.writeString(this.msgID);
        dest.writeInt(this.readstate);
    }

    /**
     * Android uses CREATOR to rebuild instances, here through the Parcel constructor below.
     */
    public static final Parcelable.Creator<PushMsgUnit> CREATOR = new Parcelable.Creator<PushMsgUnit>() {
        @Override
        public PushMsgUnit createFromParcel(Parcel source) {
            return new PushMsgUnit(source);
        }

        @Override
        public PushMsgUnit[] newArray(int size) {
            return new PushMsgUnit[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them, so any change to one must be
     * mirrored in the other.
     */
    protected PushMsgUnit(Parcel in) {
        this.recvcal = in.readLong();
        this.ContnetURL = in.readString();
        this.ContentTitle = in.readString();
        this.msgID = in.readString();
        this.readstate = in.readInt();
    }
}
