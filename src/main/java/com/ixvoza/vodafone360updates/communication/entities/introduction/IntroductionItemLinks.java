/*
 * Holds the two links of an introduction item, an icon and an image, each read and written through
 * MandatoryLinkTypeConverter.
 */
package com.ixvoza.vodafone360updates.communication.entities.introduction;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.MandatoryLinkTypeConverter;

import java.io.Serializable;

/**
 * Entity class representing the IntroductionItemLinks object.
 */
@JsonObject
public class IntroductionItemLinks implements Serializable {

    /**
     * Stays null when the JSON object has no icon field.
     */
    @JsonField(name = "icon", typeConverter = MandatoryLinkTypeConverter.class)
    private Link icon;

    /**
     * Its JSON key is a relation URI rather than the field name, which is why the name is given
     * explicitly.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/image", typeConverter = MandatoryLinkTypeConverter.class)
    private Link image;

    public Link getIcon() {
        return icon;
    }

    public void setIcon(Link icon) {
        this.icon = icon;
    }

    public Link getImage() {
        return image;
    }

    public void setImage(Link image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "IntroductionItemLinks{" +
                "icon=" + icon +
                ", image=" + image +
                '}';
    }
}
