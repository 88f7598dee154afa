/*
 * Binds each playlist entry to a row with a thumbnail, a name, a duration and a check box. Names
 * come from the list, while thumbnails and durations come from the service through ListPlay.mThis,
 * so ListPlay must exist with its service set. The checked array and ListPlay.alCheck are kept in
 * step by position, and tapping a row's icon or text asks the service to jump to that video.
 */
package com.calretix.FolderVideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

/*
 * 재생목록 항목을 표시하는 어댑터
 */
public class ListPlayAdapter extends ArrayAdapter<String> {

	List<String> child;
	/**
	 * Sized once to the list length at construction; one flag per position, used to restore the
	 * check state when rows are recycled.
	 */
	boolean[] checked;
	/**
	 * True draws that name in the blue accent colour instead of white.
	 */
	boolean[] color;
	LayoutInflater li;
	/**
	 * Placeholder shown when the service has no thumbnail for a position, loaded once here.
	 */
	Drawable noImg;

	public ListPlayAdapter(Context _context, int textViewResourceId, List<String> _item) {
		super(_context, textViewResourceId, _item);
		li = (LayoutInflater) ListPlay.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		child = _item;
		checked = new boolean[getCount()];
		color = new boolean[getCount()];
		noImg = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.baseline_local_movies_24);
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = li.inflate(R.layout.listitem, parent, false);
			holder.cName = convertView.findViewById(R.id.cName);
			holder.icon = convertView.findViewById(R.id.ivIcon);
			holder.tvName = convertView.findViewById(R.id.tvName);
			holder.tvArt = convertView.findViewById(R.id.tvArt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The tag is set before setChecked so that, on a recycled row, the listener still attached
		// from the earlier binding records the change under this row's position.
		holder.cName.setTag(position + "");
		String pName = child.get(position);
	    Bitmap pBitmap = ListPlay.mThis.mService.getArrListBm(position);
		if (pBitmap == null) {
			holder.icon.setImageDrawable(noImg);
		} else {
			holder.icon.setImageBitmap(pBitmap);
		}

		holder.icon.setOnClickListener(v -> ListPlay.mThis.mService.moveVideo(position));

		holder.tvName.setOnClickListener(v -> ListPlay.mThis.mService.moveVideo(position));

		holder.tvArt.setOnClickListener(v -> ListPlay.mThis.mService.moveVideo(position));

		holder.tvName.setText(pName);
		holder.tvArt.setText(ListPlay.mThis.mService.getArrListDur(position));

		if (color[position]) {
			holder.tvName.setTextColor(Color.rgb(111,130,240));
		} else {
			holder.tvName.setTextColor(Color.WHITE);
		}

		holder.cName.setChecked(checked[position]);

		holder.cName.setOnCheckedChangeListener((buttonView, isChecked) -> {
			buttonView.setVisibility(View.GONE);
			// The position is read back from the tag rather than captured, and stored as a string
			// key in ListPlay.alCheck; e.g. checking row 4 puts "4" -> "4", and unchecking removes
			// it.
			int pos = Integer.parseInt("" + buttonView.getTag());
			checked[pos] = isChecked;
			if (isChecked)
				ListPlay.alCheck.put("" + pos, "" + pos);
			else 
				ListPlay.alCheck.remove("" + pos);
			buttonView.setVisibility(View.VISIBLE);

		});

		return convertView;
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public String getItem(int position) {
		return child.get(position);
	}

	static class ViewHolder {
		CheckBox cName;
		ImageView icon;
		TextView tvName;
		TextView tvArt;
	}

}
