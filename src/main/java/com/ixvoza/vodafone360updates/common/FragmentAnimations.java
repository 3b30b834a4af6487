package com.ixvoza.vodafone360updates.common;

/**
 * The animation resources a fragment transaction uses to open a screen and to leave it on back.
 * A pop-enter of -1 means the screen has no pop animations.
 */
public class FragmentAnimations {

    private final int enterAnim;
    private final int exitAnim;
    private final int popEnterAnim;
    private final int popExitAnim;

    public FragmentAnimations(int enterAnim, int exitAnim) {
        // Both pop animations become -1, so a caller has to check getPopEnterAnim against -1
        // before using it.
        this(enterAnim, exitAnim, -1, -1);
    }

    public FragmentAnimations(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        this.popEnterAnim = popEnterAnim;
        this.popExitAnim = popExitAnim;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public int getPopEnterAnim() {
        return popEnterAnim;
    }

    public int getPopExitAnim() {
        return popExitAnim;
    }
}
