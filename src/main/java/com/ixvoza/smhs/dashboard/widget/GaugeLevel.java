/*
 * The three gauge states a gauge card can show, parsed from its level text.
 */
package com.ixvoza.smhs.dashboard.widget;

public enum GaugeLevel {
    LOW,
    MEDIUM,
    HIGH
}
