/*
 * Part of the HTC BlinkFeed stand-in (closed SDK, served by no registry): plays the BlinkFeed host, which here is
 * no HTC launcher but a test or run. From a class registered with @a.a_2 (TimelineProviderStartApp) it makes the
 * timeline provider named there, fills its @a.d fields ("context", "pluginName" = the registration's name) and asks
 * it for the timeline.
 */
package com.htc.blinkfeed;

import android.accounts.Account;
import android.content.Context;

import com.htc.blinkfeed.a.d;
import com.htc.blinkfeed.c.g;
import com.htc.blinkfeed.data.Timeline;

import java.lang.reflect.Field;

public class FeedHost {

    public static Timeline loadTimeline(Context context, Class<?> registration, Account account) throws Exception {
        com.htc.blinkfeed.a.a_2 plugin = registration.getAnnotation(com.htc.blinkfeed.a.a_2.class);
        Object provider = plugin.h().getDeclaredConstructor().newInstance();
        for (Field field : plugin.h().getFields()) {
            d key = field.getAnnotation(d.class);
            if (key == null) {
                continue;
            }
            if ("context".equals(key.a())) {
                field.set(provider, context);
            } else if ("pluginName".equals(key.a())) {
                field.set(provider, plugin.a());
            }
        }
        return ((g<?>) provider).getTimeline(account, null, null);
    }
}
