// Stand-in for the BelvaZo SDK (a sign-in and billing service that can't be had here): its application base class.
package com.belvazo.msdk;

import android.app.Application;

public class SQApplication extends Application {
}
