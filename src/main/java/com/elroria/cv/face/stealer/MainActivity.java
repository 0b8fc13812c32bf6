/*
 * Start screen: shows main_activity and opens ProcessActivity, the face screen, when the start
 * button is tapped, leaving this screen open beneath it.
 */
package com.elroria.cv.face.stealer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ProcessActivity.class));
            }
        });
    }
}
