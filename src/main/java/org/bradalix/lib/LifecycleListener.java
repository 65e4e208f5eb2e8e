package org.bradalix.lib;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

/**
 * EvtHelper.sdkHelper: while the activity runs and the engine has turned headset detection on, keeps
 * EvtActivity.audioOutputType on the current output device (0 speaker, 1 wired, 2 Bluetooth).
 * Watching starts at once, as the battery receiver beside it does, since the first resume after
 * creation does not reach onResume.
 */
public class LifecycleListener {
	private final Context context;
	private final AudioManager audioManager;
	private AudioDeviceCallback callback;

	public LifecycleListener(EvtActivity activity) {
		context = activity.getApplicationContext();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		onResume();
	}

	public void onResume() {
		// device callbacks exist from API 23, as does getAudioDeviceType's device list
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || callback != null)
			return;
		callback = new AudioDeviceCallback() {
			@Override
			public void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
				update();
			}

			@Override
			public void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
				update();
			}
		};
		// answers at once with the devices already there
		audioManager.registerAudioDeviceCallback(callback, null);
	}

	public void onPause() {
		if (callback != null)
			audioManager.unregisterAudioDeviceCallback(callback);
		callback = null;
	}

	public void release() {
		onPause();
	}

	private void update() {
		if (EvtHelper.headsetDetection == 0)
			return;
		int type = EvtHelper.getAudioDeviceType(context, EvtActivity.audioOutputType);
		// 0 is "no change", or the headset went and nothing is plugged: asked from -1 it says which
		if (type != 0 || EvtHelper.getAudioDeviceType(context, -1) == 0)
			EvtActivity.audioOutputType = type;
	}
}
