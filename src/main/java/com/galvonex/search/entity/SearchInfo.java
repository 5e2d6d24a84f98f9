/*
 * Carries one global search result of any kind: searchType tells which payload field (person,
 * group, message, kdFile, yunFile, app model or knowledge doc) holds the data, and the other
 * payload fields stay unset. compareTo orders mixed results by type. getSearchInfoId builds a key
 * from the payload's id plus the type. getHighLightToShowForHtml turns the server's highlight
 * markup into font tags for HTML display.
 */
package com.galvonex.search.entity;

import android.text.TextUtils;

import com.kdweibo.android.domain.KdFileInfo;
import com.kdweibo.android.domain.YunFileBean;
import com.kingdee.eas.eclite.model.Group;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.kingdee.eas.eclite.model.PortalModel;
import com.kingdee.eas.eclite.model.RecMessageItem;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：SearchInfo.java
 * 功能：1)全局搜索结果的表示，只是一个容器，里面的实体通过searchType的类型判断
 */
public class SearchInfo implements Serializable, Comparable {
    public static final int SEARCH_REQUEST_CODE = 1001;

    public static final String BUNDLE_SEARCH_TO_FORWARDING = "bundle_search_to_forwarding";

    /***
     * 人员：联系人
     */
    public static final int SEARCHTYPE_CONTACT = 0;

    /***
     * 人员：协作人
     */
    public static final int SEARCHTYPE_COOPERATION_PERSON = 1;

    /***
     * 人员：外部联系人
     */
    public static final int SEARCHTYPE_EXT_PERSON = 2;

    /***
     * 群：群聊
     */
    public static final int SEARCHTYPE_CHAT = 3;

    /***
     * 消息
     */
    public static final int SEARCHTYPE_WEB_MSG = 35;

    /***
     * 群成员、群消息
     */
    public static final int SEARCHTYPE_WEB_GROUP_MSG = 4;

    /***
     * 文件
     */
    public static final int SEARCHTYPE_WEB_FILE = 5;

    /***
     * 云文件
     */
    public static final int SEARCHTYPE_WEB_YUN_FILE = 6;

    /**
     * Knowledge files and knowledge documents are separate types: files are read through kdFile,
     * documents through knowledgeDocBean.
     */
    public static final int SEARCHTYPE_WEB_KNOWLEDGE_FILE = 7;
    public static final int SEARCHTYPE_WEB_KNOWLEDGE_DOC = 10;

    public static final int SEARCHTYPE_PUBLICACCOUNT = 8;//公共号

    public static final int SEARCH_TYPE_WEB_APP = 9;

    //最近联系人
    public static final int SEARCHTYPE_RECENT_CONTACT = -1;

    /**
     * Gson leaves the contact default in place. SearchResultDeserializer then overwrites it with
     * the type the deserializer was built for.
     */
    public int searchType = SEARCHTYPE_CONTACT;//这个属于搜索结果的类型
    public PersonDetail person;
    public Group group;
    public RecMessageItem message;
    public KdFileInfo kdFile;
    public YunFileBean yunFile;
    public List<SearchMsgInfo> messageList;
    public int messageNumFound; //搜索到的消息数
    public boolean hasMore = true;
    public boolean ifNextUpToLimit = false;
    public boolean showMore = false;

    public List<String> personIds;//成员

    public List<String> highlight; //从服务器端返回的需要高亮的列表s

    /**
     * The server wraps matched words in these two tags. getHighLightToShowForHtml swaps them for
     * font tags.
     */
    public static final String HIGHLIGHT_PATTERN_LEFT = "<em class=\"highlight\">";
    public static final String HIGHLIGHT_PATTERN_RIGHT = "</em>";

    /**
     * App payload for SEARCH_TYPE_WEB_APP; getSearchInfoId reads its app id.
     */
    private PortalModel mAppPortalModel;

    /**
     * Uses only the first non-null highlight. If its opening tag starts past index 10, the text is
     * cut to begin three characters before the tag and is prefixed with "...". For example, a tag
     * at index 15 keeps the text from index 12. Returns null for a null or empty list, and an
     * empty string when every entry is null.
     */
    public static String getHighLightToShowForHtml(List<String> highlight, int nDefaultColor) {
        if (highlight == null || highlight.isEmpty())
            return null;
        String sLightTarget = "";
        for (String light : highlight) {
            if (light == null)
                continue;
            int nPos = light.indexOf(SearchInfo.HIGHLIGHT_PATTERN_LEFT);
            if (nPos > 10) {
                nPos = nPos - 3; //把这个情况的提示信息改掉
                light = "..." + light.substring(nPos);
            }
            sLightTarget = light;
            break;
        }
        return sLightTarget.replaceAll(SearchInfo.HIGHLIGHT_PATTERN_LEFT, "<font color='" + nDefaultColor + "'>").replaceAll(SearchInfo.HIGHLIGHT_PATTERN_RIGHT, "</font>");
    }

    @Override
    public int compareTo(Object o) {
        // Any argument that is not a SearchInfo throws ClassCastException here.
        SearchInfo another = (SearchInfo) o;

        // Orders by searchType ascending, so recent contacts (-1) come first. Equal types give 0,
        // so a stable sort keeps their order.
        return Integer.compare(this.searchType, another.searchType);
    }

    public KnowledgeDocBean getKnowledgeDocBean() {
        return knowledgeDocBean;
    }

    public void setKnowledgeDocBean(KnowledgeDocBean knowledgeDocBean) {
        this.knowledgeDocBean = knowledgeDocBean;
    }

    /**
     * Knowledge document payload for SEARCHTYPE_WEB_KNOWLEDGE_DOC, read by getSearchInfoId.
     */
    private KnowledgeDocBean knowledgeDocBean;

    public void setAppPortalModel(PortalModel mAppPortalModel) {
        this.mAppPortalModel = mAppPortalModel;
    }

    public PortalModel getAppPortalModel() {
        return mAppPortalModel;
    }

    /**
     * Appends the searchType number to the payload id. For example, person "p1" as a contact gives
     * "p10", and group "g1" as a chat gives "g13". For group messages the passed keyword is used
     * as the id, but only when group is set.
     */
    public String getSearchInfoId(String keyword) {
        String id = "";
        switch (searchType) {
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
            case SearchInfo.SEARCHTYPE_CONTACT:
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                id = person != null ? person.id : "";
                break;
            case SearchInfo.SEARCHTYPE_CHAT:
                id = group != null ? group.groupId : "";
                break;
            case SEARCHTYPE_WEB_FILE:
                id = message != null ? message.msgId : "";
                break;
            case SEARCHTYPE_WEB_GROUP_MSG:
                if (group != null) {
                    // 群消息以传入的关键字作为标识
                    id = keyword;
                }
                break;
            case SEARCHTYPE_WEB_YUN_FILE:
                id = yunFile != null ? yunFile.getFile_id() : "";
                break;
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                id = kdFile != null ? kdFile.getTpFileId() : "";
                break;
            case SEARCH_TYPE_WEB_APP: {
                id = mAppPortalModel != null ? mAppPortalModel.getAppId() : "";
            }
            break;
            case SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                id = knowledgeDocBean != null ? knowledgeDocBean.id : "";
                break;
            case SEARCHTYPE_PUBLICACCOUNT:
                id = group != null ? group.groupId : "";
                break;
            default:
                break;
        }
        // A missing payload, an unlisted type or an empty id returns an empty string, with no type
        // number appended.
        if (!TextUtils.isEmpty(id)) {
            id += searchType;
        }
        return id;
    }

    /**
     * Returns the first message hit, or null when messageList is null or empty.
     */
    public SearchMsgInfo getSearchMsgInfoFound0() {
        if (messageList != null && !messageList.isEmpty()) {
            return messageList.get(0);
        }
        return null;
    }
}
