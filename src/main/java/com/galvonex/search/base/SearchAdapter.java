/*
 * Turns search results into one flat list for a ListView. Results are grouped per search type in a
 * TreeMap, and rebuildRows joins the groups in ascending type order into rows, which every adapter
 * method indexes. setItems and setResults replace whole sections and reset drops them all, each
 * rebuilding rows before notifying. getView finds section boundaries by comparing a row's type
 * with its neighbours, then shows titles and "more" entries as the config allows.
 */
package com.galvonex.search.base;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvonex.module.search.R;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchMsgInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The results, in sections by type (in type order): a title over each section when the config
 * shows titles, a "more" entry under the sections a tab can show in full when it shows more.
 * The matched words the server marks are highlighted.
 */
public class SearchAdapter extends BaseAdapter {

    /** Opens the tab that shows a type in full. */
    public interface OnMoreClickListener {
        void onMoreClick(int searchType);
    }

    private final Context context;
    private SearchConfig config;
    /**
     * Keyed by search type; ascending key order fixes the order in which sections appear.
     */
    private final TreeMap<Integer, List<SearchInfo>> sections = new TreeMap<>();
    /**
     * Flattened view of sections that positions index into; it must be rebuilt after any change to
     * sections, or positions point at stale rows.
     */
    private final List<SearchInfo> rows = new ArrayList<>();
    private OnMoreClickListener moreClickListener;

    public SearchAdapter(Context context, SearchConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * Re-renders because title and "more" visibility depend on the config.
     */
    public void setConfig(SearchConfig config) {
        this.config = config;
        notifyDataSetChanged();
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void reset() {
        sections.clear();
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Shows these results in place of the sections of their types.
     */
    public void setItems(List<SearchInfo> items, boolean notify) {
        // Groups the batch by type, then putAll replaces only the sections of types present in it.
        // Example: with sections {contacts: [a, b], files: [c]}, setItems([d], a contact) leaves
        // {contacts: [d], files: [c]}.
        TreeMap<Integer, List<SearchInfo>> byType = new TreeMap<>();
        for (SearchInfo info : items) {
            List<SearchInfo> section = byType.get(info.searchType);
            if (section == null) {
                section = new ArrayList<>();
                byType.put(info.searchType, section);
            }
            section.add(info);
        }
        sections.putAll(byType);
        rebuildRows();
        // Rows are rebuilt either way; passing false lets the caller notify once after further
        // changes.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * The results of one type replace its section; null or empty drops the section.
     */
    public void setResults(int searchType, List<SearchInfo> list) {
        if (list == null || list.isEmpty()) {
            sections.remove(searchType);
        } else {
            // Copies the list, so later changes to the caller's list cannot alter a section behind
            // the rows' back.
            sections.put(searchType, new ArrayList<>(list));
        }
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Example: sections {1: [a], 3: [b, c]} give rows [a, b, c].
     */
    private void rebuildRows() {
        rows.clear();
        for (List<SearchInfo> section : sections.values()) {
            rows.addAll(section);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public SearchInfo getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.search_item_result, parent, false);
        final SearchInfo info = rows.get(position);
        // A row starts a section when it is first or the row before has another type, and ends one
        // when it is last or the next row differs. Example: types [1, 1, 3] give first = true,
        // false, true and last = false, true, true.
        boolean first = position == 0 || rows.get(position - 1).searchType != info.searchType;
        boolean last = position == rows.size() - 1 || rows.get(position + 1).searchType != info.searchType;

        TextView section = view.findViewById(R.id.search_item_section);
        // The title shows only on a section's first row and only if a config exists that asks for
        // titles; the text is set on every row so recycled views are always filled.
        section.setVisibility(first && config != null && config.isShowTitle() ? View.VISIBLE : View.GONE);
        section.setText(typeTitle(info.searchType));

        ((TextView) view.findViewById(R.id.search_item_title)).setText(titleOf(info));

        TextView content = view.findViewById(R.id.search_item_content);
        CharSequence text = contentOf(info);
        // With no highlight and no message count contentOf returns null, and the line is hidden.
        content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        content.setText(text);

        TextView more = view.findViewById(R.id.search_item_more);
        // The "more" entry appears only on a section's last row, only when the config shows more,
        // and only for types that hasTab accepts.
        more.setVisibility(last && config != null && config.isShowMore() && hasTab(info.searchType) ? View.VISIBLE : View.GONE);
        // Set on every bind; taps do nothing while no listener is set.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(info.searchType);
                }
            }
        });
        return view;
    }

    /** Files, cloud files, knowledge files and the other kinds have tabs of their own. */
    static boolean hasTab(int searchType) {
        // An inclusive numeric range between the two constants, so any type whose value lies
        // between them counts.
        return searchType >= SearchInfo.SEARCHTYPE_WEB_FILE && searchType <= SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC;
    }

    /**
     * Types not listed get an empty title.
     */
    private String typeTitle(int searchType) {
        switch (searchType) {
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
                return context.getString(R.string.search_type_recent);
            case SearchInfo.SEARCHTYPE_CONTACT:
                return context.getString(R.string.search_type_contact);
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                return context.getString(R.string.search_type_cooperation);
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                return context.getString(R.string.search_type_ext_person);
            case SearchInfo.SEARCHTYPE_CHAT:
                return context.getString(R.string.search_type_chat);
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
            case SearchInfo.SEARCHTYPE_WEB_MSG:
                return context.getString(R.string.search_type_message);
            case SearchInfo.SEARCHTYPE_WEB_FILE:
                return context.getString(R.string.search_type_file);
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                return context.getString(R.string.search_type_yun_file);
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                return context.getString(R.string.search_type_knowledge_file);
            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                return context.getString(R.string.search_type_public_account);
            case SearchInfo.SEARCH_TYPE_WEB_APP:
                return context.getString(R.string.search_type_app);
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                return context.getString(R.string.search_type_knowledge_doc);
            default:
                return "";
        }
    }

    /** The name of what a result is. */
    public static String titleOf(SearchInfo info) {
        String title = null;
        // Each type takes its name from the object that type carries; a missing object or an
        // unlisted type gives the empty string, never null.
        switch (info.searchType) {
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
            case SearchInfo.SEARCHTYPE_CONTACT:
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                title = info.person != null ? info.person.name : null;
                break;
            case SearchInfo.SEARCHTYPE_CHAT:
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                title = info.group != null ? info.group.groupName : null;
                break;
            case SearchInfo.SEARCHTYPE_WEB_MSG:
                // A single-message result is titled by the content of the message
                // getSearchMsgInfoFound0 returns.
                SearchMsgInfo msg = info.getSearchMsgInfoFound0();
                title = msg != null ? msg.content : null;
                break;
            case SearchInfo.SEARCHTYPE_WEB_FILE:
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                title = info.kdFile != null ? info.kdFile.getFileName() : null;
                break;
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                title = info.yunFile != null ? info.yunFile.getFile_name() : null;
                break;
            case SearchInfo.SEARCH_TYPE_WEB_APP:
                title = info.getAppPortalModel() != null ? info.getAppPortalModel().getAppName() : null;
                break;
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                title = info.getKnowledgeDocBean() != null ? info.getKnowledgeDocBean().title : null;
                break;
            default:
                break;
        }
        return title != null ? title : "";
    }

    /** The matched text, highlighted; for a group's messages, how many matched. */
    private CharSequence contentOf(SearchInfo info) {
        // Server highlight markup becomes HTML coloured with search_highlight and then styled
        // text; it takes precedence over the message count.
        String html = SearchInfo.getHighLightToShowForHtml(info.highlight, ContextCompat.getColor(context, R.color.search_highlight));
        if (!TextUtils.isEmpty(html)) {
            return Html.fromHtml(html);
        }
        // A group-message result without highlight shows a count only when at least one message
        // matched.
        if (info.searchType == SearchInfo.SEARCHTYPE_WEB_GROUP_MSG && info.messageNumFound > 0) {
            return context.getString(R.string.search_group_msg_count, info.messageNumFound);
        }
        return null;
    }
}
