/*
 * Feeds a list with RelativeLayout rows that the caller has already built, one per position,
 * without inflating or binding anything itself. The constructor keeps the caller's list, and
 * getView and getCount read it directly.
 */
package com.org.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.me.activities.R;

import java.util.ArrayList;

public class ClearSelecteHeleprAdapter extends ArrayAdapter{
	ArrayList<ArrayList<String>> name=null;
	int []  i={0};
	boolean flag=false;
	int mPosition = 0;
	int mSelectedPosition = -1;
	int mHoldPosition = -1;
	private LayoutInflater infla=null;
	ArrayList<RelativeLayout>  layout_list=null;
	public ClearSelecteHeleprAdapter(Context mContext,ArrayList<RelativeLayout> mviews)
	{
		super(mContext,R.layout.view_issue_history);
		layout_list=mviews;
		infla=((Activity)mContext).getLayoutInflater();
		
	}
	class ViewHolder{
		protected TextView text_view1=null;
		protected TextView text_view2=null;
		protected RelativeLayout layout=null;
		protected CheckBox ckeckbox=null;
		
	}

	// Rows are prebuilt views supplied by the caller
	public  View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored, so recycled rows are never reused; adding or removing views in
		// layout_list changes both the rows and the count seen on later calls.
		RelativeLayout al=layout_list.get(position);
			 
		
		return al;
	}
	public int getCount() {
		return layout_list.size();
	}
	
	
	

}
