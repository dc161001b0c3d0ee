/*
 * Shows an app update page: it loads the app's detail, offers an update button, downloads the new
 * apk and hands it to the system installer. onCreate builds a Volley image loader and two
 * single-thread executors. Each view creation fills the fixed footer banner, then asks for a
 * Mission access token and for flexible banners. A token leads to the apk-detail API call, checked
 * on a worker thread, stored in apkDetailData and drawn on the UI thread. Drawing starts a
 * DownloadObserver and enables the update button only when PackageUtil allows an update; failures
 * go through showErrorDialog.
 */
package com.galratix.games.android.sdk.store.optional;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galratix.games.android.app.PackageUtil;
import com.galratix.games.android.download.DownloadClient;
import com.galratix.games.android.download.DownloadRequest;
import com.galratix.games.android.download.DownloadRequestListener;
import com.galratix.games.android.download.DownloadTask;
import com.galratix.games.android.file.DownloadObserver;
import com.galratix.games.android.mission.MissionAccessToken;
import com.galratix.games.android.mission.MissionAccessTokenListener;
import com.galratix.games.android.net.NetworkUtil;
import com.galratix.games.android.sdk.store.DmmGamesStoreSdk;
import com.galratix.games.android.sdk.store.optional.cache.ImageCache;
import com.galratix.games.android.sdk.store.optional.collections.FlexibleBannerOrderComparator;
import com.galratix.games.android.sdk.store.optional.error.OptionalStoreUpdateError;
import com.galratix.games.android.sdk.store.optional.internal.R;
import com.galratix.games.android.util.concurrent.ThreadUtil;
import com.galratix.games.android.util.file.FileUtil;
import com.galratix.games.android.util.view.SimpleAlertDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galratix.games.api.store.FreeBannerModel;
import com.galratix.games.api.store.GetFreeBannerApi;
import com.galratix.games.api.store.optional.ApkDetailModel;
import com.galratix.games.api.store.optional.GetApkDetailApi;
import com.galratix.games.log.Log;
import com.galratix.games.log.usage.ErrorKind;
import com.galratix.games.log.usage.EventKind;
import com.galratix.games.log.usage.UsageLogSender;
import com.galratix.games.sdk.setting.DmmGamesSdkSetting;
import com.galratix.games.util.StringUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * ゲーム アップデートページを表示する Fragment.<br>
 * Fragment View が破棄・再生成されても状態を維持できるように setRetainInstance(true) をセットしています.<br>
 */
public class DmmGamesUpdateGameFragment extends Fragment {

    /**
     * ダウンロードディレクトリ
     */
    private static final String DOWNLOAD_DIR = "/apk/";
    /**
     * Five banner slots filled by index from the sorted banner list. Banners past the fifth are
     * not shown, and slots without a banner are hidden.
     */
    private static final int[] FLEXIBLE_BANNER_LAYOUT_IDS = {
            R.id.flexible_banner_1,
            R.id.flexible_banner_2,
            R.id.flexible_banner_3,
            R.id.flexible_banner_4,
            R.id.flexible_banner_5,
    };

    /**
     * Shared download client that hands out the download ids used by downloadObserver and by the
     * cancel button.
     */
    private DownloadClient downloadClient;
    /**
     * Memory cache for every image this fragment loads. It is created by getCache only while unset
     * and is cleared in onDestroy.
     */
    private ImageLoader.ImageCache cache;
    /**
     * Volley queue built on the application context, so it does not hold the Activity. It is
     * stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Single loader shared by the fixed banner, the app icon and all flexible banners, so they
     * share one cache.
     */
    private ImageLoader imageLoader;
    /**
     * Runs the apk-detail request and then its handler. The handler's blocking Future.get()
     * therefore waits on this worker and never on the UI thread.
     */
    private ExecutorService apkDetailExecutorService;
    /**
     * Separate from the apk-detail executor, so banner loading and apk-detail loading never queue
     * behind each other.
     */
    private ExecutorService bannerExecutorService;
    /**
     * Created by startObserver each time the detail is shown. downloadApk and the download
     * callbacks register and remove progress bars on it by download id.
     */
    private DownloadObserver downloadObserver;
    /**
     * Set only after every response check passes. While it is null, getFileName and
     * createDownloadRequest return null.
     */
    private ApkDetailModel.Body apkDetailData;
    /**
     * Already sorted by FlexibleBannerOrderComparator when stored. It is written on a worker
     * thread and read on the UI thread.
     */
    private List<FreeBannerModel.Banner> banners;

    /**
     * With retained instance, onCreate runs once per fragment instance, not on each Activity
     * re-creation. So the page event and init() happen once, while onCreateView repeats.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UsageLogSender.sendEvent(EventKind.OPTIONAL_UPDATE_PAGE, "");

        setRetainInstance(true);
        init();
    }

    /**
     * Fragment 初期化 Web API の通信で使用するインスタンス初期化 ダウンロードで使用するダウンロードクライアント取得
     */
    private void init() {
        // init relies on getActivity(), which is non-null here because onCreate runs while the
        // fragment is attached.
        downloadClient = DownloadClient.getInstance();

        // Keeps an existing cache instead of replacing it. A new one is sized by getCache to an
        // eighth of the heap.
        if (cache == null) {
            cache = getCache();
        }

        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        requestQueue.start();

        imageLoader = new ImageLoader(requestQueue, cache);

        // One thread each: a request task followed by its handler always run in submit order on
        // that thread.
        apkDetailExecutorService = Executors.newSingleThreadExecutor();
        bannerExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns null, with no view, when there is no inflater or the SDK has no settings. In the
     * settings case the error dialog finishes the Activity when closed. Every successful view
     * creation also starts a fresh token request and a fresh banner request.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (inflater == null) {
            return null;
        }

        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if (sdk == null || sdk.getSettings() == null) {
            // The one-argument showErrorDialog passes useErrorCallback true, so closing this
            // dialog finishes the Activity.
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_FRAGMENT.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_FRAGMENT);
            return null;
        }

        // Main View
        final String bannerUrl;
        final View view;
        {
            // The adult flag selects the banner URL resource here and the description text below,
            // so the two always match.
            if (sdk.isAdult()) {
                bannerUrl = getString(R.string.update_footer_banner_url_adult);
            } else {
                bannerUrl = getString(R.string.update_footer_banner_url_general);
            }
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            view = inflater.inflate(R.layout.fragment_update, container, false);
            // init View
            final NetworkImageView updateAppIcon = view.findViewById(R.id.update_app_icon);
            // The placeholder stays until updateAppDetailView binds the real icon URL.
            updateAppIcon.setDefaultImageResId(R.drawable.icon_loading);

            final NetworkImageView fixedBannerIcon = view.findViewById(R.id.update_fixed_banner);
            fixedBannerIcon.setDefaultImageResId(R.drawable.banner_loading);
            // banner_loading is used for both the default and the error image, so a failed load
            // keeps the placeholder.
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(fixedBannerIcon
                    , R.drawable.banner_loading, R.drawable.banner_loading);
            imageLoader.get(bannerUrl, listener);
            fixedBannerIcon.setImageUrl(bannerUrl, imageLoader);
            fixedBannerIcon.setClickable(true);
            // Opens an external browser with a URL built from the app id; see fixedBannerClick.
            fixedBannerIcon.setOnClickListener(fixedBannerClick);

            // Footer 広告説明テキスト
            final TextView bannerDescription = view.findViewById(R.id.update_fixed_banner_description);
            int descriptionResId =
                    (sdk.isAdult()) ? R.string.update_footer_description_adult :
                            R.string.update_footer_description_general;
            bannerDescription.setText(descriptionResId);
        }

        // Mission認証トークンの取得
        requestMissionAccessToken();

        // バナー取得
        requestFlexibleBannerInfo();

        return view;
    }

    /**
     * For a retained fragment this runs when the Activity finishes for good. It unregisters any
     * running download from the observer, releases image loading, and shuts down both executors.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloadObserver != null) {
            // getDownloadId returns 0 when there is no task for this app, and nothing is
            // unregistered then.
            final int downloadId = getDownloadId();
            if (downloadId != 0) {
                downloadObserver.removeMonitorFile(downloadId);
            }
            downloadObserver.stopWatching();
        }

        imageLoader = null;
        requestQueue.stop();
        cache = null;

        if (apkDetailExecutorService != null) {
            // shutdown() lets tasks already submitted finish but accepts no new ones.
            apkDetailExecutorService.shutdown();
            apkDetailExecutorService = null;
        }
        if (bannerExecutorService != null) {
            bannerExecutorService.shutdown();
            bannerExecutorService = null;
        }
    }

    /**
     * Mission アクセストークンを取得する
     */
    private void requestMissionAccessToken() {
        // Also reached from dialog retry callbacks, which may fire after the fragment has been
        // detached.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The result arrives on missionAccessTokenListener: success chains into the apk-detail
        // request.
        MissionAccessToken.getInstance().getAccessToken(activity.getApplicationContext(), missionAccessTokenListener);
    }

    /**
     * イベント検知: Mission Access Token 取得
     */
    private final MissionAccessTokenListener missionAccessTokenListener = new MissionAccessTokenListener() {

        // The token is passed straight into the apk-detail request and is not stored on the
        // fragment.
        @Override
        public void onSuccess(final String missionAccessToken) {
            requestGetApkDetail(missionAccessToken);
        }

        @Override
        public void onFailed(final int errorCode) {
            // Logs the listener's error code, and the same code is passed to the dialog message.
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.ACCESS_TOKEN_FAILED.getErrorCode(), errorCode, null);
            // The int is boxed into the Integer overload, so useErrorCallback is true and closing
            // finishes the Activity. The retry button, which restarts the token request, appears
            // only if ACCESS_TOKEN_FAILED is a retry error.
            showErrorDialog(OptionalStoreUpdateError.ACCESS_TOKEN_FAILED, errorCode, new SimpleAlertDialog.OnCloseCallback() {
                @Override
                public void onClose() {
                    // acquire retry
                    requestMissionAccessToken();
                }
            });
        }
    };

    /**
     * Web API アプリ詳細情報取得リクエスト発行
     *
     * <pre>
     * Mission認証トークンを用いてアプリ詳細情報を Web API 経由で取得する
     * Web API の結果処理はワーカースレッド
     * </pre>
     *
     * @param missionAccessToken Mission アクセストークン
     */
    private void requestGetApkDetail(final String missionAccessToken) {
        // The SDK is checked again because this runs later, from the token callback.
        DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if (sdk == null || sdk.getSettings() == null) {
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_FRAGMENT.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.SDK_NOT_INITIALIZED_AT_FRAGMENT);
            return;
        }
        final String appId = sdk.getSettings().getAppId();
        if (appId == null) {
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.SETTING_IS_NULL.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.SETTING_IS_NULL);
            return;
        }

        final GetApkDetailApi.Request request = new GetApkDetailApi.Request(appId, missionAccessToken);
        // Starts the request on the apk-detail executor and returns its Future.
        final Future<GetApkDetailApi.Response> future = request.execute(apkDetailExecutorService);

        // Queued after the request on the same single-thread executor, so the handler's get()
        // blocks the worker and not the UI thread.
        apkDetailExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                handleGetApkDetailApiResponse(future);
            }
        });
    }

    /**
     * Web API アプリ詳細情報取得結果を扱う
     *
     * @param future Web API アプリ詳細情報取得結果
     */
    private void handleGetApkDetailApiResponse(final Future<GetApkDetailApi.Response> future) {
        // Runs on the apk-detail worker. Checks run in order: network error, API error, non-2xx
        // status, null model, null body. Each logs its own code and shows a dialog that finishes
        // the Activity when closed. Only a network error offers a retry, which restarts from the
        // token request.
        if (future == null) {
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_FUTURE_NULL.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_FUTURE_NULL);
            return;
        }

        try {
            // Blocks until the request task completes.
            GetApkDetailApi.Response response = future.get();
            // network error
            if (response.getNetworkError() != null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_NETWORK_ERROR.getErrorCode());
                showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_NETWORK_ERROR, new SimpleAlertDialog.OnCloseCallback() {
                    @Override
                    public void onClose() {
                        // retry
                        requestMissionAccessToken();
                    }
                });
                // The stack trace is printed after the dialog has been posted to the UI thread.
                response.getNetworkError().printStackTrace(Log.err());
                return;
            }

            // api error
            if (response.getError() != null) {
                // HTTP status and raw body are logged with the code to help diagnose the server
                // answer.
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_ERROR_API.getErrorCode(), response.getHttpStatus(), response.getRawBody());
                showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_ERROR_API);
                response.getError().printStackTrace(Log.err());
                return;
            }

            // http status error
            if (response.getHttpStatus() / 100 != 2) {
                // Integer division keeps only the hundreds digit. For example 204/100 is 2 and
                // passes, while 404/100 is 4 and lands here.
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_HTTP_STATUS.getErrorCode(), response.getHttpStatus(), response.getRawBody());
                // The status is passed as the message argument for the dialog text.
                showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_HTTP_STATUS, response.getHttpStatus());
                return;
            }

            final ApkDetailModel result = response.get();
            if (result == null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_MODEL_NULL.getErrorCode(), response.getHttpStatus(), response.getRawBody());
                showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_MODEL_NULL);
                return;
            }

            final ApkDetailModel.Body body = result.getBody();
            if (body == null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_BODY_NULL.getErrorCode(), response.getHttpStatus(), response.getRawBody());
                showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_BODY_NULL);
                return;
            }

            // Stored before updateAppDetailView because that method and the download helpers read
            // the field.
            apkDetailData = body;
            updateAppDetailView();
        } catch (Throwable e) {
            // Catches any Throwable, including failures from get() and from updateAppDetailView,
            // and turns them into one error code.
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DETAIL_EXCEPTION.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.APK_DETAIL_EXCEPTION);
            e.printStackTrace(Log.err());
        }
    }

    /**
     * Web API から取得したアプリ詳細情報を画面反映 同時に、オプションストア ダウンロード監視も開始
     */
    private void updateAppDetailView() {
        // Called from the worker thread. It re-posts itself to the UI thread and returns, so the
        // view work below only ever runs on the UI thread.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ThreadUtil.isUIThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAppDetailView();
                }
            });
            return;
        }

        // A destroyed view is not redrawn here; a new view starts its own token and detail request
        // in onCreateView.
        final View view = getView();
        if (view == null) {
            return;
        }

        final TextView appTitle = view.findViewById(R.id.update_app_title);
        appTitle.setText(apkDetailData.getAppTitle());

        // Version Name
        final TextView appVer = view.findViewById(R.id.update_app_version);
        appVer.setText(apkDetailData.getAppVersionName());

        // ファイルサイズ
        final TextView appSize = view.findViewById(R.id.update_app_size);
        // The file size is inserted into a resource format string.
        appSize.setText(getString(R.string.update_app_size_value_format, apkDetailData.getFileSize()));

        final TextView appDate = view.findViewById(R.id.update_app_date);
        appDate.setText(apkDetailData.getUpdateDate());

        // アプリアイコン
        final String appIconUrl = apkDetailData.getPackageUrl();
        // The icon URL is read from getPackageUrl of the detail body.
        final NetworkImageView appIcon = view.findViewById(R.id.update_app_icon);

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(appIcon, R.drawable.icon_loading,
                R.drawable.icon_loading);
        imageLoader.get(appIconUrl, listener);
        appIcon.setDefaultImageResId(R.drawable.icon_loading);
        appIcon.setImageUrl(appIconUrl, imageLoader);

        // Must run before the button is enabled, because downloadApk registers its progress bar on
        // the downloadObserver created here.
        startObserver();

        final Context applicationContext = activity.getApplicationContext();
        // When no update is possible, the button is disabled and no click listener is attached, so
        // the early return leaves it inert.
        if (!PackageUtil.isAbleToUpdate(applicationContext, apkDetailData.getAppVersionCodeInt(), apkDetailData.getPackageName())) {
            setUpdateButton(false);
            return;
        }
        setUpdateButton(true);

        final View appUpdateBtn = view.findViewById(R.id.update_app_button);
        // The listener is attached only on the path where an update is possible.
        appUpdateBtn.setOnClickListener(onUpdateClick);
    }

    /**
     * オプションストア ダウンロード監視の開始
     *
     * <pre>
     * DownloadClient の指定されたダウンロードディレクトリ内の全ファイル削除
     * </pre>
     */
    private void startObserver() {
        // Needs the Activity to resolve the cache-based download directory.
        if (getActivity() == null) {
            return;
        }

        final String downloadDir = getDownloadDir();
        if (downloadDir == null) {
            return;
        }

        final File dir = new File(downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            // Failures while clearing old files are only logged, so the observer still starts.
            downloadClient.cleanDownloadDirectory(downloadDir);
        } catch (Exception e) {
            e.printStackTrace(com.galratix.games.log.Log.err());
        }

        if (downloadObserver != null) {
            // The previous observer is stopped before it is replaced, so only one observer watches
            // the directory.
            downloadObserver.stopWatching();
        }
        // The observer is keyed by the detail's app id and watches the download directory.
        downloadObserver = new DownloadObserver(apkDetailData.getAppId(), downloadDir);
        downloadObserver.startWatching();
    }

    /**
     * アップデートボタン制御活性・非活性状態を切り替えます
     *
     * @param isNeedUpdate true:活性 false:非活性
     */
    private void setUpdateButton(final boolean isNeedUpdate) {
        // Uses the same UI-thread re-post as updateAppDetailView. It returns silently when the
        // Activity or view is gone.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ThreadUtil.isUIThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setUpdateButton(isNeedUpdate);
                }
            });
            return;
        }

        final View view = getView();
        if (view == null) {
            return;
        }

        // true selects the normal text and drawable; false selects the disabled ones and makes the
        // button unclickable.
        final int btnTextResId = isNeedUpdate ? R.string.update_button_text : R.string.update_disable_button_text;
        final int btnResId = isNeedUpdate ? R.drawable.button_update_app : R.drawable.disable_button_update_app;

        final View updateApp = view.findViewById(R.id.update_app_button);
        if (updateApp != null) {
            updateApp.setBackgroundResource(btnResId);
            updateApp.setClickable(isNeedUpdate);
        }

        final TextView text = view.findViewById(R.id.update_app_button_text);
        if (text != null) {
            text.setText(btnTextResId);
        }
    }

    /**
     * ダウンロードリクエストの発行と、ダウンロード監視の登録を行う
     *
     * <pre>
     * ダウンロード開始時にネットワークの死活を行う
     * ダウンロードリクエストを発行できなければダウンロードできない
     * ダウンロード開始時にダウンロード監視用の UI を表示する
     * ダウンロードできたら自動的にパッケージインストーラを起動する
     * </pre>
     */
    private void downloadApk() {
        // Called from the update button, from the offline retry and from the download-failure
        // retry.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!NetworkUtil.isOnline(activity.getApplicationContext())) {
            // useErrorCallback is false, so closing keeps the page open; retry rechecks the
            // network by calling this method again.
            showErrorDialog(OptionalStoreUpdateError.APK_DOWNLOAD_DISCONNECTED, false, new SimpleAlertDialog.OnCloseCallback() {
                @Override
                public void onClose() {
                    // retry
                    downloadApk();
                }
            });
            return;
        }

        // Built from apkDetailData, which is set before the button can be clicked.
        final DownloadRequest downloadRequest = createDownloadRequest();

        final int downloadId = downloadClient.addDownloadRequest(activity.getApplicationContext(), downloadRequest);
        // DownloadClient answers ERROR_MAX_TASK_COUNT (-1) when full and NO_ID (0) for a duplicate.
        if (downloadId <= 0) {
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DOWNLOAD_TASK_MAX.getErrorCode());
            showErrorDialog(OptionalStoreUpdateError.APK_DOWNLOAD_TASK_MAX);
            return;
        }

        // The cancel button is bound to this exact id before the progress area is shown.
        setDownloadCancelButtonClickEvent(downloadId);
        setProgressAreaVisible(true);

        final View view = getView();
        if (view == null) {
            return;
        }

        // The progress bar is registered under the download id so the observer can update it. It
        // is removed again on cancel, success, failure and onDestroy.
        final ProgressBar progressBar = view.findViewById(R.id.update_progress);
        downloadObserver.addMonitorFile(downloadId, progressBar);
    }

    /**
     * ダウンロード監視用の UI を表示・非表示にするか切り替える
     *
     * @param visible true:表示 / false:非表示
     */
    private void setProgressAreaVisible(final boolean visible) {
        // Called from download callbacks that may not be on the UI thread, so it re-posts itself
        // when needed.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ThreadUtil.isUIThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressAreaVisible(visible);
                }
            });
            return;
        }

        // The two areas are mutually exclusive: true shows progress and hides the button area,
        // false does the reverse.
        final int downloadingArea = visible ? View.VISIBLE : View.GONE;
        final int updateArea = visible ? View.GONE : View.VISIBLE;

        final View view = getView();
        if (view == null) {
            return;
        }

        final View updateAreaView = view.findViewById(R.id.update_button_area);
        if (updateAreaView != null) {
            updateAreaView.setVisibility(updateArea);
        }

        final View downloadAreaView = view.findViewById(R.id.update_progress_area);
        if (downloadAreaView != null) {
            downloadAreaView.setVisibility(downloadingArea);
        }
    }

    /**
     * ダウンロード監視用 UI 内のキャンセルボタンが押された時の挙動
     *
     * @param downloadId DownloadClient 内のダウンロードリクエスト ID
     */
    private void setDownloadCancelButtonClickEvent(final int downloadId) {
        // The listener is rebound for every new download, so cancel always targets the latest id.
        final View view = getView();
        if (view == null) {
            return;
        }

        final View cancelView = view.findViewById(R.id.update_cancel);
        if (cancelView == null) {
            return;
        }
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Unregisters the progress bar first, cancels the download in the client, then
                // brings back the update button area.
                DmmGamesUpdateGameFragment.this.downloadObserver.removeMonitorFile(downloadId);
                DmmGamesUpdateGameFragment.this.downloadClient.cancel(downloadId);
                setProgressAreaVisible(false);
            }
        });
    }

    /**
     * フレキシブルバナーの取得 アプリ ID を元に Web API からバナー情報を取得する
     */
    private void requestFlexibleBannerInfo() {
        // Unlike the apk-detail path, missing SDK settings or app id just skip banners silently,
        // because banners are optional.
        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if (sdk == null || sdk.getSettings() == null) {
            return;
        }

        final String appId = sdk.getSettings().getAppId();
        if (appId == null) {
            return;
        }

        // The adult flag is sent with the app id in the request.
        final GetFreeBannerApi.Request request = new GetFreeBannerApi.Request(appId, sdk.isAdult());
        final Future<GetFreeBannerApi.Response> future = request.execute(bannerExecutorService);

        // Same pattern as the apk-detail request: the blocking handler runs on the banner worker
        // after the request.
        bannerExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                handleFlexibleBannerResult(future);
            }
        });
    }

    /**
     * Web API フレキシブルバナー取得結果を扱う
     *
     * @param future Web API フレキシブルバナー取得結果
     */
    private void handleFlexibleBannerResult(final Future<GetFreeBannerApi.Response> future) {
        // Every failure here is only logged, with no dialog, so the banner slots keep their layout
        // state. Only ExecutionException and InterruptedException are caught.
        if (future == null) {
            UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_FUTURE_NULL.getErrorCode());
            return;
        }

        try {
            GetFreeBannerApi.Response response = future.get();
            if (response.getNetworkError() != null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_NETWORK_ERROR.getErrorCode());
                return;
            }

            if (response.getError() != null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_ERROR_API.getErrorCode());
                return;
            }

            // Same hundreds-digit check as the apk-detail response: only 200 to 299 pass.
            if (response.getHttpStatus() / 100 != 2) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_HTTP_STATUS.getErrorCode());
                return;
            }

            final FreeBannerModel result = response.get();
            if (result == null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_MODEL_NULL.getErrorCode());
                return;
            }

            final List<FreeBannerModel.Banner> banners = result.getBanners();
            if (banners == null) {
                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.FLEXIBLE_BANNER_LIST_NULL.getErrorCode());
                return;
            }

            // Sorts the returned list in place before storing it, so the slots are filled in
            // comparator order.
            Collections.sort(banners, new FlexibleBannerOrderComparator());
            // Written on the worker thread; updateFlexibleBannerView reads it after re-posting to
            // the UI thread.
            this.banners = banners;
            updateFlexibleBannerView();
        } catch (ExecutionException e) {
            e.printStackTrace(Log.err());
        } catch (InterruptedException e) {
            e.printStackTrace(Log.err());
        }
    }

    /**
     * フレキシブルバナーの表示を画面と同期する
     */
    private void updateFlexibleBannerView() {
        // A null or empty list returns before any slot is touched, so all five keep their layout
        // visibility.
        if (banners == null || banners.size() == 0) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ThreadUtil.isUIThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFlexibleBannerView();
                }
            });
            return;
        }

        final View view = getView();
        if (view == null) {
            return;
        }

        // Example: with 3 banners, slots 1 to 3 get banners 0 to 2 and slots 4 and 5 get null and
        // are hidden. With 7 banners, only the first five are shown.
        for (int i = 0; i < FLEXIBLE_BANNER_LAYOUT_IDS.length; i++) {
            final FreeBannerModel.Banner banner = (i < banners.size()) ? banners.get(i) : null;
            final NetworkImageView imageView = view.findViewById(FLEXIBLE_BANNER_LAYOUT_IDS[i]);
            updateFlexibleBannerItem(banner, imageView);
        }
    }

    /**
     * バナーを１つ更新する
     *
     * @param banner    バナー情報
     * @param imageView バナーを表示するウィジェット
     */
    private void updateFlexibleBannerItem(final FreeBannerModel.Banner banner, final NetworkImageView imageView) {
        // A slot id absent from the layout is skipped.
        if (imageView == null) {
            return;
        }

        // 存在しなければ、非表示
        if (banner == null) {
            // Hidden here, and made visible again below if a later update has a banner for this
            // slot.
            imageView.setVisibility(View.GONE);
            return;
        }

        final String imageUrl = banner.getImageUrl();
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.banner_loading,
                R.drawable.banner_loading);

        // A max width and height of 0 leave the image unscaled by the loader, with FIT_CENTER as
        // scale type.
        imageLoader.get(imageUrl, listener, 0, 0, ImageView.ScaleType.FIT_CENTER);

        imageView.setImageUrl(imageUrl, imageLoader);
        imageView.setDefaultImageResId(R.drawable.banner_loading);
        imageView.setClickable(true);
        // Each slot gets its own listener that captures its banner.
        imageView.setOnClickListener(createBannerClick(banner));
        // Visibility is restored because an earlier pass with fewer banners may have set it to
        // GONE.
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * バナーがクリックされたイベント
     */
    private final View.OnClickListener fixedBannerClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
            // Falls back to the literal "unknown" as app id when the SDK or its settings are
            // missing, so the click still opens a page.
            final String appId = ((sdk != null && sdk.getSettings() != null) ? sdk.getSettings().getAppId() : "unknown");
            final boolean isAdult = (sdk != null && sdk.isAdult());
            // 遷移先URL
            final String bannerTransitionUrl;
            if (isAdult) {
                // The app id is inserted into the transition URL resource selected by the adult
                // flag.
                bannerTransitionUrl = getString(R.string.update_footer_banner_transition_url_adult, appId);
            } else {
                bannerTransitionUrl = getString(R.string.update_footer_banner_transition_url_general, appId);
            }

            // The final URL is logged as the event detail before leaving the app.
            UsageLogSender.sendEvent(EventKind.OPTIONAL_UPDATE_FIXED_BANNER_CLICK, bannerTransitionUrl);

            // 外部ブラウザ起動
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(bannerTransitionUrl));
            // NEW_TASK starts the browser in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * バナーがクリックされたイベント
     */
    private View.OnClickListener createBannerClick(final FreeBannerModel.Banner banner) {
        // Returns null for a null banner; updateFlexibleBannerItem never calls this with null
        // because it returns first.
        if (banner == null) {
            return null;
        }

        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The banner's log id is recorded before the browser is opened at the banner's
                // URL.
                UsageLogSender.sendEvent(EventKind.OPTIONAL_UPDATE_FLEXIBLE_BANNER_CLICK, banner.getLogId());

                // 外部ブラウザ起動
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(banner.getUrl()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
    }

    /**
     * ゲーム アップデートボタンのイベント
     */
    private final View.OnClickListener onUpdateClick = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // Only reachable when updateAppDetailView found an update possible.
            downloadApk();
        }
    };

    /**
     * エラーダイアログ閉じるボタンコールバック
     *
     * <pre>
     * Activity 終了
     * </pre>
     */
    private final SimpleAlertDialog.OnCloseCallback errorDialogCallback = new SimpleAlertDialog.OnCloseCallback() {
        // Used as the close action whenever useErrorCallback is true, which makes closing the
        // dialog end the Activity.
        @Override
        public void onClose() {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.finish();
        }
    };

    /**
     * 広告画像のwidget単体にセットするキャッシュを返します
     */
    private static ImageLoader.ImageCache getCache() {
        // maxMemory is in bytes and is converted to KB before the cast. Example: a 256 MB heap
        // gives 262144 KB, and an eighth of that is 32768 KB.
        final int maxMemory = ((int) (Runtime.getRuntime().maxMemory() / 1024L));
        final int maxSize = maxMemory / 8;
        return new ImageCache(maxSize);
    }

    /**
     * ダウンロードを扱う DownloadClient から自アプリの DownloadTask の ID を取得
     */
    private int getDownloadId() {
        // Returns 0 when the client, SDK, settings or task is missing; otherwise the client's task
        // for this app id provides the id.
        if (downloadClient == null) {
            return 0;
        }

        final DmmGamesStoreSdk sdk = DmmGamesStoreSdk.getInstance();
        if (sdk == null) {
            return 0;
        }

        final DmmGamesSdkSetting setting = sdk.getSettings();
        if (setting == null) {
            return 0;
        }

        final DownloadTask task = downloadClient.findDownloadTaskFromAppId(setting.getAppId());
        if (task == null) {
            return 0;
        }

        return task.getId();
    }

    /**
     * Download Filename 取得
     */
    private String getFileName() {
        // The file name is the app id plus ".apk"; for app id 123 it is 123.apk.
        if (apkDetailData == null) {
            return null;
        }
        return apkDetailData.getAppId() + ".apk";
    }

    /**
     * Download Dir 取得
     */
    private String getDownloadDir() {
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        // Resolves to the app cache directory followed by DOWNLOAD_DIR. startObserver watches this
        // folder and downloads are written into it.
        return activity.getApplicationContext().getCacheDir().getAbsolutePath() + DOWNLOAD_DIR;
    }

    /**
     * ダウンロードリクエストの生成を行う
     */
    private DownloadRequest createDownloadRequest() {
        // Returns null while no detail has been loaded.
        if (apkDetailData == null) {
            return null;
        }

        final String fileName = getFileName();
        final String downloadDir = getDownloadDir();

        final DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setUrl(apkDetailData.getDownloadUrl());
        downloadRequest.setAppId(apkDetailData.getAppId());
        downloadRequest.setTitle(apkDetailData.getAppTitle());
        downloadRequest.setFileName(fileName);
        downloadRequest.setDownloadDirPath(downloadDir);
        // The listener is built now and captures the current directory and file name.
        downloadRequest.setListener(getDownloadRequestListener());
        return downloadRequest;
    }

    /**
     * ダウンロードリクエストの完了または失敗時のコールバックを取得
     */
    private DownloadRequestListener getDownloadRequestListener() {
        // Folder and name are computed once here, so later callbacks use the paths from request
        // time.
        final String folderPath = getDownloadDir();
        final String fileName = getFileName();
        final String fullFileName = folderPath + "/" + fileName;

        return new DownloadRequestListener() {
            @Override
            public void downloadSuccess(final DownloadRequest request) {
                // When the Activity is gone, the installer is not started and the rest of this
                // callback is skipped.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                downloadObserver.removeMonitorFile(request.getId());

                // Sets the execute permission on the downloaded file before it is handed to the
                // installer.
                FileUtil.setPermissionToExecute(new File(folderPath, fileName));

                // The installer is started from the application context; installApk adds NEW_TASK
                // for that reason.
                installApk(activity.getApplicationContext(), fullFileName);

                setProgressAreaVisible(false);
            }

            @Override
            public void downloadFailed(final DownloadRequest request) {
                // Unregisters the progress bar, logs, restores the button area, then shows a
                // dialog that keeps the page open.
                downloadObserver.removeMonitorFile(request.getId());

                UsageLogSender.sendError(ErrorKind.OPTIONAL_UPDATE, OptionalStoreUpdateError.APK_DOWNLOAD_FAILED.getErrorCode());

                setProgressAreaVisible(false);

                showErrorDialog(OptionalStoreUpdateError.APK_DOWNLOAD_FAILED, false, new SimpleAlertDialog.OnCloseCallback() {
                    @Override
                    public void onClose() {
                        // Retry first clears partial files from the download directory, then
                        // starts a new download.
                        downloadClient.cleanDownloadDirectory(getDownloadDir());
                        downloadApk();
                    }
                });
            }
        };
    }

    /**
     * APK インストール
     *
     * @param context カレントコンテキスト
     * @param path    APKパス
     * @return true : APK インストール可能 / false : APK インストール不能
     */
    private static boolean installApk(final Context context, final String path) {
        // Returns false for a null context, an empty path or a missing file, and true once the
        // installer intent has been started.
        if (context == null) {
            return false;
        }
        if (StringUtil.isEmpty(path)) {
            return false;
        }
        final File app = new File(path);
        if (app.exists()) {
            final Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileUriExposedException対応
                Log.debug().println("install : pkg : " + context.getPackageName());

                final Uri uriFromFile = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", app);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(uriFromFile);
                // The read grant lets the installer open the content URI; NEW_TASK is needed
                // because the context is not an Activity.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                // Before N, a plain file URI with the apk MIME type opens the installer through
                // ACTION_VIEW.
                final Uri data = Uri.fromFile(app);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum エラー種別
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum) {
        // Both nulls resolve to the Integer overload, which sets useErrorCallback to true.
        showErrorDialog(errorEnum, null, null);
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum        エラー種別
     * @param extendErrorValue 追加エラーコード・メッセージ引数
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum, final int extendErrorValue) {
        // The int is boxed to reach the Integer overload.
        showErrorDialog(errorEnum, extendErrorValue, null);
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum           エラー種別
     * @param useErrorCallback    ダイアログを閉じた後処理にactivity.finish()を使うか
     * @param onRetryButtonAction リトライボタン押下時の挙動
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum, final boolean useErrorCallback, final SimpleAlertDialog.OnCloseCallback onRetryButtonAction) {
        // Keeps the caller's useErrorCallback and passes no extra message value.
        showErrorDialog(errorEnum, useErrorCallback, null, onRetryButtonAction);
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum           エラー種別
     * @param onRetryButtonAction リトライボタン押下時の挙動
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum, final SimpleAlertDialog.OnCloseCallback onRetryButtonAction) {
        // The null cannot be a boolean, so this resolves to the Integer overload, and closing
        // finishes the Activity.
        showErrorDialog(errorEnum, null, onRetryButtonAction);
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum           エラー種別
     * @param extendErrorValue    追加エラーコード・メッセージ引数
     * @param onRetryButtonAction リトライボタン押下時の挙動
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum, final Integer extendErrorValue, final SimpleAlertDialog.OnCloseCallback onRetryButtonAction) {
        // Every overload without an explicit flag ends here, so finishing on close is the default.
        showErrorDialog(errorEnum, true, extendErrorValue, onRetryButtonAction);
    }

    /**
     * エラーダイアログ表示
     *
     * @param errorEnum           エラー種別
     * @param useErrorCallback    ダイアログを閉じた後処理にactivity.finish()を使うか
     * @param extendErrorValue    追加エラーコード・メッセージ引数
     * @param onRetryButtonAction リトライボタン押下時の挙動
     */
    private void showErrorDialog(final OptionalStoreUpdateError errorEnum, final boolean useErrorCallback, final Integer extendErrorValue, final SimpleAlertDialog.OnCloseCallback onRetryButtonAction) {
        // All overloads end here. It does nothing for a null error or a detached fragment, and
        // re-posts itself when called off the UI thread.
        if (errorEnum == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!ThreadUtil.isUIThread()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorDialog(errorEnum, useErrorCallback, extendErrorValue, onRetryButtonAction);
                }
            });
            return;
        }

        final String title = getString(R.string.error_optional_dialog_title);
        // The extra value, such as an HTTP status or token error code, is formatted into the
        // message only when given.
        final String message = ((extendErrorValue == null)
                ? errorEnum.getErrorMessage(activity.getApplicationContext())
                : errorEnum.getErrorMessage(activity.getApplicationContext(), extendErrorValue));
        final String closeButtonLabel = getString(R.string.error_optional_close_button_label);

        final SimpleAlertDialog dialog;

        // Non-retry errors get only a close button and drop onRetryButtonAction. Retry errors get
        // both buttons. In both cases closing finishes the Activity only when useErrorCallback is
        // true.
        if (!errorEnum.isRetryError()) {
            final SimpleAlertDialog.OnCloseCallback closeButtonAction = useErrorCallback ? errorDialogCallback : null;
            dialog = new SimpleAlertDialog(title, message, closeButtonLabel, closeButtonAction);
        } else {
            final String retryButtonLabel = getString(R.string.error_optional_retry_button_label);
            final SimpleAlertDialog.OnCloseCallback closeButtonAction = useErrorCallback ? errorDialogCallback : null;
            dialog = new SimpleAlertDialog(title, message, closeButtonLabel, closeButtonAction, retryButtonLabel, onRetryButtonAction);
        }

        // Shown on the current Activity, which was checked above.
        dialog.show(activity);
    }

}
