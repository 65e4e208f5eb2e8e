package org.bradalix.lib;

/** Filled on the UI thread for getClipboardText, which waits until ready is set. */
public class ClipboardHolder {
	public volatile int ready;
	public volatile String text;
}
