package org.bradalix.lib;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PopupManager extends Dialog {
	private static final int MSG_WEB_PAGE_CLOSED = 20;

	public static PopupManager currentDialog;
	public boolean created = false;
	private final String url;
	private final int flags;
	private WebView webView;

	public PopupManager(EvtActivity activity, String url, int flags) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.url = url;
		this.flags = flags;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EvtActivity.hideBars(getWindow());
		webView = new WebView(getContext());
		setContentView(webView);
		created = true;
		currentDialog = this;
	}

	// Hooks the close: a dismiss posts MSG_WEB_PAGE_CLOSED and clears currentDialog.
	public void hookDismiss() {
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				// The listener runs after the dismiss, when showTipDialog may already have opened
				// the next dialog.
				if (currentDialog == PopupManager.this) {
					currentDialog = null;
				}
				postDismissMessage(true);
			}
		});
	}

	public void loadPage() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// A nonzero flag shows the page at its own size: no zoom, no fitting to the screen.
		boolean scale = flags == 0;
		settings.setSupportZoom(scale);
		settings.setBuiltInZoomControls(scale);
		settings.setUseWideViewPort(scale);
		settings.setLoadWithOverviewMode(scale);
		webView.loadUrl(url);
	}

	public static void postDismissMessage(boolean closed) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(MSG_WEB_PAGE_CLOSED);
		EvtHelper.nativePostMsgInt(closed ? 1 : 0);
		EvtHelper.nativeEndPostMsg();
	}
}
