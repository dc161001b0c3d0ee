/*
 * Keeps one shared list of running download tasks, caps it at three, gives each new task an id and
 * shows toast messages as tasks start, fail, finish or are cancelled. addDownloadRequest checks
 * the cap, then start refuses a URL that already has a task, picks an id, adds the task to the
 * list and executes it. The listener built for each task removes it from the list when it ends or
 * is cancelled, which frees a slot and its URL. The lookup methods scan that same list, and
 * cleanDownloadDirectory uses the file-name lookup to keep files of running tasks while deleting
 * others.
 */
package com.galratix.games.android.download;

import android.content.Context;
import android.widget.Toast;

import com.galratix.games.android.util.file.FileUtil;
import com.galratix.games.log.Log;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ダウンロードクライアント.
 */
public class DownloadClient {
    /** 最大タスク数. */
    private static final int MAX_DOWNLOAD_TASK_COUNT = 3;
    /**
     * ID無し.
     */
    public static final int NO_ID = 0;

    /**
     * エラー.
     */
    public static final int ERROR_MAX_TASK_COUNT = -1;

    /** インスタンス. */
    private static final DownloadClient INSTANCE = new DownloadClient();

    /** タスクリスト. Read by the download observer's thread while the UI thread adds and removes tasks. */
    private final List<DownloadTask> taskList = new CopyOnWriteArrayList<>();

    /**
     * インスタンス取得.
     * 
     * @return ダウンロードクライアント.
     */
    public static DownloadClient getInstance() {
        return INSTANCE;
    }

    /**
     * コンストラクタ.
     */
    private DownloadClient() {
            
    }

    /**
     * Counts every task still in the list, including one that has finished its work but whose
     * listener has not yet removed it; removal happens only in the listener's onCancelled and
     * onPostExecute.
     */
    public int getTaskCount() {
    	return taskList.size();
    }

    /**
     * ダウンロードタスクを開始.
     * 
     * @param context  コンテキスト
     * @param request  リクエスト
     * @return タスクID
     */
    synchronized public int addDownloadRequest(final Context context,
            final DownloadRequest request) {
    	// The method is synchronized, so two callers cannot both pass this check and exceed the
    	// cap; for example, with 3 tasks listed a fourth call returns -1 and starts nothing.
    	int maxTaskCount = getMaxDownloadTaskCount();
        int taskCnt = getTaskCount();
        if (taskCnt >= maxTaskCount) {
            return ERROR_MAX_TASK_COUNT;
        }

        // Gives NO_ID (0) for a URL already in progress, otherwise the positive id of the new
        // task.
        return start(context, request);
    }

    
    /**
     * ダウンロードタスクを開始.
     *
     * @param context  コンテキスト
     * @param request  リクエスト
     * @return タスクID
     */
    private int start(final Context context, final DownloadRequest request) {
        // A running task for the URL refuses the request, whether or not it has created its file
        // yet; an existing file with no running task is started again and resumed by the task.
        if (findDownloadTaskFromUrl(request.getUrl()) != null) {
            // 0 cannot clash with any real id, because getNewId starts counting at 1.
            return NO_ID;
        }

        // タスク新規登録
        int id = getNewId();
    	// The listener keeps this call's context, so every toast for this task is shown through
    	// it.
    	DownloadTask task = new DownloadTask(request, id, createListener(context));
        // The task is listed before execute, so it is counted and findable while its callbacks
        // run, and the listener's remove call can find it.
        taskList.add(task);
        task.execute();
    	return id;
    }

    /**
     * ダウンロードタスクをキャンセル.
     * 
     * @param id タスクID
     */
    public void cancel(final int id) {
        DownloadTask task = findDownloadTaskFromId(id);
        if (task != null) {
            // cancel(true) may interrupt the worker thread; AsyncTask then calls onCancelled
            // instead of onPostExecute, and the listener drops the task. An unknown id does
            // nothing.
            task.cancel(true);
        }
    }
    
    /*-------------------------------------------------------------------------------------
     * ダウンロードタスクリスナー
     *-------------------------------------------------------------------------------------*/
    /**
     * タスクリスナーの生成.
     *  
     * @param context コンテキスト
     * @return DownloadTaskListener
     */
    private DownloadTaskListener createListener(final Context context) {
    	return new DownloadTaskListener(){
			public void onPreExecute(DownloadTask task) {
                String text = context.getString(R.string.file_download_started ,task.getRequest().getTitle());
                Toast.makeText(context,text, Toast.LENGTH_LONG).show();	
			}
			
			public void onCancelled(DownloadTask task) {
		        String text = context.getString(R.string.file_download_cancelled ,task.getRequest().getTitle()); 
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				taskList.remove(task);
			    
			}
			
			public void onPostExecute(DownloadTask task, Boolean isSuccess) {
                String filename = task.getRequest().getTitle();
				if (isSuccess) {
					String text = context.getString(R.string.file_download_completed ,filename);
	                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
				}
				else {
					String text = context.getString(R.string.file_download_failed ,filename);
	                Toast.makeText(context, text, Toast.LENGTH_LONG).show();

	                // A second toast names the cause set by the task; NONE gives only the generic
	                // failure toast, as when the server answers neither 200 nor 206.
	                switch(task.getErrorStatus()) {
	                case CONNECT:
		                Toast.makeText(context, R.string.file_download_network_error, Toast.LENGTH_LONG).show();
		                break;
	                case STORAGE:
		                Toast.makeText(context, R.string.file_download_storage_shortage, Toast.LENGTH_LONG).show();
		                break;
	                case SYSTEM:
		                Toast.makeText(context, R.string.file_download_system_error, Toast.LENGTH_LONG).show();
		                break;
	                case NONE:
	                	break;
					default:
						break;
	                }
				}
				// Without this removal a failed or finished task would keep holding a slot under
				// the cap and block its URL.
				taskList.remove(task);
			}
    	};
    }
    
    /*-------------------------------------------------------------------------------------
     * その他公開メソッド
     *-------------------------------------------------------------------------------------*/
    /**
     * 空いている連番の取得.
     * 
     * @return 空いている連番
     */
    private int getNewId() {
    	// Returns one more than the largest listed id: tasks 1 and 3 listed give 4, an empty list
    	// gives 1, so ids of removed tasks can be handed out again.
    	int nextId = 1;
    	for (DownloadTask task : taskList) {
    		if (task.getId() >= nextId) {
    			nextId = task.getId() + 1;
    		}
    	}
        return nextId;
    }

    /**
     * ダウンロードタスク取得(URL).
     * 
     * @param url ダウンロードタスクのURL
     * @return ダウンロードタスク
     */
    public DownloadTask findDownloadTaskFromUrl(final String url) {
        for (DownloadTask t :taskList) {
            if (t.getRequest().getUrl().equals(url)) {
                return t;
            }
        }
        return  null;
    }

    /**
     * ダウンロードタスク取得(ID).
     * 
     * @param id ダウンロードタスクのID
     * @return ダウンロードタスク
     */
    public DownloadTask findDownloadTaskFromId(final long id) {
        // Takes a long; int task ids are widened for the comparison.
        for (DownloadTask t :taskList) {
            if (t.getId() == id) {
                return t;
            }
        }
        return  null;
    }

    /**
     * ダウンロードタスクの取得.
     * 
     * @param appId アプリID
     * @return ダウンロードタスク
     */
    public DownloadTask findDownloadTaskFromAppId(String appId) {
        // A null app id matches nothing; tasks whose request is null are skipped.
        if (appId == null) {
            return null;
        }
        for (int i = 0; i < taskList.size(); i++) {
        	DownloadTask t = taskList.get(i);
            DownloadRequest r = t.getRequest();
            if (r != null && appId.equals(r.getAppId())) {
                return t;
            }
        }

        return  null;
    }
    /**
     * ダウンロードタスクの取得.
     * 
     * @param filename ファイル名
     * @return ダウンロードタスク
     */
    public DownloadTask findDownloadTaskFromFileName(String filename) {
        // Exact match against the request's file name, which cleanDownloadDirectory compares with
        // names found on disk.
        if (filename == null) {
            return null;
        }
        for (int i = 0; i < taskList.size(); i++) {
        	DownloadTask t = taskList.get(i);
            DownloadRequest r = t.getRequest();
            if (r != null && filename.equals(r.getFileName())) {
                return t;
            }
        }
        return  null;
    }
    
    
    /**
     * ダウンロードカテゴリのディレクトリのクリーナ.
     */
    public void cleanDownloadDirectory(final String dirPath) {
    	File[] files;
    	try {
    	   // A listing that throws IllegalArgumentException ends the cleaning after a log line.
    	   files = FileUtil.listFiles(dirPath, FileUtil.TYPE_FILE);
    	} catch (IllegalArgumentException e) {
    	    Log.debug().println("LOCAL FILE FAILED");
    	    return;
    	}
        if (files.length == 0) {
            return;
        }

        int delMinutes = 5;
        // Files last modified before this moment, five minutes (300,000 ms) ago, count as stale.
        Date checkDate = new Date(System.currentTimeMillis() - (delMinutes * 60 * 1000));

        for (File file : files) {
            String path = file.getAbsolutePath();
            boolean isDanger = false;
            if (!file.exists() || file.isDirectory()) {
                continue;
            }

            boolean isRunning = false;

            // ダウンロード中か否かの判定
            if (getTaskCount() > 0) {
                DownloadTask task;
                task = findDownloadTaskFromFileName(file.getName());
                if (task != null) {
                    isRunning = (task.getErrorStatus() == ErrorStatus.NONE);
                    isDanger = !isRunning;
                }
            }

            // 5分以上ダウンロード中じゃないファイルはゴミなので削除
            if (!isRunning) {
              if (file.exists() && file.isFile()) {
                  // For example, a file touched 10 minutes ago with no task is deleted, one
                  // touched 2 minutes ago with no task is kept, and one touched 2 minutes ago
                  // whose task has status STORAGE is deleted.
                  if (checkDate.after(new Date(file.lastModified())) || isDanger) {
                            FileUtil.removeFile(path);
                            Log.debug().println("DELETE : " + path);
                            // ゴミ残さない
                  }
              } else {
                 Log.debug().println("FILE NOT FOUND OR DIR : " + file.getAbsolutePath());
              }
            }
        }
    }

	/**
	 * The cap used by addDownloadRequest: a fourth concurrent request is refused.
	 */
	public static int getMaxDownloadTaskCount() {
		return MAX_DOWNLOAD_TASK_COUNT;
	}

}
