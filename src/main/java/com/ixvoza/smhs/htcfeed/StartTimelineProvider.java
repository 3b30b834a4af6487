/*
 * Supplies the feed timeline through the interface it implements, reading its context and plugin
 * name from the two public fields, which must be set before getTimeline runs. The steps match
 * SenseSixPlugin. It returns null when no dashboard exists or the refresh interval has not passed.
 * Otherwise it stores the reload time, registers a StartTimelineRefreshReceiver, starts a refresh
 * and waits on a shared lock for a notify or five minutes. It then turns eligible modules into
 * stories that click through HtcClickReceiverActivity, adding a placeholder when none qualify.
 */
package com.ixvoza.smhs.htcfeed;

import android.accounts.Account;
import android.content.Context;
import android.content.IntentFilter;
import android.text.Html;
import android.text.TextUtils;

import com.htc.blinkfeed.a.d;
import com.htc.blinkfeed.c.g;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.data.f;
import com.ixvoza.smhs.Config;
import com.ixvoza.smhs.components.ActionHandler;
import com.ixvoza.smhs.module.ModuleList;
import com.ixvoza.smhs.dashboard.widget.DashboardWidget;
import com.ixvoza.smhs.dashboard.widget.FlexibleModule;
import com.ixvoza.smhs.dashboard.widget.FullImageModule;
import com.ixvoza.smhs.database.DashboardQueries;
import com.ixvoza.smhs.database.VariableStore;
import com.ixvoza.smhs.support.Logger;
import com.ixvoza.smhs.support.UrlUtils;
import com.ixvoza.smhs.events.BaseEvent.ViewType;
import com.ixvoza.smhs.services.RefreshService;

import java.util.LinkedList;
import java.util.List;

public class StartTimelineProvider implements g<String> {
    
	/**
	 * Used by getTimeline for every lookup, receiver and package call; a null value fails at its
	 * first use there.
	 */
	@d(a="context")
    public Context mContext;
	
	/**
	 * Set as the publisher of every story, the placeholder included.
	 */
	@d(a="pluginName")
	public String mPluginName;

	/**
	 * The option is ignored; getTimeline behaves the same whatever value arrives.
	 */
	@Override
	public void setOfflineOption(int arg)
	{
	}
	
	@Override
	public boolean getIsClearTimeline() {
		return false;
	}

    /**
     * Returns null when skipped or interrupted, otherwise a timeline holding at least one story;
     * the wait can hold the calling thread for five minutes.
     */
    @Override
    public Timeline getTimeline(Account accountArg, String arg2, String arg3) {
        
        mContext.getContentResolver();
        Timeline timeline = null;

        DashboardWidget module;

        // check if dashboard is configured or not, return null if not
        if (!DashboardQueries.hasDashboards(mContext)) {
            Logger.warn("Blink Feed cannot load data because the widget is not activated");
            return timeline;
        }

        // check when last reload occurred and do not reload if not necessary
        long lastRefreshTimeMillis = VariableStore
                .getLongVariable(mContext, "blinkfeed_last_reload", 0L);
        // For a last reload at T, calls until T + Config.refreshIntervalMillis, inclusive, are
        // refused; the default 0 lets a first call through.
        if (System.currentTimeMillis() - lastRefreshTimeMillis <= Config.refreshIntervalMillis) {
            Logger.info("Refresh time not met, returning null timeline");
            return timeline;
        }

        // Written before the refresh, so even a failed or timed-out refresh delays the next reload
        // by one interval.
        VariableStore.setLongVariable(mContext, "blinkfeed_last_reload", System.currentTimeMillis());

        // A lock per call pairs this wait with exactly the receiver created below.
        Object eventsLock = new Object();
        IntentFilter filter = new IntentFilter("feed_refresh_terminated");
        StartTimelineRefreshReceiver resRec = new StartTimelineRefreshReceiver(this, eventsLock);

        // Listening starts before the refresh is launched, so its end broadcast cannot be missed.
        mContext.registerReceiver(resRec, filter);

        // try to start refresh
        synchronized (eventsLock) {
            // Launched while holding the lock; the receiver's synchronized block waits until wait
            // releases it, so the notify is not lost.
            RefreshService.startRefresh(mContext, false, true, ViewType.HTCFEED, false);
            try {
                // Ends on notify or after 300000 ms (five minutes); modules are read in both
                // cases.
                eventsLock.wait(300000L);
                Logger.info("Feed Lock notified or expired");
            } catch (InterruptedException ex) {
                Logger.logExceptionWithMessage(ex, "Feed lock interrupted");
                // On interruption the receiver is removed here and null is returned without
                // building stories.
                mContext.unregisterReceiver(resRec);
                return timeline;
            }
        }

        Logger.info("Parsing modules...");
        
        ModuleList modules = DashboardQueries.getMyServiceModules(mContext);

        List<Story> stories = new LinkedList<Story>();
        if (modules != null) {
            Logger.info("modulesList count %d", modules.size());
            // The try wraps the whole loop, so one failing module ends it and keeps the stories
            // already made.
            try {

                for (Object moduleObject : modules) {
                    module = (DashboardWidget) moduleObject;
                    ActionHandler actionHandler = new ActionHandler(mContext, module);

                    // Modules other than FullImageModule and FlexibleModule produce no story.
                    if (module instanceof FullImageModule) {

                        FullImageModule fullImageModule = (FullImageModule) module;

                        String errorCode = fullImageModule.getErrorCode();
                        // A null or unlisted error code skips the module; "ok" and
                        // "error_unauthorized" pass.
                        if (!"ok".equals(errorCode) && !"error_unauthorized".equals(errorCode))
                            continue;

                        String photoId = fullImageModule.getImageUrl3();
                        // Without an image there is no full-image story.
                        if (TextUtils.isEmpty(photoId))
                            continue;

                        Story story = new Story();
                        story.a(true);
                        story.a(System.currentTimeMillis());
                        story.a(Long.toString(UrlUtils.getTimestamp(fullImageModule)));
                        story.b().a(UrlUtils.buildImageUrl(photoId, 576, 230, "blinkfeed"));
                        setActionAndIcon(mContext, fullImageModule.getKey(), story, actionHandler);
                        setPublisher(mContext, story, mPluginName);
                        story.a(f.PHOTO);
                        stories.add(story);
                    } else if (module instanceof FlexibleModule) {

                        FlexibleModule flexibleModule = (FlexibleModule) module;

                        String errorCode = flexibleModule.getErrorCode();
                        if (!"ok".equals(errorCode) && !"error_unauthorized".equals(errorCode))
                            continue;

                        Story story = new Story();
                        story.a(true);
                        story.a(System.currentTimeMillis());
                        story.a(Long.toString(UrlUtils.getTimestamp(flexibleModule)));
                        // The flexible branch does not check the image URL before requesting a 342
                        // by 342 image.
                        story.b().b(UrlUtils.buildImageUrl(flexibleModule.getImageUrl2(),342, 342, "blinkfeed"));
                        setActionAndIcon(mContext, flexibleModule.getKey(), story, actionHandler);
                        // Only flexible stories get a title.
                        setTitle(story, flexibleModule.getTitle2(), flexibleModule.getDescription2());
                        setPublisher(mContext, story, mPluginName);
                        stories.add(story);
                    }
                }
            } catch (Exception e) {
                Logger.logExceptionWithMessage(e, "Error creating HTC feed");
            }
        }
        
        // Reached with no modules, no qualifying module, or an exception before any story; a lone
        // placeholder keeps the timeline from being empty.
        if (stories.isEmpty()) {
            Logger.info("Feed data is empty. showing empty tile");

            Story story = new Story();
            story.a(true);
            // The placeholder id comes from UrlUtils.randomId rather than a module timestamp.
            story.a(Long.toString(UrlUtils.randomId("EmptyBlinkfeed")));
            setPublisher(mContext, story,mPluginName);
            try {
                story.a(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()));
            } catch (Exception ignored) {
                // the empty tile is shown without a click action
            }
            stories.add(story);
        } else {
            Logger.info("Returning %d story(ies)", stories.size());
        }
        
        timeline = com.htc.blinkfeed.a_2.a();
        Logger.info("stories counter %s", stories.size());
        // Stories keep the order of the module list.
        for (Story st : stories) {
            timeline.a(st);
        }
        
        return timeline;
    }

    //==============================
    // START Support Functions
    
    // set the story's click intent, wrapping the module's actionUrl & fetchUrl in extras
    public final static void setActionAndIcon(Context context, String key, final Story st, final ActionHandler actionHandler) {
        // A null story or handler leaves the story untouched; otherwise its click is a wrapper
        // holding the module key as id plus the action and fetch URLs, with no view name, so
        // processIntent uses the HTC feed view name.
        if (st != null && actionHandler != null) {
            st.a(HtcClickReceiverActivity.wrapIntent(context, key, actionHandler.getActionUrl(), actionHandler
                    .getFetchUrl(), null));
            actionHandler.resolveDescriptor();
        }
    }

    /**
     * Example: title "A &amp; B" with an empty description gives "A & B"; both empty give a null
     * title; both set give "title - description" in plain text.
     */
    public final static void setTitle(final Story st, final String title, final String description) {
        String titleText = null;
        if (!TextUtils.isEmpty(title)) {
            titleText = Html.fromHtml(title).toString();
        }

        if (!TextUtils.isEmpty(description)) {
            if (!TextUtils.isEmpty(titleText)) {
                titleText += " - " + Html.fromHtml(description).toString();
            } else {
                titleText = Html.fromHtml(description).toString();
            }
        }
        st.b(titleText);
    }

    public final static void setPublisher(Context context, final Story st, final String publisher) {
        st.a().a(publisher);
    }

    public final static String getResourceUrl(Context ctx, int resource) {
        return "android.resource://" + ctx.getPackageName() + "/" + resource;
    }
    
    public final static String getDrawableUrl(Context ctx, String resource) {
        return "android.resource://" + ctx.getPackageName() + "/drawable/" + resource;
    }
    
    //==============================
    // END Support Functions
    
}
