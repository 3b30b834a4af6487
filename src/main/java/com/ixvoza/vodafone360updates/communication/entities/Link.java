/*
 * Holds one link both as the server describes it and as the client tracks it. The JSON fields come
 * in through Link$$JsonObjectMapper and the others are set by the client. Freshness rests only on
 * expiration: setMaxAge turns a cache age into an expiration, and isExpired compares that with the
 * current time. isAuthenticationMandatory reads the authentication string and nothing else.
 */
package com.ixvoza.vodafone360updates.communication.entities;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.database.TableColumn;

import java.io.Serializable;
import java.util.Date;

/**
 * A link of the server's documents. The JSON gives where and how to fetch it; the link table adds
 * what the client learnt about it: its row id, etag, expiration, downloaded file, and the type and
 * mandatory flag the type converters stamp on it.
 */
@JsonObject
public class Link implements Serializable {

    /**
     * The row id, stored under the _id column name; it is not part of the JSON.
     */
    @TableColumn(name = "_id")
    private long id;

    @JsonField
    private String href;

    @JsonField
    private String method;

    /**
     * One value under three names: "content-type" in JSON, content_type in the table, contentType
     * here.
     */
    @JsonField(name = "content-type")
    @TableColumn(name = "content_type")
    private String contentType;

    @JsonField
    private long size;

    @JsonField
    private String hash;

    @JsonField
    private int rank;

    /**
     * "mandatory" when the server wants the request to carry the user's authentication.
     */
    @JsonField
    private String authentication;

    /**
     * The fields from here on are not JSON fields; a null expiration makes the link count as
     * expired.
     */
    private Date expiration;

    private String etag;

    private String type;

    private boolean mandatory;

    private String filename;

    public Link() {
    }

    /**
     * Leaves every other field at its default, so the link stays expired until an expiration is
     * set.
     */
    public Link(String href, String method) {
        this.href = href;
        this.method = method;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public boolean isAuthenticationMandatory() {
        // Compared ignoring case, so "Mandatory" also counts; null or any other value gives false.
        return "mandatory".equalsIgnoreCase(authentication);
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    /**
     * The link expires maxAge seconds from now.
     */
    public void setMaxAge(long maxAge) {
        // Seconds are turned into milliseconds, e.g. maxAge 3600 gives a date one hour ahead. An
        // age of 0 or less makes the link expired at once.
        this.expiration = new Date(System.currentTimeMillis() + maxAge * 1000L);
    }

    /**
     * A link that has never been fetched (no expiration) counts as expired.
     */
    public boolean isExpired() {
        // An expiration equal to the current time counts as expired, since only a strictly later
        // date is fresh.
        return expiration == null || !expiration.after(new Date());
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Override
    public String toString() {
        // Leaves out method, content type, size, hash, rank and authentication.
        return "Link{" +
                "id=" + id +
                ", href='" + href + '\'' +
                ", type='" + type + '\'' +
                ", mandatory=" + mandatory +
                ", expiration=" + expiration +
                ", etag='" + etag + '\'' +
                ", filename='" + filename + '\'' +
                '}';
    }
}
