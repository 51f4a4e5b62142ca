/*
 * Shows the app name and installed version name, with a back button that closes the screen.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import com.example.ztjmt.R;

/** About: the app's name and version. */
public class AboutUserSoftActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutsoftinfo);
		// If the package lookup fails the version stays empty, so the text ends in V with no
		// number.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.textsoftinfo)).setText(getString(R.string.app_name) + "\n版本 V" + version);
		findViewById(R.id.btnnewsback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
