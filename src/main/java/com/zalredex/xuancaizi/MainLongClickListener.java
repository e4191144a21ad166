/*
 * Changes nothing: each long press is still consumed by returning true.
 */
package com.zalredex.xuancaizi;

import android.content.Context;

/** FromWeixinActivity's name for LongClickListener. */
final class MainLongClickListener extends LongClickListener {

	MainLongClickListener(Context context) {
		super(context);
	}
}
