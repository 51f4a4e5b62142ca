/*
 * Applies database saves, deletes and table clears on one background thread: callers queue a
 * DBOBJEvent with AddDBEvent, and the worker started by the constructor takes events oldest first
 * and runs them through a cascade LiteOrm on db.db3. The event list and its monitor are the state
 * both threads share, while getDataFromDB queries directly on the caller's thread.
 */
package com.prisaria.DB;

import com.example.ztjmt.MyMainApplication;
import com.litesuits.orm.LiteOrm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MySQLiteHelper implements Runnable{
	
	public static final String DBName = "db.db3";
	private static MySQLiteHelper smySQLiteHelper = null;
	private LiteOrm liteOrm = null;
	private ExecutorService mExecutor = null;
	private ArrayList<DBOBJEvent> mdbobjevents = new ArrayList<>();
	
	private boolean mRun = false;
	
	
	/**
	 * Builds the helper on the first call, which also opens the database and starts the worker.
	 */
	public static MySQLiteHelper getInstance(){
		if(smySQLiteHelper == null){
			smySQLiteHelper = new MySQLiteHelper();
		}
		
		return smySQLiteHelper;
	}
	
	public MySQLiteHelper(){
		liteOrm = LiteOrm.newCascadeInstance(MyMainApplication.getInstance().getApplicationContext(), DBName);
		liteOrm.setDebugged(true);
		
		mExecutor = Executors.newSingleThreadExecutor();
		
		mRun = true;
		
		mExecutor.execute(this);
	}
	
	public void AddDBEvent(DBOBJEvent mDBEvent){
		synchronized (this) {
			mdbobjevents.add(mDBEvent);
			// Wakes the worker if it is waiting on an empty list.
			notify();
		}
	}
	
	public void HandleDBEvent(DBOBJEvent dbobjEvent){
		
		if(dbobjEvent != null){
			// Save and delete use the event's object, while clearing a table uses its class, e.g.
			// setMhandle(DB_CLEAR_TABLE).setMclass(PushMsgUnit.class).
			switch (dbobjEvent.mhandle) {
			case DB_DELECT:
				if(liteOrm != null){
					liteOrm.delete(dbobjEvent.mobject);
				}
				break;
			case DB_SAVE:
				if(liteOrm != null){
					liteOrm.save(dbobjEvent.mobject);
				}
				break;
			case DB_CLEAR_TABLE:
				if(liteOrm != null){
					liteOrm.delete(dbobjEvent.mclass);
				}
				break;
			default:
				break;
			}
		}
	}
	
	public List getDataFromDB(Class clss){
		if(liteOrm != null){
			return liteOrm.query(clss);
		}
		return null;
	}

	@Override
	public void run() {
		while(mRun){
			
			DBOBJEvent dbobjEvent = null;
			synchronized (this) {
				while(mdbobjevents.size() == 0){
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// The oldest event is taken here and handled after the lock is released, so
				// AddDBEvent is not held up by database work.
				dbobjEvent = mdbobjevents.remove(0);
			}
			
			HandleDBEvent(dbobjEvent);
			
		}
	}
	
	
	public static class DBOBJEvent{
		public Class 	mclass = null;
		public Object	mobject = null;
		public DBHANDLE	mhandle = null;
		
		public DBOBJEvent setMclass(Class mclass) {
			this.mclass = mclass;
			return this;
		}
		
		public DBOBJEvent setMobject(Object mobject) {
			this.mobject = mobject;
			return this;
		}
		
		public DBOBJEvent setMhandle(DBHANDLE mhandle) {
			this.mhandle = mhandle;
			return this;
		}
	}
	
	public enum DBHANDLE{
		DB_SAVE,DB_DELECT,DB_CLEAR_TABLE
	}
}
