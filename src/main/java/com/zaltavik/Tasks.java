/*
 * Builds Runnables that POST a JSON body to a path through HttpDispatcher. A null response or a
 * 5xx response is retried, sleeping longer before each new try. The boot variant opens a browser
 * sync page when the response asks for a sync. run blocks its calling thread during the sleeps.
 * The retry count lives in each task instance, so a reused instance keeps its count.
 */
package com.zaltavik;

import android.content.Context;

import java.util.concurrent.TimeUnit;

class Tasks {

    private Tasks() {
    }

    public static Runnable createSendTask(Context context, String path, String json) {
        return new SendTask(context, path, json);
    }

    public static Runnable createBootTask(Context context, String json, final boolean isMultiMarket) {
        return createBootTask(context, json, null, isMultiMarket);
    }

    /**
     * isMultiMarket selects "/multi_boot" over "/boot". The shorter overload passes a null scheme.
     */
    public static Runnable createBootTask(Context context, String json, String scheme, final boolean isMultiMarket) {
        return new BootSendTask(context, isMultiMarket ? "/multi_boot" : "/boot", json, scheme);
    }

    static class SendTask implements Runnable {
        /**
         * Since the check is retryCount > 6, there are up to seven retries, sleeping 1, 2, through
         * 7 minutes, for 28 minutes in all. That makes eight POSTs at most before giving up.
         */
        private static final int MAX_RETRY_COUNT = 6;

        protected final Context mContext;
        private final String mPath;
        private final String mJson;
        private int retryCount = 0;

        public SendTask(Context context, String path, String json) {
            this.mContext = context;
            this.mPath = path;
            this.mJson = json;
        }

        @Override
        public void run() {
            __Log.d("send start.");
            preAction();
            ResponseModel model = HttpDispatcher.dispatchPost(mContext, mPath, mJson);
            if (needRetry(model)) {
                __Log.d("retry.");
                if (retryCount > MAX_RETRY_COUNT) {
                    __Log.w("over retry count.");
                    return;
                }
                retryCount++;
                try {
                    __Log.d("sleep " + retryCount + "mins...");
                    // Blocks the calling thread for retryCount minutes; an interrupt cancels the
                    // task, keeping the thread's interrupt flag, and no retry runs.
                    Thread.sleep(TimeUnit.MINUTES.toMillis(retryCount));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                // recursive
                run();
            }
            // Only a response that needs no retry is handed on; after a retry the nested run has
            // handed on its own, and a null response is never handed on.
            if (!needRetry(model)) postAction(model);
            __Log.d("send end.");
        }

        /**
         * Both null and any code from 500 to 599 count as retryable. For example, 503 retries,
         * while 404 is handed to postAction.
         */
        private static boolean needRetry(ResponseModel model) {
            return model == null || (model.getResponseCode() >= 500 && model.getResponseCode() < 600);
        }

        protected void preAction() {
            // to override.
        }

        protected void postAction(ResponseModel responseModel) {
            // to override.
        }

    }

    static class BootSendTask extends SendTask {

        private final String mUrlScheme;

        public BootSendTask(Context context, String path, String json, String urlScheme) {
            super(context, path, json);
            this.mUrlScheme = urlScheme;
        }

        @Override
        protected void postAction(ResponseModel responseModel) {
            // responseModel is never null here, because run only calls postAction after needRetry
            // rules out null.
            if (responseModel.isDoSync()) {
                final String url = AIADSDK.getInstance().mBaseUrl + "/api/app/sync?" + AIADUtil.buildQuery(AIADUtil.createVirginParameterAsMap(mContext, mUrlScheme));
                AIADUtil.openBrowser(mContext, url);
            }
        }
    }
}
