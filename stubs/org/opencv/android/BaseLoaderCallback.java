// Stand-in for OpenCV's Android loader callback (OpenCV's Android part runs only on a phone).
package org.opencv.android;

import android.app.Activity;
import android.content.Context;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {

    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    /** Any status but SUCCESS leaves OpenCV unusable, so the activity is closed. */
    @Override
    public void onManagerConnected(int status) {
        if (status != SUCCESS && mAppContext instanceof Activity) {
            ((Activity) mAppContext).finish();
        }
    }
}
