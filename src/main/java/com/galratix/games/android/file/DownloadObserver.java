/*
 * Watches a directory with FileObserver and, on each MODIFY event, finds the registered download
 * whose request file name equals the event path and whose app id equals this observer's, then
 * moves that entry's ProgressBar forward in kilobytes. Callers register entries with
 * addMonitorFile and drop them with removeMonitorFile, while onEvent reads the same list. Download
 * state is looked up afresh through DownloadClient by id on every event. The other events in FLAGS
 * arrive but fall through the switch unhandled.
 */
package com.galratix.games.android.file;

import android.os.FileObserver;
import android.widget.ProgressBar;

import com.galratix.games.android.download.DownloadClient;
import com.galratix.games.android.download.DownloadRequest;
import com.galratix.games.android.download.DownloadTask;
import com.galratix.games.log.Log;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadObserver extends FileObserver {
	// Iterated on the observer's thread while the UI thread adds and removes files.
	private final List<MonitoringFile> mFiles = new CopyOnWriteArrayList<MonitoringFile>();
	private static final int FLAGS = FileObserver.MODIFY | FileObserver.CLOSE_WRITE
			| FileObserver.OPEN | FileObserver.MOVED_FROM | FileObserver.DELETE;
	protected static final BigDecimal ONE_KB = BigDecimal.valueOf(1024);
	protected static final BigDecimal ONE_MB = BigDecimal.valueOf(1024);
	private String appId = "";

	/**
	 * The observer is built even when the path does not exist; only an error line is logged.
	 */
	public DownloadObserver(String appId, String path) {
		super(path, FLAGS);
		this.appId = appId;

		File target = new File(path);

		if (target.exists() == false) {
			Log.err().println("Monitor File isn't exists!");
		}
	}

	public static class MonitoringFile {
		private long id;
		private ProgressBar progress;
		/** The last progress set on this file's bar; each file moves its own bar forward. */
		private int oldSetProgress = 0;

		public void setId(long id) {
			this.id = id;
		}

		public void setProgress(ProgressBar progress) {
			this.progress = progress;
		}

		public long getId() {
			return id;
		}

		public ProgressBar getProgress() {
			return progress;
		}
	}

	/**
	 * イベント発生時処理
	 * 
	 * @param event
	 *            イベント種別
	 * @param path
	 *            イベント発生ファイル
	 */
	@Override
	public void onEvent(int event, String path) {
		// FileObserver passes a null path for events on the watched directory itself, which have
		// no file to match.
		if (path == null) {
			return;
		}

		switch (event) {
		case FileObserver.MODIFY:
			// Entries whose task or request is no longer known to DownloadClient are skipped
			// rather than removed.
			for (MonitoringFile mFile : mFiles) {
				DownloadTask task = DownloadClient.getInstance()
						.findDownloadTaskFromId(mFile.getId());
				if (task == null) {
					continue;
				}

				DownloadRequest request = task.getRequest();
				if (request == null) {
					continue;
				}

				String fileName = request.getFileName();

				// The event path is relative to the watched directory, so the request's file name
				// must match it exactly.
				if (path.equals(fileName)) {
					String appId = request.getAppId();
					
					if (this.appId.equals(appId)) {
						BigDecimal filesize = new BigDecimal(
								task.getDownloadFileSize());
						// Both sizes are scaled to KB. For example, 5,242,880 bytes downloaded
						// gives 5120 and a 10,485,760-byte file gives a max of 10240. Dividing by
						// 1024 always yields a terminating decimal, so divide without a scale
						// cannot throw here.
						BigDecimal finishsize = new BigDecimal(
								task.getDownloadedSize()).divide(ONE_KB);
						BigDecimal kbFile = filesize.divide(ONE_KB);

						// intValue drops the fraction, so 1536 bytes (1.5 KB) shows as 1.
						int setProgress = finishsize.intValue();
						// Only strictly larger values touch the bar, so repeated MODIFY events
						// with no new KB skip the UI update.
						if (setProgress > mFile.oldSetProgress) {
							// The max goes first, or the bar clamps the progress to its old max.
							mFile.getProgress().setMax(
									kbFile.intValue());
							mFile.getProgress().setProgress(
									setProgress);
							mFile.oldSetProgress = setProgress;
						}

					}
				}
			}
			break;
		}
	}

	/**
	 * ダウンロード監視
	 * 
	 * @param id
	 *            ID
	 * @param pb
	 *            プログレスバー
	 */
	public void addMonitorFile(long id, ProgressBar pb) {
		// Duplicate ids are allowed; adding an id twice yields two entries, and removeMonitorFile
		// drops only the first.
		MonitoringFile file = new MonitoringFile();
		file.setId(id);
		file.setProgress(pb);
		mFiles.add(file);
	}

	/**
	 * ダウンロード監視対象リストの削除
	 * 
	 * @param id
	 *            ID
	 */
	public void removeMonitorFile(long id) {
		for (MonitoringFile mFile : mFiles) {
			long mId = mFile.getId();
			if (mId == id) {
				// Removing inside the loop is allowed because the CopyOnWriteArrayList iterator
				// walks a snapshot; break stops after the first match.
				mFiles.remove(mFile);
				break;
			}
		}
	}
}
