/*
 * Keeps an HTTPS trust certificate available, taken either from a version-named asset or from a
 * version-named zip downloaded into the external qkpay/file folder, and builds an SSL socket
 * factory over a key store holding just that certificate. loadSslConfig parses a version from JSON
 * and saves it and the download URL in the USER_INFO preferences. It then selects a matching asset
 * or starts SslDownloadThread to run downloadSsl. The choice is shared through the static
 * ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG and HTTPS_SSL_NAME, which createSslSocketFactory reads.
 * setSslInfo must be called before loadSslConfig, since the URL is built from it.
 */
package com.qk.applibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.http.TrustSocketFactory;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import net.lingala.zip4j.exception.ZipException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SslCertManager {

	/**
	 * Background thread that runs downloadSsl with the context and flag given at construction; the
	 * no-argument constructor leaves the context null.
	 */
	public static class SslDownloadThread extends Thread {

		private Context context;

		private boolean notifyFinish;

		public SslDownloadThread() {
		}

		public SslDownloadThread(Context context, boolean notifyFinish) {
			this.context = context;
			this.notifyFinish = notifyFinish;
		}

		@Override
		public void run() {
			SslCertManager.downloadSsl(this.context, this.notifyFinish);
		}

	}

	/**
	 * Rebuilt by loadSslConfig and reloaded from preferences by downloadSsl, so downloads use the
	 * saved preference rather than this field.
	 */
	public static String sslDownloadUrl;

	/**
	 * Computed once, when the class loads, from the external storage path.
	 */
	public final static String baseDir = CommonUtil.getExternalStoragePath() + "/qkpay";
	public final static String fileDir = baseDir + "/file";
    public final static String logDir = baseDir + "/log";

	/**
	 * Keys under which the certificate version and the download URL are saved in the USER_INFO
	 * preferences.
	 */
	public static String sslVersKey = "sslvers";
	public static String downloadUrlKey = "downloadUrl";
	/**
	 * Set by downloadSsl to the version-named zip it writes, e.g. "5.zip".
	 */
	public static String downloadFileName = "";

	private static File downloadFile;

	private static File sslFile;
	/**
	 * Preference key holding the absolute path of the first file extracted from the zip;
	 * extractSslZip writes it and openSslStream reads it.
	 */
	public static String sslResultPathKey = "sslresultfilepath";

	private static String sslPath = "";
	private static String sslInfo = "";

	static {
		// Creates qkpay/file as soon as the class loads, so later listings and writes find the
		// folder.
		File tmpFile = new File(fileDir);
		if (!tmpFile.exists()) {
			tmpFile.mkdirs();
		}

	}

	public static String getSslPath() {
		return sslPath;
	}

	public static void setSslPath(String sslPath) {
		SslCertManager.sslPath = sslPath;
	}


	public static String getSslInfo() {
		return sslInfo;
	}

	public static void setSslInfo(String sslInfo) {
		SslCertManager.sslInfo = sslInfo;
	}


	// 发送通知，通知ssl已经下载完毕
	private static void notifySslLoadFinished(Context context, boolean notifyFinish) {
		// Sent only when asked. The cast means a non-Activity context throws, which is caught, so
		// no broadcast goes out.
		if (notifyFinish) {
			// 告诉主界面
			try {
				Intent broadCastIntent = new Intent("load_ssl_finish_action");
				context.getPackageManager();
				((Activity) context).sendBroadcast(broadCastIntent);
			} catch (Exception e) {e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes each entry in fileDir whose name before the first dot differs from vers. For vers
	 * "5" it deletes "4.zip" but keeps "5.zip", "5.cer" and any name without a dot. An empty vers
	 * deletes nothing.
	 */
	private static void deleteOldSslFiles(String vers) {
		try {
			if (!CommonUtil.isEmpty(vers)) {
				File olderFileDir = new File(fileDir);

				if (olderFileDir.exists() && olderFileDir.isDirectory()) {
					File[] files = olderFileDir.listFiles();
					if (files != null && files.length > 0) {
						for (int i = 0; i < files.length; i++) {
							String name = files[i].getName();
							if (name.contains(".")) {
								name = name.substring(0, name.indexOf("."));
								if (!CommonUtil.isEmpty(name) && !name.trim().equals(vers.trim())) {
									deleteRecursively(files[i]);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {e.printStackTrace();
		}
	}

	/**
	 * sslvers is JSON text with a "vers" member, e.g. {"vers":"5"}. A missing or empty vers, or
	 * unparsable text, changes nothing beyond cancelling the running download thread.
	 */
	public static void loadSslConfig(Context context, String sslvers, boolean notifyFinish) {
		cancelSslThread();
		try {
			Map<String, Object> patchInfoMap = JSON.parseObject(sslvers, Map.class);
			if (patchInfoMap.containsKey("vers") && !CommonUtil.isEmpty(patchInfoMap.get("vers").toString())) {
				String vers0 = ""+patchInfoMap.get("vers").toString();
				// Files of other versions are removed before this version is looked up.
				deleteOldSslFiles(vers0);

				if (!CommonUtil.isEmpty(vers0)) {
					//保存ssl版本
					PrefsStore.putString("USER_INFO", context, sslVersKey, vers0);

					// Depends on setSslInfo having been called earlier, since the URL is sslInfo
					// plus "/downloadssl".
					sslDownloadUrl = getSslInfo()+"/downloadssl";
					PrefsStore.putString("USER_INFO", context, downloadUrlKey, sslDownloadUrl);

					// A bundled asset named after the version wins over any download. The flag is
					// cleared and the asset's file name is recorded for createSslSocketFactory.
					String localCertName = findSslAsset(context, vers0);
					if (!CommonUtil.isEmpty(localCertName)) {
						// 有本地证书
						ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG = false;
						ResponseResult.HTTPS_SSL_NAME = localCertName;

						notifySslLoadFinished(context, notifyFinish);
					} else {
						// Without an asset, a non-empty downloaded zip of this version means no
						// download is needed. Otherwise downloadSsl runs on a new thread, and this
						// branch sends no broadcast.
						if (!hasSslFile(context, vers0)) {
							sslThread = new SslDownloadThread(context, notifyFinish);
							sslThread.start();
						} else {
							ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG = true;
							notifySslLoadFinished(context, notifyFinish);
						}
					}
				}

			}
		} catch (Exception e) {e.printStackTrace();
		}
	}

	/**
	 * Resumes from the saved version. If its zip is absent, a download thread starts without
	 * notification; otherwise the downloaded certificate is marked active. With no saved version,
	 * nothing happens.
	 */
	public static void initSsl(Context context) {
		String certLocalVersion = PrefsStore.getString2("USER_INFO", context, sslVersKey);
		if (!CommonUtil.isEmpty(certLocalVersion)) {
			if (!hasSslFile(context, certLocalVersion)) {
				sslThread = new SslDownloadThread(context, false);
				sslThread.start();
			} else {
				cancelSslThread();
				ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG = true;
			}
		}
	}

	/**
	 * Looks only in the root of assets and returns the first file whose name before the first dot
	 * equals sslvers exactly, e.g. "5" matches "5.cer" but not "50.cer". Returns null if nothing
	 * matches or the listing fails.
	 */
	public static String findSslAsset(Context context, String sslvers) {
		AssetManager am = context.getAssets();
		String[] files = null;
		try {
			files = am.list("");
			if(files!=null && files.length>0) {
				for (String file : files) {
					if(file.contains(".")){
						String prefix = file.substring(0, file.indexOf("."));
						if(prefix.equals(sslvers)){
							return file;
						}
					}

				}
			}
		} catch (IOException e) {Log.e("tag", e.getMessage());
		}
		return null;
	}

	/**
	 * Runs only while external storage is mounted. It reads the URL and version from preferences,
	 * not from fields, so it works on a fresh thread or after initSsl.
	 */
	public static void downloadSsl(Context context, boolean notifyFinish) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		File partFile = null;
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				sslDownloadUrl = PrefsStore.getString2("USER_INFO", context, downloadUrlKey);
				downloadFileName = buildSslZipName(context, sslDownloadUrl);
				URL url = new URL(sslDownloadUrl);
				// 创建连接
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				int contentLength = conn.getContentLength();
				is = conn.getInputStream();
				File fileTmp = new File(fileDir);
				if (!fileTmp.exists()) {
					fileTmp.mkdirs();
				}

				downloadFile = new File(fileDir, downloadFileName);
				// partFile names the file to delete in finally. It is cleared only after a
				// complete write, so any failure removes the partial zip and hasSslFile will not
				// count it.
				partFile = downloadFile;
				fos = new FileOutputStream(downloadFile);

				byte[] buffer = new byte[1024];
				int len = 0;
				long total = 0;

				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
					total += len;
				}
				fos.close();
				fos = null;
				// getContentLength returns -1 when the server sends no length; in that case the
				// size check is skipped.
				if (contentLength >= 0 && total != contentLength) {
					throw new IOException("incomplete download");
				}
				partFile = null;
				ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG = true;

				// On success with notifyFinish set, uploadLog runs.
				if (notifyFinish) {
					uploadLog(context);
				}

			}
		} catch (Exception e) {e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			if (partFile != null && partFile.exists()) {
				partFile.delete();
			}
		}
	}

	/**
	 * Extracts into fileDir itself, next to the zip, and records the first non-directory entry as
	 * the certificate path. An empty archive leaves the previous path in preferences.
	 */
	public static void extractSslZip(Context context, File zipFile) throws ZipException {
		File[] files = ZipExtractor.extractZip(zipFile, fileDir, "<ZIP_PASSWORD>");// 解压密码
		if (files != null && files.length > 0) {
			sslFile = files[0];
			PrefsStore.putString("USER_INFO", context, sslResultPathKey, sslFile.getAbsolutePath());
		}
	}

	/**
	 * The name depends only on the saved version, e.g. version "5" gives "5.zip".
	 */
	public static String buildSslZipName(Context context, String url) {
		String sslvers = PrefsStore.getString2("USER_INFO", context, sslVersKey);
		return sslvers+".zip";
	}

	/**
	 * Drops the reference after interrupting, so a later load or init can start a fresh thread.
	 */
	public static void cancelSslThread() {
		if (sslThread != null) {
			try {
				sslThread.interrupt();
			} catch (Exception e) {e.printStackTrace();
			}
		}
		sslThread = null;
	}

	/**
	 * Matches a file whose name contains ".zip" or ".rar", is non-empty, and whose name before the
	 * first dot equals version, e.g. "5.zip" for "5". A missing fileDir gives false.
	 */
	public static boolean hasSslFile(Context context, String version) {
		boolean hasFile = false;
		File tmpFile = new File(fileDir);
		File[] files = tmpFile.listFiles();

		if (files != null && files.length > 0) {
			for (File file : files) {
				String fileName = file.getName();
				if(fileName.contains(".zip") || fileName.contains(".rar")){
					fileName = fileName.substring(0, fileName.indexOf("."));
					if (file.length() > 0 && fileName.equals(version)){
						hasFile = true;
						break;
					}
				}
			}
		}
		return hasFile;
	}

	public static InputStream openSslStream(Context context) throws IOException {
		InputStream inputStream = null;

		try {
			String url = PrefsStore.getString2("USER_INFO", context, downloadUrlKey);
			String zipName = buildSslZipName(context, url);

			File tmpZipFile = new File(fileDir, zipName);
			// Without a usable zip, a background download is started and null is returned, so the
			// caller gets no stream this time.
			if (!tmpZipFile.exists() || tmpZipFile.length() <= 0) {
				initSsl(context);
				return inputStream;
			}


			extractSslZip(context, tmpZipFile);
			String sslFilePath = PrefsStore.getString2("USER_INFO", context, sslResultPathKey);
			sslFile = new File(sslFilePath);
			// The stream is opened before the extracted file is deleted. On Android's Linux file
			// system an open stream stays readable after the delete, so the extracted certificate
			// does not stay on disk.
			inputStream = new FileInputStream(sslFile);
			if(sslFile.exists() && sslFile.length()>0) {
				sslFile.delete();
			}


		} catch (Exception e) {e.printStackTrace();
			// Any failure, including a ZipException, reaches the caller as an IOException.
			throw new IOException(e);
		}

		return inputStream;
	}


	/**
	 * Chooses the certificate source from the shared flag, parses one X.509 certificate and builds
	 * a key store holding only it. Any failure yields null, for example openSslStream returning
	 * null before the download finishes.
	 */
	public static SSLSocketFactory createSslSocketFactory(Context context) {
		TrustSocketFactory sslFactory = null;
		InputStream inputStream = null;
		try {

			if (!ResponseResult.DYNAMIC_DOWNLOAD_SSL_FLAG) {
				inputStream = context.getAssets().open(ResponseResult.HTTPS_SSL_NAME);
			} else {
				inputStream = openSslStream(context);
			}

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate ca = cf.generateCertificate(inputStream);
			inputStream.close();

			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// load(null) initializes an empty key store; without it setCertificateEntry throws.
			keyStore.load(null);
			keyStore.setCertificateEntry("trust", ca);
			sslFactory = new TrustSocketFactory(keyStore);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {e.printStackTrace();
				}
			}
		}
		return sslFactory;
	}

	// 上传日志
	public static void uploadLog(final Context context) {
		if (CommonUtil.isNetworkAvailable(context)) {
			//上传日志
			String sslInfo = SslCertManager.getSslPath();
			RequestSender uploads = new RequestSender(context);
			uploads.get(logDir, "qk_api_log.txt", sslInfo, null, new ResponseCallback() {

				@Override
				public void onResult(ResponseResult result) {
					if (result.code == ResponseResult.SUCESS_CODE) {
						try {
							TipMessage tipMessage = JSON.parseObject(result.data,
									TipMessage.class);
							PrefsStore.putObject("USER_INFO", context, "tip_message", tipMessage);
						} catch (Exception e) {
							CommonUtil.showToast(context, "示例对账APP提示:JSON格式错误");
						}
					}

				}
			});
		}

	}

	/**
	 * 递归删除文件/文件夹
	 *
	 * @param fileOrDirectory
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		// Files are deleted at once. A directory's children are removed first because File.delete
		// fails on a non-empty directory, and a null listing is treated as empty.
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
			return;
		}

		if (fileOrDirectory.isDirectory()) {
			File[] childFiles = fileOrDirectory.listFiles();
			// 删除空文件夹
			if (childFiles == null || childFiles.length == 0) {
				fileOrDirectory.delete();
				return;
			}
			// 递归删除文件夹下的子文件
			for (File child : childFiles) {
				deleteRecursively(child);
			}
			fileOrDirectory.delete();
		}
	}

	// 线程
	private static SslDownloadThread sslThread;

}
