/*
 * Holds four app slots read from card JSON and fills them into a RemoteViews passed in by the
 * caller rather than building its own layout. Each slot index ties together the icon, name, fetch
 * URL and action URL arrays, the image, text and layout view IDs, and an ActionHandler.
 * attachComponent must run before notifySlotView, since it creates the handlers; fillViews wires
 * each slot's click to a broadcast carrying the slot index.
 */
package com.ixvoza.smhs.dashboard.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.ixvoza.smhs.R;
import com.ixvoza.smhs.SMHSDashboardProvider;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.events.BaseEvent;
import com.ixvoza.smhs.services.UIRefreshService;
import com.ixvoza.smhs.support.PackageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Top4AppsModule extends DashboardWidget {

    private String icons[] = new String[4];
    private String names[] = new String[4];
    private String fetchUrls[] = new String[4];
    private String actionUrls[] = new String[4];

    private int[] imageIds = { R.id.widget_top4app_img1, R.id.widget_top4app_img2, R.id.widget_top4app_img3, R.id.widget_top4app_img4 };
    private int[] textIds = { R.id.widget_top4app_txt1, R.id.widget_top4app_txt2, R.id.widget_top4app_txt3, R.id.widget_top4app_txt4 };

    private int[] layoutIds = { R.id.widget_top4app_layout1, R.id.widget_top4app_layout2, R.id.widget_top4app_layout3, R.id.widget_top4app_layout4 };
    /**
     * Empty until attachComponent fills it; the constructor's local JSONArray named slots shadows
     * this field.
     */
    private ActionHandler[] slots = new ActionHandler[4];

    /**
     * Requires at least four entries in slots; fewer makes getJSONObject throw JSONException, and
     * entries past the fourth are ignored.
     */
    public Top4AppsModule(JSONObject cardData) throws JSONException {
        JSONArray slots = cardData.getJSONArray("slots");

        for (int i = 0; i < 4; i++) {
            JSONObject app = slots.getJSONObject(i);
            // Surrounding whitespace is dropped from the icon before it is resolved.
            icons[i] = app.optString("Icon").trim();
            names[i] = app.optString("Name");
            fetchUrls[i] = app.optString("FetchUrl");
            actionUrls[i] = app.optString("ActionUrl");
        }
    }

    public String getName(int slotId) {
        return names[slotId];
    }

    /**
     * This card supplies no layout of its own: getLayoutId gives -1, createRemoteViews gives null,
     * and its views are filled through fillViews instead.
     */
    @Override
    public int getLayoutId(com.ixvoza.smhs.widget.DashboardWidget widget) {
        return -1;
    }

    @Override
    public RemoteViews createRemoteViews(Context context, com.ixvoza.smhs.widget.DashboardWidget widget) {
        return null;
    }

    public void fillViews(Context context, RemoteViews rv) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_height);
        Uri imageUri = null;
        for (int i = 0; i < 4; i++) {
            imageUri = PackageUtils.resolveCacheUri(context.getApplicationContext(), icons[i], width, height);
            // When the icon cannot be resolved, the slot keeps whatever image the view already
            // had.
            if (imageUri != null) {
                rv.setImageViewUri(imageIds[i], imageUri);
            }
            rv.setTextViewText(textIds[i], getName(i) == null ? " " : getName(i));

            Intent intent = new Intent(context, SMHSDashboardProvider.class);
            intent.setAction(UIRefreshService.ACTION_EVENT_NAME);
            intent.putExtra("extraEventAction", new String[] { "top4click" });
            intent.putExtra("viewtype", BaseEvent.ViewType.WIDGET_BIG.toString());
            // The slot index goes out as a one-element string array, for example "2" for the third
            // slot, next to the top4click action.
            intent.putExtra("extraEventArg", new String[] { String.valueOf(i) });
            // unique data keeps the pending intents of the four slots apart
            intent.setData(Uri.parse(String.valueOf(intent.getExtras().hashCode())));
            // All four pending intents share request code 0, and FLAG_UPDATE_CURRENT overwrites
            // the extras of an equal intent; intent equality ignores extras, so only the distinct
            // data stops the last slot's index from replacing the others.
            rv.setOnClickPendingIntent(layoutIds[i], PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    @Override
    public void preloadImage(Context context) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.widget_top4apps_icon_height);
        for (int i = 0; i < 4; i++) {
            PackageUtils.resolveCacheUri(context.getApplicationContext(), icons[i], width, height);
        }
    }

    @Override
    public void attachComponent(Context context) {
        for (int i = 0; i < 4; i++) {
            slots[i] = new ActionHandler(context, i, names[i], actionUrls[i], fetchUrls[i]);
            slots[i].resolveDescriptor();
        }
    }

    /**
     * slotId must be 0 to 3 and attachComponent must have run first, otherwise the array lookup or
     * the call fails.
     */
    public void notifySlotView(int slotId, BaseEvent.ViewType viewtype) {
        slots[slotId].perform(viewtype);
    }

}
