package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * The client settings the server sends (and the bundled init/remote_settings.json holds): single
 * values under "scalars", lists of values under "vectors".
 */
@JsonObject
public class RemoteSettings {

    /**
     * Stays null when the JSON has no "scalars" object; callers get null, not an empty map.
     */
    @JsonField
    private Map<String, String> scalars;

    /**
     * Each key maps to a list of values; null when "vectors" is absent.
     */
    @JsonField
    private Map<String, List<String>> vectors;

    public Map<String, String> getScalars() {
        return scalars;
    }

    public void setScalars(Map<String, String> scalars) {
        this.scalars = scalars;
    }

    public Map<String, List<String>> getVectors() {
        return vectors;
    }

    public void setVectors(Map<String, List<String>> vectors) {
        this.vectors = vectors;
    }
}
