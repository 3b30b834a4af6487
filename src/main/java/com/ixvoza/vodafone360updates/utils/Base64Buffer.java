package com.ixvoza.vodafone360updates.utils;

/**
 * This class implements a buffer object used during Base64 processing.
 */
abstract class Base64Buffer {

    /**
     * Output bytes; pos is the next index to write.
     */
    public byte[] buffer;

    /** current position in the buffer */
    public int pos;


}
