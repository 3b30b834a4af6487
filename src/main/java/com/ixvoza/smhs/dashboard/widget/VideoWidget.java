/*
 * Shows a video card and starts playback. The constructor reads title, video id and provider from
 * JSON, while the thumbnail comes from jsonData's "image_url". createRemoteViews fills the video
 * layout, using the base button label upper-cased. playVideo records a play event, marks the
 * widget as played and saves it, then opens YouTube or Vimeo.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.events.SmapiManager;
import com.ixvoza.smhs.events.dboard.DboardPlayEvent;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.support.DeviceInfo;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.Navigation;

import java.util.Locale;

import org.json.JSONObject;

public class VideoWidget extends DashboardWidget {

    private String title;
    private String videoId;
    private String videoProvider;

    public String getVideoTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public VideoWidget(JSONObject type) {
        title = type.optString("title", null);
        if (title == null) {
            title = type.optString("serviceName");
        }
        videoId = type.optString("videoId");
        // Stored upper-cased. The provider checks below ignore case, so "YouTube" and "youtube"
        // behave the same.
        videoProvider = type.optString("videoProvider").toUpperCase(Locale.US);
    }

    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget spec) {
        return R.layout.widgets_dashboard_video;
    }

    @Override
    public int getPlayButtonId() {
        return R.id.widget_video_play;
    }

    @Override
    public String getActionName() {
        return "playvideo";
    }

    @Override
    public int getIconWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_video_image_width);
    }

    @Override
    public int getIconHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.widget_video_image_height);

    }

    @Override
    public void preloadImage(Context context) {
        // The thumbnail key lives in jsonData, not in the constructor's JSON, so it is absent
        // until setJsonData or putJsonValue supplies it.
        getImageUri(context, getJsonValue("image_url"));
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget spec) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), getLayoutId(spec));
        rv.setTextViewText(R.id.widget_video_name, title);
        Uri imageUri = getImageUri(context, getJsonValue("image_url"));
        // A null URI, meaning no "image_url", shows the placeholder drawable instead.
        if (imageUri == null) {
            rv.setImageViewResource(R.id.widget_video_image, R.drawable.dashboard_fullimage_img_placeholder);
        } else {
            rv.setImageViewUri(R.id.widget_video_image, imageUri);
        }
        rv.setTextViewText(R.id.widget_video_action_text, getButtonLabel(context).toUpperCase(Locale.getDefault()));
        return rv;
    }

    public void playVideo(Context context, ViewType viewType) {
        // The play event, the "played" flag and the database update all happen before the provider
        // check. An unknown provider is therefore still recorded as played, and only the feed
        // refresh is skipped.
        SmapiManager.addEvent(new DboardPlayEvent(DeviceInfo.getDeviceId(context), viewType, this));
        putJsonValue("played", Boolean.valueOf(true));
        DashboardQueries.updateModuleExtra(context, this);
        if ("youtube".equalsIgnoreCase(videoProvider)) {
            // YouTube is opened with the widget key, not videoId, while Vimeo uses the built URL.
            Navigation.openYoutube(context, getKey());
        } else if ("vimeo".equalsIgnoreCase(videoProvider)) {
            Navigation.openUrl(context, getVideoUrl());
        } else {
            Logger.warn("Play Video - bad provider: %s", videoProvider);
            return;
        }
        Navigation.refreshFeed(context, viewType);
    }

    public String getVideoUrl() {
        // Returns null for any provider other than YouTube or Vimeo.
        return "youtube".equalsIgnoreCase(videoProvider) ? String.format(Locale.US, "http://www.youtube.com/watch?v=%s", getVideoId()) : "vimeo".equalsIgnoreCase(videoProvider) ? String.format(Locale.US, "http://player.vimeo.com/video/%s", getVideoId()) : null;
    }
}
