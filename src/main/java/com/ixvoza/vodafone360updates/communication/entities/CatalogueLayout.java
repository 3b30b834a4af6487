package com.ixvoza.vodafone360updates.communication.entities;

/**
 * How a sub-category lays out its catalogue items.
 */
public enum CatalogueLayout {

    GALLERY("gallery"),
    CAROUSEL("carousel");

    private final String type;

    CatalogueLayout(String type) {
        this.type = type;
    }

    /**
     * Returns the layout named by the server's string, ignoring case, or null when it names none.
     */
    public static CatalogueLayout getType(String type) {
        // A null name matches nothing and gives null, since equalsIgnoreCase(null) is false.
        for (CatalogueLayout layout : values()) {
            if (layout.type.equalsIgnoreCase(type)) {
                return layout;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the server's string, so getType(layout.toString()) gives back the same layout.
        return type;
    }
}
