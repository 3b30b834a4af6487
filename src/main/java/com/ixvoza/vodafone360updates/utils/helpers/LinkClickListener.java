/*
 * Callback that receives the label text of a clicked link.
 */
package com.ixvoza.vodafone360updates.utils.helpers;

public interface LinkClickListener {
    void onLinkClicked(String str);
}
