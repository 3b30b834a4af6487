/*
 * Accepts file names ending in ".cache", case-sensitively, and ignores the directory.
 */
package com.ixvoza.smhs.support;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter implements FilenameFilter {

    public boolean accept(File dir, String filename) {
        return filename.endsWith(".cache");
    }
}
