/*
 * Shows a full-screen ViewPager of intro tip pages and hands over to MainActivity when the user
 * either clicks a sub view inside a page or reaches the last page. initData supplies four FirstTip
 * entries, and the fourth one uses resource id -1. Selecting that final page, index 3 of 4,
 * triggers the hand-off. The Back key is consumed, so the only way to leave this screen is through
 * LancheMainAct, which also finishes this activity.
 */
package com.galvovex.bjkx.bast.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.FirstTipPagerAdapter;
import com.galvovex.bjkx.bast.adapter.subItem.OnItemSubViewClickListener;
import com.galvovex.bjkx.bast.entity.FirstTip;

import java.util.ArrayList;

public class FirstTipActivity extends Activity implements OnItemSubViewClickListener,ViewPager.OnPageChangeListener {
	
    FirstTipPagerAdapter adapter;
	ViewPager vp_firsttip;
	ArrayList<FirstTip> mList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLogic always returns false here, so onCreate always goes on to build the view and
		// load the data.
		if( initLogic() )
		return;
		initView();
		initData();
	}

	boolean initLogic(){
		return false;
	}
	void initView(){
		setContentView(R.layout.activity_firstip);
		vp_firsttip = (ViewPager)findViewById(R.id.vp_firsttip);
		vp_firsttip.setOnPageChangeListener(this);
		// The adapter starts with a null list; the pages only appear when initData calls setList.
		adapter = new FirstTipPagerAdapter(this, null);
		vp_firsttip.setAdapter(adapter); 
		adapter.setOnItemSubViewClickListener(this);
	}
	void initData(){
       mList = new ArrayList<FirstTip>();
	   mList.add(new FirstTip(R.drawable.localimg_tip_zreo,false));
	   mList.add(new FirstTip(R.drawable.localimg_tip_one,false));
	   mList.add(new FirstTip(R.drawable.localimg1_tip_two,true));
	   mList.add(new FirstTip(-1,false));
	   adapter.setList(mList);
	}
	@Override
	public void onItemSubViewClick(View view, int position,
			View convertView, ViewGroup parent, Object tag) {
		LancheMainAct();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the user cannot leave the intro without reaching
			// MainActivity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pageid) {
		// Fires once the last page is selected. With 4 entries, count-1 is 3, so swiping to the
		// fourth page opens MainActivity.
		if (pageid>=adapter.getCount()-1) {
			LancheMainAct();
		}
	}
	
	public void LancheMainAct(){
		Intent i=new Intent(this,MainActivity.class);
		startActivity(i);
		// Finishing removes the intro from the back stack, so Back in MainActivity does not return
		// here.
		finish();
	}


}
