/*
 * Shows an HTML string in a transparent WebView on a full-screen translucent dialog. onCreate
 * marks the dialog created and registers it through holdOpen, which is shared with PageListDialog.
 * sizeWindow fills the screen and optionally sets brightness and hides the bars, and initWebView
 * loads the markup as content.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

public class WebPageDialog extends Dialog {
	private static final int MSG_DIALOG_STATE = 21;

	public boolean created = false;
	private final String message;
	private final int hideNavBar;
	private final float brightness;

	public WebPageDialog(EvtActivity activity, String message, int hideNavBar, float brightness) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.message = message;
		this.hideNavBar = hideNavBar;
		this.brightness = brightness;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		holdOpen(this);
	}

	/** Makes the dialog EvtHelper.dialog while it is open; its close clears that and is posted. */
	static void holdOpen(Dialog dialog) {
		// Any dismiss listener set earlier on the dialog is replaced.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				EvtHelper.dialog = null;
				postStateMsg(true);
			}
		});
		// Set after the listener is installed, so a dialog held open always has the listener that
		// clears it.
		EvtHelper.dialog = dialog;
	}

	public void sizeWindow() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// A negative value leaves the window's brightness alone; a value from 0 to 1 overrides the
		// screen brightness while the dialog shows.
		if (brightness >= 0) {
			params.screenBrightness = brightness;
		}
		getWindow().setAttributes(params);
		// The bars are hidden only for a nonzero hideNavBar.
		if (hideNavBar != 0) {
			EvtActivity.hideBars(getWindow());
		}
	}

	public void initWebView() {
		WebView webView = new WebView(getContext());
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The markup is loaded with a null base URL and declared as UTF-8 HTML.
		webView.loadDataWithBaseURL(null, message, "text/html", "utf-8", null);
		setContentView(webView);
	}

	/**
	 * Posts type 21 followed by 1 for closed or 0 otherwise.
	 */
	public static void postStateMsg(boolean closed) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(MSG_DIALOG_STATE);
		EvtHelper.nativePostMsgInt(closed ? 1 : 0);
		EvtHelper.nativeEndPostMsg();
	}
}
