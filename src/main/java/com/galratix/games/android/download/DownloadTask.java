/*
 * Downloads one request's URL into a file in the request's directory, resuming from bytes already
 * on disk. On the UI thread onPreExecute stores the id in the request and notifies the listener;
 * doInBackground then asks the server for the size with a HEAD request, creates or measures the
 * file, checks free space and sends a GET with a Range header from the bytes already saved,
 * writing chunks until the stream ends or the task is cancelled. The Boolean result goes to
 * onPostExecute, which informs the request's listener and then the task listener; a cancelled task
 * reaches onCancelled instead. errorStatus is written in the background and read afterwards by
 * listeners and the client.
 */
package com.galratix.games.android.download;

import android.os.AsyncTask;

import com.galratix.games.android.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * ダウンロードタスク.
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    /** リクエストメソッド. */
    private static final String REQUEST_METHOD = "GET";

    /** リクエストプロパティ. */
    private static final String REQUEST_PROPERTY_KEY_RANGE = "Range";
    /** リクエストプロパティ値のフォーマット. */
    private static final String REQUEST_PROPERTY_VALUE_FORMAT = "bytes=%d-%d";

    /** バッファサイズ. */
    private static final int BUFFER_SIZE = 1024 * 4;

    
    /** ダウンロードリクエスト. */
    private  final DownloadRequest request;
    /** ID. */
    private  final int id;
    
    /**
     * May be null; every callback checks before calling it.
     */
    private  final DownloadTaskListener listener;

    /**
     * Percentage from 0 to 100; it only increases during one download.
     */
    private int progress;

    /** ダウンロードファイルサイズ. */
    private long downloadFileSize;
    /** ダウンロード済みのファイルサイズ. */
    private long downloadedSize;

    /** エラーステータス. */
    private ErrorStatus errorStatus;

    /**
     * 唯一のコンストラクタ.
     * @param request リクエストクラス
     * @param id ID
     */
    public DownloadTask(DownloadRequest request , int id, DownloadTaskListener listener) {
        this.request = request;
        this.id = id;
        this.listener = listener;
        // Starts as NONE and stays so on failures that set no cause.
        this.errorStatus = ErrorStatus.NONE;
    }

    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // IDを設定
        request.setId(id);
        // Runs after the id is written into the request, so the listener sees the final id.
        if (listener != null) {
        	listener.onPreExecute(this);
        }
    }

    
    @Override
	protected Boolean doInBackground(Void... params) {
    	// A negative size, which getContentLength gives when the server sends no length, fails the
    	// task with status NONE; a failed HEAD gives 0 and the download still goes on.
    	downloadFileSize = getFileSize();
    	if (downloadFileSize < 0) {
    		return false;
    	}
    	
        File destDir  = new File(request.getDownloadDirPath());
        File dst = new File(destDir, request.getFileName());

        boolean successFlg = true;

        // The result is ignored; a directory that cannot be made shows up as a failure when the
        // file is created.
        destDir.mkdirs();

        // ファイルがなければ新規作成
        if (!dst.exists()) {
            try {
                dst.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                successFlg = false;
            }
        } else {
            // Bytes already on disk count as downloaded: 600 bytes of a 1000-byte file make the
            // next request ask for bytes=600-1000.
            downloadedSize = dst.length();
            // An unknown size (0 after a connection error) never counts as complete.
            if (downloadFileSize > 0 && downloadedSize == downloadFileSize) {
                return true;
            }
        }

        if (successFlg) {
        	// With 1000 bytes expected and 600 present, only the remaining 400 are checked against
        	// free space.
        	long available = downloadFileSize - downloadedSize;
        	if (FileUtil.exceedsFreeSpace(request.getDownloadDirPath(), available)) {
        		errorStatus = ErrorStatus.STORAGE;
            	successFlg = false;
            }        	
        }
    
        // ダウンロード
        if (successFlg) {
            HttpURLConnection networkConnection = null;
            InputStream in = null;
            OutputStream out = null;

            try {
            	networkConnection  = (HttpURLConnection) new URL(request.getUrl()).openConnection();

                networkConnection.setUseCaches(false);
                networkConnection.setRequestMethod(REQUEST_METHOD);
                // Locale.ENGLISH keeps the digits in the header ASCII whatever the device
                // language.
                networkConnection.setRequestProperty(REQUEST_PROPERTY_KEY_RANGE, String.format(Locale.ENGLISH, REQUEST_PROPERTY_VALUE_FORMAT, downloadedSize, downloadFileSize));

                networkConnection.connect();

                // Other response codes fail the task without writing anything.
                if (networkConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                        || networkConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

                    in = networkConnection.getInputStream();
                    // A 206 continues the bytes from a previous attempt in append mode; a 200
                    // carries the whole file, which replaces them.
                    final boolean isPartial = networkConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                    if (!isPartial) {
                        // The 200 response restarts the count, since the file is overwritten
                        // rather than appended to.
                        downloadedSize = 0;
                    }
                    out = new FileOutputStream(dst, isPartial);
                    int readSize;
                    final byte[] buffer = new byte[BUFFER_SIZE];
                    while ((readSize = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        // キャンセル時
                        if (isCancelled()) {
                            dst.delete();
                            successFlg = false;
                            break;
                        }

                        // ファイル存在チェック
                        if (!dst.exists()) {
                            successFlg = false;
                            break;
                        }

                        out.write(buffer, 0, readSize);
                        downloadedSize += readSize;

                        if (downloadFileSize > 0 && downloadedSize > 0) {
                            // For example 450 of 1000 bytes gives 45; progress is published only
                            // when the whole percentage rises.
                            int newProgress = (int) (100 * ((double) downloadedSize / downloadFileSize));
                            if (newProgress > progress) {
                                progress = newProgress;
                                publishProgress();
                            }
                        }
                    }
                } else {
                    successFlg = false;
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                successFlg = false;
                errorStatus = ErrorStatus.SYSTEM;
            } catch (IOException e) {
                e.printStackTrace();
                successFlg = false;
                errorStatus = ErrorStatus.CONNECT;
            } finally {
                // Runs on every path, so the connection and both streams are released even after
                // an exception.
                if (networkConnection != null) {
                	networkConnection.disconnect();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // A false caused by cancellation never reaches onPostExecute, because AsyncTask calls
        // onCancelled for a cancelled task.
        return successFlg;
    }
	
    @Override
    protected void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        
        // The request's own listener is told first; the task listener comes last, and the client's
        // listener removes the task from its list there.
        DownloadRequestListener requestListener = request.getListener();
        if (requestListener != null) {
        	if (result) {
        		requestListener.downloadSuccess(request);
        	}
        	else {
        		requestListener.downloadFailed(request);
        	}
        }

        if (listener != null) {
        	listener.onPostExecute(this,result);	
        }
    }
    
    @Override
    protected void onCancelled() {
    	// The request's listener is not told about a cancel; only the task listener is.
    	super.onCancelled();
        
        if (listener != null) {
        	listener.onCancelled(this);	
        }
    }


    /**
     * ファイルサイズを取得する.
     * 
     * @return ファイルサイズ
     */
    private long getFileSize() {
        HttpURLConnection conn = null;

        try {
        	conn  = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            conn.setRequestMethod("HEAD");
            // getContentLength() swallows a failed request and gives -1; reading the status first
            // lets that failure reach the catch below as CONNECT.
            conn.getResponseCode();

            // Returns -1 when the response carries no length.
            return conn.getContentLength();

        } catch (IOException e) {
            e.printStackTrace();
            errorStatus = ErrorStatus.CONNECT;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Reached only after an IOException, which has already set CONNECT.
        return 0;
    }

    /**
     * ID取得.
     * 
     * @return ID
     */
    public int getId() {
    	return id;
    }

    /**
     * ダウンロードリクエスト取得.
     * 
     * @return ダウンロードリクエスト
     */
    public DownloadRequest getRequest() {
    	return request;
    }

    /**
     * エラーステータス取得.
     * 
     * @return エラーステータス
     */
    public ErrorStatus getErrorStatus() {
        // Set on the background thread; the client reads it in its failure callback and when
        // cleaning files.
        return errorStatus;
    }

    /**
     * ダウンロードファイルサイズの取得.
     * 
     * @return ダウンロードファイルサイズ
     */
    public long getDownloadFileSize() {
    	// 0 until doInBackground has asked the server.
    	return downloadFileSize;
    }
    
    /**
     * ダウンロード済みのファイルサイズの取得.
     * 
     * @return ダウンロード済みのファイルサイズ
     */
    public long getDownloadedSize() {
    	// Counts bytes on disk plus bytes written so far, or only the latter after a 200 response.
    	return downloadedSize;
    }
}
