/*
 * Lets the user pick an administrative area in five cascading levels, from province down to
 * village, each in a drop-down list under its own field. Each choice sends a broadcast asking a
 * background service for the next level's children. The reply comes back through MyBroadClass,
 * which fills one of five shared lists read by the adapters. The popups, adapters and lists share
 * one index, 0 for province through 4 for village. Once a village is chosen, the chosen codes
 * either go on to the registration screen or are sent to the service as an area change, depending
 * on the launch mode.
 */
package com.prisaria.userInfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ztjmt.R;
import com.example.ztjmt.StaticValue;
import com.prisaria.dlg.UserHandleTipDlg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用户注册时区域选择
public class UserAreaSelectActivity extends Activity  {
	private Button btnnextpage=null;
	private Button btnuserregister=null;  //如果为用户变更，变更区域
	private UserHandleTipDlg handletipdlg=null;
	private PopupWindow[] popwindows=new PopupWindow[5]; //省，市，县，镇，村
	/**
	 * Codes chosen at each level by index. Entries 0 to 3 are sent as the four higher-level codes,
	 * and entry 4 holds the same code as resultCode.
	 */
	private String[] parentCode=new String[5];
	/**
	 * Code of the most recently chosen level, sent as parentAreaCode. It is still empty for the
	 * first request, which loads provinces.
	 */
	private String curparentCode="";
	/**
	 * Village code, empty until a village is picked and emptied again whenever a higher level
	 * changes. Both action buttons check it.
	 */
	private String resultCode="";
	
	private ListView provicelist=null;
	private ListView citylist=null;
	private ListView xianlist=null;
	private ListView xianglist=null;
	private ListView cunlist=null;
	private BaseAdapter[] lstadapters=new BaseAdapter[5];  //省，市，县，镇，村
	
	/**
	 * Backing data for the five lists. The receiver fills them and a click on a higher level
	 * clears them, while the adapters read them directly.
	 */
	private ArrayList<UserCodeInfo> provicedata=new ArrayList<UserCodeInfo>();
	private ArrayList<UserCodeInfo> citydata=new ArrayList<UserCodeInfo>();
	private ArrayList<UserCodeInfo> xiandata=new ArrayList<UserCodeInfo>();
	private ArrayList<UserCodeInfo> xiangdata=new ArrayList<UserCodeInfo>();
	private ArrayList<UserCodeInfo> cundata=new ArrayList<UserCodeInfo>();

	
	private RelativeLayout relativeprovince=null;
	private RelativeLayout relativecity=null;
	private RelativeLayout relativexian=null;
	private RelativeLayout relativexiang=null;
	private RelativeLayout relativecun=null;
	
    private EditText edituserareaprovince=null;
	private EditText edituserareacity=null;
    private EditText edituserareaxian=null;
    private EditText edituserareaxiang=null;
    private EditText edituserareacun=null;

    private ImageButton btnnewsback=null;
    
    private int mCurMode=0;  //0表示是用户注册流程，1表示是用户变更流程
    
    
    
    
  	//初始化listview数据
  	public void InitListViewData()
  	{

  		// Builds one ListView per level and wraps each in a focusable PopupWindow (last
  		// constructor argument true). It must run after InitUi has found the edit fields, because
  		// their widths are read here.
  		provicelist=new ListView(this);
  		citylist=new ListView(this);
  		xianlist=new ListView(this);
  		xianglist=new ListView(this);
  		cunlist= new ListView(this);
  		
  		provicelist.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT));
  		citylist.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT));
  		xianlist.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT));
  		xianglist.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT));
  		cunlist.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
    			LayoutParams.WRAP_CONTENT));
  		

  		// Widths are taken from the fields at this moment, and each popup's width is set again
  		// from its field just before it is shown.
  		popwindows[0]=new PopupWindow(provicelist,edituserareaprovince.getWidth(),LayoutParams.WRAP_CONTENT,true);
  		popwindows[1]=new PopupWindow(citylist,edituserareacity.getWidth(),LayoutParams.WRAP_CONTENT,true);
  		popwindows[2]=new PopupWindow(xianlist,edituserareaxian.getWidth(),LayoutParams.WRAP_CONTENT,true);
  		popwindows[3]=new PopupWindow(xianglist,edituserareaxiang.getWidth(),LayoutParams.WRAP_CONTENT,true);
  		popwindows[4]=new PopupWindow(cunlist,edituserareacun.getWidth(),LayoutParams.WRAP_CONTENT,true);
  		
  		 // Returning false lets every touch go on to the popup's normal handling.
  		 OnTouchListener touchlistener =new OnTouchListener() {
  		        
  		        public boolean onTouch(View v, MotionEvent event) {
  		            return false;
  		        }

  		    };
  		
  		// Index i ties an adapter, a popup and a list to one level, for example 2 for the county
  		// list xianlist.
  		for(int i=0;i<5;i++)
  		{
  			lstadapters[i]=new MyAdapter(i);
  	  		popwindows[i].setTouchable(true);
  	  		popwindows[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.popbackgroun));
  	  		popwindows[i].setTouchInterceptor(touchlistener);
  		}

  		
  		provicelist.setAdapter(lstadapters[0]);
  		citylist.setAdapter(lstadapters[1]);
  		xianlist.setAdapter(lstadapters[2]);
  		xianglist.setAdapter(lstadapters[3]);
  		cunlist.setAdapter(lstadapters[4]);
  	}

	  /**
	   * One adapter class serves all five levels, and curIndex picks the data list in each method.
	   * An index outside 0 to 4 gives a count of 0 and null items.
	   */
	  public class MyAdapter extends BaseAdapter {
			private int curIndex;
			
			public MyAdapter(int index)
			{
				curIndex=index;
			}
			@Override
			public int getCount() 
			{
				int ncount=0;
				switch(curIndex)
				{
				case 0:
					ncount=provicedata.size();
				    break;
				case 1:
					ncount=citydata.size();
				    break;
				case 2:
					ncount=xiandata.size();
				    break;
				case 3:
					ncount=xiangdata.size();
				    break;
				case 4:
					ncount=cundata.size();
				    break;
				}
				
				return ncount;
		
			}

			@Override
			public Object getItem(int position) {
				Object objItem=null;
				switch(curIndex)
				{
				case 0:
					objItem=provicedata.get(position);
				    break;
				case 1:
					objItem=citydata.get(position);
				    break;
				case 2:
					objItem=xiandata.get(position);
				    break;
				case 3:
					objItem=xiangdata.get(position);
				    break;
				case 4:
					objItem=cundata.get(position);
				    break;
				}
				
				return objItem;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				// A new row is inflated on each call, so each row gets its own click listener
				// bound to its own item.
				View view=getLayoutInflater().inflate(R.layout.popwindow_province, null);
				TextView textareaname=(TextView)view.findViewById(R.id.textareaname);
				UserCodeInfo codetmp=null;
				
				switch(curIndex)
				{
				case 0:
					codetmp=provicedata.get(position);
				    break;
				case 1:
					codetmp=citydata.get(position);
				    break;
				case 2:
					codetmp=xiandata.get(position);
				    break;
				case 3:
					codetmp=xiangdata.get(position);
				    break;
				case 4:
					codetmp=cundata.get(position);
				    break;
				}
				
				textareaname.setText(codetmp.getStrCodeName());
				// Copied to a final local so the anonymous listener can capture it.
				final UserCodeInfo codetmpfinal=codetmp;
				view.setClickable(true);
				view.setOnClickListener(new OnClickListener()
				{
	
					@Override
					public void onClick(View v) 
					{
						// Choosing at level k stores the code in curparentCode and parentCode[k],
						// clears every lower list and field, closes the popup, and requests level
						// k+3. It also empties resultCode. Example: picking a city (curIndex 1)
						// clears the county, town and village lists and calls getAreaSelect(4),
						// and the reply fills xiandata.
						switch(curIndex)
						{
						case 0:
							curparentCode=parentCode[0]=codetmpfinal.getStrCodeNO();
							citydata.clear();
							xiandata.clear();
							xiangdata.clear();
							cundata.clear();
							
							// Notifying adapters 1 to 4 makes any open or later-shown lower list
							// draw empty straight away.
							for(int i=1;i<5;i++)
							{
								lstadapters[i].notifyDataSetChanged();
							}
							
							edituserareaprovince.setText(codetmpfinal.getStrCodeName());
							edituserareacity.setText("");
							edituserareaxian.setText("");
							edituserareaxiang.setText("");
							edituserareacun.setText("");
							popwindows[0].dismiss();
							
						    getAreaSelect(3);
						    resultCode="";
							break;
						case 1:
							curparentCode=parentCode[1]=codetmpfinal.getStrCodeNO();
							xiandata.clear();
							xiangdata.clear();
							cundata.clear();
							
							for(int i=2;i<5;i++)
							{
								lstadapters[i].notifyDataSetChanged();
							}
							
							edituserareacity.setText(codetmpfinal.getStrCodeName());
							edituserareaxian.setText("");
							edituserareaxiang.setText("");
							edituserareacun.setText("");
							popwindows[1].dismiss();
							
						    getAreaSelect(4);
						    resultCode="";
							break;
						case 2:
							curparentCode=parentCode[2]=codetmpfinal.getStrCodeNO();
							xiangdata.clear();
							cundata.clear();
							
							for(int i=3;i<5;i++)
							{
								lstadapters[i].notifyDataSetChanged();
							}
							
							edituserareaxian.setText(codetmpfinal.getStrCodeName());
							edituserareaxiang.setText("");
							edituserareacun.setText("");
							popwindows[2].dismiss();
							
						    getAreaSelect(5);
						    resultCode="";
							break;
						case 3:
							curparentCode=parentCode[3]=codetmpfinal.getStrCodeNO();
							cundata.clear();
							
							for(int i=4;i<5;i++)
							{
								lstadapters[i].notifyDataSetChanged();
							}
							
							edituserareaxiang.setText(codetmpfinal.getStrCodeName());
							edituserareacun.setText("");
							popwindows[3].dismiss();
							
						    getAreaSelect(6);
						    resultCode="";
							break;
						case 4:
							// Only the village level sets resultCode, the value both buttons
							// require.
							resultCode=parentCode[4]=codetmpfinal.getStrCodeNO();

							popwindows[4].dismiss();
							edituserareacun.setText(codetmpfinal.getStrCodeName());
							break;
						}
					}});
				
				return view;
			}

		}  	
	  
	    //获取行政区信息
		public void getAreaSelect(int areaIndex)
		{
			// Sends COMMAND 3 with the level to load, from 2 for provinces to 6 for villages. The
			// reply arrives at MyBroadClass as COMMAND 1 with the same areaIndex.
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			
			bundle.putInt("areaIndex", areaIndex);
			bundle.putInt("COMMAND",3);
			
		    intent.setAction("com.example.ztjmt.MyBackServiceAction");
		    // setPackage limits delivery to receivers in this app's own package.
		    intent.setPackage(getPackageName());
		    // curparentCode must already hold the parent's code, since it is read here at send
		    // time.
		    bundle.putString("parentAreaCode", curparentCode);
		    
		    intent.putExtras(bundle);
		    sendBroadcast(intent);
		    // The wait dialog stays up until the receiver gets any reply.
		    if(handletipdlg!=null)
			handletipdlg.show();

		}
	  

	public void InitUi()
	{
		 // Must run after setContentView, since every lookup reads the inflated layout.
		 btnnextpage=(Button)findViewById(R.id.btnnextpage);
		 btnuserregister=(Button)findViewById(R.id.btnuserregister);
		 edituserareaprovince=(EditText)findViewById(R.id.edituserareaprovince);
		 edituserareacity=(EditText)findViewById(R.id.edituserareacity);
		 edituserareaxian=(EditText)findViewById(R.id.edituserareaxian);
		 edituserareaxiang=(EditText)findViewById(R.id.edituserareaxiang);
		 edituserareacun=(EditText)findViewById(R.id.edituserareacun);
		 
		 relativeprovince=(RelativeLayout)findViewById(R.id.relativeprovince);
		 relativecity=(RelativeLayout)findViewById(R.id.relativecity);
		 relativexian=(RelativeLayout)findViewById(R.id.relativexian);
		 relativexiang=(RelativeLayout)findViewById(R.id.relativexiang);
		 relativecun=(RelativeLayout)findViewById(R.id.relativecun);
		 btnnewsback=(ImageButton)findViewById(R.id.btnnewsback);

		 // A single listener serves all eight views and branches on which view v is.
		 OnClickListener onclicker=new OnClickListener()
		  {
			 public void onClick(View v)
			  {
				if(v==btnnextpage)
				{
					// An empty resultCode means no village has been chosen, or a higher level was
					// changed after one was.
					if(resultCode.length()==0)
					{
						Toast.makeText(UserAreaSelectActivity.this, "请选择完成的区域信息", Toast.LENGTH_LONG).show();
					}
					else
					{
				    	Intent inent=new Intent();
				    	inent.setClass(UserAreaSelectActivity.this, UserRegisterActivity.class);
				    	
				    	// Province-to-town codes go as numbered extras, and the village code goes
				    	// as RegisterAreaCode.
				    	inent.putExtra("RegisterAreaCode_1",parentCode[0]);
				    	inent.putExtra("RegisterAreaCode_2",parentCode[1]);
				    	inent.putExtra("RegisterAreaCode_3",parentCode[2]);
				    	inent.putExtra("RegisterAreaCode_4",parentCode[3]);
				    	inent.putExtra("RegisterAreaCode",resultCode); 
				    	
				    	startActivity(inent);
				    	// This screen closes once the registration screen is started.
				    	finish();
					}
				}
				else
				{
					if(v==btnuserregister&&resultCode.length()==0)
					{
						Toast.makeText(UserAreaSelectActivity.this, "请选择完成的区域信息", Toast.LENGTH_LONG).show();
					}
					else if(v==btnuserregister)
					{
						Intent intentdata=new Intent();
						Bundle bundle=new Bundle();
						// COMMAND 17 asks the service to change the user's area. Its success
						// arrives as COMMAND 2 with result 0. Like the next page button, it needs
						// a village picked under the current higher levels.
						bundle.putInt("COMMAND",17); 
						bundle.putString("AreaCode_1", parentCode[0]);
						bundle.putString("AreaCode_2", parentCode[1]);
						bundle.putString("AreaCode_3", parentCode[2]);
						bundle.putString("AreaCode_4", parentCode[3]);
						bundle.putString("AreaCode", resultCode); 
						intentdata.putExtras(bundle);
						
						intentdata.setAction("com.example.ztjmt.MyBackServiceAction");
						intentdata.setPackage(getPackageName());
						sendBroadcast(intentdata);	
						if(handletipdlg!=null)
						handletipdlg.show();
					}
					else
					{
				if(v==edituserareaprovince)
				{
					System.out.println("点击");
					// The popup width is set to the field's current width, and the list drops down
					// below that field.
					popwindows[0].setWidth(edituserareaprovince.getWidth());
					popwindows[0].showAsDropDown(edituserareaprovince);
				}
				else
				{
					if(v==edituserareacity)
					{
						popwindows[1].setWidth(edituserareacity.getWidth());
						popwindows[1].showAsDropDown(edituserareacity); 
					}
					else
					{
						if(v==edituserareaxian)
						{
							popwindows[2].setWidth(edituserareaxian.getWidth());
							popwindows[2].showAsDropDown(edituserareaxian);  
						}
						else
						{
							if(v==edituserareaxiang)
							{
								popwindows[3].setWidth(edituserareaxiang.getWidth());
								popwindows[3].showAsDropDown(edituserareaxiang);   
							}
							else
							{
								if(v==edituserareacun)
								{
									popwindows[4].setWidth(edituserareacun.getWidth());
									popwindows[4].showAsDropDown(edituserareacun);    
								}
								else
								{
									if(v==btnnewsback)
									{
										finish();
									}
								}		
							}
						}
					}
				}
					}
				}
			}
		  };
		  
		  btnnextpage.setOnClickListener(onclicker);
		  btnuserregister.setOnClickListener(onclicker);
		  edituserareaprovince.setOnClickListener(onclicker);
		  edituserareacity.setOnClickListener(onclicker);
		  edituserareaxian.setOnClickListener(onclicker);
		  edituserareaxiang.setOnClickListener(onclicker);
		  edituserareacun.setOnClickListener(onclicker);
		  btnnewsback.setOnClickListener(onclicker);
		 
		  // The dialog is created here, before onCreate's first getAreaSelect, so that request can
		  // show it.
		  handletipdlg=new UserHandleTipDlg(this,R.style.myDialogTheam);
	      InitListViewData();
	      
	      //如果是用户修改信息流程过来的话
	      mCurMode=getIntent().getIntExtra("Mode", 0);
	      if(mCurMode==1)
	      {
	    	//用户资料变更
	    	btnuserregister.setVisibility(View.VISIBLE);
	    	btnnextpage.setVisibility(View.GONE);
	      }
	}	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Must come before setContentView for the no-title feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_userselectarea);
		InitUi();
		getAreaSelect(2); //获取市区域省级信息
		IntentFilter filter = new IntentFilter("com.prisaria.userInfo.UserAreaSelectActivityAction");
		// Only broadcasts on this action from senders holding StaticValue.BROADCAST_PERMISSION are
		// delivered. The registration made here is released in onDestroy.
		registerReceiver(mybroadcast, filter, StaticValue.BROADCAST_PERMISSION, null);
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mybroadcast);
		super.onDestroy();
	}
	
    private MyBroadClass mybroadcast = new MyBroadClass();  
    
    public class MyBroadClass extends BroadcastReceiver 
	{
	    @Override  
	    public void onReceive(Context context, Intent intent) 
	    {
		      try
		      {
				       // Any incoming broadcast ends the wait dialog, whatever its COMMAND.
				       if(handletipdlg!=null)
				       {
				       handletipdlg.dismiss(); //处理完成后，取消对话框显示
				       }
		      }
		      catch(Exception er)
		      {
		    	  er.printStackTrace();
		      }
		      
		      Bundle bundle = intent.getExtras();
		      System.out.println("data:"+bundle.getString("data"));
		      // COMMAND 1 carries one level's list and COMMAND 2 carries the area change result.
		      // Other values fall through with no action.
		      int keyCmd=bundle.getInt("COMMAND");
		      switch(keyCmd)
		      {
		      case 1:
		      {
		    	  int nareaIndex=bundle.getInt("areaIndex");
		    	  // The target list is emptied before parsing, so each reply replaces that level's
		    	  // entries rather than adding to them.
		    	  switch(nareaIndex)
		    	  {
		    	  case 2:
		    		  provicedata.clear();
		    		  break;
		    	  case 3:
		    		  citydata.clear();
		    		  break;
		    	  case 4:
		    		  xiandata.clear();
		    		  break;
		    	  case 5:
		    		  xiangdata.clear();
		    		  break;
		    	  case 6:
		    		  cundata.clear();
		    		  break;
		    	  }
		    	  
				  try 
				  {
					// The data is read as a JSON array of objects with name and areaCode fields. A
					// parse error stops at the failing element and keeps the items already added.
					JSONArray jsonarray = new JSONArray(bundle.getString("data"));
					
					for(int i=0;i<jsonarray.length();i++)
					  {
						  JSONObject jsonunit=(JSONObject)jsonarray.get(i);
						  
						  UserCodeInfo usercodeunit=new UserCodeInfo(jsonunit.getString("name"),
								  jsonunit.getString("areaCode"));
						  
						  switch(nareaIndex)
				    	  {
				    	  case 2:
				    		
				    		  provicedata.add(usercodeunit);
				    		  lstadapters[0].notifyDataSetChanged();  
				    		  break;
				    	  case 3:
				    		  citydata.add(usercodeunit);
				    		  break;
				    	  case 4:
				    		  xiandata.add(usercodeunit);
				    		  break;
				    	  case 5:
				    		  xiangdata.add(usercodeunit);
				    		  break;
				    	  case 6:
				    		  cundata.add(usercodeunit);
				    		  break;
				    	  }
					  }
				  } catch (JSONException e1) {
						e1.printStackTrace();
				  }
				  
				  // The adapter index is areaIndex minus 2, so areaIndex 5 refreshes
				  // lstadapters[3], the town list.
				  if(nareaIndex>=2&&nareaIndex<=6)
				     lstadapters[nareaIndex-2].notifyDataSetChanged();
		      }
		      break;
		      
		     
		      case 2:
		      {
		    	 int nResult=bundle.getInt("result");
		    	 // Only result 0 is handled. Other results leave the screen open with the dialog
		    	 // already dismissed.
		    	 switch(nResult)
		    	 {
		    	 case 0: //用户变更区域信息成功
		    		 Toast.makeText(UserAreaSelectActivity.this, "用户更换区域成功!!", Toast.LENGTH_LONG).show();
		    		 UserAreaSelectActivity.this.finish();
		    		 break;
		    	 }
		      }
		      break;
		      }
	    }  
	}
}
