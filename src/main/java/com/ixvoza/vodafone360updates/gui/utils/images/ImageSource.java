/*
 * Lists image origins; BitmapWorkerTask treats SERVICE apart from the rest.
 */
package com.ixvoza.vodafone360updates.gui.utils.images;

public enum ImageSource {
    SERVICE,
    APP_SAMPLE,
    DASHBOARD,
    APPLICATION_DETAILS
}
