/*
 * Describes a screen by its id, its state and its orientation mode, which is either "landscape" or
 * "portrait" when built from an Android Context. The JSON form is handled by
 * Screen$$JsonObjectMapper.
 */
package com.ixvoza.vodafone360updates.reporting.entities.context;

import android.content.Context;
import android.content.res.Configuration;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * This policy lets the private fields be mapped through their public getter and setter pairs
 * without per-field annotations.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Screen {
    private String id;
    private String state;
    private String mode;

    /**
     * Needed by the parser, which creates an empty instance and then fills it through the setters.
     */
    public Screen() {

    }

    /**
     * @param context context used to read the current orientation
     * @param id      screen identifier
     * @param state   current screen state
     */
    public Screen(Context context, String id, String state) {
        this.id = id;
        this.state = state;
        // Only an explicit landscape orientation gives "landscape". Portrait, undefined and any
        // other value all fall to "portrait".
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mode = "landscape";
        } else {
            this.mode = "portrait";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
