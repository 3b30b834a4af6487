/*
 * File download request that writes the response bytes into a buffered stream the caller supplies,
 * under the log name "ApkRequest" and the path "apk". Because it uses the stream-taking
 * constructor, no target file is set, so processResponse skips the temp-file move and delete and
 * only closes the stream afterwards.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.request;

import android.content.Context;

import com.ixvoza.vodafone360updates.communication.entities.Link;
import com.ixvoza.vodafone360updates.communication.http.HttpRequestEngine;

import java.io.BufferedOutputStream;

public class ApkRequest extends FileRequest {

    public ApkRequest(Context context, HttpRequestEngine dispatcher, Link link, boolean retryable, BufferedOutputStream outputStream) {
        super(context, dispatcher, link, retryable, outputStream);
    }

    @Override
    protected String getRequestName() {
        return "ApkRequest";
    }

    @Override
    public String getPath() {
        return "apk";
    }
}
