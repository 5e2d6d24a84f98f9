/*
 * Runs the file tab of global search. A keyword goes through the FileSearchModel singleton to the
 * shared searcher, and three filter tags (sender, upload time, file type) plus a reset button
 * narrow the search. Each filter change first refreshes the search config, then writes into the
 * model, redraws the tags from the model's params, and hides the result list. Each tag keeps its
 * selected state as a Boolean view tag, which the reset check reads. Results cached by the
 * all-search page can be moved in directly, and the model is cleared on reload and on detach.
 */
package com.galvonex.search.file;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kdweibo.android.util.ResourceUtils;
import com.kdweibo.android.util.TrackUtil;
import com.kingdee.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.KeyboardUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.logsdk.LogSdk;
import com.galvonex.module.search.R;
import com.galvonex.search.SearchConfig;
import com.galvonex.search.SearchPresenter;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.base.callback.PersonSelectCallback;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.model.FileSearchModel;
import com.galvonex.search.util.SearchResultUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 全局搜索-文件筛选
 */
public class SearchFileFragment extends SearchBaseFragment {

    private TextView senderTagView;
    private TextView timeTagView;
    private TextView typeTagView;
    private TextView resetView;

    /**
     * Stores the selected state as the view's tag. refreshFilterTags casts that tag back to
     * Boolean, so every tag must hold a Boolean before that read.
     */
    private void styleFilterTag(TextView tag, boolean selected) {
        tag.setBackgroundResource(selected ? R.drawable.condition_filter_btn_selected_bg : R.drawable.condition_filter_btn_normal_bg);
        tag.setTextColor(selected ? getResources().getColorStateList(R.color.fc6) : getResources().getColorStateList(R.color.fc1));
        tag.setTag(selected);
    }

    /**
     * Runs once after inflation. It sets each tag's Boolean tag to false, which the later Boolean
     * casts rely on, and starts with reset disabled.
     */
    private void bindFilterViews(View header) {
        senderTagView = (TextView) ViewUtils.findView(header, R.id.search_filter_condition_tag1);
        timeTagView = (TextView) ViewUtils.findView(header, R.id.search_filter_condition_tag2);
        typeTagView = (TextView) ViewUtils.findView(header, R.id.search_filter_condition_tag3);

        resetView = (TextView) ViewUtils.findView(header, R.id.search_filter_condition_reset);

        senderTagView.setVisibility(View.VISIBLE);
        timeTagView.setVisibility(View.VISIBLE);
        typeTagView.setVisibility(View.VISIBLE);

        senderTagView.setTag(false);
        timeTagView.setTag(false);
        typeTagView.setTag(false);

        senderTagView.setText(R.string.search_filter_sender_text);
        timeTagView.setText(R.string.search_filter_upload_time_title_text);
        typeTagView.setText(R.string.search_filter_file_type_title_text);

        resetView.setEnabled(false);

        senderTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked person's id and name become the sender filter.
                SearchManager.getInstance().selectPerson(getActivity(), new PersonSelectCallback() {
                    @Override
                    public void onPersonSelected(PersonDetail person) {
                        applySenderFilter(person.id, person.name);
                    }
                });
            }
        });

        timeTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFilterDialog();
            }
        });

        typeTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileTypeDialog();
            }
        });

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });

    }

    /**
     * Redraws all three tags from the model's params. A tag counts as selected only when its param
     * is non-empty, and the sender tag needs both id and name. Reset is enabled when any tag is
     * selected.
     */
    private void refreshFilterTags() {
        SearchParams params = FileSearchModel.getInstance().getParams();
        if (TextUtils.isEmpty(params.senderId) || TextUtils.isEmpty(params.senderName)) {
            senderTagView.setText(R.string.search_filter_sender_text);
            styleFilterTag(senderTagView, false);
        } else {
            senderTagView.setText(params.senderName);
            styleFilterTag(senderTagView, true);
        }

        if (TextUtils.isEmpty(params.timeRange)) {
            timeTagView.setText(R.string.search_filter_upload_time_title_text);
            styleFilterTag(timeTagView, false);
        } else {
            timeTagView.setText(FileSearchModel.getInstance().getTimeText(getContext()));
            styleFilterTag(timeTagView, true);
        }

        if (TextUtils.isEmpty(params.fileType)) {
            typeTagView.setText(R.string.search_filter_file_type_title_text);
            styleFilterTag(typeTagView, false);
        } else {
            // A type with the OTHER# prefix shows the localized "other" label. Any other type
            // shows its raw extension list, for example "ppt,pptx".
            if (params.fileType.startsWith("OTHER#")) {
                typeTagView.setText(ResourceUtils.getString(R.string.search_filter_file_type_text5));
            } else {
                typeTagView.setText(params.fileType);
            }
            styleFilterTag(typeTagView, true);
        }



        //重置键
        if ((Boolean)senderTagView.getTag() || (Boolean)timeTagView.getTag() || (Boolean)typeTagView.getTag()) {
            resetView.setTextColor(getResources().getColorStateList(R.color.theme_fc18));
            resetView.setEnabled(true);
        } else {
            resetView.setTextColor(getResources().getColorStateList(R.color.theme_fc18_50));
            resetView.setEnabled(false);
        }
    }

    /**
     * Maps the chosen label to a day count for setTimeRange: the four items give 4, 8, 90 and 91.
     */
    private void showTimeFilterDialog() {
        List<Integer> items = new ArrayList<>();
        items.add(R.string.search_filter_time_text1);
        items.add(R.string.search_filter_time_text2);
        items.add(R.string.search_filter_time_text3);
        items.add(R.string.search_filter_time_text4);

        // With no fragment manager, no dialog is shown and the keyboard is left alone.
        if (getFragmentManager() != null) {
            SearchFilterDialog.newInstance()
                    .setOnItemSelectListener(new SearchFilterDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int resid) {
                            if (resid == R.string.search_filter_time_text1) {
                                applyTimeFilter(4);
                            } else if (resid == R.string.search_filter_time_text2) {
                                applyTimeFilter(8);
                            } else if (resid == R.string.search_filter_time_text3) {
                                applyTimeFilter(90);
                            } else if (resid == R.string.search_filter_time_text4) {
                                applyTimeFilter(91);
                            }

                        }
                    })
                    .setItems(items)
                    .setDialogTitle(getString(R.string.search_filter_upload_time_title_text))
                    .show(getFragmentManager(), SearchFilterDialog.TAG);

            if (KeyboardUtils.isKeyboardShown(getActivity())) {
                KeyboardUtils.hideKeyboard(getActivity());
            }
        }

    }

    /**
     * Maps the chosen label to a comma-separated extension list for setFileType. The last item
     * sends the marker string whose OTHER# prefix refreshFilterTags checks.
     */
    private void showFileTypeDialog() {
        List<Integer> items = new ArrayList<>();
        items.add(R.string.search_filter_file_type_text1);
        items.add(R.string.search_filter_file_type_text2);
        items.add(R.string.search_filter_file_type_text3);
        items.add(R.string.search_filter_file_type_text4);
        items.add(R.string.search_filter_file_type_text5);


        if (getFragmentManager() != null) {
            SearchFilterDialog.newInstance()
                    .setOnItemSelectListener(new SearchFilterDialog.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int resid) {
                            if (resid == R.string.search_filter_file_type_text1) {
                                applyFileTypeFilter("ppt,pptx");
                            } else if (resid == R.string.search_filter_file_type_text2) {
                                applyFileTypeFilter("doc,docx");
                            } else if (resid == R.string.search_filter_file_type_text3) {
                                applyFileTypeFilter("xls,xlsx");
                            } else if (resid == R.string.search_filter_file_type_text4) {
                                applyFileTypeFilter("pdf");
                            } else if (resid == R.string.search_filter_file_type_text5) {
                                applyFileTypeFilter("OTHER#FILE#TPYE");
                            }
                        }
                    })
                    .setItems(items)
                    .setDialogTitle(getString(R.string.search_filter_file_type_title_text))
                    .show(getFragmentManager(), SearchFilterDialog.TAG);

            if (KeyboardUtils.isKeyboardShown(getActivity())) {
                KeyboardUtils.hideKeyboard(getActivity());
            }

        }

    }

    /**
     * Refreshes the config before changing the model, so filter mode is set on the searcher when
     * setSender runs. It then redraws the tags and hides the current results.
     */
    private void applySenderFilter(String uid, String dispName) {
        refreshSearchParams();

        FileSearchModel.getInstance().setSender(searcher, uid, dispName);
        refreshFilterTags();
        setResultVisibility(View.GONE);
    }


    /**
     * The position goes into the base class field mPosition.
     */
    public static SearchFileFragment newInstance(int position) {
        SearchFileFragment fragment = new SearchFileFragment();
        fragment.mPosition = position;
        return fragment;
    }

    /**
     * Same order as applySenderFilter, using the day count chosen in showTimeFilterDialog.
     */
    private void applyTimeFilter(int days) {
        refreshSearchParams();

        FileSearchModel.getInstance().setTimeRange(searcher, days);
        refreshFilterTags();
        setResultVisibility(View.GONE);
    }

    private void applyFileTypeFilter(String fileType) {
        refreshSearchParams();
        if (!TextUtils.isEmpty(fileType)) {
            // The tracking event is sent only for a non-empty type.
            TrackUtil.trackEvent("file_search_type_click", fromType, fromSource);
        }
        FileSearchModel.getInstance().setFileType(searcher, fileType);
        refreshFilterTags();
        setResultVisibility(View.GONE);
    }

    /**
     * Clears every filter. With an empty keyword the view is cleared; otherwise the keyword is
     * searched again at once without filters.
     */
    private void resetFilter() {
        refreshSearchParams();

        setResultVisibility(View.GONE);
        FileSearchModel.getInstance().resetParams();

        refreshFilterTags();

        if (TextUtils.isEmpty(FileSearchModel.getInstance().getParams().keyWord)) {
            clearView();
        } else {
            FileSearchModel.getInstance().search(searcher);
        }


    }


    @Override
    protected void initSearcher() {
        // Sets up a file-only search: page size and max count of 10, no persons or groups, files
        // and es on. The presenter is created and started here, before the views are built in
        // onCreateView.
        fragmentType = FRAGMENT_TYPE_FILE;
        searchConfig = new SearchConfig();
        searchConfig.setPageSize(10);
        searchConfig.setMaxCount(10);
        searchConfig.setPersons(false);
        searchConfig.setGroups(false);
        searchConfig.setFiles(true);
        searchConfig.setEs(true);
        searchConfig.setFromType(fromType);
        searchConfig.setFromSource(fromSource);
        searchPresenter = new SearchPresenter(this,
                searchConfig);
        searchPresenter.start();
    }

    /**
     * 刷新搜索公用后台所需要的参数
     */
    @Override
    protected void refreshSearchParams() {
        // Turns filter mode on in the shared config and pushes it to the searcher and the adapter.
        // The adapter is updated only when the searcher exists, and nothing changes while
        // searchConfig is null.
        super.refreshSearchParams();

        if (searchConfig != null) {
            searchConfig.setShowFilter(true);
            searchConfig.setFilterSearch(true);
            if (searcher != null) {
                searcher.setConfig(searchConfig);
                if (searchAdapter!= null) {
                    searchAdapter.setConfig(searchConfig);
                }
            }

        }

    }



    @Override
    public void reloadSearch() {
        // Returns the tab to a blank state: clears the view, resets and redraws the filters,
        // reloads the presenter, empties the adapter and clears the model.
        clearView();
        refreshSearchParams();

        // 清空搜索条件
        FileSearchModel.getInstance().resetParams();
        refreshFilterTags();
        searchPresenter.reload();

        if (searchAdapter != null) {
            searchAdapter.reset();
        }
        refreshFilterTags();
        FileSearchModel.getInstance().clear();
    }



    /**
     * Moves file, cloud file and knowledge results cached by the all-search page into this list,
     * at most 10 per type where needsLimit asks for it. Each type is removed from the cache once
     * taken, so it loads only once. yunFileTop and knowledgeTop end as the start offsets of the cloud
     * file and knowledge groups. For example, 10 files, 4 cloud files and 3 knowledge give 10 and 14.
     * Returns true when anything was loaded.
     */
    @Override
    public boolean loadCachedResults(){
        List<SearchInfo> searchInfos = new ArrayList<>();
        int knowledgeTop = 0;
        int yunFileTop = 0;
        // add all unloaded results
        List<SearchInfo> files = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCHTYPE_WEB_FILE);
        List<SearchInfo> yunFiles = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
        List<SearchInfo> knowledges = AllSearchManager.getInstance().getResultCache().getResults(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);
        if (files != null && files.size() > 0) {
            if (AllSearchManager.getInstance().needsLimit(SearchInfo.SEARCHTYPE_WEB_FILE)) {
                files = SearchResultUtil.limit(files, 10);
            }
            searchInfos.addAll(files);
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCHTYPE_WEB_FILE);
            yunFileTop = searchInfos.size();
        }
        if (yunFiles != null && yunFiles.size() > 0) {
            if (AllSearchManager.getInstance().needsLimit(SearchInfo.SEARCHTYPE_WEB_YUN_FILE)) {
                yunFiles = SearchResultUtil.limit(yunFiles, 10);
            }
            searchInfos.addAll(yunFiles);
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCHTYPE_WEB_YUN_FILE);
            knowledgeTop = searchInfos.size();
        }
        if (knowledges != null && knowledges.size() > 0) {
            if (AllSearchManager.getInstance().needsLimit(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE)) {
                knowledges = SearchResultUtil.limit(knowledges, 10);
            }
            // Set again here because the cloud file branch does not run when there are no cloud
            // files. It is taken before adding, so it points at the group's first row.
            knowledgeTop = searchInfos.size();
            searchInfos.addAll(knowledges);
            AllSearchManager.getInstance().getResultCache().removeResults(SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE);
        }
        if (searchInfos.size() > 0) {
            LogSdk.d("asos", "载入前置数据 ：" + searchInfos.size() + "条");
            // Types 5, 6 and 7 sort into the same group order they were appended in, so yunFileTop and
            // knowledgeTop still point at the group starts.
            Collections.sort(searchInfos); // sort
            searchAdapter.reset();
            searchAdapter.setItems(searchInfos, true);
            setResultVisibility(View.VISIBLE);
            // A jump requested by the all-search page scrolls to that group once. The request is
            // then cleared to -1, so later loads do not jump again.
            if (AllSearchManager.getInstance().getSelectedType() == SearchInfo.SEARCHTYPE_WEB_YUN_FILE) {
                mListView.setSelection(yunFileTop);
                AllSearchManager.getInstance().setSelectedType(-1);
            }
            if (AllSearchManager.getInstance().getSelectedType() == SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE) {
                mListView.setSelection(knowledgeTop);
                AllSearchManager.getInstance().setSelectedType(-1);
            }
            searchPresenter.showAllLoading();
            return true;
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fag_search_tab_file;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept after the first inflation. Setup therefore runs only once per fragment
        // instance, and later calls return the same views and tag state.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);

            initSearcher();

            initView(rootView);

            initListView(rootView);

            bindFilterViews(rootView);

            initEmptyView(rootView);
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the singleton model so its filters and state do not carry over to the next file
        // search.
        FileSearchModel.getInstance().clear();
    }

    @Override
    public void search(@NonNull String keyword) {
        // The keyword is stored in both the config and the model params. resetFilter checks the
        // model's copy, and any filters already set stay applied to this search.
        searchConfig.setKeyWord(keyword);
        refreshSearchParams();
        FileSearchModel.getInstance().getParams().keyWord = keyword;
        FileSearchModel.getInstance().search(searcher);
    }
}
