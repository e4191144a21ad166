package com.zalredex.xuancaizi;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.List;

/**
 * A tap on a font row (the header is row 0) saves its index and draws the glyphs with that font
 * from then on.
 */
final class FontItemClickListener implements AdapterView.OnItemClickListener {

	private final FromWeixinActivity activity;
	private final FontListAdapter2 adapter;

	FontItemClickListener(FromWeixinActivity activity, FontListAdapter2 adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	/**
	 * Index 0 is the default typeface; another index is the file in /system/fonts behind the name,
	 * which lost its ".ttf" in the list.
	 */
	static Typeface typeface(List fontNames, int index) {
		if (index == 0) {
			return Typeface.DEFAULT;
		}
		String name = (String) fontNames.get(index);
		File file = new File("/system/fonts/", name + ".ttf");
		return Typeface.createFromFile(file.exists() ? file : new File("/system/fonts/", name));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 0) {
			return;
		}
		activity.setFontIndex(position - 1);
		activity.textPaint.setTypeface(typeface(activity.fontList, position - 1));
		adapter.notifyDataSetChanged();
	}
}
