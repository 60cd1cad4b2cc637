/*
 * Offers two ways to add a connection: the type-in-key button opens TypeInKeyActivity and the scan
 * button opens ScanQRCodeActivity, each started on top of this screen. The navigation bar's left
 * item closes the screen and its right item does nothing.
 */
package com.zenlenex.feconnect.bt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.view.NavigationBarView;

public class NewConnectionActivity extends BaseActivity {

    /**
     * Attached to the navigation bar in onCreate; finish closes only this activity, leaving the
     * screens below it on the back stack.
     */
    NavigationBarView.NavigationBarOnClickListener navigationBarOnClickListener = new NavigationBarView.NavigationBarOnClickListener() {
        @Override
        public void onLeftNaviClick(View leftNavi) {
            finish();
        }

        @Override
        public void onRightNaviClick(View rightNavi) {

        }
    };

    View.OnClickListener typeInKeyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewConnectionActivity.this, TypeInKeyActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener scanQRCodeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewConnectionActivity.this, ScanQRCodeActivity.class);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bt_activity_new_connection);

        // Neither button finishes this activity, so leaving either target screen returns here.
        View typeInKeyButton = findViewById(R.id.type_in_key_button);
        typeInKeyButton.setOnClickListener(typeInKeyOnClickListener);

        View scanQRCodeButton = findViewById(R.id.scan_qr_code_button);
        scanQRCodeButton.setOnClickListener(scanQRCodeOnClickListener);

        NavigationBarView navigationBarView = (NavigationBarView) findViewById(R.id.new_connection_navigation_bar);
        navigationBarView.setNavigationBarOnClickListener(navigationBarOnClickListener);
    }
}
