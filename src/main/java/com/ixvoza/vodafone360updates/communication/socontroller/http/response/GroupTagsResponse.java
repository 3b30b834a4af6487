/*
 * Typed response for the push group tags document; the constructor passes the request upward,
 * where its response code and headers are read at once.
 */
package com.ixvoza.vodafone360updates.communication.socontroller.http.response;

import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;
import com.ixvoza.vodafone360updates.communication.socontroller.http.request.HttpRequest;

/**
 * Response to the push group tags request.
 */
public class GroupTagsResponse extends ContentResponse<GroupTags> {

    public GroupTagsResponse(HttpRequest request, GroupTags content) {
        super(request, content);
    }
}
