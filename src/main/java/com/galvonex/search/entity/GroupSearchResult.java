/*
 * Holds a page of group search hits and turns each Group into a chat-type SearchInfo, so group
 * results can join the shared global search list.
 */
package com.galvonex.search.entity;

import com.kingdee.eas.eclite.model.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：GroupSearchResult.java
 * 功能：组类型的搜索
 */
public class GroupSearchResult {
    public List<Group> list;
    public boolean hasMore;

    /**
     * 功能：转换成SearchInfo
     */
    public List<SearchInfo> toSearchInfos() {
        // Stays null, not empty, when list is null or empty, so callers must check the return
        // value for null.
        List<SearchInfo> infos = null;

        if (this.list != null && this.list.size() > 0) {
            infos = new ArrayList<SearchInfo>();
            for (Group group : this.list) {
                SearchInfo info = new SearchInfo();
                info.searchType = SearchInfo.SEARCHTYPE_CHAT;
                info.group = group;
                infos.add(info);
            }
        }
        return infos;
    }
}
