/*
 * Enumerates message origins: none, a campaign or a service.
 */
package com.ixvoza.vodafone360updates.agent;

enum MessageSource {

    /**
     * Empty value.
     */
    NONE,

    CAMPAIGN,

    SERVICE
}
