package com.zalredex.xuancaizi;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a style row (the header is row 0) saves the style, draws it from step 0 on and marks it
 * in the list.
 */
final class StyleItemClickListener2 implements AdapterView.OnItemClickListener {

	private final MainActivity activity;
	private final StyleListAdapter2 adapter;

	StyleItemClickListener2(MainActivity activity, StyleListAdapter2 adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		String name = (String) adapter.getItem(position - 1);
		activity.saveStyle(position - 1);
		activity.saveStyleName(name);
		activity.styleName = name;
		activity.frameIndex = 0;
		adapter.notifyDataSetChanged();
	}
}
