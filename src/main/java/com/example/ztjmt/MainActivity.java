/*
 * Builds the main screen as a ViewPager over four pages that are inflated once and kept in
 * listviews, with two parallel tab bars kept checked in step with the current page. A single
 * onClick serves every button: a tab id becomes a page index, and the other buttons place calls,
 * open other screens or settings, or flip isMwMode to swap which button set and bottom bar are
 * visible. onCreate must run InitUi before anything touches vPager or the page fields, and
 * onResume refreshes the personal page from MyBackService's user record and the stored push
 * messages.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.bean.UserInfo;
import com.prisaria.DB.MySQLiteHelper;
import com.prisaria.push.PushMsgUnit;
import com.prisaria.userInfo.UserAreaSelectActivity;
import com.prisaria.userInfo.UserEmercyLinkPeopleManage;
import com.prisaria.userInfo.UserInfoConfig;
import com.prisaria.userInfo.UserInfoMyMsgActivity;
import com.prisaria.userInfo.UserMyPosActivity;
import com.prisaria.userInfo.UserShareSoftToFriend;
import java.util.ArrayList;
import java.util.List;

/** Main screen: first page, news, convenience and personal pages, Chinese and Mongolian button sets. */
public class MainActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_CONFIG = 1;
	private final String strNewsUrl = "http://www.portal.example:20080/plus/list.php?tid=2";
	private final String strBianMinUrl = "http://www.portal.example:20080/plus/list.php?tid=3";
	private ViewPager vPager = null;
	private final ArrayList<View> listviews = new ArrayList<View>();
	/**
	 * One row per tab bar. Column i in both rows is page i of listviews, so this order must match
	 * the order InitUi adds pages, and onPageSelected indexes both rows by position.
	 */
	private final int[][] tabIds = {
			{R.id.chkfirstpage_zh, R.id.chknewspage_zh, R.id.chkbianminpage_zh, R.id.chkpersonalpage_zh},
			{R.id.chkfirstpage_mw, R.id.chknewspage_mw, R.id.chkbianminpage_mw, R.id.chkpersonalpage_mw}};
	/**
	 * Kept so showUserInfo and the language toggle can find views inside these pages directly.
	 */
	private View firstpage, userinfopage;
	private WebView webviewbianmin = null;
	/**
	 * false shows the zh button set and bottom bar, true the mw ones; only the two language
	 * buttons flip it, and it starts false on each new activity.
	 */
	private boolean isMwMode = false;

	/**
	 * Must run after setContentView, since it looks up vPager and the tab buttons in the activity
	 * layout; it also starts loading both web pages.
	 */
	public void InitUi() {
		vPager = (ViewPager) findViewById(R.id.vPager);
		LayoutInflater inflater = getLayoutInflater();
		firstpage = inflater.inflate(R.layout.viewpage_firstpage, null);
		View newspage = inflater.inflate(R.layout.viewpage_newspage, null);
		View bianminpage = inflater.inflate(R.layout.viewpage_bianminpage, null);
		userinfopage = inflater.inflate(R.layout.viewpage_userinfopage, null);
		listviews.add(firstpage);
		listviews.add(newspage);
		listviews.add(bianminpage);
		listviews.add(userinfopage);
		// Each page's prebuilt view is returned as its own key, which is why isViewFromObject is
		// an identity check; pages are detached and reattached but never rebuilt, so their state
		// survives paging away.
		vPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listviews.get(position), 0);
				return listviews.get(position);
			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(listviews.get(position));
			}
			@Override
			public int getCount() {
				return listviews.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		// A swipe changes the page without any click, so the matching button in both bars is
		// checked here, e.g. position 2 checks chkbianminpage_zh and chkbianminpage_mw.
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((CompoundButton) findViewById(tabIds[0][position])).setChecked(true);
				((CompoundButton) findViewById(tabIds[1][position])).setChecked(true);
			}
		});
		for (int[] bar : tabIds) {
			for (int id : bar) {
				findViewById(id).setOnClickListener(this);
			}
		}
		// The zh and mw version of each first-page button share this listener, and onClick treats
		// each pair as one case.
		int[] firstPageIds = {R.id.btnonekey110help, R.id.btnone120help, R.id.btnonekeyservice, R.id.btnjubaozhongxin,
				R.id.btnsharefriend, R.id.btnswitchlanguage, R.id.btncfgnetstate_zh, R.id.btnonekey110help_mw,
				R.id.btnone120help_mw, R.id.btnonekeyservice_mw, R.id.btnjubaozhongxin_mw, R.id.btnsharefriend_mw,
				R.id.btnswitchlanguage_mw, R.id.btncfgnetstate_mw};
		for (int id : firstPageIds) {
			firstpage.findViewById(id).setOnClickListener(this);
		}
		int[] personalIds = {R.id.btnmymsg, R.id.btnmypos, R.id.btnmanageemercy, R.id.btnmyaddress, R.id.btncfgpersoninfo, R.id.btnpersonback};
		for (int id : personalIds) {
			userinfopage.findViewById(id).setOnClickListener(this);
		}
		bianminpage.findViewById(R.id.btnbianminback).setOnClickListener(this);
		WebView webviewnews = (WebView) newspage.findViewById(R.id.webviewnews);
		webviewbianmin = (WebView) bianminpage.findViewById(R.id.webviewbianmin);
		// The plain WebViewClient keeps followed links inside the WebView instead of handing them
		// to another app.
		for (WebView web : new WebView[] {webviewnews, webviewbianmin}) {
			web.getSettings().setJavaScriptEnabled(true);
			web.setWebViewClient(new WebViewClient());
		}
		webviewnews.loadUrl(strNewsUrl);
		webviewbianmin.loadUrl(strBianMinUrl);
		((RadioGroup) userinfopage.findViewById(R.id.usersetradiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only radiowoman maps to 1; any other checked id gives 0, the same mapping
				// showUserInfo uses when it reads the stored value back.
				int sex = (checkedId == R.id.radiowoman) ? 1 : 0;
				// showUserInfo's check() call fires this listener on every resume, so saving only
				// on a real change avoids a save each time.
				if (MyBackService.getMyUserInfo().getUserSexType() != sex) {
					MyBackService.getMyUserInfo().setUserSexType(sex);
					MyBackService.saveMyUserInfo();
				}
			}
		});
	}

	/** Shows the logged-in user on the personal page, and the new-message flag while one is unread. */
	public void showUserInfo() {
		UserInfo info = MyBackService.getMyUserInfo();
		((TextView) userinfopage.findViewById(R.id.editmyaccount)).setText(info.getUserPhoneNO());
		((TextView) userinfopage.findViewById(R.id.editusername)).setText(info.getUserLoginName());
		((TextView) userinfopage.findViewById(R.id.editmyareaaddr)).setText(info.getUserAreaCodeName());
		((RadioGroup) userinfopage.findViewById(R.id.usersetradiogroup)).check(info.getUserSexType() == 1 ? R.id.radiowoman : R.id.radioman);
		// A single stored message with read state 0 raises the flag; with no messages it stays
		// hidden.
		boolean unread = false;
		List<?> msgs = MySQLiteHelper.getInstance().getDataFromDB(PushMsgUnit.class);
		for (Object msg : msgs) {
			unread |= ((PushMsgUnit) msg).getReadstate() == 0;
		}
		userinfopage.findViewById(R.id.tipnewmsgflag).setVisibility(unread ? View.VISIBLE : View.GONE);
	}

	private void call(String phoneNO) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNO)));
	}

	private void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tab ids are tried first: the column of the match is the page index, e.g. chknewspage_mw
		// is column 1 of row 1, so the pager moves to page 1 and the switch is skipped.
		for (int[] bar : tabIds) {
			for (int i = 0; i < bar.length; i++) {
				if (bar[i] == id) {
					vPager.setCurrentItem(i);
					return;
				}
			}
		}
		switch (id) {
		case R.id.btnonekey110help:
		case R.id.btnonekey110help_mw:
			// A missing or empty stored number falls back to the fixed number 110.
			String almPhoneNO = MyBackService.getMyUserInfo().getOneKeyAlmPhoneNO();
			call(almPhoneNO == null || almPhoneNO.length() == 0 ? "110" : almPhoneNO);
			break;
		case R.id.btnone120help:
		case R.id.btnone120help_mw:
			call("120");
			break;
		case R.id.btnonekeyservice:
		case R.id.btnonekeyservice_mw:
			open(oneKeyServiceActivity.class);
			break;
		case R.id.btnjubaozhongxin:
		case R.id.btnjubaozhongxin_mw:
			open(XianChangJuBaoActivity.class);
			break;
		case R.id.btnsharefriend:
		case R.id.btnsharefriend_mw:
			open(UserShareSoftToFriend.class);
			break;
		case R.id.btnswitchlanguage:
		case R.id.btnswitchlanguage_mw:
			// Each pair gets opposite visibilities, so exactly one of the two button blocks and
			// one of the two bottom bars is shown.
			isMwMode = !isMwMode;
			firstpage.findViewById(R.id.linearzhMode).setVisibility(isMwMode ? View.GONE : View.VISIBLE);
			firstpage.findViewById(R.id.linearmwMode).setVisibility(isMwMode ? View.VISIBLE : View.GONE);
			findViewById(R.id.linearbottombtnzhmode).setVisibility(isMwMode ? View.GONE : View.VISIBLE);
			findViewById(R.id.linearbottombtnmwmode).setVisibility(isMwMode ? View.VISIBLE : View.GONE);
			break;
		case R.id.btncfgnetstate_zh:
		case R.id.btncfgnetstate_mw:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.btnmymsg:
			open(UserInfoMyMsgActivity.class);
			break;
		case R.id.btnmypos:
			open(UserMyPosActivity.class);
			break;
		case R.id.btnmanageemercy:
			open(UserEmercyLinkPeopleManage.class);
			break;
		case R.id.btnmyaddress:
			startActivity(new Intent(this, UserAreaSelectActivity.class).putExtra("Mode", 1));
			break;
		case R.id.btncfgpersoninfo:
			// Started for a result so onActivityResult can close this screen depending on how the
			// config screen ends.
			startActivityForResult(new Intent(this, UserInfoConfig.class), REQUEST_CONFIG);
			break;
		case R.id.btnbianminback:
			// Steps back through the web page's history first and returns to the first page only
			// when no history is left.
			if (webviewbianmin.canGoBack()) {
				webviewbianmin.goBack();
			} else {
				vPager.setCurrentItem(0);
			}
			break;
		case R.id.btnpersonback:
			vPager.setCurrentItem(0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Both first tabs are then checked by hand, because selecting page 0 on a fresh pager does
		// not fire onPageSelected.
		InitUi();
		vPager.setCurrentItem(0);
		((CompoundButton) findViewById(tabIds[0][0])).setChecked(true);
		((CompoundButton) findViewById(tabIds[1][0])).setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so changes made on the profile, area or message screens show on
		// return.
		showUserInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5 from the config screen closes the main screen; any other code,
		// including a cancel, leaves it open.
		if (requestCode == REQUEST_CONFIG && resultCode == 5) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
}
