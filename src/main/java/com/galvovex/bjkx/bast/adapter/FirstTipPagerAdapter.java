/*
 * Feeds ViewPager pages from a list of FirstTip items, each showing an image and an optional
 * button. A button click is passed to mOnItemSubViewClickListener with the page row and its
 * position. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged rebuilds all
 * pages through destroyItem and instantiateItem. Position-based view tags let refresh(ViewGroup,
 * int) find one page's views again.
 */
package com.galvovex.bjkx.bast.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galvovex.bjkx.R;
import com.galvovex.bjkx.bast.adapter.subItem.ItemSubViewOnClick;
import com.galvovex.bjkx.bast.entity.FirstTip;

import java.util.List;

public class FirstTipPagerAdapter extends ArrayListPagerAdapter
{
	private List<FirstTip> mList;
	private Context mContext;
	public FirstTipPagerAdapter(Context context, List<FirstTip> list)
	{
		mList = list;
		mContext = context;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// Marks every page as changed, so setList and refresh() recreate all pages and none keeps
		// old content.
		return POSITION_NONE;
	}

	public Object getItem(int position)
	{
		// A position outside the list throws from List.get.
		return mList == null ? null : mList.get(position);
	}

	@Override
	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Pages are left attached when the list is null or empty.
		if (mList == null || mList.isEmpty())
			return;
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position)
	{
		// The row is inflated without a parent and then added at index 0 by hand.
		final View row = LayoutInflater.from(mContext).inflate(R.layout.z_viewpage_firsttip, null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgtip=(ImageView) row.findViewById(R.id.imgtip);
		viewHolder.imgbtn=(Button) row.findViewById(R.id.imgbtn);
		final FirstTip info = mList.get(position);
		// The click is passed on only if a listener is set.
		viewHolder.imgbtn.setOnClickListener(new ItemSubViewOnClick(row, position, container){
			@Override
			public void onClick(View v)
			{
				if (mOnItemSubViewClickListener != null)
					mOnItemSubViewClickListener.onItemSubViewClick(convertView, position,
							convertView, parent, null);
			}});
		//设置值
		if(info.imgRid!=-1){
			// This runs only when imgRid is not -1, so with -1 the image from the layout stays.
			viewHolder.imgtip.setImageResource(info.imgRid);
		}
		if(info.isEnableButton){
			viewHolder.imgbtn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgbtn.setVisibility(View.GONE);
		}
		//设置标签
		viewHolder.imgtip.setTag("imgtip_"+position);
		// These tags are unique per position and are the only way refresh(ViewGroup, int) finds a
		// page's views.
		viewHolder.imgbtn.setTag("imgbtn_"+position);
		container.addView(row, 0);
		return row;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Each page object is its row view itself.
		return view == object;
	}

	
	/**
	 * 操作数据时调用
	 */
	public void refresh(){
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新某一数据
	 */
	public void refresh(ViewGroup container,int position){
		// The page at position must be attached to container, because its views are found only by
		// tag. Only the image is set again here.
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.imgtip = (ImageView)container.findViewWithTag("imgtip_"+position);
		viewHolder.imgbtn = (Button)container.findViewWithTag("imgbtn_"+position);
		final FirstTip info = mList.get(position);
		viewHolder.imgtip.setImageResource(info.imgRid);
	}
	
	class ViewHolder {
		public ImageView imgtip;		
		public Button imgbtn;
	}
	public void setList(List<FirstTip> list)
	{
		// The old list is cleared in place before the new one is stored, so anyone else holding
		// the old list sees it empty.
		if(mList!=null)
			mList.clear();
		mList = list;
		notifyDataSetChanged();
	}

	public List<FirstTip> getList()
	{
		return mList;
	}
	

}
