/*
 * Binds the video names to list rows, each with a checkbox, a thumbnail and a duration. Thumbnails
 * come from ListFile.arrListBm and durations from ListFile.arrListDur, at the same position as the
 * name. Checkbox changes update both the checked array and ListFile.alCheck, so that ListFile can
 * save the selection.
 */
package com.calretix.FolderVideo;

import android.content.Context;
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

public class ListFileAdapter extends ArrayAdapter<String> 
{
	LayoutInflater li;
	List<String> child;
	/**
	 * Holds one flag per row, sized once to the item count in the constructor and indexed by
	 * position.
	 */
	boolean[] checked;
	Drawable noImg;
	
	public ListFileAdapter(Context context, int textViewResourceId, List<String> child) 
	{
		super(context, textViewResourceId, child);
		li = (LayoutInflater)ListFile.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.child = child;
		checked = new boolean[getCount()];
		
		// Placeholder shown when a row has no thumbnail.
		noImg = ListPlay.mThis.getResources().getDrawable(R.drawable.no_album);
	}
    
	static class ViewHolder
	{
    	CheckBox cName;
    	ImageView icon;
    	TextView tvName;
    	TextView tvArt;
	}
	
	@Override
	public int getCount() 
	{
		return child.size();
	}

	@Override
	public String getItem(int position) 
	{
		return child.get(position);
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
    	ViewHolder h;
    	View row = convertView;
    	// Recycled rows reuse their ViewHolder, so the view lookups happen only when a row is
    	// first inflated.
    	if (row == null)
        {
        	h = new ViewHolder();
            row = li.inflate(R.layout.listitem, parent, false); 
            
            h.cName = row.findViewById(R.id.cName);

            h.icon = row.findViewById(R.id.ivIcon);
            h.tvName = row.findViewById(R.id.tvName);
            h.tvArt = row.findViewById(R.id.tvArt);
            
            row.setTag(h);
        } 
    	else
        {
    		h = (ViewHolder) row.getTag();
        }
				
    	// The checkbox tag carries this row's position, so the listener reads the position the
    	// recycled view currently shows.
    	h.cName.setTag(""+position);		
    	String name = child.get(position);
    	    	
    	// A missing or null thumbnail falls back to noImg.
    	if(ListFile.arrListBm.size() >= position+1){
    		if ( ListFile.arrListBm.get(position) == null ){
		    	h.icon.setImageDrawable(noImg);
    		}else{			    		
		    	h.icon.setImageBitmap(ListFile.arrListBm.get(position));			    		
    		}
    	}else{
    		h.icon.setImageDrawable(noImg);
    	}
    	h.tvName.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
    	});


    	h.tvName.setText(name);
    	h.tvArt.setText(ListFile.arrListDur.get(position));

		// The tag already holds the new position, so a listener left from the row's previous use
		// fires with this row's own index and value. That leaves checked and alCheck unchanged.
		h.cName.setChecked(checked[position]);
		
		h.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton chkBtn, boolean isChecked) {
				chkBtn.setVisibility(View.GONE);
		        int nIndex = Integer.parseInt(""+chkBtn.getTag());
				checked[nIndex]=isChecked;
		    	if ( isChecked ){
		    		ListFile.alCheck.put(""+nIndex, ""+nIndex);		    		
		    	}else{
		    		ListFile.alCheck.remove(""+nIndex);
				}
		    	chkBtn.setVisibility(View.VISIBLE);
			}
		});
		return row;
	}  
}
