package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.support.Navigation;
import com.ixvoza.smhs.support.SelfUpdatePolicy;

/**
 * Offers the newer version of the app: "update" opens its store page, "later" and close put the
 * offer off by the reminder time the server sets. Either way the widget is redrawn.
 */
public class SelfUpdateTextPopUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);

        findViewById(R.id.btn_primary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigation.openMarketPage(getApplicationContext());
                close();
            }
        });
        View.OnClickListener later = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfUpdatePolicy.scheduleReminder(getApplicationContext());
                close();
            }
        };
        findViewById(R.id.btn_secondary).setOnClickListener(later);
        findViewById(R.id.popup_close).setOnClickListener(later);
    }

    private void close() {
        Navigation.refreshFeed(getApplicationContext(), ViewType.WIDGET_BIG);
        finish();
    }
}
