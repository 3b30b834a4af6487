/*
 * Plays a dashboard's YouTube video in a WebView. The close button is wired first so it works on
 * every path. The module is looked up by the "moduleId" extra. If it is not a VideoWidget, the
 * activity logs a warning and finishes. Otherwise it shows the title and loads the autoplay embed
 * url.
 */
package com.ixvoza.smhs.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.dashboard.widget.VideoWidget;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.support.Logger;

import java.util.Locale;

/**
 * Plays the YouTube video of a video dashboard (extra "moduleId": the dashboard's key) in the
 * YouTube embed page.
 */
public class YoutubeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        findViewById(R.id.video_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DashboardWidget module = DashboardQueries.getModule(getApplicationContext(), getIntent().getStringExtra("moduleId"));
        // instanceof is false for null, so a missing id or an unknown module also ends here.
        if (!(module instanceof VideoWidget)) {
            Logger.warn("Youtube - no video dashboard %s", getIntent().getStringExtra("moduleId"));
            finish();
            return;
        }
        VideoWidget video = (VideoWidget) module;
        ((TextView) findViewById(R.id.video_label)).setText(video.getVideoTitle());
        WebView player = (WebView) findViewById(R.id.video_youtube);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl(String.format(Locale.US, "https://www.youtube.com/embed/%s?autoplay=1", video.getVideoId()));
    }
}
