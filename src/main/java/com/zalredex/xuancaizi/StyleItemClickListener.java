package com.zalredex.xuancaizi;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a style row (the header is row 0) saves the style, draws it from step 0 on and marks it
 * in the list.
 */
final class StyleItemClickListener implements AdapterView.OnItemClickListener {

	private final FromWeixinActivity activity;
	private final StyleListAdapter adapter;

	StyleItemClickListener(FromWeixinActivity activity, StyleListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		String name = (String) adapter.getItem(position - 1);
		activity.setStyle(position - 1);
		activity.setStyleName(name);
		activity.styleName = name;
		activity.frameIndex = 0;
		adapter.notifyDataSetChanged();
	}
}
