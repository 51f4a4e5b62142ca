/*
 * Shows the emergency contacts held in the static list MyBackService.useremercylst and lets the
 * user dial or delete each one. Requests go to the service as broadcasts with action
 * com.example.ztjmt.MyBackServiceAction and a COMMAND code: 8 reloads the list and 16 deletes a
 * contact. Replies come back through MyBroadCast. Reply COMMAND 1 redraws the rows, and reply
 * COMMAND 3 removes the matching contact. A row button stores its contact in curEmercylinkobj
 * before it opens a dialog, and the dialog's confirm handler reads that field. InitUi must run
 * before any refresh, because it creates the wait dialog that every request shows.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserEmercyLinkPeopleManage extends Activity {
	private ImageButton btnaddlinkpeople = null;
	private ImageButton btnnewsback = null;
	/**
	 * Contact of the row tapped last. It is shared by the delete and dial dialogs and must be set
	 * before either confirm handler runs.
	 */
	private UserEmercyLinkObject curEmercylinkobj = null;
	private ListView lstjinjilinkpeople = null;
	private AlertDialog.Builder builder1 = null;
	private AlertDialog tipdellinkuserdlg = null;
	private AlertDialog.Builder builder2 = null;
	private AlertDialog tipdiallinkuserdlg = null;
	private UserHandleTipDlg handlegettip = null;
	/**
	 * Reads straight from the shared static list. Changes made elsewhere appear only after
	 * notifyDataSetChanged is called.
	 */
	private BaseAdapter myadapter = new BaseAdapter() {

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and ignores convertView, so each row gets its own
			// buttons and listener.
			View view1 = getLayoutInflater().inflate(R.layout.listviewitem_emercylink, null);
			ImageButton btndialphoneNO = (ImageButton)view1.findViewById(R.id.btndialphoneNO);
			ImageButton btndellink = (ImageButton)view1.findViewById(R.id.btndellink);
			TextView textView = (TextView)view1.findViewById(R.id.textname);
			
			UserEmercyLinkObject emercyobj = MyBackService.useremercylst.get(position);
			textView.setText(emercyobj.getName());
			// One listener serves both buttons and tells them apart by comparing object identity
			// with the buttons captured from this row.
			View.OnClickListener onclicker = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v == btndialphoneNO) {
						if (tipdiallinkuserdlg != null) {
							curEmercylinkobj = emercyobj;
						}
						tipdiallinkuserdlg.show();
					} else if (v == btndellink) {
						if (tipdellinkuserdlg != null) {
							curEmercylinkobj = emercyobj;
							tipdellinkuserdlg.show();
						}
					}
				}
			};
			btndialphoneNO.setOnClickListener(onclicker);
			btndellink.setOnClickListener(onclicker);
			return view1;
		}
		
		@Override
		public long getItemId(int position) {
			// The row id is simply the list index.
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return MyBackService.useremercylst.get(position);
		}
		
		@Override
		public int getCount() {
			return MyBackService.useremercylst.size();
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives replies only while this
	 * screen exists.
	 */
	private MyBroadCast mybroadcast = new MyBroadCast();
	
	/**
	 * Finds the views, wires the buttons and builds the two confirmation dialogs and the wait
	 * dialog. It must follow setContentView, because findViewById needs the inflated layout.
	 */
	public void InitUi() {
		btnaddlinkpeople = (ImageButton)findViewById(R.id.btnaddlinkpeople);
		btnnewsback = (ImageButton)findViewById(R.id.btnnewsback);
		lstjinjilinkpeople = (ListView)findViewById(R.id.lstjinjilinkpeople);
		
		View.OnClickListener onclicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == btnaddlinkpeople) {
					// When the add screen closes, onStart runs again and reloads the list.
					Intent intent = new Intent(UserEmercyLinkPeopleManage.this, UserAddEmercyLinkPeople.class);
					startActivity(intent);
				} else if (v == btnnewsback) {
					finish();
				}
			}
		};
		
		btnaddlinkpeople.setOnClickListener(onclicker);
		btnnewsback.setOnClickListener(onclicker);
		lstjinjilinkpeople.setAdapter(myadapter);
		
		builder1 = new AlertDialog.Builder(UserEmercyLinkPeopleManage.this);
		builder1.setMessage("确认要删除该紧急联系人？");
		builder1.setTitle("提示");
		builder1.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends COMMAND 16 with the contact's name and phone. The local list is not
				// touched here, because removal waits for the service's COMMAND 3 reply.
				dialog.dismiss();
				Intent intent1 = new Intent();
				intent1.setAction("com.example.ztjmt.MyBackServiceAction");
				// setPackage keeps the broadcast inside this app.
				intent1.setPackage(getPackageName());
				Bundle bundle = new Bundle();
				bundle.putInt("COMMAND", 16);
				bundle.putString("LinkName", curEmercylinkobj.getName());
				bundle.putString("LinkPhoneNO", curEmercylinkobj.getPhoneNO());
				intent1.putExtras(bundle);
				sendBroadcast(intent1);
				// The wait dialog stays up until MyBroadCast dismisses it on the next reply.
				handlegettip.show();
			}
		});
		builder1.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		tipdellinkuserdlg = builder1.create();
		
		builder2 = new AlertDialog.Builder(UserEmercyLinkPeopleManage.this);
		builder2.setMessage("拨打该电话可能会产生一定的通信费用");
		builder2.setTitle("提示");
		builder2.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call directly rather than opening the dialer. For
				// example, phone 123 becomes the URI tel:123.
				Intent intent1 = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + curEmercylinkobj.getPhoneNO()));
				startActivity(intent1);
			}
		});
		builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		tipdiallinkuserdlg = builder2.create();
		// The wait dialog is created last. Any show() before InitUi finishes would fail.
		handlegettip = new UserHandleTipDlg(UserEmercyLinkPeopleManage
				.this, R.style.myDialogTheam);
	}
	
	/**
	 * Sends COMMAND 8 and shows the wait dialog. The service's COMMAND 1 reply makes the adapter
	 * redraw from the updated list.
	 */
	public void refreshEmercyLstInfo() {
		Intent intnet1 = new Intent();
		intnet1.setAction("com.example.ztjmt.MyBackServiceAction");
		intnet1.setPackage(getPackageName());
		Bundle bundle1 = new Bundle();
		bundle1.putInt("COMMAND", 8);
		intnet1.putExtras(bundle1);
		sendBroadcast(intnet1);
		handlegettip.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useremercylink);
		InitUi();
		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.EmercyLinkBroadAction");
		// Only senders holding StaticValue.BROADCAST_PERMISSION can deliver to this receiver.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
		// onStart always follows onCreate, so a first launch sends the refresh request twice.
		refreshEmercyLstInfo();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes every time the screen becomes visible again, for example after returning from
		// the add screen.
		refreshEmercyLstInfo();
	}
	
	

	public class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			
			// Any exception from dismiss is caught and printed, so the reply is still handled.
			try {
				handlegettip.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Bundle.getInt returns 0 when COMMAND is absent, which falls to the default branch
			// and does nothing.
			int keyCmd = bundle.getInt("COMMAND");
			switch (keyCmd) {
			case 1:
				myadapter.notifyDataSetChanged();
				break;
			case 3:
				int nresult = bundle.getInt("result");
				String strlinkname = bundle.getString("LinkPeopleName");
				String strlinkphone = bundle.getString("LinkPhoneNO");
				UserEmercyLinkObject emercyobj = null;
				// No break is used, so the last entry matching both name and phone wins. With
				// duplicates, only one copy is removed.
				for (UserEmercyLinkObject iterable_element : MyBackService.useremercylst) {
					if (iterable_element.getName().equals(strlinkname) && iterable_element.getPhoneNO().equals(strlinkphone)) {
						emercyobj = iterable_element;
					}
				}
				// A failed delete (nonzero result) or an unmatched contact leaves the list
				// unchanged. It is still redrawn below.
				if (nresult == 0 && emercyobj != null) {
					MyBackService.useremercylst.remove(emercyobj);
				}
				
				myadapter.notifyDataSetChanged();
				// Only success shows a message. A failure just closes the wait dialog.
				if (nresult == 0) {
					Toast.makeText(UserEmercyLinkPeopleManage.this, 
							"紧急联系人删除成功", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
		
	}
}
