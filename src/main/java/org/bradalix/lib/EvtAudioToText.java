package org.bradalix.lib;

public class EvtAudioToText {
	// nothing in the app starts audio-to-text, so this holds nothing and there is nothing to free
	public static void release() {
	}
}
