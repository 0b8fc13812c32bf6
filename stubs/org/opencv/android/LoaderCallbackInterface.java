// Stand-in for OpenCV's Android loader interface (OpenCV's Android part runs only on a phone).
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
