package com.zalredex.xuancaizi;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;

/** A screen that tells how to use the app. */
public class Helper extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_helper);
	}
}
