/*
 * Shows a fixed web page in a WebView. xUtils annotations bind the views and the back-button
 * handler through ViewUtils.inject.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.example.ztjmt.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserUseSoftXuZhi extends Activity {

	@ViewInject(R.id.btnnewsback)
	private ImageButton btnnewsback = null;
	@ViewInject(R.id.webviewabout)
	private WebView webviewabout = null;
	/**
	 * Bound by the annotation to the back button only.
	 */
	@OnClick(R.id.btnnewsback)
	public void onClick(View v)
	{
		if(v == btnnewsback)
		{
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersoftxizhi);
		// Injection must follow setContentView so the ids resolve, and must precede loadUrl
		// because webviewabout is null until injected.
		ViewUtils.inject(this);
		webviewabout.loadUrl("http://www.portal.example:20080/plus/list.php?tid=17");
	}
}
