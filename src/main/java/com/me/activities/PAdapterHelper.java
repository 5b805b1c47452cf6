/*
 * List adapter that shows one string per row from the list passed to the constructor. It reuses
 * recycled rows through a ViewHolder stored in each row's tag. The row count comes from that list,
 * not from the ArrayAdapter's own storage, which stays empty.
 */
package com.me.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PAdapterHelper extends ArrayAdapter<ArrayList<String>>{
	private Context context=null;
	private View rowview=null;
	private ArrayList<String> name = null;
	int i[]={0};
	boolean flag=false;
	private LayoutInflater infla=null;
	public PAdapterHelper(Context context,ArrayList<String> mDataList)
	{
		// getView inflates its own row layout, so the layout given to super is not used for rows.
		super(context,R.layout.login);
		this.name=mDataList;
		this.context=context;
		infla=((Activity)context).getLayoutInflater();
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowview=inflater.inflate(R.layout.settings_adapter, null, true);
			
			ViewHolder viewholder=new ViewHolder();
			viewholder.Tetx=(TextView)rowview.findViewById(R.id.Text_Item);
			
			rowview.setTag(viewholder);
			
			
		}
		else
		{
			rowview=convertView;
		}
		
		// New and recycled rows made here both carry a ViewHolder tag, so this cast holds for
		// them.
		ViewHolder holder=(ViewHolder)rowview.getTag();
		holder.Tetx.setText(name.get(position));
		
		Log.e("", ""+position);
		return rowview;
		
		
	}
	
	@Override
	public int getCount() {
		
		return name.size();
	}
	
	class ViewHolder
	{
		protected TextView Tetx=null;
		
	}

}
