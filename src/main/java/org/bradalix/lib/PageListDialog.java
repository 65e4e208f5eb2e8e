/*
 * Shows the engine's items as tappable text rows in a scrollable, half-transparent column on a
 * full-screen translucent dialog. A tap posts message 22 with the item's id to the engine and
 * dismisses the dialog. Because onCreate registers the dialog through WebPageDialog.holdOpen, it
 * becomes EvtHelper.dialog while open, and its dismissal clears that and posts the closed state as
 * message 21. sizeWindow stretches the window to the whole screen and hides the system bars.
 */
package org.bradalix.lib;

import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PageListDialog extends Dialog {
	private static final int MSG_ITEM_PICKED = 22;

	public static class PageItem {
		public String text;
		public int id;
	}

	public boolean created = false;
	private final PageItem[] items;

	// flags: nothing in the callers gives it a meaning, so it is unused.
	public PageListDialog(EvtActivity activity, PageItem[] items, int flags) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.items = items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 12dp of padding converted to pixels, so 36 at density 3.
		int padding = Math.round(12 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		// ARGB 0x80000000 is black at half opacity behind the rows.
		list.setBackgroundColor(0x80000000);
		for (final PageItem item : items) {
			TextView row = new TextView(getContext());
			row.setText(item.text);
			row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The begin and end calls bracket one message: first its type 22, then the
					// picked id.
					EvtHelper.nativeBeginPostMsg();
					EvtHelper.nativePostMsgInt(MSG_ITEM_PICKED);
					EvtHelper.nativePostMsgInt(item.id);
					EvtHelper.nativeEndPostMsg();
					// The dismiss also runs the holdOpen listener, so a pick is followed by the
					// closed-state message.
					dismiss();
				}
			});
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(list);
		setContentView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		created = true;
		// holdOpen replaces any dismiss listener set before this point.
		WebPageDialog.holdOpen(this);
	}

	public void sizeWindow() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		EvtActivity.hideBars(getWindow());
	}
}
