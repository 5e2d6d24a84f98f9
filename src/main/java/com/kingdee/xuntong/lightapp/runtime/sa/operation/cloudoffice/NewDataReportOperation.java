/*
 * Puts the page's whole params object into the provider's NewDataReport, replacing what was there.
 * The answer is only success or the params error.
 */
package com.kingdee.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import android.app.Activity;

import com.hszy.yzj.R;
import com.kdweibo.android.util.ResourceUtils;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeRequest;
import com.kingdee.xuntong.lightapp.runtime.sa.bridge.BridgeResponse;
import com.kingdee.xuntong.lightapp.runtime.sa.operation.ListenerOperation;

import org.json.JSONObject;

/** The page reports that it has new data (e.g. {"count": 3}); the report keeps the latest one. */
public class NewDataReportOperation extends ListenerOperation<NewDataReportOperation.ReportProvider> {

    public static class NewDataReport {
        /**
         * Replaced by each report and never merged: {"count": 3} followed by {"count": 5} leaves
         * only the second.
         */
        private JSONObject data;
    }

    public interface ReportProvider {
        NewDataReport getReport();
    }

    public NewDataReportOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public Class<ReportProvider> getListenerType() {
        return ReportProvider.class;
    }

    @Override
    public void handleRequest(BridgeRequest req, BridgeResponse resp, ReportProvider provider) {
        // Without params there is nothing to keep, so the earlier report stays.
        if (req.getParams() == null) {
            resp.fail(ResourceUtils.getString(R.string.analyse_params_error));
            return;
        }
        // getReport must return an object to write into.
        NewDataReport report = provider.getReport();
        report.data = req.getParams();
    }
}
