/*
 * Models a campaign catalogue item: a validity window, urgent and renotify flags, free text
 * content and a list of images on top of CatalogueItem. An item is built either by the JSON
 * mapper, which uses the no-argument constructor and setters, or from a flat ContentValues row
 * through the long constructor. toContentValues writes the same flat keys back, so the constructor
 * and toContentValues must agree on key names and encodings: millisecond dates, 1/0 flags, and
 * images.id.N and images.href.N pairs. The validity window then drives isValid, isNew and
 * isValidToNotify.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import android.content.ContentValues;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.catalogueitem.images.CampaignImage;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.CustomDateTypeConverter;
import com.ixvoza.vodafone360updates.utils.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@JsonObject
public class CampaignCatalogueItem extends CatalogueItem {

    /**
     * Passed as the type argument to the parent constructor when an item is rebuilt from
     * ContentValues.
     */
    public static final String TYPE_IDENTIFIER = "campaign";

    @JsonField(typeConverter = CustomDateTypeConverter.class)
    private Date validFrom;

    @JsonField(typeConverter = CustomDateTypeConverter.class)
    private Date validTill;

    @JsonField
    private boolean urgent;

    @JsonField
    private boolean renotify;

    private String content;

    @JsonField
    private List<CampaignImage> images;

    public CampaignCatalogueItem() {
        super();
    }

    public CampaignCatalogueItem(String id, boolean delivered, Integer version, String title, String description, Date created,
            String contentUrl, boolean markdown, boolean isFavorite, ContentValues values) {
        super(id, delivered, version, title, TYPE_IDENTIFIER, description, created, contentUrl, markdown, isFavorite, values);

        // Dates are expected as millisecond counts in string form; a non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        String validFromS = values.getAsString("validFrom");
        String validTillS = values.getAsString("validTill");
        String urgentS = values.getAsString("urgent");
        String renotifyS = values.getAsString("renotify");
        String contentS = values.getAsString("content");
        if (validFromS != null) {
            this.validFrom = new Date(Long.valueOf(validFromS));
        }
        if (validTillS != null) {
            this.validTill = new Date(Long.valueOf(validTillS));
        }
        if (urgentS != null) {
            // Only the exact string "1" means true, matching the 1/0 that toContentValues stores;
            // a missing key keeps the default false.
            this.urgent = urgentS.equals("1");
        }
        if (renotifyS != null) {
            this.renotify = renotifyS.equals("1");
        }
        this.content = contentS;

        this.images = new ArrayList<>();
        // The keys are copied into a new set because the loop removes entries from values, and
        // removing them through a live key view while iterating it would fail.
        HashSet<String> keySet = new HashSet<>(values.keySet());
        for (String key : keySet) {
            if (key.startsWith("images.")) {
                CampaignImage i = new CampaignImage();
                // The index is the text after the last dot, so "images.href.3" gives 3. Each image
                // has two keys, so index 3 is met twice. The first visit reads and removes both
                // keys; the second finds both null and adds nothing. Both keys are also removed
                // from the ContentValues passed in by the caller.
                int index = Integer.parseInt(key.substring(key.lastIndexOf('.') + 1));
                String id2 = "images.id." + index;
                String id2Value = values.getAsString(id2);
                i.setId(id2Value);
                values.remove(id2);
                String href = "images.href." + index;
                String hrefValue = values.getAsString(href);
                i.setHref(hrefValue);
                values.remove(href);
                // An image is kept only when both its id and its href are present.
                if (id2Value != null && hrefValue != null) {
                    this.images.add(i);
                }
            }
        }
    }

    @Override
    public ContentValues toContentValues() {
        // The parent's values come first, and the campaign keys are added to the same object.
        ContentValues values = super.toContentValues();
        if (this.validFrom != null) {
            values.put("validFrom", this.validFrom.getTime());
        }
        if (this.validTill != null) {
            values.put("validTill", this.validTill.getTime());
        }
        // Flags are stored as 1 or 0, because the row constructor treats only "1" as true.
        values.put("urgent", this.urgent ? 1 : 0);
        values.put("renotify", this.renotify ? 1 : 0);
        if (this.content != null) {
            values.put("content", this.content);
        }

        // Save Images
        if (this.images != null) {
            // Images are written with indexes 0 to n-1. An image whose id or href is null is still
            // written, but the row constructor drops it on reload.
            for (int index = 0; index < this.images.size(); index++) {
                values.put("images.id." + index, this.images.get(index).getId());
                values.put("images.href." + index, this.images.get(index).getHref());
            }
        }

        return values;
    }

    @Override
    public boolean isNew(int maxDays) {
        // An item counts as new only while it is unviewed and now has not passed
        // Helper.addDays(validFrom, maxDays). Without validFrom, an unviewed item stays new.
        if (isViewed()) {
            return false;
        }
        Date now = new Date();
        if (this.validFrom != null) {
            if (now.after(Helper.addDays(this.validFrom, maxDays))) {
                return false;
            }
        }
        return true;
    }

    public Date getValidFrom() {
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTill() {
        return this.validTill;
    }

    public void setValidTill(Date validTill) {
        this.validTill = validTill;
    }

    @Override
    public boolean isUrgent() {
        return this.urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public boolean isRenotify() {
        return this.renotify;
    }

    public void setRenotify(boolean renotify) {
        this.renotify = renotify;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<CampaignImage> getImages() {
        return this.images;
    }

    public void setImages(List<CampaignImage> images) {
        this.images = images;
    }

    @Override
    public boolean isValid() {
        // A missing bound leaves that side of the window open, so an item with neither date is
        // always valid.
        Date now = new Date();
        return !isBeforeValidFrom(now) && !isAfterValidTill(now);
    }

    /**
     * Tells if the given Date lies before valid_from: - value of valid_from is set - value of the given Date < value of valid_from
     *
     * @param when Date to compare with valid_from.
     * @return true if valid_from is set and the given Date is before it, false otherwise.
     */
    public boolean isBeforeValidFrom(Date when) {
        // The comparison is strict, so a time equal to validFrom is not before it, and the item is
        // already valid at that moment.
        return (null != this.validFrom && when.getTime() < this.validFrom.getTime());
    }

    /**
     * Tells if the given Date lies after valid_till: - value of valid_till is set - value of the given Date > value of valid_till
     *
     * @param when Date to compare with valid_till.
     * @return true if valid_till is set and the given Date is after it, false otherwise.
     */
    public boolean isAfterValidTill(Date when) {
        return (null != this.validTill && when.getTime() > this.validTill.getTime());
    }

    @Override
    public boolean isValidToNotify() {

        // The parent's checks run first; the validity window is only consulted when they pass.
        boolean validCheck = super.isValidToNotify();

        // check whether validFrom not after now and validTill not before now
        if (validCheck) {
            validCheck = isValid();
        }

        return validCheck;
    }

    @Override
    public String getItemNotificationType() {
        return "campaign_notification";
    }

    @Override
    public String toString() {
        // content is not included in this text.
        return "CampaignCatalogueItem{" + "validFrom=" + this.validFrom + ", validTill=" + this.validTill + ", urgent=" + this.urgent + ", renotify=" + this.renotify + ", images=" + this.images + "}: " + super.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Any CatalogueItem, not only a campaign, is compared through the parent's equals. The
        // campaign fields play no part in equality, which keeps it consistent with hashCode.
        if (!(o instanceof CatalogueItem)) {
            return false;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
