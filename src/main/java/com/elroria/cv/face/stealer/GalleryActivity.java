/*
 * Reads each regular file in Constant.MAIN_DIR as a bitmap once, in onCreate, and shows them in a
 * plain ListView through RoleListAdapter, each picture as wide as the display.
 */
package com.elroria.cv.face.stealer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ListView;

import com.cv.utils.Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Lists the photos that save() wrote into Constant.MAIN_DIR. */
public class GalleryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Bitmap> photos = new ArrayList<>();
        // listFiles gives null when the folder does not exist yet, as before the first save, so
        // the gallery is then empty.
        File[] files = new File(Constant.MAIN_DIR).listFiles();
        if (files != null) {
            for (File file : files) {
                // Skips folders, such as ROLE_DIR, which lives inside MAIN_DIR.
                if (file.isFile()) {
                    photos.add(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new RoleListAdapter(this, photos.toArray(new Bitmap[0]), Helper.getDisplaySize(this)[0]));
        setContentView(listView);
    }
}
