/*
 * Read by HybridManager, which uses the version as the install folder name and resolves the entry
 * inside that folder.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.config;

/** The config a hybrid package ships: its version, entry file and title colours. */
public class HybridConfig {
    /**
     * An Integer, so it can be absent from the answer. Its text becomes a folder name: 3 gives
     * ".../3/".
     */
    private Integer version;
    private String entry;
    private String titleBgColor;
    private String titlePbColor;

    public Integer getVersion() {
        return version;
    }

    /** The page the package opens on, relative to the package root; index.html when not given. */
    public String getEntry() {
        return entry == null || entry.isEmpty() ? "index.html" : entry;
    }

    public String getTitleBgColor() {
        return titleBgColor;
    }

    public String getTitlePbColor() {
        return titlePbColor;
    }
}
