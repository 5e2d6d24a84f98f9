/*
 * Holds a search screen's settings as plain mutable fields: the keyword and organisation, paging
 * limits, one flag per kind of result, flags for grouped modes and search scope, and display and
 * origin settings. A fragment builds one in its initSearcher, and
 * SearchBaseFragment.refreshSearchParams hands this instance to the presenter and the adapter
 * again before each search. Only isGlobalSearch derives a value. Every other accessor returns its
 * field as set, so it stays false, 0 or null until a setter runs.
 */
package com.galvonex.search;

/**
 * What a search screen searches and how it shows the results. The has* flags turn on one searcher
 * each (SearchPresenter.start); the group modes (all types, group and account, ...) turn on several.
 */
public class SearchConfig {
    /**
     * Set by SearchBaseFragment.search before each search and null until then; openResult saves no
     * history while it is null.
     */
    private String keyWord;
    private String orgId;
    /**
     * Defaults to 20; AllSearchFragment lowers it to 10 for its overview.
     */
    private int pageSize = 20;
    /** Results kept per type; 0 keeps all. */
    private int maxCount;

    /**
     * All of these start false, so a new config turns on no single-kind searcher until the
     * matching setter runs.
     */
    private boolean recent;
    private boolean contacts;
    private boolean persons;
    private boolean orgs;
    private boolean groups;
    private boolean docs;
    private boolean es;
    private boolean files;
    private boolean chatFiles;
    private boolean messageFiles;
    private boolean messages;
    private boolean publicAccounts;

    /**
     * Group and scope modes; of these only allTypes and groupAndAccount feed isGlobalSearch.
     */
    private boolean allTypes;
    private boolean groupAndAccount;
    private boolean contactsAndPersons;
    private boolean docGroup;
    private boolean fileGroup;
    private boolean orgOnly;
    private boolean fullList;
    private boolean allSearch;
    private boolean localOnly;
    private boolean limitedByDepartment;

    /**
     * Search-kind flags read through is* getters; all start false.
     */
    private boolean openApiSearch;
    private boolean generalSearch;
    private boolean fileSearch;
    private boolean contactSearch;

    /**
     * SearchAdapter.getView reads showTitle and showMore to decide whether section titles and
     * "more" entries appear; with both false, rows show neither.
     */
    private boolean showTitle;
    private boolean showMore;
    private boolean sortEnabled;
    private boolean otherTab;
    private boolean fromChat;
    private boolean showFilter;
    private boolean filterSearch;
    private int selectMode;
    private int fromType;
    private String fromSource;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public boolean hasRecent() {
        return recent;
    }

    public boolean hasContacts() {
        return contacts;
    }

    public void setContacts(boolean contacts) {
        this.contacts = contacts;
    }

    public boolean hasPersons() {
        return persons;
    }

    public void setPersons(boolean persons) {
        this.persons = persons;
    }

    public boolean hasOrgs() {
        return orgs;
    }

    public void setOrgs(boolean orgs) {
        this.orgs = orgs;
    }

    public boolean hasGroups() {
        return groups;
    }

    public void setGroups(boolean groups) {
        this.groups = groups;
    }

    public boolean hasDocs() {
        return docs;
    }

    public void setDocs(boolean docs) {
        this.docs = docs;
    }

    public boolean hasEs() {
        return es;
    }

    public void setEs(boolean es) {
        this.es = es;
    }

    public boolean hasFiles() {
        return files;
    }

    public void setFiles(boolean files) {
        this.files = files;
    }

    public boolean hasChatFiles() {
        return chatFiles;
    }

    public void setChatFiles(boolean chatFiles) {
        this.chatFiles = chatFiles;
    }

    public void setMessageFiles(boolean messageFiles) {
        this.messageFiles = messageFiles;
    }

    public boolean hasMessages() {
        return messages;
    }

    public void setMessages(boolean messages) {
        this.messages = messages;
    }

    public boolean hasPublicAccounts() {
        return publicAccounts;
    }

    public void setPublicAccounts(boolean publicAccounts) {
        this.publicAccounts = publicAccounts;
    }

    public boolean isAllTypes() {
        return allTypes;
    }

    public void setAllTypes(boolean allTypes) {
        this.allTypes = allTypes;
    }

    public boolean isGroupAndAccount() {
        return groupAndAccount;
    }

    public void setGroupAndAccount(boolean groupAndAccount) {
        this.groupAndAccount = groupAndAccount;
    }

    public boolean isContactsAndPersons() {
        return contactsAndPersons;
    }

    public boolean isDocGroup() {
        return docGroup;
    }

    public boolean isFileGroup() {
        return fileGroup;
    }

    public boolean isOrgOnly() {
        return orgOnly;
    }

    public boolean isFullList() {
        return fullList;
    }

    public boolean isAllSearch() {
        return allSearch;
    }

    /**
     * AllSearchFragment sets this together with allTypes; allSearch alone does not make
     * isGlobalSearch true.
     */
    public void setAllSearch(boolean allSearch) {
        this.allSearch = allSearch;
    }

    /**
     * The group modes that span several kinds of results start with the server's search-all
     * (SearchPresenter.searchGlobal), which brings the kinds no searcher serves.
     */
    public boolean isGlobalSearch() {
        // Example: AllSearchFragment sets allTypes, so this returns true there; a config with only
        // groupAndAccount set also returns true, and one with neither returns false.
        return allTypes || groupAndAccount;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }

    public boolean isLimitedByDepartment() {
        return limitedByDepartment;
    }

    public void setLimitedByDepartment(boolean limitedByDepartment) {
        this.limitedByDepartment = limitedByDepartment;
    }

    public boolean isOpenApiSearch() {
        return openApiSearch;
    }

    public boolean isGeneralSearch() {
        return generalSearch;
    }

    public void setGeneralSearch(boolean generalSearch) {
        this.generalSearch = generalSearch;
    }

    public boolean isFileSearch() {
        return fileSearch;
    }

    public boolean isContactSearch() {
        return contactSearch;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    public void setOtherTab(boolean otherTab) {
        this.otherTab = otherTab;
    }

    public void setFromChat(boolean fromChat) {
        this.fromChat = fromChat;
    }

    public void setShowFilter(boolean showFilter) {
        this.showFilter = showFilter;
    }

    public void setFilterSearch(boolean filterSearch) {
        this.filterSearch = filterSearch;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }
}
