/*
 * Fills the ListPlay video list: each row shows a name taken from the list, plus a thumbnail and a
 * duration that ListPlay.mThis.mService supplies for the same position. Tapping the icon, the name
 * or the duration calls moveVideo with that row's position. Check and highlight flags live in
 * arrays indexed by position, and a checkbox change updates both the checked array and
 * ListPlay.alCheck. Row views are recycled through a ViewHolder stored as the view's tag.
 */
package com.calretix.FolderVideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MainAdapter extends ArrayAdapter<String> {
	
	static class ViewHolder {
		CheckBox cName;
		ImageView icon;
		TextView tvName;
		TextView tvArt;
	}
	 List<String> child;
	Drawable noImg;
	 /**
	  * Built while the field is set up, so ListPlay.mThis must exist before this adapter is
	  * created.
	  */
	 LayoutInflater li = (LayoutInflater)ListPlay.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 /**
	  * Sized once from the list at construction, so the list must not grow while this adapter is
	  * in use.
	  */
	 boolean checked[];
	 /**
	  * Only read here; rows set to true get the blue name color.
	  */
	 boolean color[];
	public MainAdapter(Context context, int textViewResourceId,List<String> objects) {
		super(context, textViewResourceId, objects);
		this.child = objects;
		this.checked = new boolean[this.getCount()];
		this.color = new boolean[this.getCount()];
		noImg=ListPlay.mThis.getResources().getDrawable(R.drawable.no_album);
	}
	
	public int getCount() {
		return child.size();
	}
	public String getItem(int position) {
		return child.get(position);
	}
	
	@SuppressLint("NewApi")
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when none is passed in for reuse; a reused view already holds
		// its ViewHolder as its tag.
		if( view == null ) {
			holder = new ViewHolder();
			view = li.inflate(R.layout.listitem,  parent, false);
			holder.cName =view.findViewById(R.id.cName);
			holder.icon = view.findViewById(R.id.ivIcon);
			holder.tvName = view.findViewById(R.id.tvName);
			holder.tvArt   = view.findViewById(R.id.tvArt);
			view.setTag(holder);
		} else {
			holder =(ViewHolder) view.getTag();
		}
		// A recycled checkbox belongs to a new row, so its current position is stored on it for
		// the listener to read.
		holder.cName.setTag( position+"" );
		
		String temp = child.get(position);
		Bitmap bm = ListPlay.mThis.mService.getArrListBm(position);
		// A null thumbnail from the service shows the no_album placeholder.
		if( bm==null )
			holder.icon.setImageDrawable(noImg);
		else holder.icon.setImageBitmap(bm);
		holder.icon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					ListPlay.mThis.mService.moveVideo( position );
				}
		});
		
		holder.tvName.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ListPlay.mThis.mService.moveVideo( position );
			}
		});
		
		holder.tvArt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ListPlay.mThis.mService.moveVideo( position );
			}
		});
				
		holder.tvName.setText(temp);
		holder.tvArt.setText(ListPlay.mThis.mService.getArrListDur(position));
		if( color[position] ){
			holder.tvName.setTextColor(Color.rgb(111, 130, 240));
		} else {
			holder.tvName.setTextColor(Color.WHITE);
		}
		// When a view is reused, its old listener is still attached here, but it reads the tag set
		// above, so any callback writes checked[position] back with the same value.
		holder.cName.setChecked(checked[position]);
		holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    public void onCheckedChanged(CompoundButton cb, boolean check) {
		    	cb.setVisibility(View.GONE);
		    	// Turns the string tag back into the row index, for example "3" into 3.
		    	int pos = Integer.parseInt(""+cb.getTag());
		    	checked[pos] = check;
		    	// ListPlay.alCheck holds checked rows keyed by their index as a string.
		    	if( check ) 
		    		ListPlay.alCheck.put(""+pos, pos+"" );
		    	else 
		    		ListPlay.alCheck.remove(""+pos);
		    	cb.setVisibility(View.VISIBLE);				     
		    }
		});		
		return view;
	}
	
}
