/*
 * Stand-in for the HTC BlinkFeed SDK's timeline provider interface (closed SDK, served by no registry). Written from
 * its one implementation, StartTimelineProvider.
 */
package com.htc.blinkfeed.c;

import android.accounts.Account;

import com.htc.blinkfeed.data.Timeline;

public interface g<T> {

    void setOfflineOption(int option);

    boolean getIsClearTimeline();

    Timeline getTimeline(Account account, T first, T second);
}
