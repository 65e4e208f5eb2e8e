/*
 * Application subclass whose startup runs the parent's setup first, then initialises the
 * CrashHandler singleton with the application context.
 */
package quadalia;

import com.belvazo.msdk.SQApplication;

import org.bradalix.lib.CrashHandler;

public class GameApp extends SQApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // 异常捕获
        CrashHandler.getInstance().init(getApplicationContext());
    }
}
