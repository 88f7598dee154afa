/*
 * Shows each folder name from ListFolder's arrListNm as a row with a checkbox and routes taps and
 * ticks back to ListFolder's shared state. Tapping the icon or the name opens that folder's files
 * through ListFolder.startListFile with the matching arrListRealPath entry. Tick states live in
 * the checked array, indexed by row position, and are mirrored into ListFolder.alCheck, which the
 * save step reads.
 */
package com.calretix.FolderVideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListFolderAdapter extends ArrayAdapter<String> {
	List<String> child;
	LayoutInflater li;
	/**
	 * One flag per row, sized in the constructor and read back in getView so recycled rows show
	 * their own state.
	 */
	boolean[] checked;

	public ListFolderAdapter(Context context, int resource, List<String> child) {
		super(context, resource, child);
		this.child = child;

		// Reads ListFolder.mThis, so the adapter can only be built after ListFolder.onCreate has
		// set it.
		li = (LayoutInflater) ListFolder.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checked = new boolean[getCount()];
	}

	@Override
	public int getCount() {
		return child.size();
	}

	@Override
	public String getItem(int position) {
		return child.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Recycled rows reuse their ViewHolder, so child views are looked up only when a row is
		// first inflated.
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

		holder.icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListFolder.startListFile(ListFolder.arrListRealPath.get(position));
			}
		});

		// The listener reads the position back from this tag rather than from the getView
		// argument.
		holder.cName.setTag("" + position);

		String name = child.get(position);

		holder.tvArt.setVisibility(View.GONE);
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ListFolder.startListFile(ListFolder.arrListRealPath.get(position));
			}
		});

		holder.tvName.setText(name);

		// The state is set before the new listener is attached, so a recycled row's old listener
		// may fire; since it reads the tag just set, it only writes this row's own state back.
		holder.cName.setChecked(checked[position]);

		holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						buttonView.setVisibility(View.GONE);
						int position = Integer.parseInt(""
								+ buttonView.getTag());
						checked[position] = isChecked;
						if (isChecked) {
							ListFolder.alCheck.put("" + position, position + "");
						} else {
							ListFolder.alCheck.remove("" + position);
						}

						buttonView.setVisibility(View.VISIBLE);
					}
				});

		return convertView;
	}

	static class ViewHolder {
		CheckBox cName;
		ImageView icon;
		TextView tvName, tvArt;
	}
}
