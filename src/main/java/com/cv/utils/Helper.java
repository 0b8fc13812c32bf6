package com.cv.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class Helper {

    /** The display's width and height in pixels. */
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
