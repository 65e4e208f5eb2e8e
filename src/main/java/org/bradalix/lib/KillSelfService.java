package org.bradalix.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class KillSelfService extends Service {

	private String packageName;
	private static long delayMillis = 2000;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The delay comes from the Delayed extra, default 2000 ms. After it, the named package's
		// launch activity starts and the service stops itself. A restart after the service's
		// process was killed brings no intent: then it relaunches its own package.
		if (intent == null) intent = new Intent().putExtra("PackageName", getPackageName());
		delayMillis = intent.getLongExtra("Delayed", 2000);
		packageName = intent.getStringExtra("PackageName");
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
				stopSelf();
			}
		}, delayMillis);
		return super.onStartCommand(intent, flags, startId);
	}
}
