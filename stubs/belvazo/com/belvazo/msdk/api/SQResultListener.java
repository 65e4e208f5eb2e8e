// Stand-in for the BelvaZo SDK (a sign-in and billing service that can't be had here): its result callback.
package com.belvazo.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle data);

    void onFailture(int code, String msg);
}
