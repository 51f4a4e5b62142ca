/*
 * Lets the user download and install a newer APK from the central server. On creation it
 * broadcasts command 23 to the background service and registers MyBroadCast, which reads the
 * server's version into cursoftversion. A button click compares that with mysoftversion; on a
 * mismatch it shows the progress row and starts a fresh UpdateAsyncTask. The task checks external
 * storage in onPreExecute, streams the APK to a fixed file while publishing percent progress, and
 * then opens the package installer. onDestroy unregisters the receiver and sets the task's
 * intercept flag, which stops the read loop and turns the result into a failure toast.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisaria.dlg.UserHandleTipDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

public class UpdateSoftActivity extends Activity{

	private Button btnupdatesoft=null;
	private UserHandleTipDlg userhandletip=null;
	private LinearLayout linearprogress=null;
	private ProgressBar progressbar=null;
	private TextView  progressCount_text=null;
	
	private UpdateAsyncTask  updatesofttast=null;
	/**
	 * Created with the activity, so the object registered in onCreate is the same one unregistered
	 * in onDestroy.
	 */
	private MyBroadCast mybroadcast=new MyBroadCast();
		
	/**
	 * Stays empty until the receiver parses a reply, so a click before then never matches
	 * mysoftversion and always starts a download.
	 */
	private String cursoftversion="";
	private String mysoftversion="2.0";
	/**
	 * Built once at field initialisation from MyBackService's static address and port, using
	 * whatever values they hold when the activity is constructed.
	 */
	private  String apkURL="http://"+MyBackService.strCenterIPAddr+":"+MyBackService.strCenterPort+"/zhaotaiYunServer/Soft/ZTJMT.apk";
	public void InitUi(){
		btnupdatesoft=(Button)findViewById(R.id.btnupdatesoft);
		
		linearprogress=(LinearLayout)findViewById(R.id.linearprogress);
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		progressCount_text=(TextView)findViewById(R.id.progressCount_text);
		linearprogress.setVisibility(View.GONE);
		// Creating a task here keeps updatesofttast non-null for the status check in the click
		// handler and for onDestroy.
		updatesofttast=new UpdateAsyncTask(this);
		View.OnClickListener onclicker=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(v==btnupdatesoft){
					if(cursoftversion.equals(mysoftversion)){
						Toast.makeText(UpdateSoftActivity.this, "当前版本已经是最新版本", Toast.LENGTH_LONG).show();
					}else{
						linearprogress.setVisibility(View.VISIBLE);
						// While a download is running, further clicks only re-show the progress
						// row.
						if(updatesofttast.getStatus()!=AsyncTask.Status.RUNNING){//一个任务只能执行一次，再次升级用新任务
							updatesofttast=new UpdateAsyncTask(UpdateSoftActivity.this);
							updatesofttast.execute(1);	
						}
					}
					
				}
			}
		};
		btnupdatesoft.setOnClickListener(onclicker);
		userhandletip=new UserHandleTipDlg(UpdateSoftActivity.this,R.style.myDialogTheam);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatasoftlayout);
		
		InitUi();
		
		// ask the background service for the current version info
		Intent intent = new Intent("com.example.ztjmt.MyBackServiceAction");     
		 Bundle bundle= new Bundle();
		 bundle.putInt("COMMAND", 23);
		 intent.putExtras(bundle);
		 sendBroadcast(intent); 
		 
		 IntentFilter filter=new IntentFilter("com.prisaria.userInfo.UpdateSoftAction");
		 // Only broadcasts from senders holding StaticValue.BROADCAST_PERMISSION are delivered.
		 registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mybroadcast);
		// A running read loop exits at its next check, and onPostExecute then reports an
		// interruption instead of installing.
		updatesofttast.setInterceptFlag(true);
	}
	 public class MyBroadCast extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle=intent.getExtras();
				// A missing "COMMAND" reads as 0 and falls to default.
				int keyCmd=bundle.getInt("COMMAND");
				switch (keyCmd) {
				case 1:{
					String data=bundle.getString("data");
					// Example: "ver=2.1;x=y" splits to "ver=2.1", then to ["ver","2.1"], so
					// cursoftversion becomes "2.1". Data without ";" or a first field such as
					// "a=b=c" is ignored.
					if(data!=null&&data.contains(";")){
						String []strspilt=data.split(";");
						if(strspilt!=null&&strspilt.length>=1){
							if(strspilt[0].contains("=")){
								String []strspilt1=strspilt[0].split("=");
								if(strspilt1!=null&&strspilt1.length==2){
									cursoftversion=strspilt1[1];
									if(cursoftversion.equals(mysoftversion)){
										Toast.makeText(UpdateSoftActivity.this, "当前版本已经是最新版本", Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					}
				}
					break; 
				default:
					break;
				}
				
			}
		 }
		 public class UpdateAsyncTask extends AsyncTask<Integer, Integer, String>{
			
			private Context mContext;
			private static final String SETTING_UPDATE_APK_INFO = "setting_updateapkinfo";
			private static final String UPDATE_DATE = "updatedate";
			private static final String APK_VERSION = "apkversion";
			private static final String APK_VERCODE = "apkvercode";
			private final String savePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/DOWNLoadApk";
			private String fileName;
			/**
			 * Volatile because onDestroy writes it on the main thread while doInBackground reads
			 * it on a worker thread.
			 */
			private volatile boolean interceptFlag = false;
			private boolean sdExists = false;
			private SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
			public UpdateAsyncTask(Context mContext) {
				this.mContext = mContext;
			}
			/**
			 * Returns silently if the downloaded file is missing; otherwise hands the file URI to
			 * the installer. NEW_TASK lets startActivity work from any Context.
			 */
			private void installApk() {
				File apkFile = new File(fileName);
				if (!apkFile.exists()) {
					Log.i("---------软件更新之安装应用-------------", "找不到下载的软件");
					return;
				} 
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(i);
			}
			/**
			 * Only on mounted media does it create the folder (one level, mkdir) and set sdExists,
			 * which doInBackground requires; otherwise it shows a toast and returns false.
			 */
			private boolean checkSoftStage(){
				boolean flag=true;
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					File file = new File(savePath);
					if (!file.exists()) {
						file.mkdir(); 
					}
					sdExists = true;
				}else{
					Toast.makeText(mContext, "检测到手机没有存储卡,请安装了内存卡后再升级。", Toast.LENGTH_LONG).show();
					flag=false;
				}
				return flag;
			}
			
			private void alearyUpdateSuccess(){
				
			}
			@Override
			protected void onPreExecute() {
				if(checkSoftStage()){
					
				}
				// Each download writes to the same path, replacing the previous file.
				fileName =savePath+"/"+"kasidate.apk";
				super.onPreExecute();
			}
			/**
			 * Once true, the flag stays true; later calls cannot clear it.
			 */
			public void setInterceptFlag(boolean state){
				if(!interceptFlag){
					interceptFlag=state;
				}
			}
			@Override
			protected String doInBackground(Integer... params) {
				String strFlag="";
				if(apkURL==null||apkURL.length()==0){
					System.out.println("1");
					return "fail";
				}
				// Without storage it returns an empty string, which matches no branch in
				// onPostExecute, so only the storage toast from onPreExecute is shown.
				if(apkURL==null||!sdExists){
					return strFlag;
				}
				System.out.println("2");
				InputStream is = null;
				FileOutputStream fos = null;
				File file = new File(savePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				try{
					System.out.println("before url:"+apkURL);
					URL url = new URL(apkURL);
					HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
					urlConn.connect();
					int length = urlConn.getContentLength();
					System.out.println(length);
					is = urlConn.getInputStream();
					fos = new FileOutputStream(fileName);
					int readLen = 0;
					System.out.println("3");
					int  loadsize=0;
					byte buf[] = new byte[1024];
					int progressCount=0;
					// Ends at end of stream or when interceptFlag is set. Either way the code
					// below still records "success", so onPostExecute tests the flag first.
					while (!interceptFlag) {
						readLen = is.read(buf);
						if (readLen != -1) {
							loadsize += readLen;
							// Example: 512000 bytes read of a 1024000-byte length gives 0.5 × 100
							// = 50.
							progressCount = (int) (((float) loadsize / length) * 100);
							publishProgress(progressCount);
							fos.write(buf, 0, readLen);
						} else {
							break;
						}
					}
					fos.flush();
					strFlag="success";
				} catch (Exception e) {
					e.printStackTrace();
					strFlag="fail";
				}finally{
					try {
						if (fos != null)fos.close();
						if (is != null)is.close();
					} catch (IOException e) {
						e.printStackTrace();
						// A close error overrides an earlier "success".
						strFlag="fail";
					}
				}
				
				return strFlag;
			}
			@Override
			protected void onPostExecute(String result) {
				// An interrupted download never installs, even if the result string is "success".
				if(!interceptFlag && "success".equals(result)){
					alearyUpdateSuccess();
					installApk();
				}else if(interceptFlag){
					Toast.makeText(mContext, "下载过程中断，升级失败!", Toast.LENGTH_LONG).show();
				}else if ("fail".equals(result)) {
					Toast.makeText(mContext, "下载过程中断，升级失败!!!。", Toast.LENGTH_LONG).show();
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the UI thread and writes straight into the activity's progress views.
				int count = values[0];
				progressbar.setProgress(count);
				progressCount_text.setText("进度："+count+"%");
				super.onProgressUpdate(values);
			}
		 }

}
