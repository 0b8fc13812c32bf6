package com.elroria.cv.face.stealer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Lets the user pick a picture and copies it into Constant.ROLE_DIR as a new role. */
public class RoleAddActivity extends Activity {

    private static final String TAG = "RoleAddActivity";
    private static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File roleFolder = new File(Constant.ROLE_DIR);
                roleFolder.mkdirs();
                InputStream is = getContentResolver().openInputStream(data.getData());
                Files.copy(is, new File(roleFolder, "ROLE" + System.currentTimeMillis()).toPath());
                is.close();
                // The face screen builds its role list in onCreate, so a fresh one lists the new role.
                startActivity(new Intent(this, ProcessActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
        }
        finish();
    }
}
