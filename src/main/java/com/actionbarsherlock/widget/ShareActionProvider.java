package com.actionbarsherlock.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The app's own version of this class: it offers the apps that take the share intent as a
 * sub-menu, ordered by the share history. Picking one does not start it: the pick is left in
 * ActivityChooserView for MainActivity, which exports the GIF first.
 */
public class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {

	private final Context context;
	private String historyFileName = ActivityChooserModel.DEFAULT_HISTORY_FILE_NAME;
	private Intent shareIntent;

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	public void setShareHistoryFileName(String shareHistoryFile) {
		historyFileName = shareHistoryFile;
	}

	public void setShareIntent(Intent shareIntent) {
		this.shareIntent = shareIntent;
		// The held pick carries what is handed here, so the export starts it with this stream.
		if (ActivityChooserView.shareIntent != null) {
			ActivityChooserView.shareIntent.replaceExtras(shareIntent);
		}
	}

	private ActivityChooserModel model() {
		ActivityChooserModel model = ActivityChooserModel.get(context, historyFileName);
		model.setIntent(shareIntent);
		return model;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		ActivityChooserModel model = model();
		PackageManager packageManager = context.getPackageManager();
		for (int i = 0; i < model.getActivityCount(); i++) {
			ResolveInfo target = model.getActivity(i);
			subMenu.add(0, i, i, target.loadLabel(packageManager))
					.setIcon(target.loadIcon(packageManager))
					.setOnMenuItemClickListener(this);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		Intent chosen = model().chooseActivity(item.getItemId());
		ComponentName target = chosen.getComponent();
		boolean weixin = target.getPackageName().equals("com.tencent.mm");
		ActivityChooserView.isWeixin = weixin
				&& target.getClassName().equals("com.tencent.mm.ui.tools.ShareImgUI");
		ActivityChooserView.isTimeLine = weixin
				&& target.getClassName().equals("com.tencent.mm.ui.tools.ShareToTimeLineUI");
		ActivityChooserView.isLine = target.getPackageName().equals("jp.naver.line.android");
		ActivityChooserView.isWhatsApp = target.getPackageName().equals("com.whatsapp");
		ActivityChooserView.shareIntent = chosen;
		return true;
	}
}
