/*
 * Shows one message page in a WebView: onCreate binds the views and fetches the logged-in user,
 * then InitUi builds the page URL from the URL extra and the user's phone number and loads it.
 * Links inside the page stay in the same WebView, except tel: links, which go to the system.
 */
package com.prisaria.userInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bean.UserInfo;
import com.example.ztjmt.MyBackService;
import com.example.ztjmt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MsgContentActivity extends Activity{
	
	@ViewInject(R.id.textmsgtitle)
	private TextView textmsgtitle = null;
	
	@ViewInject(R.id.webviewmsgcontent)
	private WebView webviewmsgcontent = null;

	@ViewInject(R.id.btnnewsback)
	private ImageButton btnnewsback = null;

	private String strTitle;
	private String strURL;
	
	private UserInfo curLoginUserInfo = null;
	
	@OnClick({R.id.btnnewsback})
	public void onClick(View v){
		if(v == btnnewsback){
			finish();
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void InitUi(){
		
		webviewmsgcontent.getSettings().setJavaScriptEnabled(true);
		
		Intent intent = this.getIntent();
		strTitle = intent.getStringExtra("Title");
		strURL = intent.getStringExtra("URL");
		
		// The number is appended with an ampersand, so the URL extra must already carry a query;
		// for example a?x=1 becomes a?x=1&id= followed by the number.
		strURL += "&id=" + curLoginUserInfo.getUserPhoneNO(); 
		
		textmsgtitle.setText("我的消息");
		
		webviewmsgcontent.loadUrl(strURL);
		
		webviewmsgcontent.setWebViewClient(new WebViewClient(){
			@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                if(url.startsWith("tel:")){  
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
                    startActivity(intent);  
                }else{  
                    view.loadUrl(url);  
                }  
                // Returning true tells the WebView the URL was handled here, so it does not load
                // it a second time.
                return true;  
            }  
		});
		
		webviewmsgcontent.requestFocus();

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cenmsgdetile);
		
		ViewUtils.inject(this);
		
		// Needed before InitUi, which reads the phone number from it.
		curLoginUserInfo = MyBackService.getMyUserInfo();
		
		InitUi();
	}
	
	@Override
	protected void onPause() {
		webviewmsgcontent.reload();
		super.onPause();
	}
	
	
}
