package com.ixvoza.vodafone360updates.communication.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * The SSPID cookie that authorises the user's requests, with the cookie attributes it came with.
 * It is valid for maxAge seconds from the moment it was received.
 */
public class SecureToken implements Serializable {

    /**
     * The cookie value itself; toString leaves it out, so logging the token does not print it.
     */
    private String SSPID;

    private long maxAge;

    /**
     * Null until set; a token without it is never valid.
     */
    private Date received;

    private String domain;

    private boolean secure;

    private boolean httpOnly;

    public String getSSPID() {
        return SSPID;
    }

    public void setSSPID(String SSPID) {
        this.SSPID = SSPID;
    }

    public long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public Date getReceived() {
        return received;
    }

    public void setReceived(Date received) {
        this.received = received;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean isHttpOnly() {
        return httpOnly;
    }

    public void setHttpOnly(boolean httpOnly) {
        this.httpOnly = httpOnly;
    }

    /**
     * True while less than maxAge seconds have passed since the token was received.
     */
    public boolean isStillValid() {
        // Example: maxAge 3600 received at T stays valid until T + 3,600,000 ms. A maxAge of 0 or
        // less means it is already expired.
        return isValidFor(maxAge * 1000L);
    }

    /**
     * True while less than half of maxAge has passed since the token was received; past that the
     * token is renewed ahead of its expiry.
     */
    public boolean isStillHalfValid() {
        return isValidFor(maxAge * 1000L / 2);
    }

    private boolean isValidFor(long millis) {
        // Strict comparison: at exactly received + millis the token no longer counts.
        return received != null && System.currentTimeMillis() < received.getTime() + millis;
    }

    @Override
    public String toString() {
        return "SecureToken{" +
                "maxAge=" + maxAge +
                ", received=" + received +
                ", domain='" + domain + '\'' +
                ", secure=" + secure +
                ", httpOnly=" + httpOnly +
                '}';
    }
}
