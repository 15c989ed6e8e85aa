/*
 * Blocking HTTP helpers built on HttpURLConnection: GET that returns the body as text, multipart
 * POST with text fields and JPEG files, and downloads into a folder. Each call opens its own
 * connection, treats any status other than 200 as an IOException, and disconnects in a finally
 * block. Text bodies are buffered by getStringData and capped at 512 KiB. Downloads stream through
 * downloadFile, which deletes the target file when the copy does not finish. The certificate flag
 * swaps in getSSLSocketFactory for HTTPS connections only.
 */
package us.renbenix.lib.network;

import android.os.SystemClock;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.renbenix.lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class HttpUtils {

	private static final String TAG = HttpUtils.class.getSimpleName();

	/**
	 * Values are in milliseconds. The connect timeout is set only by the GET methods and the read
	 * timeout only by post; the download methods set neither.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 55000;

	private static final String LINEND = "\r\n";

	private static final String MULTIPART_FROM_DATA = "multipart/form-data";

	private static final String PREFIX = "--";

	private static final String CHARSET_NAME = "UTF-8";

	private static final int BUFFER_SIZE = 8192;

	// json最长512K
	private static final int MAX_SAMPLE_LENGTH = (1 << 19);

	private HttpUtils() {
	}

	public static String get(String url, Map<String, String> params,
			boolean certificate) throws IOException, GeneralSecurityException {
		// The query string is built by getUrl; after that this works the same as the two-argument
		// get.
		url = getUrl(url, params);
		GLogger.d(TAG, url);
		URL httpUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		try {
			// This is a static setting, so it applies to HttpURLConnection objects created after
			// this call anywhere in the process, not just to this one.
			HttpURLConnection.setFollowRedirects(true);
			// Https
			if (conn instanceof HttpsURLConnection && certificate) {
				((HttpsURLConnection) conn)
						.setSSLSocketFactory(getSSLSocketFactory());
			}
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("accept-charset", "utf-8");
			conn.setRequestProperty("Content-Type", "text/xml");

			// getResponseCode sends the request. Any other success code, such as 204, still
			// throws.
			int statusCode = conn.getResponseCode();
			if (statusCode != 200) {
				throw new IOException("Http connect error,status code ="
						+ statusCode);
			}
			return getStringData(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	public static String get(String url, boolean certificate)
			throws IOException, GeneralSecurityException {
		GLogger.d(TAG, url);
		URL httpUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
		try {
			HttpURLConnection.setFollowRedirects(true);
			// Https
			if (conn instanceof HttpsURLConnection && certificate) {
				((HttpsURLConnection) conn)
						.setSSLSocketFactory(getSSLSocketFactory());
			}
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("accept-charset", "utf-8");
			conn.setRequestProperty("Content-Type", "text/xml");

			int statusCode = conn.getResponseCode();
			if (statusCode != 200) {
				throw new IOException("Http connect error,status code ="
						+ statusCode);
			}
			return getStringData(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Returns an empty string if encoding fails, which cannot happen in practice because UTF-8 is
	 * a charset every JVM must support.
	 */
	public static String encodeUrlInputParams(String param) {
		String s = "";
		try {
			s = URLEncoder.encode(param, CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
		}
		return s;
	}

	/**
	 * Returns only the file name, not the full path. The name is derived from the URL, so the same
	 * URL always maps to the same file.
	 */
	public static String download(String url, String downloadFolder)
			throws IOException {
		if (!FileUtils.checkFolder(downloadFolder)) {
			throw new IOException("Create folder(" + downloadFolder
					+ ") failed!");
		}
		GLogger.v(TAG, "Res Url:" + url);
		URL downloadUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) downloadUrl
				.openConnection();
		String fileName;
		try {
			HttpURLConnection.setFollowRedirects(true);

			int statusCode = conn.getResponseCode();
			if (statusCode != 200) {
				throw new IOException("Http connect error,status code ="
						+ statusCode);
			}

			GLogger.v(TAG, "File Url:" + url);
			// 获取文件的名称
			fileName = getNameAutomatic(url);

			File downFile = new File(downloadFolder + File.separator + fileName);
			// Any existing file counts as a finished download; its size is not checked, unlike the
			// overload that takes an IDownloadProcess.
			if (downFile.exists()) {
				return fileName;
			}

			downloadFile(downloadFolder, conn, fileName);
		} finally {
			conn.disconnect();
		}

		return fileName;
	}

	public static String download(String url, String downloadFolder,
			String downloadName) throws IOException {
		if (!FileUtils.checkFolder(downloadFolder)) {
			throw new IOException("Create folder(" + downloadFolder
					+ ") failed!");
		}
		GLogger.v(TAG, "Res Url:" + url);
		URL downloadUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) downloadUrl
				.openConnection();

		String fileName;
		try {
			HttpURLConnection.setFollowRedirects(true);

			int statusCode = conn.getResponseCode();
			if (statusCode != 200) {
				throw new IOException("Http connect error,status code ="
						+ statusCode);
			}

			GLogger.v(TAG, "File Url:" + url);
			// 获取文件的名称
			fileName = downloadName;

			File downFile = new File(downloadFolder + File.separator + fileName);
			if (downFile.exists()) {
				return fileName;
			}

			downloadFile(downloadFolder, conn, fileName);
		} finally {
			conn.disconnect();
		}

		return fileName;
	}

	public static String getNameAutomatic(String url)
			throws UnsupportedEncodingException {
		Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
		// A null url is replaced by an empty string, so every null URL maps to the same name.
		return fileNameGenerator.generate(url == null ? "" : url);
	}

	public static String download(String url, String downloadFolder,
			IDownloadProcess process) throws IOException {
		if (!FileUtils.checkFolder(downloadFolder)) {
			throw new IOException("Create folder(" + downloadFolder
					+ ") failed!");
		}
		URL downloadUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) downloadUrl
				.openConnection();
		String fileName;
		try {
			HttpURLConnection.setFollowRedirects(true);

			int statusCode = conn.getResponseCode();

			if (statusCode != 200) {
				throw new IOException("Http connect error,status code ="
						+ statusCode);
			}

			fileName = getNameAutomatic(url);

			// getContentLength is -1 when the server sends no length, such as with chunked
			// encoding. This overload rejects that case because the progress percentage divides by
			// fileSize.
			long fileSize = conn.getContentLength();
			if (fileSize < 0) {
				throw new IOException("Unkonw File Size!");
			}

			File downFile = new File(downloadFolder + File.separator + fileName);
			// A file of the wrong size is not reused; FileOutputStream overwrites it from the
			// start.
			if (downFile.exists() && downFile.length() == fileSize) {
				// On reuse the listener still gets setFileName and then finish, just with no rate
				// calls.
				process.setFileName(fileName);
				process.finish();
				return fileName;
			}

			process.setFileName(fileName);
			downloadFile(downloadFolder, conn, fileName, fileSize, process);
		} finally {
			conn.disconnect();
		}
		return fileName;
	}

	/**
	 * params is iterated directly, so it must not be null; jpegFiles may be null. Every file part
	 * uses the field name "file", with the map key as the filename.
	 */
	public static String post(String actionUrl, Map<String, String> params,
			Map<String, File> jpegFiles, boolean certificate) throws IOException, GeneralSecurityException {

		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成

		URL uri = new URL(actionUrl);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		try {
			if (conn instanceof HttpsURLConnection && certificate) {
				((HttpsURLConnection) conn)
						.setSSLSocketFactory(getSSLSocketFactory());
			}
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", CHARSET_NAME);
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);

			// For params {a=1} and no files, the body is "--B\r\n", the three part headers, a
			// blank line, "1\r\n", then "--B--\r\n", where B is the boundary.
			StringBuilder sb = new StringBuilder();
			// Post String
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX).append(BOUNDARY).append(LINEND);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET_NAME
						+ LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			try {
				outStream.write(sb.toString().getBytes(CHARSET_NAME));

				// 发送文件数据
				if (jpegFiles != null) {
					for (Map.Entry<String, File> file : jpegFiles.entrySet()) {
						StringBuilder sb1 = new StringBuilder();
						sb1.append(PREFIX).append(BOUNDARY).append(LINEND);
						sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
								+ file.getKey() + "\"" + LINEND);
						sb1.append("Content-Type: image/jpeg; charset="
								+ CHARSET_NAME + LINEND);
						sb1.append(LINEND);
						outStream.write(sb1.toString().getBytes(CHARSET_NAME));

						// The file is copied in 8192-byte chunks, so it is never held in memory in
						// full.
						InputStream is = new FileInputStream(file.getValue());
						try {
							byte[] buffer = new byte[BUFFER_SIZE];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
						} finally {
							close(is);
						}
						// This CRLF closes the file's part so the next boundary, or the closing
						// one, starts on its own line.
						outStream.write(LINEND.getBytes(CHARSET_NAME));
					}
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
						.getBytes(CHARSET_NAME);
				outStream.write(end_data);
				outStream.flush();
			} finally {
				// The output stream is closed before getResponseCode, so the server's reply is
				// read only after the whole body has been sent.
				close(outStream);
			}

			// 得到响应码
			int res = conn.getResponseCode();
			if (res != 200) {
				throw new IOException("Http connect error,status code =" + res);
			}
			return getStringData(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Builds a TLS socket factory whose trust managers come from a TrustManagerFactory using the
	 * platform's default algorithm, initialized with this key store; no key managers are supplied.
	 * It is used only when the caller passes certificate=true.
	 */
	private static SSLSocketFactory getSSLSocketFactory()
			throws GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("11111111111");
		// 得到默认算法
		String algorithm = TrustManagerFactory.getDefaultAlgorithm();
		// 得到tmf对象
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
		// 初始化证书keystore
		tmf.init(keyStore);
		// 创建sslcontext
		SSLContext context = SSLContext.getInstance("TLS");
		// 初始化
		context.init(null, tmf.getTrustManagers(), null);
		// 获取sslSocketFactory对象
		return context.getSocketFactory();
	}

	private static String getStringData(InputStream inputStream)
			throws IOException {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(inputStream);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte buffer[] = new byte[BUFFER_SIZE];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			int size = out.size();
			if (size > MAX_SAMPLE_LENGTH) {
				throw new IOException("Json Data too long, length =" + size);
			}
			// The bytes are always decoded as UTF-8, whatever charset the response headers
			// declare.
			return new String(out.toByteArray(), CHARSET_NAME);
		} finally {
			close(in);
		}
	}

	public static String getUrl(String path, Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(path);
		int length = sb.length();
		if (params == null || params.size() == 0) {
			if (sb.charAt(length - 1) == '?') {
				sb.deleteCharAt(length - 1);
			}
			return sb.toString();
		}
		if (sb.charAt(sb.length() - 1) != '?') {
			sb.append('?');
		}
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append('=');
			String value = entry.getValue();
			if (value != null) {
				// 参数有中文或需要编码
				sb.append(URLEncoder.encode(entry.getValue(), CHARSET_NAME));
			}
			sb.append('&');
		}
		// This drops the trailing '&'. At least one pair has been added by now, so one is always
		// present.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * 下载文件
	 */
	private static void downloadFile(String downloadFolder,
			HttpURLConnection conn, String fileName) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		// complete becomes true only after the stream reaches end of input. The finally block
		// closes the output first, then deletes the file if the copy did not finish, and the
		// nested finally still closes the input if closing the output throws.
		boolean complete = false;
		try {
			in = new FlushedInputStream(conn.getInputStream());
			out = new FileOutputStream(downloadFolder + File.separator
					+ fileName);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			complete = true;
		} finally {
			try {
				close(out);
			} finally {
				// A copy that did not finish leaves no partial file behind.
				if (!complete) {
					new File(downloadFolder + File.separator + fileName).delete();
				}
				close(in);
			}
		}
	}

	private static void downloadFile(String downloadFolder,
			HttpURLConnection conn, String fileName, long fileSize,
			IDownloadProcess process) throws IOException {

		// Progress reports are throttled on the uptime clock. The first rate call comes only after
		// more than updateInterval ms have passed since the copy began.
		long time0 = SystemClock.uptimeMillis();
		int updateInterval = process.getUpdateInterval();
		long time = time0;

		InputStream in = null;
		FileOutputStream out = null;
		boolean complete = false;

		try {
			in = new FlushedInputStream(conn.getInputStream());
			out = new FileOutputStream(downloadFolder + File.separator
					+ fileName);

			byte[] buffer = new byte[BUFFER_SIZE];

			int len;
			long sum = 0;

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);

				sum += len;
				long now = SystemClock.uptimeMillis();

				if ((now - time) > updateInterval) {
					// The math is in long so that 100 * sum cannot overflow int on large files.
					// For example, 4096 bytes of 16384 gives 25. The last chunk may not be
					// reported, so the listener may never see 100.
					int rate = (int) ((100 * sum) / fileSize);
					process.rate(rate);
					time = now;
				}

			}
			complete = true;
		} finally {
			try {
				close(out);
			} finally {
				// A copy that did not finish leaves no partial file behind.
				if (!complete) {
					new File(downloadFolder + File.separator + fileName).delete();
				}
				close(in);
			}
		}

		// This runs only after a full copy; if an exception is thrown, finish is never called.
		process.finish();
	}

	/**
	 * Both close helpers accept null and pass on any IOException thrown by close.
	 */
	private static void close(InputStream in) throws IOException {
		if (in != null) {
			in.close();
		}
	}

	private static void close(OutputStream out) throws IOException {
		if (out != null) {
			out.close();
		}
	}
}
