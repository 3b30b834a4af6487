/*
 * Turns one dashboard module's JSON into a DashboardWidget and writes it to the dashboard table
 * through a BulkBatch. The JSON comes either from a server response held by the base task or from
 * a JSONObject handed to the constructor, and isLocal tells the two apart. validate must run
 * first: it fills the widget, test-parses its layout, sets its status code and may fetch a video
 * thumbnail. checkCanWriteDatabase or updateCacheMetadata then queue rows keyed by ModuleID.
 * handleError and setStatusKey record a failure code on the widget instead, and every path
 * advances the base task's UpdateStatus.
 */
package com.ixvoza.smhs.database.mapper;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.baseclasses.ProviderUris;
import com.ixvoza.smhs.database.bulk.BulkBatch;
import com.ixvoza.smhs.dashboard.widget.ErrorModule;
import com.ixvoza.smhs.module.ModuleFactory;
import com.ixvoza.smhs.net.HttpResponse;
import com.ixvoza.smhs.net.request.VimeoOembedRequest;
import com.ixvoza.smhs.net.request.VimeoVideoRequest;
import com.ixvoza.smhs.network.HttpDetailException;
import com.ixvoza.smhs.network.HttpStatusException;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.events.BaseEvent.ViewType;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardMapper extends UpdateTask {

    /**
     * Widget that validate fills and every write method reads; the first constructor reuses the
     * caller's instance, the second starts an empty one.
     */
    protected DashboardWidget dashboard;

    /**
     * Parsed source for a local mapper; null when the mapper is built from an existing widget.
     */
    private JSONObject rawJson;

    /**
     * Read only for a local widget that reports isRemote, where it chooses between the
     * error_unauthorized and partial_data status codes.
     */
    private boolean fromCache;


    public DashboardWidget getDashboard() {
        return dashboard;
    }


    public DashboardMapper(DashboardWidget dashboard, Context context) {
        super(null, context);
        this.dashboard = dashboard;
    }


    public DashboardMapper(JSONObject json, Context context, boolean fromCache) {
        super(null, context);
        dashboard = new DashboardWidget();
        rawJson = json;
        this.fromCache = fromCache;
    }


    /**
     * True when the base task holds no response config; then rawJson is the source, and the widget
     * gets no etag and a zero expiry.
     */
    public boolean isLocal() {
        return getConfig() == null;
    }


    @Override
    public void validate() throws HttpStatusException {
        super.validate();

        // parse the layout items
        try {
            JSONObject json, meta;

            if (isLocal()) {
                json = rawJson;
                dashboard.setExtraInfo(null);
                dashboard.setExpiresAt(0);
            } else {
                // A non-local mapper parses the response body and keeps its etag and age with the
                // widget.
                json = new JSONObject(getConfig().getBodyAsString());
                dashboard.setExtraInfo(getConfig().getEtag());
                dashboard.setExpiresAt(getConfig().getAge());
            }

            // get & check the metadata part
            meta = json.getJSONObject("metadata");

            // A missing metadata object throws and ends in the error_general failure below; absent
            // flags default to false.
            dashboard.setVisible(meta.optBoolean("isError"));
            if (isLocal()) {
                // Action type and target are read only from local JSON, with the type defaulting
                // to LOCAL.
                dashboard.setActionType(meta.optString("type", "LOCAL"));
                dashboard.setActionTarget(meta.optString("url", null));
            }
            dashboard.setClickable(meta.optBoolean("isMyServices"));

            dashboard.setTitle(meta.optString("category", "normal"));

            // Translations are optional: if the object is missing, all three texts are cleared
            // rather than left over from an earlier value.
            try {
                JSONObject translations = meta.getJSONObject("translations");
                dashboard.setImageUrl(translations.optString("fetch.app", null));
                dashboard.setDescription(translations.optString("launch.app", null));
                dashboard.setSubtitle(translations.optString("goto.app", null));
            } catch (JSONException e) {
                dashboard.setImageUrl(null);
                dashboard.setDescription(null);
                dashboard.setSubtitle(null);
            }

            // get & check the Dashboard/Item part
            json = json.getJSONObject("dashboard");

            // ModuleID is mandatory and becomes the key that every database write matches on.
            dashboard.setKey(json.getString("ModuleID"));

            // By operator precedence this is true unless the mapper is local and the widget
            // reports isRemote; only in that case are the layout fields not read. Inside, LayoutID
            // and LayoutData are required, while the URLs and Conditions are optional.
            if (isLocal() && !dashboard.isRemote() || !isLocal()) {
                dashboard.setUrl(json.getString("LayoutID"));
                dashboard.setCategory(json.optString("FetchUrl", null));
                dashboard.setTag(json.optString("ActionUrl", null));
                dashboard.setSource(json.getJSONObject("LayoutData").toString());
                try {
                    dashboard.setRules(json.getJSONObject("Conditions").toString());
                } catch (JSONException e) {
                    dashboard.setRules(null);
                }

            }

            dashboard.setCreatedAt(System.currentTimeMillis());

            // A local widget that reports isRemote needs a non-empty action target; the catch just
            // below turns this into a general mapper failure with detail error_general.
            if (isLocal() && dashboard.isRemote() && TextUtils.isEmpty(dashboard.getActionTarget())) {
                throw new HttpDetailException("Dynamic Dashboard without url");
            }
        } catch (Exception e) {
            // Any parse failure marks the task ERROR and rethrows with the error_general detail,
            // which handleError later copies onto the widget.
            setStatus(UpdateStatus.ERROR);
            throw new HttpDetailException("Dashboard mapper failed [" + e.getMessage() + "]", "error_general");
        }

        try {
            // test-parse the widget layout
            boolean updateLayout = isLocal() && !dashboard.isRemote()
                    || !isLocal() && dashboard.isRemote();

            // The layout is test-parsed only when the mapper is local and the widget is not
            // remote, or non-local and remote. An ErrorModule result is turned into an exception
            // so it lands in the error_layout catch.
            if (updateLayout
                    && ModuleFactory.parseLayout(dashboard.getSource(), dashboard.getUrl()) instanceof ErrorModule) {
                throw new HttpDetailException();
            }

            // send the correct error code
            if (isLocal() && dashboard.isRemote()) {
                // Only for local remote-type widgets: fromCache true gives error_unauthorized and
                // false gives partial_data. Every other combination gets ok.
                dashboard.setErrorCode(fromCache ? "error_unauthorized" : "partial_data");
            } else {
                dashboard.setErrorCode("ok");
            }


            // get the video thumbnail for video layouts
            processLayout();

        } catch (Exception e) {
            // Layout, thumbnail request and JSON failures here set error_layout both on the widget
            // and in the thrown detail.
            dashboard.setErrorCode("error_layout");
            throw new HttpDetailException("Dashboard mapper failed: bad layout [" + e.getMessage()
                    + "]", "error_layout");
        }

        setStatus(UpdateStatus.DATA_PROCESSING_COMPLETED);
    }


    /**
     * The server code is kept as the widget priority and later written as InsertionOrder.
     */
    public void setStatusCode(int codeFromServer) {
        dashboard.setPriority(codeFromServer);
    }


    /**
     * Replaces only etag and expireTime for this ModuleID and leaves the layout columns untouched.
     * It reads the response config, so it needs a non-local mapper.
     */
    public void updateCacheMetadata(BulkBatch batch) {

        ContentValues values = new ContentValues();
        values.put("etag", getConfig().getEtag());
        values.put("expireTime", Long.valueOf(getConfig().getAge()));

        batch.addReplace(ProviderUris.dboardUri(getContext()), values, "ModuleID = ?",
                new String[]{dashboard.getKey()});

        setStatus(UpdateStatus.DATABASE_UPDATED);
    }


    @Override
    public void checkCanWriteDatabase(BulkBatch batch) {
        // The full row is queued only when the widget is not flagged visible or no stored row with
        // a LayoutID exists. Otherwise nothing is queued, but the status still becomes
        // DATABASE_UPDATED.
        if (!dashboard.isVisible() || isMissingInDatabase()) {
            super.checkCanWriteDatabase(batch);
            ContentValues values = new ContentValues();
            // Booleans are stored as the strings true or false.
            values.put("isError", Boolean.toString(dashboard.isVisible()));
            // type and url are written only for local JSON, so a server update keeps the stored
            // values.
            if (isLocal()) {
                values.put("type", dashboard.getActionType());
                values.put("url", dashboard.getActionTarget());
            }
            values.put("isMyServices", Boolean.toString(dashboard.isClickable()));
            values.put("category", dashboard.getTitle());
            values.put("translationsFetchApp", dashboard.getImageUrl());
            values.put("translationsLaunchApp", dashboard.getDescription());
            values.put("translationsGotoApp", dashboard.getSubtitle());

            values.put("ModuleID", dashboard.getKey());
            values.put("LayoutID", dashboard.getUrl());
            values.put("FetchUrl", dashboard.getCategory());
            values.put("ActionUrl", dashboard.getTag());
            values.put("LayoutData", dashboard.getSource());
            values.put("extra", dashboard.getJsonData());
            values.put("Conditions", dashboard.getRules());
            values.put("InsertionOrder", Integer.valueOf(dashboard.getPriority()));
            values.put("InsertionTime", Long.valueOf(dashboard.getCreatedAt()));
            values.put("status", dashboard.getErrorCode());
            values.put("etag", dashboard.getExtraInfo());
            values.put("expireTime", dashboard.getExpiresAt());

            batch.addReplace(ProviderUris.dboardUri(getContext()), values, "ModuleID = ?",
                    new String[]{dashboard.getKey()});

        }
        setStatus(UpdateStatus.DATABASE_UPDATED);
    }


    /**
     * Keeps the exception's detail as the status code, falling back to error_general, and still
     * marks processing complete so the failed state can be stored.
     */
    public void handleError(Exception e) {
        if (e instanceof HttpDetailException) {
            dashboard.setErrorCode(((HttpDetailException) e).getDetail());
        } else {
            dashboard.setErrorCode("error_general");
        }

        setStatus(UpdateStatus.DATA_PROCESSING_COMPLETED);
    }


    public void setStatusKey(String status) {
        dashboard.setErrorCode(status);
        setStatus(UpdateStatus.DATA_PROCESSING_COMPLETED);
    }


    /**
     * A stored row without a LayoutID counts as missing, so a partial record gets overwritten.
     */
    private boolean isMissingInDatabase() {

        DashboardWidget existing = DashboardQueries.findModule(getContext(),
                dashboard.getKey());

        return existing == null || existing.getUrl() == null;
    }


    /**
     * Parse custom items from the layout
     */
    private void processLayout() throws IOException, JSONException {
        // Only layouts with the id video1 get extra processing.
        if ("video1".equals(dashboard.getUrl())) {
            resolveVideoImage();
        }
    }


    /**
     * Get the video thumbnail image
     */
    private void resolveVideoImage() throws IOException, JSONException {
        // Reads videoId and videoProvider from LayoutData; absent values become empty strings, and
        // an unknown provider sets no image.
        JSONObject json = new JSONObject(dashboard.getSource());

        String videoId = json.optString("videoId");
        String type = json.optString("videoProvider");

        // YouTube needs no request, because the thumbnail address is built from the id alone.
        if ("youtube".equalsIgnoreCase(type)) {
            dashboard.putJsonValue("image_url",
                    String.format(Locale.US, "http://img.youtube.com/vi/%s/0.jpg", videoId));

        } else if ("vimeo".equalsIgnoreCase(type)) {
            // check video info
            Logger.info("Checking Vimeo video details");

            // first, try the video details api
            HttpResponse response = new VimeoVideoRequest(videoId, ViewType.WIDGET_BIG)
                    .execute(getContext());

            if (response.getStatusCode() == 200) {

                // The video details API answers with an array, and the thumbnail_large of its
                // first element is used.
                JSONArray array = new JSONArray(response.getBodyAsString());

                // item image
                dashboard.putJsonValue("image_url", array.getJSONObject(0).getString("thumbnail_large"));

            } else {
                // On any non-200 answer, the oEmbed endpoint is tried as a fallback.
                Logger.warn("Vimeo - error [http: %d] or video isn't public, trying with the embeddable api",
                        Integer.valueOf(response.getStatusCode()));

                // second, try the embeddable api
                response = new VimeoOembedRequest(videoId, ViewType.WIDGET_BIG)
                        .execute(getContext());

                if (response.getStatusCode() == 200) {
                    JSONObject info = new JSONObject(response.getBodyAsString());

                    // item image
                    dashboard.putJsonValue("image_url", info.getString("thumbnail_url"));

                } else {
                    // If both requests fail, only a log line is written; image_url stays unset and
                    // validate still succeeds.
                    Logger.error("Vimeo dashboard - Failed to get info %s, Http code: %d, Video id: %s",
                            dashboard.getKey(), Integer.valueOf(response.getStatusCode()),
                            videoId);
                }
            }
        }
    }
}
