/*
 * Binds a list of parking history records, each a string map, into rows inflated from
 * history_list_content. getView reuses a recycled row or inflates a new one, caching its TextViews
 * in a ViewHolder kept as the view's tag. It then fills the date, parking-type label, property and
 * slot number from the map at that position. getCount reports the size of the list given to the
 * constructor, so that list, not the base adapter's storage, decides how many rows appear.
 */
package com.org.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.me.activities.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class AdapterHelper extends ArrayAdapter<ArrayList<Hashtable<String,String>>>{

	private Context context=null;
	private View rowview=null;
	/**
	 * Row data, read by the keys "date", "parking_type", "property" and "parking_slot_no"; a
	 * missing key gives null, which is passed straight to setText.
	 */
	private ArrayList<Hashtable<String,String>> name=null;
	private ArrayList<Bitmap> BitmapArray=null;
	int []  i={0};
	boolean flag=false;
	private LayoutInflater infla=null;
	public AdapterHelper(Context mContext,ArrayList<Hashtable<String,String>>  mDataList
		)
	{
		// No objects go to the base class, so its own count would be zero; the getCount override
		// below supplies the real count.
		super(mContext,R.layout.scan_result);
		this.name = mDataList;
		this.context=mContext;
		infla=((Activity)mContext).getLayoutInflater();
	}


	class ViewHolder{
      
		protected TextView date=null;
		protected TextView parkingtype=null;
		protected TextView property=null;
		protected TextView parkingnumber=null;
		protected RelativeLayout layout=null;
		protected ImageView mImage = null;
	}

	public  View getView(final int position, View convertView, ViewGroup parent) {
		
 		if (convertView == null) {
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				rowview = inflater.inflate(R.layout.history_list_content,null,true);
		
			final ViewHolder viewholder = new ViewHolder();
			viewholder.date=(TextView)rowview.findViewById(R.id.tview_date);
			viewholder.parkingtype=(TextView)rowview.findViewById(R.id.tview_parkingtype);
			viewholder.property=(TextView)rowview.findViewById(R.id.tview_property);
			viewholder.parkingnumber=(TextView)rowview.findViewById(R.id.tview_parkingnum);
			viewholder.layout=(RelativeLayout)rowview.findViewById(R.id.layout_type);
			
			// Only newly inflated rows get a holder, so a recycled convertView must come from this
			// adapter for the getTag call below to find one.
			rowview.setTag(viewholder);
		}
		else
		{
			rowview= convertView;
			
		}   int issue_type=name.get(position).get("parking_type")!=null ? Integer.parseInt(name.get(position).get("parking_type")) : 0;
		if(issue_type==1)
		{
		}
		Log.e("","---->"+name);
		final ViewHolder holder = (ViewHolder) rowview.getTag();
	
		holder.date.setText(name.get(position).get("date"));
		// With no "parking_type", or a value other than 1 to 3, the label is left empty, so a
		// recycled row does not keep its previous text.
		holder.parkingtype.setText("");
		if (name.get(position).get("parking_type")!=null)
		{
			// A non-numeric value makes parseInt throw NumberFormatException; for example "2"
			// selects "Guest/Visitor Parking".
			int issule_type=Integer.parseInt(name.get(position).get("parking_type"));
			
			if(issule_type==1)
					
			{
				holder.parkingtype.setText("Resident Parking");
			}else if(issule_type==2)
			{
				holder.parkingtype.setText("Guest/Visitor Parking");
			}
			else if(issule_type==3)
			{
				holder.parkingtype.setText("Other");	
			}
			
		}
		holder.property.setText(name.get(position).get("property"));
		
		
		holder.parkingnumber.setText(name.get(position).get("parking_slot_no"));
		
		
				
				return rowview;
	}
	public int getCount() {
   		return name.size();
   	}

}
