package com.ixvoza.vodafone360updates.widget;

import android.support.annotation.Keep;

import com.htc.blinkfeed.a.a_2;
import com.ixvoza.smhs.htcfeed.StartTimelineProvider;
import com.ixvoza.vodafone360updates.R;

// Registers the start timeline provider with HTC BlinkFeed.
@Keep
@a_2(a = "StartOne",
   b = R.string.label_icon_vodafone_start,
   c = R.drawable.ic_launcher,
   h = StartTimelineProvider.class)
public class TimelineProviderStartApp {
}
