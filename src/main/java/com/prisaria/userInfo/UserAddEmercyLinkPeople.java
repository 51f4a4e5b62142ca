/*
 * Collects a contact name and phone number, sends them as a broadcast to the background service
 * and waits for its reply. Tapping confirm broadcasts COMMAND 9 with LinkName and LinkPhoneNO and
 * shows a progress dialog. MyBroadCast, registered in onCreate and removed in onDestroy, receives
 * the answer and closes the dialog. On COMMAND 1 it either finishes after a success toast when
 * result is 0, or stays open with a failure toast saying the contact already exists.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.prisaria.dlg.UserHandleTipDlg;

public class UserAddEmercyLinkPeople extends Activity{

	@ViewInject(R.id.btncancel)
	private ImageButton btncancel = null;
	
	@ViewInject(R.id.btnaddok)
	private ImageButton btnaddok = null;
	
	@ViewInject(R.id.lstjinjilinkpeople)
	private ListView lstjinjilinkpeople = null;
	
	@ViewInject(R.id.linkname)
	private EditText linkname = null;
	
	@ViewInject(R.id.linkphoneNO)
	private EditText linkphoneNO = null;

	
	private UserHandleTipDlg handlegettip = null;
	
	@OnClick({R.id.btncancel,R.id.btnaddok})
	public void onClick(View v){
		if(v == btncancel){
			finish();
		}else if(v == btnaddok){
			
			Intent intent = new Intent();
			intent.setAction("com.example.ztjmt.MyBackServiceAction");
			Bundle bundle = new Bundle();
			bundle.putInt("COMMAND", 9);
			// Field text is sent as typed, empty strings included.
			bundle.putString("LinkName", linkname.getText().toString());
			bundle.putString("LinkPhoneNO", linkphoneNO.getText().toString());
			
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			if(handlegettip != null){
				handlegettip.show();
			}
		}
	}
	
	public void InitUi(){
		handlegettip = new UserHandleTipDlg(this, R.style.myDialogTheam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_adduseremercylink);
		ViewUtils.inject(this);
		
		InitUi();
		
		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.AddEmercyLinkPeopleAction");
		// Only senders holding StaticValue.BROADCAST_PERMISSION can deliver to this receiver.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}

	
	/**
	 * Created with the activity object, so it exists before onCreate registers it.
	 */
	private MyBroadCast mybroadcast = new MyBroadCast();
	
	public class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			
			// A missing COMMAND reads as 0 and falls to the default branch, which only dismisses
			// the dialog.
			int keyCmd = bundle.getInt("COMMAND");
			
			try {
				// Failures while dismissing are only printed, so the reply is still handled.
				handlegettip.dismiss();
			} catch (Exception er) {
				er.printStackTrace();
			}
			
			switch (keyCmd) {
			case 1:
				
				int nResult = bundle.getInt("result");
				if(nResult == 0){
					Toast.makeText(UserAddEmercyLinkPeople.this, "恭喜您，紧急联系人添加成功", Toast.LENGTH_LONG).show();
					UserAddEmercyLinkPeople.this.finish();
				}else{
					Toast.makeText(UserAddEmercyLinkPeople.this, "很遗憾，紧急联系人添加失败，已经有添加过", Toast.LENGTH_LONG).show();
				}
				
				break;
			default:
				break;
			}
		}
		
	}
	
}
