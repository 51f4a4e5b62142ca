/*
 * Shows a four-page swipeable intro and leaves for the login screen when the skip button is
 * pressed. InitUI inflates all four pages once into listviews, and a PagerAdapter hands those same
 * views to the ViewPager, adding and removing them as pages come into and leave range.
 */
package com.example.ztjmt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prisaria.userInfo.UserLoginActivity;

import java.util.ArrayList;

public class YinDaoPageActivity extends Activity 
{

    private ViewPager vPager = null;
    private Button btnpassyindao = null;    
	/**
	 * Holds the pages in order; the adapter's positions index straight into it.
	 */
	private ArrayList<View> listviews = new ArrayList<View>();
   
	public void InitUI()
	{
		vPager =  (ViewPager) findViewById(R.id.vPager);
		LayoutInflater inflater = getLayoutInflater();		
		View yindaopage1= inflater.inflate(R.layout.viewpage_yindao1, null);
		View yindaopage2= inflater.inflate(R.layout.viewpage_yindao2, null);
		View yindaopage3 = inflater.inflate(R.layout.viewpage_yindao3, null);
		View yindaopage4 = inflater.inflate(R.layout.viewpage_yindao4, null);
		btnpassyindao = (Button)findViewById(R.id.btnpassyindao);
		listviews.add(yindaopage1);
		listviews.add(yindaopage2);
		listviews.add(yindaopage3);
		listviews.add(yindaopage4);
		
		// Adapter over the prebuilt views; saveState returns null, so the adapter keeps no pager
		// state.
		PagerAdapter pagerAdaptere = new PagerAdapter() 
		{
			
			@Override
			public void startUpdate(View container) 
			{
			}
			
			@Override
			public void restoreState(Parcelable state, ClassLoader loader)
			{
			}
			
			@Override
			public Parcelable saveState()
			{
				return null;
			}
			
			@Override
			public void finishUpdate(View container)
			{
			}			
			
			// Removes the view for position from the pager but keeps it in listviews, so
			// instantiateItem can add it again.
			@Override
			public void destroyItem(View container, int position, Object object)
			{				
				((ViewPager)container).removeView(listviews.get(position));
			}
			@Override
			public int getCount()
			{
				return listviews.size();
			}
			
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			@Override
			public Object instantiateItem(View container, int position)
			{				
				((ViewPager)container).addView(listviews.get(position), 0);
				return listviews.get(position);
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
		};
		
		vPager.setAdapter(pagerAdaptere);
		
		btnpassyindao.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
                // Finishing after starting login takes the intro off the back stack, so Back from
                // login does not return here.
                Intent intent = new Intent();
                intent.setClass(YinDaoPageActivity.this, UserLoginActivity.class);
                startActivity(intent);                
                YinDaoPageActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindaopage);			
		InitUI();
		// Opens on the first page.
		vPager.setCurrentItem(0);
	}

}
