// Stand-in for OpenCV's Android loader: OpenCV comes from the org.openpnp:opencv package, and
// there is no OpenCV Manager service.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {

    public static final String OPENCV_VERSION_3_0_0 = "3.0.0";

    /** Loads OpenCV's natives for this machine and says whether that worked. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** No OpenCV Manager service to bind to: the callback is never called. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        return false;
    }
}
