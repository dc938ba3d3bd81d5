/*
 * Shows a screen with a titled toolbar set as its action bar and one completion control; tapping
 * that control starts HomeActivity and finishes this activity, so Back does not come back to it.
 */
package com.zallalio.apps.elearning.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;

public class MpesaDirectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpesa_direct);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mpesa Direct");
        setSupportActionBar(toolbar);
        ((RelativeLayout) findViewById(R.id.btn_complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The application context is used to start HomeActivity, while finish() removes
                // this screen from the back stack.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
