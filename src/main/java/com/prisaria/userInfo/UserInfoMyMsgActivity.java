/*
 * Shows the push messages stored in MySQLiteHelper as a list, newest first, and lets the user open
 * one or clear them all. InitUI loads the rows into msgUnits, which is the single list the
 * adapter, the click handlers and onEvent all read and change. Each of those calls
 * notifyDataSetChanged after a change so the ListView redraws. New messages arrive as PushMsgUnit
 * events on AppBus. A broadcast with COMMAND 1 only forces a redraw. Both subscriptions are opened
 * in onCreate and closed in onDestroy.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ztjmt.AppBus;
import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.push.PushMsgUnit;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class UserInfoMyMsgActivity extends Activity{
	private ListView mymsglst=null;
	private ImageButton btnnewsback=null;
	private ImageButton btnclearmsg=null;
	
	private BaseAdapter myadapter=null;
	private ArrayList<PushMsgUnit> msgUnits=new ArrayList<PushMsgUnit>();
	
	public void InitUI(){
		mymsglst=(ListView)findViewById(R.id.mymsglst);
		btnnewsback=(ImageButton)findViewById(R.id.btnnewsback);
		btnclearmsg=(ImageButton) findViewById(R.id.btnclearmsg);
		// Replaces the empty list allocated at the field with the list read from the database,
		// cast to ArrayList.
		msgUnits=(ArrayList<PushMsgUnit>) MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class);
		Collections.reverse(msgUnits);//最新的消息在前
		
		View.OnClickListener onclicker=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v==btnnewsback){
					UserInfoMyMsgActivity.this.finish();
				}else if(v==btnclearmsg){//如果是点击的清除消息
						
						// Clearing has four steps: the table, the service's static pushmsglst, the
						// local list, and then the adapter refresh. Skipping the refresh would
						// leave the ListView with a count larger than msgUnits.
						MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(PushMsgUnit.class).setMhandle(MySQLiteHelper.DBHANDLE.DB_CLEAR_TABLE));
						MyBackService.pushmsglst.clear();
						msgUnits.clear();
						myadapter.notifyDataSetChanged();
						Toast.makeText(UserInfoMyMsgActivity.this, "恭喜您,消息已经被清空!!!",Toast.LENGTH_LONG).show();
				}
			}
			
		};
		btnnewsback.setOnClickListener(onclicker);
		btnclearmsg.setOnClickListener(onclicker);
		
		
		myadapter=new BaseAdapter(){

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call, so each row's click listener captures its
				// own final curmsgunit.
				View view1=getLayoutInflater().inflate(R.layout.listview_mymsg, null);
				TextView textmsgtitle=(TextView)view1.findViewById(R.id.textmsgtitle);
				TextView textmsgtime=(TextView)view1.findViewById(R.id.textmsgtime);
				
				final PushMsgUnit curmsgunit=msgUnits.get(position);
				textmsgtitle.setText("标题:"+curmsgunit.getContentTitle());
				SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式化
				// getRecvcal is passed to Date as epoch milliseconds and formatted in the device's
				// time zone.
				textmsgtime.setText("接收时间:"+df.format(new Date(curmsgunit.getRecvcal())));
				
				ImageView imagenewmsgtip=(ImageView)view1.findViewById(R.id.imagenewmsgtip);
				// Only a read state of 0 shows the new-message marker; any other value hides it.
				if(curmsgunit.getReadstate()==0){//没有阅读
					imagenewmsgtip.setVisibility(View.VISIBLE);
				}else{
					imagenewmsgtip.setVisibility(View.GONE);
				}
				
				view1.setClickable(true);
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent1=new Intent();
						intent1.putExtra("Title", curmsgunit.getContentTitle());
						intent1.putExtra("URL", curmsgunit.getContnetURL());
						intent1.setClass(UserInfoMyMsgActivity.this, MsgContentActivity.class);
						UserInfoMyMsgActivity.this.startActivity(intent1);
						// The message is marked read after the detail screen is launched. The
						// change is saved through MySQLiteHelper, and the refresh hides the marker
						// on this row.
						curmsgunit.setReadstate(1);
						MySQLiteHelper.getInstance().AddDBEvent(new MySQLiteHelper.DBOBJEvent().setMclass(
								PushMsgUnit.class).setMhandle(MySQLiteHelper.DBHANDLE.DB_SAVE).setMobject(curmsgunit));
						myadapter.notifyDataSetChanged();
						
					}
				});
				return view1;
			}

			@Override
			public long getItemId(int position) {
				// Row ids are just positions, so they shift whenever onEvent inserts at index 0.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return msgUnits.get(position);
			}

			@Override
			public int getCount() {
				return msgUnits.size();
			}
			
		};
		mymsglst.setAdapter(myadapter);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppBus.getInstance().unregister(this);
		unregisterReceiver(mybroadcast);
	}
	@Subscribe
	public void onEvent(PushMsgUnit pushMsgUnit){
		// Duplicates are decided by PushMsgUnit's equality through contains. Inserting at index 0
		// keeps the newest-first order set up in InitUI.
		if(msgUnits.contains(pushMsgUnit))return;
		msgUnits.add(0,pushMsgUnit);
		myadapter.notifyDataSetChanged();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_centermsg);
		// InitUI must run before the bus registration, because onEvent and the receiver use
		// myadapter, which InitUI creates.
		InitUI();
		AppBus.getInstance().register(this);
		IntentFilter filter=new IntentFilter("com.prisaria.userInfo.UserInfoMyMsgAction");
		// Only senders holding StaticValue.BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}
	
	private MyBroadCast mybroadcast=new MyBroadCast();
	public class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent){
			// The intent must carry extras. A missing COMMAND reads as 0 and falls to the default
			// case.
			int keyCmd=intent.getExtras().getInt("COMMAND");
			switch(keyCmd){
			case 1:
				myadapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	
}
