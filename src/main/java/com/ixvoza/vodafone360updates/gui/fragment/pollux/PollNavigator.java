/*
 * Lets poll pages move their host to the next page or close it without depending on the host's
 * type.
 */
package com.ixvoza.vodafone360updates.gui.fragment.pollux;

public interface PollNavigator {
    void advance();
    void dismiss();
}
