// Stand-in for OpenCV's camera view and the camera device behind it: camera N shows the picture
// file that the system property camera.N names; a camera with no picture delivers nothing.
package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CameraBridgeViewBase extends View {

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    private int cameraIndex;
    private CvCameraViewListener2 listener;
    private boolean started;
    private Bitmap shown;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    /** Starts the listener and hands it the camera's picture once as a frame, then shows what it returns. */
    public void enableView() {
        String path = System.getProperty("camera." + cameraIndex);
        if (started || path == null || listener == null) {
            return;
        }
        Mat picture = Imgcodecs.imread(path);
        if (picture.empty()) {
            return;
        }
        final Mat rgba = new Mat();
        final Mat gray = new Mat();
        Imgproc.cvtColor(picture, rgba, Imgproc.COLOR_BGR2RGBA);
        Imgproc.cvtColor(picture, gray, Imgproc.COLOR_BGR2GRAY);
        started = true;
        listener.onCameraViewStarted(rgba.cols(), rgba.rows());
        Mat frame = listener.onCameraFrame(new CvCameraViewFrame() {
            public Mat rgba() {
                return rgba;
            }

            public Mat gray() {
                return gray;
            }
        });
        shown = Bitmap.createBitmap(frame.cols(), frame.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(frame, shown);
        invalidate();
    }

    public void disableView() {
        if (started) {
            started = false;
            listener.onCameraViewStopped();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shown != null) {
            canvas.drawBitmap(shown, 0, 0, null);
        }
    }
}
