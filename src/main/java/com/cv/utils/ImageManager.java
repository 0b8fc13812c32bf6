package com.cv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.opencv.core.Rect;

public class ImageManager {

    /** The rect of largest area. */
    public static Rect getBiggestRect(Rect[] rects) {
        Rect biggest = rects[0];
        for (Rect rect : rects) {
            if (rect.area() > biggest.area()) {
                biggest = rect;
            }
        }
        return biggest;
    }

    /**
     * The part of a detected camera face that is swapped: its middle, three quarters wide and high,
     * so eyes, nose and mouth are taken and the background at the rect's edges is not.
     */
    public static Rect getFitRect(Rect rect) {
        return new Rect(rect.x + rect.width / 8, rect.y + rect.height / 8, rect.width * 3 / 4, rect.height * 3 / 4);
    }

    /** The part of a detected role face that is swapped in: the same middle as getFitRect. */
    public static Rect getRoleFitRect(Rect rect) {
        return getFitRect(rect);
    }

    /** Decodes the picture file at path; null when it is not a picture. */
    public static Bitmap getBitmapFromSDCard(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
