/*
 * Holds the set of named links read from a home response, one Link per JSON key. The @JsonField
 * annotations pair each field with its key, and HomeLinks$$JsonObjectMapper uses those keys to
 * fill the fields through the setters and read them back through the getters. Most keys are long
 * relation identifiers, while "self" and "terms-of-service" are short names. Any link can be null
 * when its key was absent or its value was not an object.
 */
package com.ixvoza.vodafone360updates.communication.entities.home;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.entities.typeconverter.OptionalLinkTypeConverter;

/**
 * The mapper builds instances with the no-argument constructor and then fills them one setter at a
 * time, so a non-null field only means its key was present in the input.
 */
@JsonObject
public class HomeLinks {

    /**
     * The field name and the JSON key differ here and on several other fields, so renaming a field
     * does not change the wire format. Changing a key means editing both this annotation and the
     * matching strings in the mapper.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/client/settings")
    private Link remoteSettings;

    @JsonField(name = "self")
    private Link self;

    @JsonField(name = "http://a42.ixvoza.com/rels/sc2/root-category")
    private Link rootCategory;

    /**
     * The only field with a typeConverter, so its value is decoded and written by
     * OptionalLinkTypeConverter instead of the plain Link mapper.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/a42/image", typeConverter = OptionalLinkTypeConverter.class)
    private Link image;

    /**
     * Stored under the key "terms-of-service" but named termsAndConditions in Java, with matching
     * accessors.
     */
    @JsonField(name = "terms-of-service")
    private Link termsAndConditions;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/introduction")
    private Link introduction;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/categories/content-carousel")
    private Link contentCarousel;

    @JsonField(name = "http://a42.ixvoza.com/rels/a42/client/translations")
    private Link clientTranslations;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/update-app")
    private Link updateApp;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/authorize-with-token")
    private Link authorizeWithToken;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/authorize")
    private Link authorize;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/check-authorization")
    private Link checkAuthorization;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/authorize-with-login")
    private Link authorizeWithLogin;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/group-tags")
    private Link groupTags;

    @JsonField(name = "http://a42.ixvoza.com/rels/pollux/home")
    private Link pollux;

    /**
     * Like every getter here, this returns the stored reference directly. The serializer writes a
     * key only when its getter returns non-null, except for the image.
     */
    public Link getSelf() {
        return self;
    }

    /**
     * Like every setter here, this stores the value with no checks. Null is accepted and is what
     * the mapper passes when the value is not a JSON object.
     */
    public void setSelf(Link self) {
        this.self = self;
    }

    public Link getImage() {
        return image;
    }

    public void setImage(Link image) {
        this.image = image;
    }

    public Link getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(Link rootCategory) {
        this.rootCategory = rootCategory;
    }

    public Link getRemoteSettings() {
        return remoteSettings;
    }

    public void setRemoteSettings(Link remoteSettings) {
        this.remoteSettings = remoteSettings;
    }

    public Link getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(Link termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public Link getIntroduction() {
        return introduction;
    }

    public void setIntroduction(Link introduction) {
        this.introduction = introduction;
    }

    public Link getContentCarousel() {
        return contentCarousel;
    }

    public void setContentCarousel(Link contentCarousel) {
        this.contentCarousel = contentCarousel;
    }

    public Link getClientTranslations() {
        return clientTranslations;
    }

    public void setClientTranslations(Link clientTranslations) {
        this.clientTranslations = clientTranslations;
    }

    public Link getUpdateApp() {
        return updateApp;
    }

    public void setUpdateApp(Link updateApp) {
        this.updateApp = updateApp;
    }

    public Link getAuthorizeWithToken() {
        return authorizeWithToken;
    }

    public void setAuthorizeWithToken(Link authorizeWithToken) {
        this.authorizeWithToken = authorizeWithToken;
    }

    public Link getAuthorize() {
        return authorize;
    }

    public void setAuthorize(Link authorize) {
        this.authorize = authorize;
    }

    public Link getCheckAuthorization() {
        return checkAuthorization;
    }

    public void setCheckAuthorization(Link checkAuthorization) {
        this.checkAuthorization = checkAuthorization;
    }

    public Link getAuthorizeWithLogin() {
        return authorizeWithLogin;
    }

    public void setAuthorizeWithLogin(Link authorizeWithLogin) {
        this.authorizeWithLogin = authorizeWithLogin;
    }

    public Link getGroupTags() {
        return groupTags;
    }

    public void setGroupTags(Link groupTags) {
        this.groupTags = groupTags;
    }

    public Link getPollux() {
        return pollux;
    }

    public void setPollux(Link pollux) {
        this.pollux = pollux;
    }

    /**
     * Builds the text by string concatenation, so each link appears through its own toString and a
     * missing link prints as "null".
     */
    @Override
    public String toString() {
        return "HomeLinks{" +
                "self=" + self +
                ", image=" + image +
                ", rootCategory=" + rootCategory +
                ", remoteSettings=" + remoteSettings +
                ", clientTranslations=" + clientTranslations +
                ", termsAndConditions=" + termsAndConditions +
                ", introduction=" + introduction +
                ", contentCarousel=" + contentCarousel +
                ", updateApp=" + updateApp +
                ", authorizeWithToken=" + authorizeWithToken +
                ", authorize=" + authorize +
                ", checkAuthorization=" + checkAuthorization +
                ", authorizeWithLogin=" + authorizeWithLogin +
                ", groupTags=" + groupTags +
                '}';
    }
}
