/*
 * Event values for page elements: a default, no-history and no-browser flags, and shown-element
 * events.
 */
package com.ixvoza.vodafone360updates.gui.fragment;

public enum PageElementEvent {
    DEFAULT,
    NO_PAGE_HISTORY,
    NO_OPEN_IN_BROWSER,
    SMAPI_NO_EVENT,
    SMAPI_INTRO_TC_PAGE_ELEMENT_SHOWN,
    SMAPI_INTRO_POLICY_PAGE_ELEMENT_SHOWN,
    SMAPI_TC_PAGE_ELEMENT_SHOWN,
    SMAPI_PRIVACY_PAGE_ELEMENT_SHOWN,
    SMAPI_SERVICE_ELEMENT_SHOWN
}
