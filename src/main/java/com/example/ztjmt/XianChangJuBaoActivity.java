/*
 * Lets a signed-in user file an on-the-spot report with text, an address, an optional photo and an
 * optional video, then uploads it. InitUI wires the buttons. The camera button has the camera app
 * write a full-size photo to a temp file, and onActivityResult shrinks, rotates and re-saves it as
 * a smaller JPEG whose path is kept in strJPEGFileName. The video path and size arrive through the
 * static HandleFinishRecord. The send button shows a wait dialog and calls uploadFile on a worker
 * thread, which posts 1 or 2 to the handler to close the dialog and show a result toast, while
 * address updates arrive from AppBus only between onResume and onPause.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.UserInfo;
import com.prisaria.dlg.UserHandleTipDlg;
import com.prisaria.event.beans.FinishRecordEvent;
import com.prisaria.event.beans.UpdateGPSInfoEvent;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class XianChangJuBaoActivity extends Activity
{

	private ImageButton btnrecordvideo = null;
	private ImageButton btncapturepic = null;
	private ImageButton btnsendmsg = null;
	private ImageButton btnnewsback = null;	
	private TextView textvideosize = null;
	private TextView textpicsize = null;
	private EditText edituserdetileinfo = null;
	private RadioGroup myradiogroup = null;
	private RadioButton radiobtn1 = null;	    
	private TextView autoloctext = null;
	private EditText userinputloctext = null;
	/**
	 * Size in KB of the recorded video, set by HandleFinishRecord and shown in onResume; these
	 * three fields are static, so they outlive any one instance of the activity, and onCreate
	 * resets the flag and the path.
	 */
	private static float dbpicsize;
	private static String strVideoFileName = "";
	private static boolean IsRecordVideo = false;
	/**
	 * Path of the temp file the camera app writes the full-size photo into; onActivityResult reads
	 * it back.
	 */
	private String strImageFileName;
	private UserInfo curLoginUserInfo = null;
	
	private UserHandleTipDlg handletipdlg = null;
	/**
	 * Created with the activity on the main thread, so messages sent from the upload thread are
	 * handled on the UI thread; what 1 means uploadFile returned OK and 2 means it failed, and
	 * both first close the wait dialog.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);						
			if(msg.what==1)
			{				
				if(handletipdlg!=null) handletipdlg.dismiss();
				Toast.makeText(XianChangJuBaoActivity.this,"恭喜您，现场举报成功，请您等待处理结果，谢谢", Toast.LENGTH_LONG).show();							
			}
			else if(msg.what==2)
			{				
				if(handletipdlg!=null) handletipdlg.dismiss();
				Toast.makeText(XianChangJuBaoActivity.this,"很遗憾,现场举报不成功，请重新查看本地网络是否正常,在尝试进行,如果有问题请联系我们,谢谢", Toast.LENGTH_LONG).show();
				
			}
		};
	};
	/**
	 * Path of the shrunk JPEG that is actually uploaded; with IsCapturePic it is set only after a
	 * camera result that decoded.
	 */
	private String strJPEGFileName = "";
	private boolean IsCapturePic = false;
	
	/**
	 * Must run after setContentView, since every lookup here reads the inflated layout; the wait
	 * dialog is created last, before any click can reach the send branch.
	 */
	public void InitUI()
	{
		btnrecordvideo = (ImageButton)findViewById(R.id.btnrecordvideo);
        btncapturepic = (ImageButton)findViewById(R.id.btncapturepic);
        btnsendmsg = (ImageButton)findViewById(R.id.btnsendmsg);
        btnnewsback = (ImageButton)findViewById(R.id.btnnewsback);        
        edituserdetileinfo = (EditText)findViewById(R.id.edituserdetileinfo);
        myradiogroup = (RadioGroup)findViewById(R.id.myradiogroup);
        radiobtn1 = (RadioButton)findViewById(R.id.radiobtn1);        
        autoloctext = (TextView)findViewById(R.id.autoloctext);        
        userinputloctext = (EditText)findViewById(R.id.userinputloctext);       
                
        textvideosize = (TextView)findViewById(R.id.textvideosize);
        textpicsize =  (TextView)findViewById(R.id.textpicsize);
        textvideosize.setText("");
        textpicsize.setText("");
        
        // The first radio button selects the auto-located address; uploadFile reads this choice at
        // send time.
        radiobtn1.setChecked(true);
                
        View.OnClickListener onclicker  = new View.OnClickListener() 
		{					
			public void onClick(View view)
			{
				if(view == btnrecordvideo)
				{
					Intent intent = new Intent();					
					intent.setClass(XianChangJuBaoActivity.this, RecordVideoActivity.class);					
					// Request code 12 is not handled in onActivityResult; the video path and size
					// come through HandleFinishRecord instead.
					startActivityForResult(intent,12);					
				}
				else if(view == btncapturepic)
				{
					 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //判断内存卡是否存在
					 {
						 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						 // Both the camera's temp file and the re-saved smaller JPEG are placed in
						 // this folder.
						 File sampleDir = new File(Environment.getExternalStorageDirectory() + File.separator + "ZTImage/");
						 if (!sampleDir.exists())
						 {
							 		sampleDir.mkdirs();
						 }
						 
						 try 
						 {
							 // createTempFile adds a unique middle part between "capture" and
							 // ".jpg", so repeated captures do not overwrite each other.
							 File myFile =  File.createTempFile("capture", ".jpg", sampleDir);							 							
								strImageFileName = myFile.getAbsolutePath();
								// Passing the file URI makes the camera app write the full-size
								// image to this file rather than return a thumbnail in the result
								// intent.
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myFile));
								startActivityForResult(intent,11);
						 } 
						 catch (IOException e) 
						 {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "无法创建照片文件，请检查SD卡", Toast.LENGTH_LONG).show();
						 }						 
					 }
					 else  Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();

				}
				else if(view == btnnewsback)
				{					
					XianChangJuBaoActivity.this.finish();
				}
				else if(btnsendmsg == view)
				{
					// Shown before the thread starts; the handler dismisses it in either outcome.
					if(handletipdlg!=null) 
					{
						handletipdlg.show();
					}
					// The upload runs off the UI thread, and its result goes back through the
					// handler because views and toasts must be touched on the main thread.
					new Thread(new Runnable()
					{	
						@Override
						public void run()
						{						
							File []arrfile = new File[2];			
							arrfile[0] = new File(strVideoFileName);							
							arrfile[1] = new File(strJPEGFileName);							
							int keyValue = 0;
	        	    		// uploadFile returns "OK" unless an exception was thrown, so any
	        	    		// exception gives 2.
	        	    		if(uploadFile(arrfile).contains("OK")) keyValue = 1;        	        
	        	    		else keyValue = 2;        	    		
	        	    		if(handler!=null)
	        	    		{
	        	    			Message msg = new Message();
	        					msg.what = keyValue;
	        					handler.sendMessage(msg);	        	    			
	        	    		}
						}
					}).start();
				}
			}
        };
        
        btnnewsback.setOnClickListener(onclicker);
        btnsendmsg.setOnClickListener(onclicker);
        btnrecordvideo.setOnClickListener(onclicker);
        btncapturepic.setOnClickListener(onclicker);
        handletipdlg =  new UserHandleTipDlg(this, R.style.myDialogTheam);   
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registered only while in the foreground, so HandleUpdateGPSInfo changes autoloctext only
		// while the activity is resumed.
		AppBus.getInstance().register(this);
		// Refreshes the video size on return from RecordVideoActivity, once HandleFinishRecord has
		// stored it.
		if(IsRecordVideo == true) textvideosize.setText("视频大小:"+dbpicsize+"KB");
	}
	
	@Override
	protected void onPause()
	{
        super.onPause();
        AppBus.getInstance().unregister(this);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Requested before setContentView, as window features must be set before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_xianchangjubao);		
		// Fetched before InitUI; autoloctext and every upload read this object, so it must be
		// non-null here.
		curLoginUserInfo = MyBackService.getMyUserInfo();
		InitUI();

		Intent intent = new Intent(); 
	    intent.setAction("com.example.ztjmt.MyBackServiceAction");
	    Bundle bd = new Bundle(); 
		bd.putInt("COMMAND", 6);	
		intent.putExtras(bd);
		XianChangJuBaoActivity.this.sendBroadcast(intent);	

		autoloctext.setText(curLoginUserInfo.getLocAddr());
		
		// Without this reset the static video state would carry a video over from an earlier visit
		// to this screen.
		IsRecordVideo = false;
		strVideoFileName = "";
	}

	/**
	 * Rotates the whole image by rotate degrees with filtering on; a null bitmap gives null.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) 
	{
		 if (bitmap == null)  return null;
		 int w = bitmap.getWidth();
		 int h = bitmap.getHeight();
		 Matrix mtx = new Matrix();
		 mtx.postRotate(rotate);
		 return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}
	
	/**
	 * Maps the EXIF orientation tag to a clockwise angle: 90, 180 or 270 for the matching tags,
	 * and 0 for normal, any other value, a missing tag or an unreadable file.
	 */
	private static int readPictureDegree(String path) 
	{
		int degree  = 0;
        try 
        {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) 
                {
                	case ExifInterface.ORIENTATION_ROTATE_90:
                		degree = 90;
                		break;
                	case ExifInterface.ORIENTATION_ROTATE_180:
                		degree = 180;
                		break;
                	case ExifInterface.ORIENTATION_ROTATE_270:
                		degree = 270;
                		break;
                 }
        } 
        catch (IOException e)
        	{e.printStackTrace();}
          return degree;
    }
	
	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size,
	 * calculateInSampleSize picks a down-sampling factor against an 800x480 target, the second
	 * decodes the reduced bitmap, and the result is turned upright by its EXIF angle. Returns null
	 * if the file can't be decoded.
	 */
	public static Bitmap getSmallBitmap(String filePath)
	{
		 final BitmapFactory.Options options = new BitmapFactory.Options();
		 options.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(filePath, options);
		 
		 int reqWidth = 800;
		 int reqHeight = 480;

		 options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		 options.inJustDecodeBounds = false;
		 Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		 
		 if (bm == null) return null;
		 
		 int degree = readPictureDegree(filePath);
	     bm = rotateBitmap(bm,degree);
		 
	     ByteArrayOutputStream baos = null;
	     try 
	     {                        
	             baos = new ByteArrayOutputStream();
	             bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
	     }
	     finally 
	     {
	    	 if (baos != null) 
	    	{
	    		 try 
	    		 {
	    			 baos.close();
	    		 } 
	    			catch (IOException e) 
	    		 {
	    			 e.printStackTrace();
	    		 }
	    	}
	     }
		 return bm;
	}
	
	
	/**
	 * Returns the larger of the rounded height and width ratios to the target, or 1 when the image
	 * already fits both. Example: 3264x2448 against 800x480 gives widthRatio round(4.08)=4 and
	 * heightRatio round(5.1)=5, so 5.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight)
	{
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth)   
		{
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);				
			if(heightRatio < widthRatio) inSampleSize = widthRatio;
			else inSampleSize = heightRatio;				
		}
		return inSampleSize;
	}
	
	/**
	 * Stores the recorded file's path and its size in whole KB, and sets IsRecordVideo so that
	 * onResume and uploadFile pick the video up.
	 */
	public static void HandleFinishRecord(FinishRecordEvent recordevent)
	{		
		strVideoFileName = recordevent.getStrFileName();					
		File filevideo = new File(strVideoFileName);
		// Integer KB, so a 1,500,000-byte file gives 1464, later shown as "1464.0KB".
		dbpicsize = filevideo.length()/1024L;
		IsRecordVideo = true;
		System.out.println("视频文件名称:"+strVideoFileName);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{	
		super.onActivityResult(requestCode, resultCode, data);		
		// Only the camera request is handled here; a cancelled capture leaves any earlier photo
		// state as it was.
		if( requestCode == 11 && resultCode == RESULT_OK  )
		{				
			Bitmap bitmap = getSmallBitmap(strImageFileName);
			// Returning here leaves IsCapturePic unset, so no image is attached.
			if (bitmap == null) return; //相机没有写出可读的照片
			
			Calendar cal = Calendar.getInstance();
			// Named by the current time in milliseconds, so each capture gets a new file beside
			// the temp one.
			File myFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ZTImage" + File.separator  + cal.getTimeInMillis() + ".JPG");
			if(!myFile.exists())
			{
				try 
				{
					myFile.createNewFile();		
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			try 
   			{
   				FileOutputStream outputStream = new  FileOutputStream(myFile);
   				try
   				{
   					// Quality 50 on top of the down-sampling keeps the uploaded file small.
   					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
   					outputStream.flush();
   				}
   				finally
   				{
   					// Closed in finally so the stream is released even if compress or flush
   					// throws.
   					outputStream.close();
   				}
   			} 
   			catch (FileNotFoundException e) 
   			{
   				e.printStackTrace();
   			} 
   			catch (IOException e)
   			{
   				e.printStackTrace();
   			}
   			
			// Set even when writing failed, in which case the file length, and so the shown size,
			// may be 0.
			strJPEGFileName = myFile.getAbsolutePath();
			IsCapturePic = true;
			float dbpicsize = myFile.length()/1024L;
			textpicsize.setText("图片大小:"+dbpicsize+"KB");			
			System.out.println("图片文件名称:"+strJPEGFileName);					
		}
	}
		
	/**
	 * Builds the request URL from MyBackService's host and port, fills the form fields from
	 * curLoginUserInfo and the screen, and posts them with the attachments through
	 * StaticValue.post.
	 */
	public  String uploadFile(File[] files)
	{
		try 
		{
			String requestUrl = "http://"+MyBackService.strCenterIPAddr+":"+MyBackService.strCenterPort+"/zhaotaiYunServer/useralarm/XianChangJuBao.action";
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", curLoginUserInfo.getUserLoginName());
 			params.put("longitude", curLoginUserInfo.getStrLongitude());
 			params.put("latitude", curLoginUserInfo.getStrLatitude());
 			params.put("locType", ""+curLoginUserInfo.getnLocType());
 		
 			// Sends the auto-located address when the first radio button is checked, otherwise the
 			// typed one.
 			if(myradiogroup.getCheckedRadioButtonId() ==R.id.radiobtn1)
 			{
 				params.put("userAddress", autoloctext.getText().toString());
 			}
 			else 
 			{
 				params.put("userAddress", userinputloctext.getText().toString());
 			}
 			
 			params.put("userDetialInfo", edituserdetileinfo.getText().toString());
 			params.put("userAreaCode", curLoginUserInfo.getUserAreaCode());
 			params.put("userPhoneNO", curLoginUserInfo.getUserPhoneNO());	 			
 			
 			// Slot 0 holds the image and slot 1 the video; a slot stays null when that item was
 			// not captured.
 			FormFile formfile[] = new FormFile[2];
 			if(IsCapturePic)
 			{
 				File fileimage = new File(strJPEGFileName);
 				formfile[0] = new FormFile(fileimage.getName(), fileimage, "image", "application/octet-stream");
 			}
 			if(IsRecordVideo)
 			{
 				File filevideo = new File(strVideoFileName);
 				formfile[1] = new FormFile(filevideo.getName(), filevideo, "video", "application/octet-stream");
 			}
			// Any exception here or above is caught below and reported as "Fail".
			StaticValue.post(requestUrl, params, formfile);
			return "OK";
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return "Fail";
		}
	}
	
	/**
	 * Called through AppBus while registered; it replaces the auto-located address shown, which
	 * uploadFile later sends.
	 */
	@Subscribe
	public void HandleUpdateGPSInfo(UpdateGPSInfoEvent gpsinfoevent)
	{
		autoloctext.setText(gpsinfoevent.getLocAddress());		
	}


}
