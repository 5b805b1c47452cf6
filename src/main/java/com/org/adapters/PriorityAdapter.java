/*
 * Presents a list of strings as rows from settings_adapter, one string per position, with the row
 * count taken from the list given to the constructor. getView recycles convertView when present.
 * Otherwise it inflates a row and caches its TextView in a ViewHolder tag before setting the
 * position's text.
 */
package com.org.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.me.activities.R;

import java.util.ArrayList;

public class PriorityAdapter extends ArrayAdapter<ArrayList<String>>{
	private Context context=null;
	private View rowview=null;
	private ArrayList<String> name=null;
	int []  i={0};
	boolean flag=false;
	private LayoutInflater infla=null;
	public PriorityAdapter(Context mContext,ArrayList<String>  mDataList)
	{
		super(mContext,R.layout.login);
		this.name = mDataList;
		this.context=mContext;
		infla=((Activity)mContext).getLayoutInflater();
	}

	
	class ViewHolder{
		protected TextView Tetx=null;
	}
	
	
	public View getView(final int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			rowview = inflater.inflate(R.layout.settings_adapter,null,true);
		final ViewHolder viewholder = new ViewHolder();
		viewholder.Tetx=(TextView)rowview.findViewById(R.id.Text_Item);
		rowview.setTag(viewholder);
	}
	else
	{
		rowview= convertView;
	}
	final ViewHolder holder = (ViewHolder) rowview.getTag();
	
	// Every call sets the text, so a recycled row never shows the string it held for an earlier
	// position.
	holder.Tetx.setText(name.get(position));
	Log.e("", ""+position);
	return rowview;
}
	public int getCount() {
			
			return name.size();
	   	}

}
