package com.zalredex.xuancaizi;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a font row (the header is row 0) saves its index and draws the glyphs with that font
 * from then on.
 */
final class FontItemClickListener2 implements AdapterView.OnItemClickListener {

	private final MainActivity activity;
	private final FontListAdapter adapter;

	FontItemClickListener2(MainActivity activity, FontListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		activity.saveFontIndex(position - 1);
		activity.paint.setTypeface(FontItemClickListener.typeface(activity.fontNames, position - 1));
		adapter.notifyDataSetChanged();
	}
}
