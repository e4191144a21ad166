package com.zalredex.xuancaizi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.function.IntSupplier;

/**
 * A row for each name, the saved one marked. For the style panel the names are the styles in the
 * order of the style chain, so that the saved position 0 is the default style, aiqing; the font
 * adapters list the fonts the same way.
 */
class StyleListAdapter extends BaseAdapter {

	static final List STYLES = Arrays.asList("aiqing", "bianbian", "caidan", "kapian", "keai",
			"langman", "maomao", "muke", "qixi", "shuqian", "shuijing", "shuizhu", "taiyanghua",
			"tianshi", "xiqing", "xiaoxiong", "xingxing", "zhongguoxing", "jiaoyin", "majiang",
			"naiping", "qipao", "tutu");

	private final Context context;
	private final List names;
	private final IntSupplier saved;

	StyleListAdapter(Context context, FromWeixinActivity activity) {
		this(context, STYLES, activity::getStyle);
	}

	StyleListAdapter(Context context, List names, IntSupplier saved) {
		this.context = context;
		this.names = names;
		this.saved = saved;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) LayoutInflater.from(context)
					.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		row.setText((String) names.get(position));
		row.setBackgroundResource(position == saved.getAsInt() ? R.drawable.bg_pressed : 0);
		return row;
	}
}
