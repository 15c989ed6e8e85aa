/*
 * Holds one entry of a mention friend list: display fields, the uid that identifies it, an at
 * value, a selection flag, and a tag flag with groupType for group header rows. Equality and
 * hashing use only uid, so beans from different fetches with the same uid match in sets and maps.
 */
package com.renbenix.share.at;

import java.io.Serializable;

/**
 * 介绍：@好友 javabean
 *
 */
public class AtAttentionBean implements Serializable {

    private static final long serialVersionUID = 124L;

    private String head;
    private String site;
    private String name;
    private String uid;
    private String at;
    private boolean isSelected;
    //分隔符
    private boolean isTag = false;
    private String groupType;
    private int defHead;

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public boolean isTag() {
        return isTag;
    }

    public void setTag(boolean isTag) {
        this.isTag = isTag;
    }

    public int getDefHead() {
        return defHead;
    }

    public void setDefHead(int defHead) {
        this.defHead = defHead;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public boolean equals(Object o) {

        // Equal when both uids are equal or both are null. Name, head and selection are ignored,
        // so a bean with uid "7" named "A" equals one with uid "7" named "B".
        return this == o || o instanceof AtAttentionBean && ((uid != null) ? uid
                .equals(((AtAttentionBean) o).uid) : ((AtAttentionBean) o).uid == null);

    }

    @Override
    public int hashCode() {
        // Agrees with equals: every bean with a null uid hashes to 0.
        return uid != null ? uid.hashCode() : 0;
    }

}
