/*
 * A Dialog built with a theme resource. Its one helper sets outside-touch cancelling on whichever
 * dialog it is given, not necessarily on this one.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;

/**
 * A themed dialog: the changelog list that DialogFactory.showListDialog shows, and other
 * dialogs that set their own content.
 */
public class ChangelogDialog extends Dialog {
	public ChangelogDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Whether a touch outside the given dialog closes it.
	 */
	public void setCancelableOutside(ChangelogDialog dialog, boolean cancelable) {
		dialog.setCanceledOnTouchOutside(cancelable);
	}
}
