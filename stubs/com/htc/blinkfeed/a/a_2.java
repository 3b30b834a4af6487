/*
 * Stand-in for the HTC BlinkFeed SDK's plugin registration annotation (closed SDK, served by no registry). Written
 * from its one use, TimelineProviderStartApp; read by the stand-in's FeedHost.
 */
package com.htc.blinkfeed.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface a_2 {
    /** The plugin's name. */
    String a();

    /** Its label (string resource). */
    int b();

    /** Its icon (drawable resource). */
    int c();

    /** The timeline provider class (a c.g). */
    Class h();
}
