/*
 * Runs the search screen, switching between a history area and a ViewPager of three result tabs
 * and deciding when each tab searches. search records the keyword, clears the shared result cache
 * and the per-tab record in tabKeywords, saves the keyword in the background and searches the tab
 * shown. searchTab makes any other tab search when it is selected. The history area joins the
 * keyword chips loaded from SearchHistoryStore with the results list that SearchHistoryPresenter
 * fills through this activity. hasHistory, set from either source, decides whether the area shows.
 * Store reads and writes run on the io scheduler and report back on the main thread.
 */
package com.galvonex.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.module.search.R;
import com.galvonex.search.all.AllSearchFragment;
import com.galvonex.search.all.history.SearchHistoryAdapter;
import com.galvonex.search.all.history.SearchHistoryPresenter;
import com.galvonex.search.all.history.SearchHistoryView;
import com.galvonex.search.all.model.AllSearchManager;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.dao.SearchHistoryStore;
import com.galvonex.search.dao.history.SearchHistory;
import com.galvonex.search.entity.KeyWordHistory;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.TabEntity;
import com.galvonex.search.file.SearchFileFragment;
import com.galvonex.search.other.SearchOtherFragment;
import com.galvonex.widget.SimpleTextWatcher;
import com.google.android.material.tabs.TabLayout;
import com.kdweibo.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The search screen: a keyword box; under it, while no keyword is entered, the keywords and the
 * results searched before; once a keyword is searched, the tabs all / files / other.
 */
public class SearchActivity extends SwipeBackActivity implements SearchHistoryView, SearchBaseFragment.Host {

    /**
     * Pager positions; position 0 is the all tab.
     */
    static final int TAB_FILE = 1;
    static final int TAB_OTHER = 2;
    /** Keyword history kept for the whole search ("0": every type). */
    private static final String KEYWORD_TYPE = "0";
    /**
     * At most this many keyword chips are asked of the store.
     */
    private static final int KEYWORD_COUNT = 5;

    private EditText keywordView;
    private View historyLayout;
    private View resultLayout;
    private ViewGroup keywordsLayout;
    private ViewPager pager;
    private SearchHistoryAdapter historyAdapter;
    private final SearchHistoryPresenter historyPresenter = new SearchHistoryPresenter();
    /**
     * Filled by the pager adapter as each tab is made or restored; an entry stays null until then.
     */
    private final SearchBaseFragment[] tabs = new SearchBaseFragment[3];
    /**
     * The keyword each tab last searched; null means that tab has not yet searched the current
     * keyword.
     */
    private final String[] tabKeywords = new String[3];
    /**
     * Empty means no search is shown. Only search sets it, and emptying the box clears it.
     */
    private String keyword = "";
    /**
     * True when there are keyword chips or history results, so the history area has something to
     * show.
     */
    private boolean hasHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keywordView = findViewById(R.id.search_keyword);
        historyLayout = findViewById(R.id.search_history_layout);
        resultLayout = findViewById(R.id.search_result_layout);
        keywordsLayout = findViewById(R.id.search_keywords);

        historyAdapter = new SearchHistoryAdapter(this, new SearchHistoryAdapter.OnDeleteListener() {
            @Override
            public void onDelete(SearchHistory history) {
                historyPresenter.deleteHistory(Collections.singletonList(history));
            }
        });
        ListView historyList = findViewById(R.id.search_history_list);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchKeyword(historyAdapter.getItem(position).getKeyWord());
            }
        });
        // Clear empties both sources, the presenter's results and the keyword chips.
        findViewById(R.id.search_history_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyPresenter.clearHistory();
                clearKeywords();
            }
        });

        final List<TabEntity> tabEntities = Arrays.asList(new TabEntity(getString(R.string.search_tab_all)),
                new TabEntity(getString(R.string.search_tab_file)), new TabEntity(getString(R.string.search_tab_other)));
        pager = findViewById(R.id.search_pager);
        // Keeps both other tabs alive beside the shown one, so all three are created and stay in
        // tabs while the user switches.
        pager.setOffscreenPageLimit(tabs.length - 1);
        // With this behaviour only the shown tab is resumed; the others are created but not
        // resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == TAB_FILE) {
                    return SearchFileFragment.newInstance(position);
                } else if (position == TAB_OTHER) {
                    return SearchOtherFragment.newInstance(position);
                }
                return AllSearchFragment.newInstance(position);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // super returns the fragment already held by the FragmentManager when one exists,
                // for example after the activity is recreated, so tabs points at the live
                // fragment.
                tabs[position] = (SearchBaseFragment) super.instantiateItem(container, position);
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabEntities.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabEntities.get(position).getTabTitle();
            }
        });
        ((TabLayout) findViewById(R.id.search_tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A tab searches the keyword when it is shown, not when the keyword is entered.
                searchTab(position);
            }
        });

        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Only the keyboard's search action starts a search; typing alone does not.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordView.getText().toString());
                    return true;
                }
                return false;
            }
        });
        keywordView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box drops the keyword and brings the history area back.
                if (s.length() == 0) {
                    keyword = "";
                    showResults(false);
                }
            }
        });

        SearchConfig historyConfig = new SearchConfig();
        historyConfig.setAllSearch(true);
        // The presenter is set up before the chips load, because loadKeywords reads the adapter's
        // count.
        historyPresenter.init(this, historyConfig);
        loadKeywords();
        // Starts with the results hidden; the history shows once loadKeywords or the presenter
        // reports something.
        showResults(false);
    }

    /** Puts the keyword in the box and searches it. */
    void searchKeyword(String text) {
        // Setting non-empty text does not start a search by itself, so search is called directly.
        keywordView.setText(text);
        search(text);
    }

    /** Searches the keyword in the tab shown; the other tabs search it when shown. */
    void search(String text) {
        // Example: "  report " searches report. Blank text is ignored and leaves the current
        // search shown.
        String newKeyword = text == null ? "" : text.trim();
        if (newKeyword.isEmpty()) {
            return;
        }
        keyword = newKeyword;
        // Both are cleared so that no tab shows, or skips on account of, the previous keyword's
        // results.
        AllSearchManager.getInstance().getResultCache().clearAllData();
        Arrays.fill(tabKeywords, null);
        saveKeyword(newKeyword);
        showResults(true);
        // Example: searching report while the file tab is shown leaves tabKeywords as [null,
        // report, null]; the all and other tabs search when selected.
        searchTab(pager.getCurrentItem());
    }

    /**
     * A tab searches the keyword once, then takes what the all-search page found for its types.
     */
    private void searchTab(int position) {
        SearchBaseFragment tab = tabs[position];
        // Nothing happens before the tab is made, while its view is gone, or with no keyword; the
        // tab searches the next time it is selected.
        if (tab == null || tab.getView() == null || TextUtils.isEmpty(keyword)) {
            return;
        }
        // Selecting a tab again with the same keyword only reloads cached results, without a new
        // search.
        if (!keyword.equals(tabKeywords[position])) {
            tabKeywords[position] = keyword;
            tab.reloadSearch();
            tab.search(keyword);
        }
        tab.loadCachedResults();
    }

    @Override
    public void showMoreResults(int searchType) {
        // When the page changes, onPageSelected fires and makes that tab search if it has not yet.
        pager.setCurrentItem(searchType <= SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE ? TAB_FILE : TAB_OTHER);
    }

    private void showResults(boolean results) {
        // kept laid out while hidden, so the tabs are made before the first search
        resultLayout.setVisibility(results ? View.VISIBLE : View.INVISIBLE);
        // History shows only when the results are hidden and there is something in it; GONE also
        // frees its space.
        historyLayout.setVisibility(!results && hasHistory ? View.VISIBLE : View.GONE);
    }

    /**
     * The chips reload only after the write has finished, so the new keyword appears among them.
     */
    private void saveKeyword(final String text) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                new SearchHistoryStore().saveKeyWord(text, KEYWORD_TYPE);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean saved) {
                loadKeywords();
            }
        });
    }

    /** Shows the latest keywords of this enterprise; a tap searches one again. */
    private void loadKeywords() {
        Observable.fromCallable(new Callable<List<KeyWordHistory>>() {
            @Override
            public List<KeyWordHistory> call() {
                List<KeyWordHistory> list = new SearchHistoryStore().queryHistory(KEYWORD_COUNT, KEYWORD_TYPE);
                // A null from the store counts as no keywords.
                return list != null ? list : new ArrayList<KeyWordHistory>();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<KeyWordHistory>>() {
            @Override
            public void accept(List<KeyWordHistory> list) {
                // Rebuilt on each load so that chips never pile up.
                keywordsLayout.removeAllViews();
                for (final KeyWordHistory history : list) {
                    TextView chip = (TextView) LayoutInflater.from(SearchActivity.this)
                            .inflate(R.layout.search_item_keyword, keywordsLayout, false);
                    chip.setText(history.keyWord);
                    chip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchKeyword(history.keyWord);
                        }
                    });
                    keywordsLayout.addView(chip);
                }
                keywordsLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                // The adapter's count keeps the area showing when only history results exist.
                hasHistory = !list.isEmpty() || historyAdapter.getCount() > 0;
                // Keeps the results shown if a keyword was searched while the query ran.
                showResults(!TextUtils.isEmpty(keyword));
            }
        });
    }

    private void clearKeywords() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                // The chips reload after the delete and come back empty, so hasHistory then
                // depends on the adapter alone.
                return new SearchHistoryStore().deleteByType(KEYWORD_TYPE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer deleted) {
                loadKeywords();
            }
        });
    }

    @Override
    public SearchHistoryAdapter getAdapter() {
        return historyAdapter;
    }

    @Override
    public android.app.Activity getActivity() {
        return this;
    }

    @Override
    public void showHistoryLayout(boolean show) {
        // The presenter's flag covers only its own list; chips on screen still keep the area
        // visible.
        hasHistory = show || keywordsLayout.getChildCount() > 0;
        showResults(!TextUtils.isEmpty(keyword));
    }

    @Override
    public void updateHistoryLayout() {
        // Any update is taken to mean that history is present.
        showHistoryLayout(true);
    }
}
