/*
 * On app start, sets up crash reporting and push messaging, then stores itself in a static field
 * so other code can reach the application through getInstance.
 */
package com.example.ztjmt;

import android.app.Application;

import com.baidu.android.pushservice.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

public class MyMainApplication extends Application {
	//自定义一个Application
	private static MyMainApplication myMainApplication=null;
	@Override
	public void onCreate() {
		super.onCreate();	
		 // 参数二为true：表示会调试bugly工具箱上传dump文件  正式使用时参数二要设置为false
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
         
        // 以apikey的方式登录
        PushManager.startWork(this, 0,"YOUR_BAIDU_PUSH_API_KEY");
		myMainApplication=this;//标识为myMainApplication
	}
	public static MyMainApplication getInstance(){//返回一个自定义的Application
		// Returns null if called before onCreate has run.
		return myMainApplication;
	}
}
