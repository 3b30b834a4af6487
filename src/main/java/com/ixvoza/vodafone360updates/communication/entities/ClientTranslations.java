package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;

/**
 * The texts the server sends for the client, keyed by text id.
 */
@JsonObject
public class ClientTranslations {

    /**
     * Null when the field is missing or is not a JSON object.
     */
    @JsonField
    private Map<String, String> translations;

    public Map<String, String> getTranslations() {
        return translations;
    }

    public void setTranslations(Map<String, String> translations) {
        this.translations = translations;
    }
}
