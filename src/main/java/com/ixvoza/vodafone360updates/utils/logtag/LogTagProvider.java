package com.ixvoza.vodafone360updates.utils.logtag;

/**
 * Implemented by classes that prefix their log lines with a tag of their own.
 */
public interface LogTagProvider {

    /**
     * The returned tag is put in front of each log line of the implementing class.
     */
    String getLogTag();
}
