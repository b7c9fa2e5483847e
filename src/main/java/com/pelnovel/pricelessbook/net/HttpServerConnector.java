/*
 * Sends HTTP requests over HttpURLConnection and returns each response body as text: form-encoded
 * requests, requests built by initAnnotatedURLConnection, JSON bodies, multipart uploads of files
 * and form fields, and raw file uploads with progress. Most senders store their connection in the
 * inherited connection field, then disconnect it and set it to null in a finally block, so two
 * requests on one instance must not overlap. The "token" variants add the header from the abstract
 * getToken() when that returns non-null. A status other than 200 is handled by reading the error
 * body and throwing HttpNetworkException with the code and that body.
 */
package com.pelnovel.pricelessbook.net;

import android.annotation.SuppressLint;

import com.pelnovel.pricelessbook.common.Mylog;
import com.dalvoro.frameworkxt.android.util.UtilFile;
import com.dalvoro.frameworkxt.android.util.UtilSDKVersion;
import com.dalvoro.frameworkxt.net.HttpNetworkException;
import com.dalvoro.frameworkxt.net.HttpParam;
import com.dalvoro.frameworkxt.net.HttpProperty;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract only because subclasses must supply getToken(); everything else here builds on the
 * superclass's connection, boundary and annotated-request helpers.
 */
abstract public class HttpServerConnector extends
		com.dalvoro.frameworkxt.net.HttpServerConnector {

	/**
	 * Sends a request without a token header: a null or empty method becomes GET, and a body is
	 * written only for POST with a non-null encode.
	 */
	public String sendStandardRequest(String uri, String method, String encode)
			throws HttpNetworkException {
		Mylog.info("[" + method + "]" + uri + encode);
		String result = null;
		OutputStream os = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			// Assigns the shared field, which the finally block below disconnects and clears.
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setDoInput(true);
			// Output is enabled only for POST, so a GET never opens a request body.
			connection.setDoOutput(("POST".equalsIgnoreCase(method)));

			// For example null or "" gives "GET", while "post" is passed through as given.
			connection.setRequestMethod((method == null || ""
					.equals(method)) ? "GET" : method);

			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");

			// 设置连接最大时间
			connection.setConnectTimeout(20 * 1000);
			// 设置从主机读取数据超时
			connection.setReadTimeout(20 * 1000);

			/**
			 * 重要特性：在I/O传输的过程中，往往需要客户端或者服务器端首先计算要传输数据的长度。
			 * 因此分块传输可以使客户端或者服务器端编码和解码数据为其定义的块。 要发送意味着可以通过连接的输出流发送一个特定大小的分块。
			 * 这个分块需要客户端在发送之前指定输出流的类型。
			 */
			if (encode != null && "POST".equalsIgnoreCase(method)) {
				// Passing 0 selects the library's default chunk length, so the body is streamed
				// rather than buffered whole.
				connection
						.setChunkedStreamingMode(0);
				// The header counts bytes of the text in the default charset, so "a=1 "
				// gives 4.
				connection.setRequestProperty("Content-Length",
						String.valueOf(encode.getBytes().length));
			} else {
				// Reached for every non-POST method and for a POST whose encode is null.
				connection.setRequestProperty("Content-Length", "0");
			}
			// The stream stays null unless there is a POST body, which makes the write below a
			// no-op for GET.
			os = (encode == null || !"POST".equalsIgnoreCase(method)) ? null : connection
					.getOutputStream();
			if (os != null) {
				os.write(encode.getBytes());
				os.flush();
			}

			int buffLen = 1024;
			byte[] buff = new byte[buffLen];
			int read = -1;
			// getResponseCode sends the request if needed and waits for the status line; any code
			// other than exactly 200, including 201 or 204, takes the error branch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				bis = new BufferedInputStream(
						connection.getErrorStream());

				baos = new ByteArrayOutputStream();
				while ((read = bis.read(buff)) != -1) {
					baos.write(buff, 0, read);
				}

				// Because the catch below takes any Exception, this exception is wrapped once more
				// before it leaves the method.
				throw new HttpNetworkException("Request failed,"
						+ " response code = " + connection.getResponseCode()
						+ " " + baos);
			} else {
				bis = new BufferedInputStream(
						connection.getInputStream());

				baos = new ByteArrayOutputStream();
				while ((read = bis.read(buff)) != -1) {
					baos.write(buff, 0, read);
				}
			}

		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			// Close failures are swallowed so they cannot replace the result or the exception
			// already under way.
			try {
				if (bis != null) {
					bis.close();
				}
				if (os != null) {
					os.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}

			// Clearing the field means every later request must open or assign a fresh connection.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		Mylog.info("Response=" + baos.toString());
		// ByteArrayOutputStream.toString() decodes with the platform default charset, unlike the
		// JSON senders below, which decode as UTF-8.
		return baos != null ? baos.toString() : result;
	}

	/**
	 * 发送请求(携带令牌请求头)
	 */
	@Override
	public String sendRequest(String uri, String method, String encode)
			throws HttpNetworkException {
		// Same flow as sendStandardRequest, with one addition: a token header is set before the
		// timeouts and the body.
		Mylog.info("[" + method + "]" + uri + encode);
		String result = null;
		OutputStream os = null;
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(("POST".equalsIgnoreCase(method)));

			connection.setRequestMethod((method == null || ""
					.equals(method)) ? "GET" : method);

			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=utf-8");
			connection.setRequestProperty("Connection", "keep-alive");
			connection.setRequestProperty("Charsert", "UTF-8");
			// getToken() is called up to three times here, so it should return the same param each
			// time; the log masks the value as "***".
			if (getToken() != null) {
				Mylog.info(getToken().getName() + "=***");
				connection.setRequestProperty(getToken().getName(),
						getToken().getValue().toString());
			}

			// 设置连接最大时间
			connection.setConnectTimeout(20 * 1000);
			// 设置从主机读取数据超时
			connection.setReadTimeout(20 * 1000);

			/**
			 * 重要特性：在I/O传输的过程中，往往需要客户端或者服务器端首先计算要传输数据的长度。
			 * 因此分块传输可以使客户端或者服务器端编码和解码数据为其定义的块。 要发送意味着可以通过连接的输出流发送一个特定大小的分块。
			 * 这个分块需要客户端在发送之前指定输出流的类型。
			 */
			if (encode != null && "POST".equalsIgnoreCase(method)) {
				connection
						.setChunkedStreamingMode(0);
				connection.setRequestProperty("Content-Length",
						String.valueOf(encode.getBytes().length));
			} else {
				connection.setRequestProperty("Content-Length", "0");
			}
			os = (encode == null || !"POST".equalsIgnoreCase(method)) ? null : connection
					.getOutputStream();
			if (os != null) {
				os.write(encode.getBytes());
				os.flush();
			}

			int buffLen = 1024;
			byte[] buff = new byte[buffLen];
			int read = -1;
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				bis = new BufferedInputStream(
						connection.getErrorStream());

				baos = new ByteArrayOutputStream();
				while ((read = bis.read(buff)) != -1) {
					baos.write(buff, 0, read);
				}

				throw new HttpNetworkException("Request failed,"
						+ " response code = " + connection.getResponseCode()
						+ " " + baos);
			} else {
				bis = new BufferedInputStream(
						connection.getInputStream());

				baos = new ByteArrayOutputStream();
				while ((read = bis.read(buff)) != -1) {
					baos.write(buff, 0, read);
				}
			}

		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (os != null) {
					os.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		Mylog.info("Response=" + baos.toString());
		return baos != null ? baos.toString() : result;
	}

	/**
	 * The connection from initAnnotatedURLConnection is used here only to log its URL and method;
	 * the request itself is sent by super.sendAnnotatedRequest with the same params.
	 */
	public <T extends HttpParam> String sendStandardAnnotatedRequest(
			List<T> httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection(httpParams);
		Mylog.info(conn.getURL() + "(" + conn.getRequestMethod() + ")");
		for (int i = 0; i < httpParams.size(); i++) {
			Mylog.info(httpParams.get(i).getName() + "="
					+ httpParams.get(i).getValue());
		}
		String result = super.sendAnnotatedRequest(httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * The token header goes onto the inherited connection field, not the local conn, so it reaches
	 * the request only if super.sendAnnotatedRequest sends through that same field.
	 */
	public <T extends HttpParam> String sendTokenAnnotatedRequest(
			List<T> httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection(httpParams);
		Mylog.info(conn.getURL() + "(" + conn.getRequestMethod() + ")");
		for (int i = 0; i < httpParams.size(); i++) {
			Mylog.info(httpParams.get(i).getName() + "="
					+ httpParams.get(i).getValue());
		}
		if (getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		String result = super.sendAnnotatedRequest(httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Varargs form of the list overload above; it differs only in its log format, "[METHOD]URL".
	 */
	public <T extends HttpParam> String sendStandardAnnotatedRequest(
			T... httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection(httpParams);
		Mylog.info("[" + conn.getRequestMethod() + "]" + conn.getURL());
		for (int i = 0; i < httpParams.length; i++) {
			Mylog.info(httpParams[i].getName() + "="
					+ httpParams[i].getValue());
		}
		String result = super.sendAnnotatedRequest(httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Varargs form of the token sender, with the same rule that the token is set on the connection
	 * field.
	 */
	public <T extends HttpParam> String sendTokenAnnotatedRequest(
			T... httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection(httpParams);
		Mylog.info("[" + conn.getRequestMethod() + "]" + conn.getURL());
		for (int i = 0; i < httpParams.length; i++) {
			Mylog.info(httpParams[i].getName() + "="
					+ httpParams[i].getValue());
		}
		if (getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		String result = super.sendAnnotatedRequest(httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * file must be non-null, since its path and length are read for the log before the superclass
	 * sends anything.
	 */
	@Override
	public String sendPostFormFileRequestForString(String uri,
			String fileFieldName, String fileName, File file,
			List<? extends HttpParam> httpParams) throws HttpNetworkException {
		Mylog.info(uri + "(fileParamName=" + fileName + ",file="
				+ file.getAbsolutePath() + ",size=" + file.length()
				+ ")");
		String result = super.sendPostFormFileRequestForString(uri,
				fileFieldName, fileName, file, httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Logs the same values without the size and then delegates unchanged.
	 */
	@Override
	public <T extends HttpParam> String sendPostFormFileRequestForString(
			String uri, String fileFieldName, String fileName, File file,
			T... httpParams) throws HttpNetworkException {
		Mylog.info(uri + "(fileParamName=" + fileName + ",file="
				+ file.getAbsolutePath() + ")");
		String result = super.sendPostFormFileRequestForString(uri,
				fileFieldName, fileName, file, httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Only logs the lists; the files and params go to the superclass overload as they are.
	 */
	@Override
	public String sendPostFormFileRequestForString(String uri,
			List<? extends String> fileFieldNames,
			List<? extends File> files,
			List<? extends HttpParam> httpParams) throws HttpNetworkException {
		Mylog.info(uri);
		Mylog.info(httpParams);
		Mylog.info(fileFieldNames);
		Mylog.info(files);
		String result = super.sendPostFormFileRequestForString(uri,
				fileFieldNames, files, httpParams);
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Unlike the list overload, this one turns the params into multipart text first and passes
	 * that String to the superclass instead of the params.
	 */
	@Override
	public <T extends HttpParam> String sendPostFormFileRequestForString(
			String uri, List<? extends String> fileFieldNames,
			List<? extends File> files, T... httpParams)
			throws HttpNetworkException {
		Mylog.info(uri);
		Mylog.info(httpParams);
		Mylog.info(fileFieldNames);
		Mylog.info(files);
		String result = super.sendPostFormFileRequestForString(
				uri,
				fileFieldNames,
				files,
				getPostFormFileRequestParams(httpParams));
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Builds the multipart text for the params, then calls the private overload, which is chosen
	 * because its last argument is a String.
	 */
	public String sendPostFormFileArrayRequestForString(String uri,
			List<String> fileFieldNames,
			List<File[]> files,
			List<HttpParam> httpParams)
			throws HttpNetworkException {
		Mylog.info(uri);
		Mylog.info(httpParams);
		Mylog.info(fileFieldNames + ":" + files);
		String result = sendPostFormFileArrayRequestForString(
				uri,
				fileFieldNames,
				files,
				getPostFormFileRequestParams(httpParams));
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Opens the connection through the no-argument initAnnotatedURLConnection, then sends the
	 * params as a JSON object through the connection field, with the token header when there is
	 * one.
	 */
	public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(
			List<T> httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection();
		Mylog.info(conn.getURL() + "(" + conn.getRequestMethod() + ")");
		if (getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		ByteArrayOutputStream baos = sendJSONHttpRequestToByteArrayOutputStream(
				connection,
				getHttpRequestUrlMethod(),
				buildJsonRequestParams(httpParams)
						.toString());
		String result = null;
		try {
			// The body is decoded as UTF-8; a null buffer gives a null result.
			result = baos == null ? null : baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Same JSON flow with no token header; Content-Type is set here and again inside the helper,
	 * to the same value.
	 */
	public <T extends HttpParam> String sendStandardJSONBodyAnnotatedRequest(
			T... httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection();
		conn.setRequestProperty("Content-Type", "application/json");
		Mylog.info(conn.getURL() + " (" + conn.getRequestMethod() + ")");
		ByteArrayOutputStream baos = sendJSONHttpRequestToByteArrayOutputStream(
				connection,
				getHttpRequestUrlMethod(),
				buildJsonRequestParams(httpParams)
						.toString());
		String result = null;
		try {
			result = baos == null ? null : baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Varargs JSON sender with the token; buildJsonRequestParams returns "" when no params are
	 * given, so a POST then sends an empty body.
	 */
	public <T extends HttpParam> String sendJSONBodyAnnotatedRequest(
			T... httpParams) throws HttpNetworkException {
		HttpURLConnection conn = initAnnotatedURLConnection();
		conn.setRequestProperty("Content-Type", "application/json");
		Mylog.info(conn.getURL() + " (" + conn.getRequestMethod() + ")");
		if (getToken() != null) {
			Mylog.info(getToken().getName() + "=***");
			connection.setRequestProperty(getToken().getName(), getToken()
					.getValue().toString());
		}
		ByteArrayOutputStream baos = sendJSONHttpRequestToByteArrayOutputStream(
				connection,
				getHttpRequestUrlMethod(),
				buildJsonRequestParams(httpParams)
						.toString());
		String result = null;
		try {
			result = baos == null ? null : baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * 发送文件参数
	 * 
	 * @param file
	 *            要上传的文件
	 * @throws HttpNetworkException
	 */
	public <T extends HttpParam> String sendAnnotatedRequestFile(File file,
			RequestAsyncTask task,
			T... httpParams) throws HttpNetworkException {
		// The upload goes over a separate POST connection, and the connection from
		// initAnnotatedURLConnection is used only to log its URL and method.
		HttpURLConnection conn = buildPOSTConnection(getAnnotatedHttpRequestUrlString());
		HttpURLConnection orginConnection = initAnnotatedURLConnection();

		// Params become request headers, not body fields, because the body holds only the file
		// bytes; for example id=7 gives the header "id: 7". Each value must be non-null, since
		// toString() is called on it.
		for (HttpParam param : httpParams) {
			Mylog.info(param.getName() + "=" + param.getValue());
			conn.setRequestProperty(param.getName(), param.getValue()
					.toString());
		}

		if (getToken() != null) {
			conn.setRequestProperty(getToken().getName(), getToken().getValue()
					.toString());
		}

		Mylog.info("file=" + file.getAbsolutePath());
		Mylog.info(orginConnection.getURL() + " ("
				+ orginConnection.getRequestMethod() + ")");

		// task may be null, in which case no progress is published.
		ByteArrayOutputStream baos = sendFileHttpRequestToByteArrayOutputStream(
				conn,
				file,
				task);
		String result = null;
		try {
			result = baos == null ? null : baos.toString("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new HttpNetworkException(e);
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		}
		Mylog.info("Response=" + result);
		return result;
	}

	/**
	 * Turns each param into one multipart text part in the form "--boundary", a
	 * Content-Disposition line, the content type and transfer encoding lines, a blank line, then
	 * the value, each line ending in CRLF. No closing delimiter is added, so file parts can
	 * follow; no params give "".
	 */
	private <T extends HttpParam> String getPostFormFileRequestParams(
			T... httpParams) {
		StringBuffer sb = new StringBuffer();
		for (HttpParam httpParam : httpParams) {
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(
					httpParam.getName()).append("\"");
			sb.append("\r\n");
			sb.append("Content-Type: text/plain; charset=").append(
					"UTF-8").append("\r\n");
			sb.append("Content-Transfer-Encoding: 8bit").append("\r\n");
			sb.append("\r\n");
			sb.append(httpParam.getValue()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * List form of the builder above, with the same output for the same params.
	 */
	private String getPostFormFileRequestParams(
			List<? extends HttpParam> httpParams) {
		StringBuffer sb = new StringBuffer();
		for (HttpParam httpParam : httpParams) {
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(
					httpParam.getName()).append("\"");
			sb.append("\r\n");
			sb.append("Content-Type: text/plain; charset=").append(
					"UTF-8").append("\r\n");
			sb.append("Content-Transfer-Encoding: 8bit").append("\r\n");
			sb.append("\r\n");
			sb.append(httpParam.getValue()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Writes the prebuilt param parts, then one part per existing file under the field name at the
	 * same index, then the closing delimiter, and returns the body of a 200 response as text.
	 * fileFieldNames must have at least as many entries as files has arrays.
	 */
	private String sendPostFormFileArrayRequestForString(String uri,
			List<String> fileFieldNames,
			List<? extends File[]> files,
			String requestForStringParams) throws HttpNetworkException {
		InputStream fis = null;
		OutputStream os = null;
		InputStream is = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");

			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Connection",
					HttpProperty.Connection.KEEP_ALIVE);
			connection.setRequestProperty("User-Agent",
					HttpProperty.UserAgent.ANDROID);

			connection.setConnectTimeout(20 * 1000);
			connection.setReadTimeout(20 * 1000);
			connection.setUseCaches(false);
			// Redirects are not followed, so a 3xx status takes the non-200 path and throws.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			os = connection.getOutputStream();
			StringBuffer sb = new StringBuffer();
			os.write(requestForStringParams.getBytes());
			// One 512-byte buffer is reused for reading the files and then the response.
			byte[] buff = new byte[512];
			if (files != null) {
				for (int j = 0; j < files.size(); j++) {
					File[] paramFiles = files.get(j);
					String fileFieldName = fileFieldNames.get(j);
					for (File paramFile : paramFiles) {
						// Null or missing files are skipped with no part, so the field may end up
						// with fewer files than were passed.
						if (paramFile != null && paramFile.exists()) {
							// Closing the previous stream before opening the next keeps at most
							// one file open; the last one is closed in finally.
							if (fis != null) {
								fis.close();
							}
							fis = new FileInputStream(paramFile);
							sb.setLength(0);
							sb.append("--").append(boundary).append("\r\n");
							sb.append("Content-Disposition: form-data; name=\"")
									.append(fileFieldName).append("\"; filename=\"")
									.append(UtilFile.getInstance().getFilename(
											paramFile.getAbsolutePath())).append(
											"\"");
							sb.append("\r\n");
							sb.append("Content-Type: application/octet-stream; charset=")
									.append("UTF-8")
									.append("\r\n");
							// The part headers, then one more CRLF, give the blank line that
							// separates headers from the file content.
							os.write(sb.toString().getBytes());
							os.write("\r\n".getBytes());

							int len = -1;
							while ((len = fis.read(buff)) != -1) {
								os.write(buff, 0, len);
							}

							// A CRLF after the content comes before the next delimiter or the
							// closing one.
							os.write("\r\n".getBytes());
						}
					}
				}
			}
			sb.setLength(0);
			// Closing delimiter: with boundary "B" this writes "--B--" and CRLF.
			sb.append("--").append(boundary).append("--").append("\r\n");
			os.write(sb.toString().getBytes());

			os.flush();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(connection.getErrorStream());
			} else {
				is = new BufferedInputStream(connection.getInputStream());
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read = -1;
			while ((read = is.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			// The body is read before the status is checked, so the exception message carries the
			// server's error body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpNetworkException("Request failed, response code = "
						+ connection.getResponseCode() + " " + baos);
			}
			return baos == null ? null : baos.toString();
		} catch (FileNotFoundException e1) {
			throw new HttpNetworkException(e1);
		} catch (IOException e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	/**
	 * 发送文件请求,返回响应字节流
	 * 
	 * @param task
	 *            监听任务,可不传
	 * @throws HttpNetworkException
	 */
	@SuppressLint("NewApi")
	ByteArrayOutputStream sendFileHttpRequestToByteArrayOutputStream(
			HttpURLConnection conn,
			File file,
			RequestAsyncTask task)
			throws HttpNetworkException {
		// Uploads one file as the raw octet-stream body of conn, publishing progress to task, and
		// returns the buffered response body; conn becomes the shared connection field and is
		// disconnected at the end.
		if (conn == null) {
			throw new HttpNetworkException("The HttpURLConnection Un Initialized.");
		}
		connection = conn;
		long trafficBytesCounter = 0;
		int len = -1;
		byte[] buff = new byte[1024];
		InputStream fs = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		OutputStream os = null;
		InputStream is = null;
		long fileLength = file.length();
		try {
			fs = new FileInputStream(file);

			// From KitKat on, fixed-length streaming sends the body without buffering it all in
			// memory, but exactly fileLength bytes must then be written; keep-alive is also turned
			// off.
			if (UtilSDKVersion.hasKitKat()) {
				connection.setUseCaches(false);
				connection.setFixedLengthStreamingMode(fileLength);
				connection.setRequestProperty("Connection", "close");
				connection.setRequestProperty("http.keepAlive", "false");
			}
			// Integer.MAX_VALUE makes the connect wait effectively unbounded.
			connection.setConnectTimeout(Integer.MAX_VALUE);
			connection.setRequestProperty("Content-Type",
					"application/octet-stream");
			connection.setRequestProperty("Content-Length", String.valueOf(fileLength));
			if (getToken() != null) {
				connection.setRequestProperty(getToken().getName(),
						getToken()
								.getValue().toString());
			}
			os = connection.getOutputStream();

			while ((len = fs.read(buff)) != -1) {
				// Progress counts bytes read before each write; a 2500-byte file with this
				// 1024-byte buffer publishes 1024, 2048 and 2500, then 2500 once more after the
				// flush.
				trafficBytesCounter += (long) len;
				if (task != null) {
					task.publishMyProgress(fileLength, trafficBytesCounter);
				}
				os.write(buff, 0, len);
			}

			os.flush();

			if (task != null) {
				// 刷新进度条至完成
				task.publishMyProgress(fileLength, fileLength);
			}

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(connection.getErrorStream());
			} else {
				is = new BufferedInputStream(connection.getInputStream());
			}

			byteArrayOutputStream = new ByteArrayOutputStream();
			int read = -1;
			while ((read = is.read(buff)) != -1) {
				byteArrayOutputStream.write(buff, 0, read);
			}
			// Non-200 throws only after the error body is read, so the message includes it.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpNetworkException("Request failed, response code = "
						+ connection.getResponseCode() + " " + byteArrayOutputStream);
			}
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				// Closing a ByteArrayOutputStream has no effect, so the returned buffer can still
				// be read.
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (IOException e) {
			}

			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}

		return byteArrayOutputStream;
	}

	/**
	 * 发送JSON格式的POST Body请求,返回字节流数据
	 * 
	 * @throws HttpNetworkException
	 */
	ByteArrayOutputStream sendJSONHttpRequestToByteArrayOutputStream(
			HttpURLConnection conn,
			String method,
			String encode)
			throws HttpNetworkException {
		// Sends the connection field with a JSON body for POST, or with no body for GET, and
		// returns the buffered response; conn is only checked for null and given the Content-Type.
		if (conn == null) {
			throw new HttpNetworkException(
					"The HttpURLConnection Un Initialized.");
		}
		conn.setRequestProperty("Content-Type", "application/json");

		int buffLen = 1024;
		byte[] buff = new byte[buffLen];
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		try {
			// method must be non-null. A POST with a null encode, or any method other than POST
			// and GET, reaches the RuntimeException below, which the catch wraps in
			// HttpNetworkException.
			if (method.equalsIgnoreCase("POST") && encode != null) {
				Mylog.info(encode);
				// The field is replaced with getConnection() only for POST; a GET uses the
				// connection field as it already stands.
				connection = getConnection();

				// Content-Length counts UTF-8 bytes, so {"a":"é"} is 9 characters but 10 bytes,
				// since é takes two bytes.
				byte[] data = encode.getBytes("UTF-8");

				connection.setRequestProperty("Content-Length",
						String.valueOf(data.length));

				os = connection.getOutputStream();
				os.write(data);
				os.flush();
			} else if (method.equalsIgnoreCase("GET")) {
				// GET 请求不写请求体
			} else {
				throw new RuntimeException("Method Un Support Exception!");
			}

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				is = new BufferedInputStream(connection.getErrorStream());
			} else {
				is = new BufferedInputStream(connection.getInputStream());
			}

			baos = new ByteArrayOutputStream();
			int read = -1;
			while ((read = is.read(buff)) != -1) {
				baos.write(buff, 0, read);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpNetworkException("Request failed, response code = "
						+ connection.getResponseCode() + " " + baos);
			}
		} catch (Exception e) {
			throw new HttpNetworkException(e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}

			// Runs on success and on failure, so the caller never gets a connection back; it only
			// gets the closed but still readable buffer.
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		return baos;
	}

	/**
	 * Turns the params into a JSON object string: a null list gives "", an empty list gives "{}",
	 * a duplicate name keeps the last value (a=1 then a=2 gives {"a":2}), and a pair that put
	 * rejects makes the method return null.
	 */
	public <T extends HttpParam> String buildJsonRequestParams(List<T> httpParams) {
		if (httpParams == null) {
			return "";
		}
		JSONObject obj = new JSONObject();
		for (HttpParam param : httpParams) {
			try {
				obj.put(param.getName(), param.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
		return obj.toString();
	}

	/**
	 * Unlike the list overload, no params give "" rather than "{}"; any exception from put makes
	 * the method return null.
	 */
	public <T extends HttpParam> String buildJsonRequestParams(T... httpParams) {
		if (httpParams.length < 1) {
			return "";
		}
		JSONObject obj = new JSONObject();
		for (HttpParam param : httpParams) {
			try {
				obj.put(param.getName(), param.getValue());
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return obj.toString();
	}

	/**
	 * Sets each param as a header on the given connection; setRequestProperty replaces an earlier
	 * value under the same name, so the last duplicate wins.
	 */
	public void setHeaderParams(HttpURLConnection connection,
			HttpParam... reqHeaderParams) {
		for (HttpParam param : reqHeaderParams) {
			connection.setRequestProperty(param.getName(), param.getValue()
					.toString());
		}
	}

	/**
	 * A null result means no token header is sent; callers may call it several times for one
	 * request.
	 */
	abstract HttpParam getToken();
}
