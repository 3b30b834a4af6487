package com.ixvoza.vodafone360updates;

/**
 * Attribute lists of the app's own views that read their XML attributes by index (the attributes
 * are declared in res/values/attrs.xml). Each list is in the order its view reads it, which is also
 * the order of the attributes' ids.
 */
public final class StyleableAttrs {

    /**
     * No instances. The arrays are public and shared, so a view that writes into one changes it
     * for every reader. The order of the ids must match the index each view reads.
     */
    private StyleableAttrs() {
    }

    /** 0 isDark, 1 autoStart. */
    public static final int[] CircularProgressView = {R.attr.isDark, R.attr.autoStart};

    /** 0 category, 1 label, 2 action. */
    public static final int[] ImageViewEvent = {R.attr.eventCategory, R.attr.eventLabel, R.attr.eventAction};

    /** 0 category, 1 label, 2 action. */
    public static final int[] DrawerLayoutEvent = {R.attr.eventCategory, R.attr.eventLabel, R.attr.eventAction};

    /** 0 label, 1 action. */
    public static final int[] ButtonEvent = {R.attr.eventLabel, R.attr.eventAction};

    /** 0 category, 1 label, 2 action, 3 trackClicks. */
    public static final int[] CardViewCompat = {R.attr.eventCategory, R.attr.eventLabel, R.attr.eventAction, R.attr.trackClicks};

    /** 0 divider colour, 1 divider height, 2 start offset, 3 drawLastDivider. */
    public static final int[] CustomRecyclerView = {R.attr.dividerColor, R.attr.dividerHeight, R.attr.dividerStartOffset, R.attr.drawLastDivider};
}
