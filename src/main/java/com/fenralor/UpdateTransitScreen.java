/*
 * Offers a download link for a separate transit app, or a cancel button that continues normal
 * startup. Cancel sends the user to MainActivity if the disclaimer has been accepted, otherwise to
 * DisclaimerActivity. Both buttons finish this screen so it is not left on the back stack.
 */
package com.fenralor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.fenralor.prefernces.MetroPerfernces;

public class UpdateTransitScreen extends AppCompatActivity {

    public Context mContext;
    private MetroPerfernces metroPerfernces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_transit_app);
        mContext = this;
        metroPerfernces = new MetroPerfernces(mContext);
        LinearLayout lnrDownload = findViewById(R.id.lnr_download);
        ImageView btnCancel = findViewById(R.id.img_btn_cancel);
        lnrDownload.setClickable(true);
        lnrDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fixed link is handed to whatever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://transi.app.link/metro-app"));
                startActivity(intent);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set by DisclaimerActivity when the user taps agree.
                if (metroPerfernces.getDisclaimer()) {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, DisclaimerActivity.class);
                    startActivity(intent);
                }

                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden on every resume, not only on create.
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
        }
    }
}
