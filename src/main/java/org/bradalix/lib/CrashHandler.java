package org.bradalix.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

/**
 * The default uncaught-exception handler, installed by the application: it logs the crash, has
 * KillSelfService start the launch activity again after its delay, and ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();

	private Context context;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("xgame-log", "uncaught exception in " + thread.getName(), ex);
		Intent intent = new Intent(context, KillSelfService.class);
		intent.putExtra("PackageName", context.getPackageName());
		intent.putExtra("Delayed", 2000L);
		context.startService(intent);
		Process.killProcess(Process.myPid());
	}
}
