/*
 * A dialog that first shows a progress bar and, once setState is called, swaps it for a result
 * message with a confirm button that dismisses the dialog. Views are bound in onCreate, which runs
 * on the first show, so setState works only after that; reSet returns the dialog to the progress
 * view so it can be reused.
 */
package com.prisaria.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.ztjmt.R;

public class UserHandleTipDlg extends Dialog{

	private ProgressBar progressid = null;
	private TextView handleresulttext = null;
	private Button btnconfirm = null;
	private LinearLayout lineartiptext = null;
	
	public UserHandleTipDlg(Context context) {
		super(context);
		
	}

	public UserHandleTipDlg(Context context, int theme) {
		super(context, theme);
	}
		
	public void InitUI(){
		progressid = (ProgressBar)findViewById(R.id.progressid);
		handleresulttext = (TextView)findViewById(R.id.handleresulttext);
		btnconfirm = (Button)findViewById(R.id.btnconfirm);
		lineartiptext = (LinearLayout)findViewById(R.id.lineartiptext);
		
		btnconfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserHandleTipDlg.this.dismiss();
			}
		});
	}
	
	/**
	 * Does nothing before the views are bound, so calling it before the first show is harmless.
	 */
	public void reSet(){
		if(progressid != null){
			progressid.setVisibility(View.VISIBLE);
			lineartiptext.setVisibility(View.GONE);
		}
	}
	
	public void setState(String strTip){
		progressid.setVisibility(View.GONE);
		handleresulttext.setText(strTip);
		lineartiptext.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dialog_userhandletip);
		
		InitUI();
	}
}
