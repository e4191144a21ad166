package com.zalredex.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view by moving its bottom margin from one value to another; the margin keeps the end
 * value once the animation is over.
 */
public class SlideAnimation extends Animation {

	private final View view;
	private final int from;
	private final int to;

	public SlideAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = from + (int) ((to - from) * interpolatedTime);
		view.setLayoutParams(params);
	}
}
