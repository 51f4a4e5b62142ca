/*
 * Shows a fixed web page in a WebView and keeps browsing inside it. Links load in the same view
 * except tel: links, which are handed to the system as a view intent. Both the on-screen back
 * button and the Back key step back through web history until the start URL is reached, and then
 * close the activity.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class oneKeyServiceActivity extends Activity
{
	
	private WebView webviewonekey = null;
	private ImageButton btnnewsback = null;
	private final String strUrl = "http://www.service.example:20080/plus/list.php?tid=43";
	
	public void InitUi()
	{
		webviewonekey = (WebView)findViewById(R.id.webviewonekey);
		btnnewsback = (ImageButton)findViewById(R.id.btnnewsback);
		
		WebSettings webSettings = webviewonekey.getSettings();
		webSettings.setJavaScriptEnabled(true);		
		webviewonekey.loadUrl(strUrl);
		webviewonekey.setWebViewClient(new WebViewClient()
		{
			// Returning true for every URL keeps navigation in this WebView instead of an outside
			// browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				if(url.startsWith("tel:")) //电话超链接处理
				{
					 Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					 startActivity(intent);
				}
				else view.loadUrl(url);				
				return true;
			}
		});
		
		webviewonekey.requestFocus();		
		btnnewsback.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v)
			{
				try 
				{
					String webviewurl = webviewonekey.getUrl();
					// Away from the start URL this goes back one page, and on it the activity
					// closes; if getUrl returns null the equals call throws and the catch closes
					// the activity.
					if(!(webviewurl.equals(strUrl))) webviewonekey.goBack();
					else oneKeyServiceActivity.this.finish();
				}
				catch(Exception e)
				{
					oneKeyServiceActivity.this.finish();
				}
				
			}
		});
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_onekeyservie);		
		InitUi();
		
	}

	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {   		
	        // Same rule as the on-screen button: after goBack, returning true consumes the key so
	        // the activity stays open, while on the start page super's default Back handling
	        // closes it.
	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
	        {
	        	 try 
	        	 {
						String webviewurl = webviewonekey.getUrl();
						if(!(webviewurl.equals(strUrl))) webviewonekey.goBack();
						else return super.onKeyDown(keyCode, event);						
						return true;
	        	 }
					catch(Exception e)
					{
						// After finish here, control still falls through to super.onKeyDown below.
						finish();
					}
	        }
	       return super.onKeyDown(keyCode, event);
	    }

}
