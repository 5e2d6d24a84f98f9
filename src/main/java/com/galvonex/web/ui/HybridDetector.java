/*
 * Asks HybridManager whether a hybrid package exists for an app id and turns the answer into a
 * yes-or-no callback.
 */
package com.galvonex.web.ui;

import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.HybridManager;
import com.kingdee.xuntong.lightapp.runtime.sa.common.hybrid.HybridPackage;

/** Tells whether an app ships as a hybrid package: the server has one for it. */
public class HybridDetector {

    public interface HybridCheckCallback {
        void onChecked(boolean isHybrid);
    }

    public void check(String appId, final HybridCheckCallback callback) {
        // callback is called from inside onResult, whenever the query delivers its answer.
        HybridManager.getInstance().query(appId, new HybridManager.QueryCallback() {
            @Override
            public void onResult(HybridPackage hybridPackage) {
                // A null package means the server has none, so the answer is false.
                callback.onChecked(hybridPackage != null);
            }
        });
    }
}
