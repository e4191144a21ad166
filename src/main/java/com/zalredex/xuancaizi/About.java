package com.zalredex.xuancaizi;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/** A screen that shows the app's name and version. */
public class About extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
	}
}
