/*
 * Holds the parts of a home document, each read from and written to its own JSON key by the
 * matching mapper, plus a modified flag that is not part of the JSON. All properties are plain
 * fields with unchecked getters and setters. A property whose key was missing, or whose value was
 * not an object, stays null.
 */
package com.ixvoza.vodafone360updates.communication.entities.home;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.ixvoza.vodafone360updates.communication.entities.ClientTranslations;
import com.ixvoza.vodafone360updates.communication.entities.RemoteSettings;
import com.ixvoza.vodafone360updates.communication.entities.category.Category;
import com.ixvoza.vodafone360updates.communication.entities.introduction.Introduction;
import com.ixvoza.vodafone360updates.communication.entities.ua.GroupTags;

@JsonObject
public class Home {

    /**
     * Uses the key links, the field's own name, since the annotation gives no name.
     */
    @JsonField
    private HomeLinks links;

    /**
     * The mapper compares against these same literal key strings, so any change to a name here
     * must be matched in its parseField and serialize.
     */
    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/introduction")
    private Introduction introduction;

    @JsonField(name = "http://a42.ixvoza.com/rels/sc2/root-category")
    private Category rootCategory;

    @JsonField(name = "http://a42.ixvoza.com/rels/a42/client/settings")
    private RemoteSettings remoteSettings;

    @JsonField(name = "http://a42.ixvoza.com/rels/a42/client/translations")
    private ClientTranslations clientTranslations;

    @JsonField(name = "http://a42.ixvoza.com/rels/start-one/group-tags")
    private GroupTags groupTags;

    /**
     * Not annotated, so the mapper neither reads nor writes it: parsing leaves it false and
     * serializing drops it.
     */
    private boolean modified;

    public HomeLinks getLinks() {
        return links;
    }

    public void setLinks(HomeLinks links) {
        this.links = links;
    }

    public Category getRootCategory() {
        return rootCategory;
    }

    public void setRootCategory(Category rootCategory) {
        this.rootCategory = rootCategory;
    }

    public RemoteSettings getRemoteSettings() {
        return remoteSettings;
    }

    public void setRemoteSettings(RemoteSettings remoteSettings) {
        this.remoteSettings = remoteSettings;
    }

    public ClientTranslations getClientTranslations() {
        return clientTranslations;
    }

    public void setClientTranslations(ClientTranslations clientTranslations) {
        this.clientTranslations = clientTranslations;
    }

    public Introduction getIntroduction() {
        return introduction;
    }

    public void setIntroduction(Introduction introduction) {
        this.introduction = introduction;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public GroupTags getGroupTags() {
        return groupTags;
    }

    public void setGroupTags(GroupTags groupTags) {
        this.groupTags = groupTags;
    }


    @Override
    public String toString() {
        // Lists each JSON property through the nested objects' own toString; modified is left out.
        return "Home{" +
                "links=" + links +
                ", introduction=" + introduction +
                ", rootCategory=" + rootCategory +
                ", remoteSettings=" + remoteSettings +
                ", clientTranslations=" + clientTranslations +
                ", groupTags=" + groupTags +
                '}';
    }
}
