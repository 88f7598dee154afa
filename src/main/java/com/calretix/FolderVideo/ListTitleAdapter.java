/*
 * Turns the playlist titles into list rows, reusing row views through a ViewHolder tag. Each row's
 * icon is taken from ListTitle.arrListBm at the same position when an entry exists there;
 * otherwise it is the edit drawable. A tap on the title calls ListTitle.mThis.moveListPlay and a
 * tap on the icon calls moveEditTite, both with the row position. The adapter depends on
 * ListTitle.mThis being set.
 */
package com.calretix.FolderVideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListTitleAdapter extends ArrayAdapter<String>
{
	Drawable noImg;
	boolean[] checked;
	List<String> child; // Activity가 넘겨준 자식들
	LayoutInflater li;

	public ListTitleAdapter(Context context, int layoutId, List<String> child) {
		super(context, layoutId, child);

		// Uses ListTitle.mThis rather than the passed context, so ListTitle must have run onCreate
		// first.
		li = (LayoutInflater) ListTitle.mThis.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.child = child;
		checked = new boolean[this.getCount()];
		
		noImg =ContextCompat.getDrawable(ListTitle.mThis, R.drawable.baseline_edit_24);
	}


	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public String getItem(int position) {
		return child.get(position);
	}


	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder = null;

		// row의 view가 null일 때 생성하고, 아닌 경우 그대로 사용
		if( view == null )
		{
			holder = new ViewHolder();
			view = li.inflate(R.layout.list_title_item, parent, false);

			// 아이템 레이아웃의 View에서 값을 찾는다.
			holder.icon = view.findViewById(R.id.IconEdit);
			holder.tvName = view.findViewById(R.id.tvName);
			
			// row에 holder를 태깅
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		String txt = child.get(position);
		// An entry exists only if size is at least position + 1. For example, with an empty
		// arrListBm, position 0 gets noImg.
		if ( ListTitle.arrListBm.size()  >= (position+1) ) {
			if( ListTitle.arrListBm.get(position)  == null) {
				holder.icon.setImageDrawable(noImg);
			}else {
				holder.icon.setImageBitmap(ListTitle.arrListBm.get(position));
			}
		}else{
			holder.icon.setImageDrawable(noImg);
		}
		
		// Listeners are reset on every bind because a recycled view would otherwise keep the
		// position of the row it showed before.
		holder.tvName.setOnClickListener(view1 -> {
			ListTitle.mThis.moveListPlay(position);
		});
		holder.icon.setOnClickListener(view1 -> {
			ListTitle.mThis.moveEditTite(position);
		});
		
		
		holder.tvName.setText(txt);

		return view;
	}
	

    static class ViewHolder
    {
        ImageView icon;
        TextView tvName;
    }

}
