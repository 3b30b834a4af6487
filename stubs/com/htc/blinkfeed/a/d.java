/*
 * Stand-in for the HTC BlinkFeed SDK's field injection annotation (closed SDK, served by no registry). Written from
 * its use in StartTimelineProvider (keys "context" and "pluginName"); FeedHost fills the marked fields.
 */
package com.htc.blinkfeed.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface d {
    /** What the host puts into the field. */
    String a();
}
