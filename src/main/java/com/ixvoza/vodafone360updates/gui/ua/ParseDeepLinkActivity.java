/*
 * Acts as a pass-through screen for deep links: it reads the incoming intent, starts MainActivity
 * with matching extras and finishes itself at once. Links with the rich push inbox action go to
 * openPushMessage, which marks the intent as a message-centre notification and adds the message id
 * when the lookup finds it. Any other link goes to openDashboardLink, which reacts only to paths
 * starting with dashboard and uses buildDashboardExtras and findPathSegment to turn the path into
 * a dashboard name and an inner item id.
 */
package com.ixvoza.vodafone360updates.gui.ua;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.urbanairship.ay;
import com.ixvoza.vodafone360updates.agent.NotificationType;
import com.ixvoza.vodafone360updates.gui.activity.BaseActivity;
import com.ixvoza.vodafone360updates.gui.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class ParseDeepLinkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the action before the null check below, hence the inline guard.
        logMessage("onCreate: " + (getIntent() != null ? getIntent().getAction() : "null"));

        Intent intent = getIntent();
        // Without data there is nothing to route, so the activity closes without starting
        // anything.
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        // Only this exact action takes the message path; every other action, including none, is
        // treated as a dashboard link.
        if ("com.urbanairship.VIEW_RICH_PUSH_INBOX".equals(intent.getAction())) {
            openPushMessage(getIntent().getData());
        } else {
            openDashboardLink(intent.getData());
        }

        // Finishing in every case keeps this routing screen off the back stack.
        finish();
    }

    /**
     * Opens the App to show Push messages from Message Centre.
     * @param uri the deep link Uri
     */
    private void openPushMessage(Uri uri) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("com.ixvoza.startone.action.notification_normal");
        intent.putExtra("com.ixvoza.startone.extra.from_notification", true);
        intent.putExtra("com.ixvoza.startone.extra.notification_type", NotificationType.PUSH_MESSAGE_CENTER);

        // For an opaque link such as message:abc123 the scheme-specific part is abc123, used as
        // the message id; other schemes start MainActivity without an id.
        if (uri.getScheme().equalsIgnoreCase("message")) {
            String messageId = uri.getSchemeSpecificPart();
            try {
                // The id is attached only when this lookup returns non-null; a thrown exception is
                // logged and the intent still starts without the id.
                if (ay.a().q().b(messageId) != null) {
                    List<String> itemIds = new ArrayList<>(1);
                    itemIds.add(messageId);

                    // The cast holds because itemIds was created as an ArrayList.
                    intent.putStringArrayListExtra("com.ixvoza.startone.extra.catalog_item_names", (ArrayList<String>) itemIds);
                }
            } catch (Exception e) {
                logError("Failed to retrieve message: " + messageId, e);
            }
        }

        // These flags start MainActivity as the root of a fresh task, clearing whatever that task
        // held.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openDashboardLink(Uri uri) {
        logMessage("Trying to open Uri: " + uri);

        List<String> segments = uri.getPathSegments();
        // Paths that do not start with dashboard are only logged and nothing is started.
        if (isDashboardLink(segments)) {
            Bundle extras = buildDashboardExtras(segments);

            logMessage("This is a dashboard deep link. Create the intent for it.");
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setAction("com.ixvoza.startone.action.notification_normal");
            extras.putBoolean("com.ixvoza.startone.extra.from_notification", true);
            extras.putSerializable("com.ixvoza.startone.extra.notification_type", NotificationType.SINGLE_DASHBOARD);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            logMessage("Starting intent: " + intent.toString());
            startActivity(intent);
        }
    }

    @Override
    protected String getLogTag() {
        return "ParseDeepLinkActivity";
    }

    private boolean isDashboardLink(List<String> segments) {
        // A null or empty segment list fails here before any index is read.
        return segments != null && !segments.isEmpty() && "dashboard".equals(segments.get(0));
    }

    private Bundle buildDashboardExtras(List<String> segments) {
        Bundle extras = new Bundle();
        String dashboard = findPathSegment(segments, "dashboard");
        String item = findPathSegment(segments, "item");

        if (!TextUtils.isEmpty(dashboard)) {
            ArrayList<String> dashboards = new ArrayList<>();
            dashboards.add(dashboard);
            extras.putStringArrayList("com.ixvoza.startone.extra.catalog_item_names", dashboards);
        }

        if (!TextUtils.isEmpty(item)) {
            extras.putString("com.ixvoza.startone.extra.catalog_item.inner_item_id", item);
        }
        return extras;
    }

    /**
     * Returns the segment following the given type, if the type is at its expected position.
     */
    private String findPathSegment(List<String> segments, String type) {
        // The -1 defaults make unknown types return null: indexOf gives -1 for an absent type,
        // which matches position, but the offset check then fails.
        int position = -1;
        int offset = -1;
        switch(type) {
            case "dashboard":
                position = 0;
                offset = 1;
                break;
            case "item":
                position = 2;
                offset = 3;
                break;
        }

        // indexOf finds the first occurrence, so for segments [dashboard, 42, item, 7] dashboard
        // at 0 returns 42 and item at 2 returns 7; for [dashboard, 42] item returns null.
        int i = segments.indexOf(type);
        if (i == position && offset >= 0 && offset < segments.size()) {
            return segments.get(offset);
        }

        return null;
    }
}
