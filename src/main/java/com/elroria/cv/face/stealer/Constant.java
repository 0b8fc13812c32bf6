package com.elroria.cv.face.stealer;

import android.os.Environment;

public class Constant {
    /** Where save() writes its photos: the FACESTEAL folder of external storage. */
    public static final String MAIN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FACESTEAL";
    /** The role pictures, whose faces are swapped in. */
    public static final String ROLE_DIR = MAIN_DIR + "/ROLE";
}
