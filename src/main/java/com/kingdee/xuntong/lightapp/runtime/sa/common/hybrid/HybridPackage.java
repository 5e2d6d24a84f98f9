/*
 * Filled from the gateway's answer. HybridManager rejects it without config, and writes each files
 * entry, keyed by relative path, as UTF-8 text.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid;

import com.kdweibo.android.domain.AppTitleInfo;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.config.HybridConfig;

import java.util.Map;

/** The server's answer for a hybrid app: its package config, title info and files (path to text). */
public class HybridPackage {
    HybridConfig config;
    AppTitleInfo appInfo;
    Map<String, String> files;
}
