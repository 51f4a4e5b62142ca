/*
 * Shows the share text and, on the share button, opens the system chooser with an ACTION_SEND
 * plain-text intent carrying that text. The back button finishes the activity.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.ztjmt.R;

public class UserShareSoftToFriend extends Activity {
	private ImageButton btnsharesoft = null;
	private TextView sharesofttext = null;
	private ImageButton btnbackfrontActivity = null;
	
	public void InitUI()
	{
		btnbackfrontActivity = (ImageButton)findViewById(R.id.btnbackfrontActivity);
		btnsharesoft = (ImageButton)findViewById(R.id.btnsharesoft);
		sharesofttext = (TextView)findViewById(R.id.sharesofttext);
		
		OnClickListener onclicker = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v == btnsharesoft)
				{
					//以下是分享的代码
					Intent intent = new Intent(Intent.ACTION_SEND);  
		            // The text/plain type limits the chooser to apps that accept plain text.
		            intent.setType("text/plain");  
		            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
		            // Read at click time, so the shared text matches whatever the TextView shows
		            // then.
		            intent.putExtra(Intent.EXTRA_TEXT, sharesofttext.getText().toString());  
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		              
		            // A chooser titled with this activity's title lets the user pick a target on
		            // each share.
		            startActivity(Intent.createChooser(intent, UserShareSoftToFriend.this.getTitle()));  
				}
				else if(v == btnbackfrontActivity)
				{
					UserShareSoftToFriend.this.finish();
				}
			}
		};
		
		btnsharesoft.setOnClickListener(onclicker);
		btnbackfrontActivity.setOnClickListener(onclicker);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharesoft);
		InitUI();
	}
}
