/*
 * Shared base for cloud drive modules: a factory picks a module by name, and the base runs each
 * request on a background worker. That worker calls an abstract hook from the subclass and reports
 * the outcome to one listener. initDrive runs refreshToken() first, and folder, file and delete
 * requests are ignored until isAccessToken is true; nothing in this class sets it true, so
 * subclass code must. Each worker kind is held in a field that blocks a second request until the
 * running one clears it. Hook results of zero or more mean success, and negative ones go to the
 * fail callbacks.
 */
package com.fenvarel.cloud.drive;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JswDriveManager implements JswBaseDriveApi {

	private static final String TAG = "JswDriveManager";

	/**
	 * The name match ignores case. Any name other than the two handled returns null, so callers
	 * must check before use.
	 */
	public static JswDriveManager getInstatnce(Context context,
			String drivename) {
		Log.v(TAG, "bindingDrive = "+drivename);
		//for Google Drive
		if (drivename.equalsIgnoreCase("GoogleDrive")){
			return JswGoogleDriveModule.getInstatnce(context);
		}
		//for Dropbox
		if (drivename.equalsIgnoreCase("Dropbox")){
			return JswDropboxModule.getInstatnce(context);
		}
		return null;
	}

	/**
	 * Fills folders[0] with the found folder and returns a non-negative code on success or a
	 * negative one on failure.
	 */
	abstract int getFolder(String parentFolder, JswDriveFolderInfo[] folders);

	abstract int getFiles(JswDriveFolderInfo folder,
			List<JswDriveFileInfo> files, long startTimeMs, long endTimeMs);

	/**
	 * Runs on the download task's worker thread with the target path, and with the download URL as
	 * args[0]. Return null on success or any non-null string to report failure.
	 */
	abstract String doAsyncTaskInBackground(String path, String... args);

	abstract void deleteFile(String path);

	/**
	 * Called first by initDrive's worker; a negative return is passed to OnInitFail.
	 */
	abstract int refreshToken();

	private ThreadRefreshToken refreshTokenThread = null;
	private ThreadGetFolder getFolderThread = null;
	private ThreadGetFile getFileThread = null;

	protected DownloadTask downloadTask = null;

	protected boolean isAccessToken = false;
	protected String refreshToken = null;
	protected OnJswDriveListener listener = null;

	@Override
	public void initDrive(String path) {
		if (refreshTokenThread == null) {
			isAccessToken = false;
			refreshToken = path;
			refreshTokenThread = new ThreadRefreshToken();
			refreshTokenThread.start();
		}
	}

	@Override
	public void unInitDrive() {
		isAccessToken = false;

	}

	@Override
	public void setListener(OnJswDriveListener l) {
		listener = l;

	}

	@Override
	public void getDriveFolder(String parentfolder) {
		// A request made while one is running, or before access is granted, is dropped without any
		// callback.
		if (getFolderThread == null && isAccessToken == true) {
			getFolderThread = new ThreadGetFolder(parentfolder);
			getFolderThread.start();
		}
	}

	@Override
	public void getDriveFiles(JswDriveFolderInfo folderInfo, long startTimeMs,
			long endTimeMs) {
		if (getFileThread == null && isAccessToken == true) {
			getFileThread = new ThreadGetFile(folderInfo, startTimeMs, endTimeMs);
			getFileThread.start();
		}
	}
		
	/**
	 * Listener callbacks from these workers run on the worker thread, not the main thread.
	 */
	class ThreadRefreshToken extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter refresh token thread");
			int result = refreshToken();
			if (result >= 0) {
				if (listener != null)
					listener.OnInitSuccess();
			} else {
				if (listener != null)
					listener.OnInitFail(result);
			}
			// Clearing the field lets the next initDrive call start a new refresh.
			refreshTokenThread = null;
			Log.d(TAG, "Leave  refresh token  thread");
		}

		/**
		 * Joins rather than interrupting, so the caller blocks until the hook returns.
		 */
		public void stopThread() {
			Log.d(TAG, "stoprefreshTokenThread Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			Log.d(TAG, "stopThread Exit");
		}
	}

	class ThreadGetFolder extends Thread {
		String folderName = null;

		public ThreadGetFolder(String parentName) {
			folderName = parentName;
		}

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter getFolder thread");
			// The one-element array acts as an out parameter for getFolder.
			JswDriveFolderInfo[] folderInfos = new JswDriveFolderInfo[1];
			int result = getFolder(folderName, folderInfos);
			if (result >= 0) {
				if (listener != null)
					listener.OnGetFolderSuccess(folderInfos[0]);
			} else {
				if (listener != null)
					listener.OnGetFolderFail(result);
			}

			getFolderThread = null;
			Log.d(TAG, "Leave  getFolder  thread");
		}

		public void stopThread() {
			Log.d(TAG, "stop getFolder Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			Log.d(TAG, "stop getFolderExit");
		}
	}

	class ThreadGetFile extends Thread {
		JswDriveFolderInfo folderInfo;
		long startTime = 0;
		long endTime = 0;

		ThreadGetFile(JswDriveFolderInfo folder, long startTimeMs, long endTimeMs) {
			folderInfo = folder;
			startTime = startTimeMs;
			endTime = endTimeMs;
		}

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Enter getFile thread");
			List<JswDriveFileInfo> files = new ArrayList<JswDriveFileInfo>();
			int result = getFiles(folderInfo, files, startTime, endTime);
			if (result >= 0) {
				// A non-negative result with no files is still reported as a failure, carrying
				// that non-negative code.
				if (!files.isEmpty()) {
					if (listener != null) {
						// newest first
						Collections.sort(files,
								new Comparator<JswDriveFileInfo>() {

									@Override
									public int compare(
											final JswDriveFileInfo object1,
											final JswDriveFileInfo object2) {
										// Compares object2 against object1 to reverse the order.
										// Every title must parse with nameToDate, or the sort
										// throws on this worker.
										return Long.valueOf(
												nameToDate(object2.getTitle())
														.getTime()).compareTo(
												nameToDate(object1.getTitle())
														.getTime());
									}
								});
						listener.OnGetFileSuccess(files);
						
					}
				} else {
					if (listener != null){						
						listener.OnGetFileFail(result);
					}
				}

			} else {
				if (listener != null)
					listener.OnGetFileFail(result);
			}
			getFileThread = null;
			Log.d(TAG, "Leave  getFile  thread");
		}

		public void stopThread() {
			Log.d(TAG, "stop getFile Entry");
			try {
				if (this.isAlive()) {
					try {
						this.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (NullPointerException e) {
			}
			Log.d(TAG, "stop getFileExit");
		}
	}

	@Override
	public void startDownloadFile(String targetPath, JswDriveFileInfo fileInfo) {
		if (null == downloadTask) {
			// Only one download runs at a time; a second call is dropped until onPostExecute or
			// stopDownloadFile clears this field.
			downloadTask = new DownloadTask(targetPath);
			// Execute tasks concurrently on a pool of threads.
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					fileInfo.getDownloadUrl());
		}
	}

	protected class DownloadTask extends AsyncTask<String, Integer, String> {
		private String filename;

		public DownloadTask(String filename) {
			this.filename = filename;
		}

		@Override
		protected String doInBackground(String... args) {
			return doAsyncTaskInBackground(filename, args);
		}

		/**
		 * cancel(true) interrupts the worker, and then the partly written target file is deleted.
		 * A second stop after cancellation does nothing.
		 */
		protected void stop() {
			if (!this.isCancelled()) {
				this.cancel(true);

				File file = new File(filename);
				if (file.exists())
					file.delete();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Lets the hook pass a single int to the varargs publishProgress; onProgressUpdate then
		 * forwards progress[0] on the main thread.
		 */
		protected void publishProgress(int progress) {
			super.publishProgress(progress);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			if (listener != null)
				listener.OnDownloadProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String url) {
			// A non-null result means the hook failed and is reported as -1, while null means
			// success. After a cancel, AsyncTask calls onCancelled instead of this method, which
			// is why stopDownloadFile clears the field itself.
			if (url != null) {
				if (listener != null)
					listener.OnDownloadFail(-1);
			} else {
				if (!this.isCancelled()) {
					if (listener != null)
						listener.OnDownloadFinish(filename);
				}
			}
			downloadTask = null;
		}
	}

	@Override
	public void stopDownloadFile() {
		if (null != downloadTask) {
			downloadTask.stop();
			downloadTask = null;
		}
	}

	@Override
	public void deleteDriveFile(String path) {
		if (isAccessToken) {
			deleteFile(path);
		}
	}

	/**
	 * Sends the request on a fresh client that is shut down afterwards. The body is un-gzipped
	 * when needed, decoded with the entity's charset or UTF-8, and parsed as JSON. Returns null on
	 * protocol, I/O or JSON errors, so callers must check.
	 */
	protected JSONObject postRequest(HttpPost request) {
		JSONObject jsonobject = null;
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(request);
			String charset = EntityUtils.getContentCharSet(response
					.getEntity());

			if (charset == null) {
				charset = HTTP.UTF_8;
			}
			InputStream input = AndroidHttpClient
					.getUngzippedContent(response.getEntity());

			HttpEntity entity_json = new InputStreamEntity(input, -1);
			String resopnse_string = EntityUtils.toString(entity_json, charset);
			// the body may carry access tokens, so only its length is logged
			Log.d(TAG, "Responese length=" + (resopnse_string == null ? 0 : resopnse_string.length()));
			try {
				jsonobject = new JSONObject(resopnse_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return jsonobject;
	}

	/**
	 * Same steps as postRequest for a GET request, with the same null result on failure.
	 */
	protected JSONObject getRequest(HttpGet request) {
		JSONObject jsonobject = null;
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(request);
			String charset = EntityUtils.getContentCharSet(response
					.getEntity());

			if (charset == null) {
				charset = HTTP.UTF_8;
			}
			InputStream input = AndroidHttpClient
					.getUngzippedContent(response.getEntity());

			HttpEntity entity_json = new InputStreamEntity(input, -1);
			String resopnse_string = EntityUtils.toString(entity_json, charset);
			// the body may carry access tokens, so only its length is logged
			Log.d(TAG, "Responese length=" + (resopnse_string == null ? 0 : resopnse_string.length()));
			try {
				jsonobject = new JSONObject(resopnse_string);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return jsonobject;
	}

	/**
	 * Only VIDEO and IMAGE files can match, so UNKNOWN always gives false. The title time is
	 * shifted as in JswDriveFileInfo.getDateTime and compared with both bounds inclusive: with a
	 * range of 1000 to 2000, an event time of 2000 matches and 2001 does not.
	 */
	protected boolean isInRange(JswDriveFileInfo one, long startTimeMs, long endTimeMs) {
		boolean fileInTimeRange = false;
		if (one.getType() == JswDriveFileEnum.VIDEO || one.getType() == JswDriveFileEnum.IMAGE) {
			Date aDate = nameToDate(one.getTitle());
			long eventTime = aDate.getTime() - aDate.getTimezoneOffset()*60*1000;
			
			Log.d(TAG, "Event Time is " + eventTime);
			
			if (isInFilterTimeRange(eventTime, startTimeMs, endTimeMs))
				fileInTimeRange = true;
		}
		return fileInTimeRange;

	}
	
	private boolean isInFilterTimeRange(long datetime, long startTimeMs, long endTimeMs) {
		if ((datetime >= startTimeMs) && (datetime <= endTimeMs)) {
			return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	private Date nameToDate(String name) {
		Date aDate = new Date();
		StringTokenizer st = new StringTokenizer(name, "_");
		aDate.setDate(1);
		aDate.setYear(Integer.parseInt(st.nextToken()) - 1900);
		aDate.setMonth(Integer.parseInt(st.nextToken()) - 1);
		aDate.setDate(Integer.parseInt(st.nextToken()));
		aDate.setHours(Integer.parseInt(st.nextToken()));
		aDate.setMinutes(Integer.parseInt(st.nextToken()));
		aDate.setSeconds(Integer.parseInt(st.nextToken()));
		return aDate;
	}
}
