/*
 * Page handler for ordinary web apps: each reload asks the server for an access ticket and, on
 * success, loads the returned url (or the configured one) with the query string appended, after
 * applying title and progress colours. When the ticket request fails, an http url is loaded
 * directly. Otherwise the request is retried up to three sends in total, after which the close
 * button is shown so the user can start a new reload. Both hybrid hooks do nothing: no update
 * check, and a version of -1.
 */
package com.galvonex.web.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.kdweibo.android.util.LoadingDialogHelper;
import com.kdweibo.android.util.StringUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.LightAppAccessReq;
import com.galvonex.web.log.WebLogger;
import com.galvonex.web.view.WebControl;

public class NormalPageHandler extends WebPageHandler {

    /**
     * One requester serves every reload; its counter is reset at the start of each reload.
     */
    private TicketRequester ticketRequester = new TicketRequester();

    public NormalPageHandler(Activity activity, WebControl webControl, TitleBarController titleController, ProgressBarController progressController, CloseButtonHelper closeButtonHelper) {
        super(activity, webControl, titleController, progressController, closeButtonHelper);
    }

    @Override
    protected boolean isHybrid() {
        return false;
    }

    @Override
    public void checkHybridUpdate() {

    }

    @Override
    public int getHybridVersion() {
        // -1 means no hybrid version, the same value HybridPageHandler returns when it has no
        // config.
        return -1;
    }

    @Override
    public void reloadPage() {
        if (isPrepared()) {
            ticketRequester.startTicketRequest();
        }
    }

    private class TicketRequester {
        /**
         * Number of requests sent in the current reload; it is incremented before each send.
         */
        private int requestCount = 0;

        void startTicketRequest() {
            // Reset so that every reload, including one triggered from the close button, gets a
            // fresh budget of three sends.
            requestCount = 0;
            sendTicketRequest();
        }

        boolean isRetryExhausted() {
            // Because the count rises before each send, the first and second failures retry and
            // the third failure (count 3) gives up, so one reload makes at most three requests.
            return requestCount >= 3;
        }

        void sendTicketRequest() {
            requestCount++;
            WebLogger.log("Ready ask ticket,and appId = " + appId + ",requestTime = " + requestCount);

            LightAppAccessReq req = new LightAppAccessReq(new Response.Listener() {
                @Override
                protected void onFail(NetworkException e) {
                    // When the configured url starts with "http", a failed ticket loads that url
                    // directly without any retry, and the close button stays as it is.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        WebLogger.log("Ask ticket is fail,but url = " + url);

                        webControl.getWebViewControl().loadUrl(url);
                        titleController.parseUrl(url);
                    } else {
                        if (isRetryExhausted()) {
                            WebLogger.log("Ask ticket is fail,overtime");
                            // Showing the close button gives the user a way out; tapping it hides
                            // the button and triggers the reload callback, which starts a new
                            // chain of three sends.
                            closeButtonHelper.setButtonHidden(false);
                        } else {
                            WebLogger.log("Ask ticket is fail,retry");
                            // Retries at once with no delay by building and sending a fresh
                            // request.
                            sendTicketRequest();
                        }
                    }
                }

                @Override
                protected void onSuccess(Object o) {
                    handleSuccess((LightAppAccessReq.LightAppAccessParam) o);
                }

                protected void handleSuccess(LightAppAccessReq.LightAppAccessParam param) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismiss();
                    }

                    // This local url shadows the handler's url field, so the field is reached
                    // through NormalPageHandler.this when the response has no url.
                    String url = param.getUrl();
                    if (StringUtils.isBlank(url)) {
                        url = NormalPageHandler.this.url;
                    }

                    if (!TextUtils.isEmpty(queryParams) && !TextUtils.isEmpty(url)) {
                        url = url.indexOf("?") > 0
                                ? url + "&" + queryParams
                                : url + "?" + queryParams;
                    }

                    WebLogger.log("Ask ticket is success,and url = " + url);

                    // Colours are applied and the title bar refreshed before the page load starts.
                    progressController.setTitleProgressColor(param.getTitlePbColor());
                    titleController.setTitleBgColor(param.getTitleBgColor());
                    titleController.refreshTitleBar();
                    report();

                    webControl.getWebViewControl().loadUrl(url);
                    titleController.parseUrl(url);
                }
            });
            req.setAppid(appId);
            // The url is sent only when present, so the ticket can be requested by app id alone.
            if (!TextUtils.isEmpty(url)) {
                req.setUrlParam(url);
            }
            NetManager.getInstance().sendRequest(req);
        }
    }
}
