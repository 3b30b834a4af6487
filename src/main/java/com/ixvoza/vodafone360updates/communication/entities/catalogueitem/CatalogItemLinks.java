/*
 * Holds the links attached to a catalogue item, each keyed in JSON by the relation name given in
 * its @JsonField. Fields that declare a typeConverter are read and written by that converter; the
 * rest go through the Link mapper. The accessors only store and return values, and any link left
 * absent in the JSON stays null.
 */
package com.ixvoza.vodafone360updates.communication.entities.catalogueitem;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ApkLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.DynamicLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.LinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.ListLinkTypeConverter;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

import java.util.List;

@JsonObject
public class CatalogItemLinks {

    /**
     * With no name given, the field name "self" is the JSON key.
     */
    @JsonField
    private Link self;

    @JsonField(name = "http://a42.ixvoza.com/rels/a42/more")
    private Link more;

    /**
     * The JSON key and the field name agree here, but reading goes through the optional-link
     * converter instead of the plain mapper.
     */
    @JsonField(name = "icon", typeConverter = OptionalLinkTypeConverter.class)
    private Link icon;

    /**
     * Read and written by ApkLinkTypeConverter under this relation key.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/app/bin/apk", typeConverter = ApkLinkTypeConverter.class)
    private Link apk;

    /**
     * Read and written by DynamicLinkTypeConverter under this relation key.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/dynamic-catalog-item", typeConverter = DynamicLinkTypeConverter.class)
    private Link dynamic;

    /**
     * The only list-valued link. Its converter turns the JSON value into a list of Link objects.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/images/carousel", typeConverter = ListLinkTypeConverter.class)
    private List<Link> carousel;

    /**
     * The banner uses its own LinkTypeConverter even though it holds a single Link.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/images/banner", typeConverter = LinkTypeConverter.class)
    private Link banner;

    /**
     * In JSON this appears under "terms-of-service", not under the field name.
     */
    @JsonField(name = "terms-of-service")
    private Link termsAndConditions;

    /**
     * Has no converter, so it is handled by the plain Link mapper.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/group-tags")
    private Link groupTags;

    public Link getSelf() {
        return this.self;
    }

    public void setSelf(Link self) {
        this.self = self;
    }

    public Link getMore() {
        return this.more;
    }

    public void setMore(Link more) {
        this.more = more;
    }

    public Link getIcon() {
        return this.icon;
    }

    public void setIcon(Link icon) {
        this.icon = icon;
    }

    public Link getApk() {
        return this.apk;
    }

    public void setApk(Link apk) {
        this.apk = apk;
    }

    public Link getDynamic() {
        return this.dynamic;
    }

    public void setDynamic(Link dynamic) {
        this.dynamic = dynamic;
    }

    public List<Link> getCarousel() {
        return this.carousel;
    }

    public void setCarousel(List<Link> carousel) {
        this.carousel = carousel;
    }

    public Link getBanner() {
        return this.banner;
    }

    public void setBanner(Link banner) {
        this.banner = banner;
    }

    public Link getTermsAndConditions() {
        return this.termsAndConditions;
    }

    public void setTermsAndConditions(Link termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public Link getGroupTags() {
        return this.groupTags;
    }

    public void setGroupTags(Link groupTags) {
        this.groupTags = groupTags;
    }

    @Override
    public String toString() {
        // Lists every link except dynamic.
        return "CatalogItemLinks{" + "self=" + this.self + ", icon=" + this.icon + ", more=" + this.more + ", apk=" + this.apk + ", carousel="
                + this.carousel + ", banner=" + this.banner + ", termsAndConditions=" + this.termsAndConditions + ", groupTags=" + this.groupTags
                + "}";
    }

}
