package com.dalvoro.frameworkxt.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 简介：HTTP服务器连接器<br>
 * 功能：按请求类的@HttpServer和调用它的请求方法的@HttpAction发送表单请求，以及multipart文件上传<br>
 * 
 */
public abstract class HttpServerConnector
{

	// 连接和读取超时（毫秒）
	private static final int TIMEOUT = 20 * 1000;

	// 字符集
	private static final String CHARSET = "UTF-8";

	// 表单请求的内容类型
	private static final String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded;charset=utf-8";

	// 当前连接，每次请求结束后断开并置空，所以同一个实例不能同时发送多个请求
	protected HttpURLConnection connection;

	// multipart 分隔符
	protected String boundary = "----" + UUID.randomUUID().toString().replace("-", "");

	/**
	 * 发送请求
	 * 
	 * @param uri
	 *            完整地址
	 * @param method
	 *            HTTP方法，空时为GET
	 * @param encode
	 *            已编码的表单参数，只在POST时作为请求体发送
	 * @return 响应内容
	 * @throws HttpNetworkException
	 */
	public String sendRequest(String uri, String method, String encode) throws HttpNetworkException
	{
		String requestMethod = (method == null || "".equals(method)) ? "GET" : method.toUpperCase(Locale.US);
		HttpURLConnection conn = openConnection(uri, requestMethod);
		conn.setRequestProperty("Content-Type", CONTENT_TYPE_FORM);
		return send(conn, ("POST".equals(requestMethod) && encode != null) ? getBytes(encode) : null);
	}

	/**
	 * 按注解发送表单请求
	 * 
	 * @param httpParams
	 *            请求参数
	 * @return 响应内容
	 * @throws HttpNetworkException
	 */
	public <T extends HttpParam> String sendAnnotatedRequest(List<T> httpParams) throws HttpNetworkException
	{
		String method = getHttpRequestUrlMethod();
		String encode = encodeParams(httpParams);
		if ("POST".equals(method))
		{
			return sendRequest(getAnnotatedHttpRequestUrlString(), method, encode);
		}
		// Other methods carry no body, so the parameters go into the query string.
		return sendRequest(appendQuery(getAnnotatedHttpRequestUrlString(), encode), method, null);
	}

	/**
	 * 按注解发送表单请求
	 * 
	 * @param httpParams
	 *            请求参数
	 * @return 响应内容
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendAnnotatedRequest(T... httpParams) throws HttpNetworkException
	{
		return sendAnnotatedRequest(Arrays.asList(httpParams));
	}

	/**
	 * 按注解创建连接（不连接），保存到connection并返回
	 * 
	 * @param httpParams
	 *            请求参数，GET时加到查询串
	 * @return 连接
	 * @throws HttpNetworkException
	 */
	protected <T extends HttpParam> HttpURLConnection initAnnotatedURLConnection(List<T> httpParams)
			throws HttpNetworkException
	{
		String url = getAnnotatedHttpRequestUrlString();
		String method = getHttpRequestUrlMethod();
		if (!"POST".equals(method))
		{
			url = appendQuery(url, encodeParams(httpParams));
		}
		connection = openConnection(url, method);
		connection.setRequestProperty("Content-Type", CONTENT_TYPE_FORM);
		return connection;
	}

	/**
	 * 按注解创建连接（不连接），保存到connection并返回
	 * 
	 * @param httpParams
	 *            请求参数，GET时加到查询串
	 * @return 连接
	 * @throws HttpNetworkException
	 */
	@SuppressWarnings("unchecked")
	protected <T extends HttpParam> HttpURLConnection initAnnotatedURLConnection(T... httpParams)
			throws HttpNetworkException
	{
		return initAnnotatedURLConnection(Arrays.asList(httpParams));
	}

	/**
	 * 获取当前连接，没有时按注解创建
	 * 
	 * @return 连接
	 * @throws HttpNetworkException
	 */
	protected HttpURLConnection getConnection() throws HttpNetworkException
	{
		return connection != null ? connection : initAnnotatedURLConnection();
	}

	/**
	 * 创建POST连接（不连接）
	 * 
	 * @param url
	 *            完整地址
	 * @return 连接
	 * @throws HttpNetworkException
	 */
	protected HttpURLConnection buildPOSTConnection(String url) throws HttpNetworkException
	{
		HttpURLConnection conn = openConnection(url, "POST");
		conn.setDoOutput(true);
		return conn;
	}

	/**
	 * 获取调用它的请求方法的完整地址：serverName:serverPort/action
	 * 
	 * @return 地址
	 * @throws HttpNetworkException
	 */
	protected String getAnnotatedHttpRequestUrlString() throws HttpNetworkException
	{
		HttpServer server = getClass().getAnnotation(HttpServer.class);
		if (server == null)
		{
			throw new HttpNetworkException("No @HttpServer on " + getClass().getName());
		}
		return server.serverName() + ":" + server.serverPort() + "/" + getHttpAction().action();
	}

	/**
	 * 获取调用它的请求方法的HTTP方法
	 * 
	 * @return HTTP方法（大写），空时为GET
	 * @throws HttpNetworkException
	 */
	protected String getHttpRequestUrlMethod() throws HttpNetworkException
	{
		String method = getHttpAction().method();
		return "".equals(method) ? "GET" : method.toUpperCase(Locale.US);
	}

	/**
	 * 上传一个文件（multipart/form-data）
	 * 
	 * @param uri
	 *            完整地址
	 * @param fileFieldName
	 *            文件参数名
	 * @param fileName
	 *            文件名
	 * @param file
	 *            文件
	 * @param httpParams
	 *            文本参数
	 * @return 响应内容
	 * @throws HttpNetworkException
	 */
	public String sendPostFormFileRequestForString(String uri, String fileFieldName, String fileName, File file,
			List<? extends HttpParam> httpParams) throws HttpNetworkException
	{
		return sendMultipart(uri, buildTextParts(httpParams), Collections.singletonList(fileFieldName),
				Collections.singletonList(fileName), Collections.singletonList(file));
	}

	/**
	 * 上传一个文件（multipart/form-data）
	 * 
	 * @see #sendPostFormFileRequestForString(String, String, String, File, List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendPostFormFileRequestForString(String uri, String fileFieldName,
			String fileName, File file, T... httpParams) throws HttpNetworkException
	{
		return sendMultipart(uri, buildTextParts(Arrays.asList(httpParams)), Collections.singletonList(fileFieldName),
				Collections.singletonList(fileName), Collections.singletonList(file));
	}

	/**
	 * 上传多个文件（multipart/form-data），文件名取自文件本身
	 * 
	 * @param uri
	 *            完整地址
	 * @param fileFieldNames
	 *            文件参数名，与文件按位置对应
	 * @param files
	 *            文件
	 * @param httpParams
	 *            文本参数
	 * @return 响应内容
	 * @throws HttpNetworkException
	 */
	public String sendPostFormFileRequestForString(String uri, List<? extends String> fileFieldNames,
			List<? extends File> files, List<? extends HttpParam> httpParams) throws HttpNetworkException
	{
		return sendMultipart(uri, buildTextParts(httpParams), fileFieldNames, null, files);
	}

	/**
	 * 上传多个文件（multipart/form-data），文件名取自文件本身
	 * 
	 * @see #sendPostFormFileRequestForString(String, List, List, List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends HttpParam> String sendPostFormFileRequestForString(String uri,
			List<? extends String> fileFieldNames, List<? extends File> files, T... httpParams)
			throws HttpNetworkException
	{
		return sendMultipart(uri, buildTextParts(Arrays.asList(httpParams)), fileFieldNames, null, files);
	}

	/**
	 * 上传多个文件（multipart/form-data），文本参数已编码
	 * 
	 * @param encodedTextParts
	 *            已编码的文本部分（每部分以"--"+boundary开头，以CRLF结束）
	 * @see #sendPostFormFileRequestForString(String, List, List, List)
	 */
	public String sendPostFormFileRequestForString(String uri, List<? extends String> fileFieldNames,
			List<? extends File> files, String encodedTextParts) throws HttpNetworkException
	{
		return sendMultipart(uri, encodedTextParts, fileFieldNames, null, files);
	}

	/**
	 * Finds the @HttpAction of the request method that called into this connector: the first
	 * stack frame that runs an annotated method declared in this class or one of its superclasses.
	 */
	private HttpAction getHttpAction() throws HttpNetworkException
	{
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = getClass(); c != null && c != Object.class; c = c.getSuperclass())
		{
			hierarchy.add(c);
		}
		for (StackTraceElement element : Thread.currentThread().getStackTrace())
		{
			for (Class<?> c : hierarchy)
			{
				if (!c.getName().equals(element.getClassName()))
				{
					continue;
				}
				for (Method method : c.getDeclaredMethods())
				{
					if (method.getName().equals(element.getMethodName()) && method.isAnnotationPresent(HttpAction.class))
					{
						return method.getAnnotation(HttpAction.class);
					}
				}
			}
		}
		throw new HttpNetworkException("No @HttpAction method of " + getClass().getName() + " is calling");
	}

	/**
	 * Opens (does not connect) a connection with the common settings. URL.openConnection() keeps
	 * the JVM proxy settings in force.
	 */
	private HttpURLConnection openConnection(String url, String method) throws HttpNetworkException
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setDoInput(true);
			conn.setDoOutput("POST".equals(method));
			conn.setUseCaches(false);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Charset", CHARSET);
			return conn;
		}
		catch (IOException e)
		{
			throw new HttpNetworkException(e);
		}
	}

	/**
	 * Writes the body (if any), reads the response as UTF-8 and always disconnects and clears the
	 * connection field. Any status other than 200 fails with the error body in the message.
	 */
	private String send(HttpURLConnection conn, byte[] body) throws HttpNetworkException
	{
		connection = conn;
		OutputStream os = null;
		InputStream is = null;
		try
		{
			if (body != null)
			{
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(body.length);
				os = conn.getOutputStream();
				os.write(body);
				os.flush();
			}
			int code = conn.getResponseCode();
			is = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (is != null)
			{
				byte[] buff = new byte[1024];
				int read;
				while ((read = is.read(buff)) != -1)
				{
					baos.write(buff, 0, read);
				}
			}
			String result = baos.toString(CHARSET);
			if (code != HttpURLConnection.HTTP_OK)
			{
				throw new HttpNetworkException("Request failed, response code = " + code + " " + result);
			}
			return result;
		}
		catch (IOException e)
		{
			throw new HttpNetworkException(e);
		}
		finally
		{
			closeQuietly(os);
			closeQuietly(is);
			conn.disconnect();
			connection = null;
		}
	}

	/**
	 * Sends text parts, then one part per non-null file, then the closing delimiter. fileNames may
	 * be null, and then each file's own name is used.
	 */
	private String sendMultipart(String uri, String textParts, List<? extends String> fileFieldNames,
			List<String> fileNames, List<? extends File> files) throws HttpNetworkException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try
		{
			if (textParts != null)
			{
				body.write(getBytes(textParts));
			}
			for (int i = 0; files != null && i < files.size(); i++)
			{
				File file = files.get(i);
				if (file == null)
				{
					continue;
				}
				String fileName = fileNames != null ? fileNames.get(i) : file.getName();
				StringBuilder sb = new StringBuilder();
				sb.append("--").append(boundary).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(fileFieldNames.get(i))
						.append("\"; filename=\"").append(fileName).append("\"\r\n");
				sb.append("Content-Type: application/octet-stream\r\n\r\n");
				body.write(getBytes(sb.toString()));
				InputStream fis = new FileInputStream(file);
				try
				{
					byte[] buff = new byte[1024];
					int read;
					while ((read = fis.read(buff)) != -1)
					{
						body.write(buff, 0, read);
					}
				}
				finally
				{
					fis.close();
				}
				body.write(getBytes("\r\n"));
			}
			body.write(getBytes("--" + boundary + "--\r\n"));
		}
		catch (IOException e)
		{
			throw new HttpNetworkException(e);
		}

		HttpURLConnection conn = buildPOSTConnection(uri);
		conn.setRequestProperty("Connection", HttpProperty.Connection.KEEP_ALIVE);
		conn.setRequestProperty("User-Agent", HttpProperty.UserAgent.ANDROID);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		return send(conn, body.toByteArray());
	}

	/**
	 * One text part per parameter; a null value is sent as empty text.
	 */
	private String buildTextParts(List<? extends HttpParam> httpParams)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; httpParams != null && i < httpParams.size(); i++)
		{
			HttpParam param = httpParams.get(i);
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(param.getName()).append("\"\r\n");
			sb.append("Content-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n");
			sb.append(param.getValue() == null ? "" : param.getValue().toString()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * name=value pairs joined by '&', both URL-encoded as UTF-8; a null value gives "name=".
	 */
	private String encodeParams(List<? extends HttpParam> httpParams) throws HttpNetworkException
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (int i = 0; httpParams != null && i < httpParams.size(); i++)
			{
				HttpParam param = httpParams.get(i);
				if (sb.length() > 0)
				{
					sb.append('&');
				}
				sb.append(URLEncoder.encode(param.getName(), CHARSET)).append('=');
				if (param.getValue() != null)
				{
					sb.append(URLEncoder.encode(param.getValue().toString(), CHARSET));
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HttpNetworkException(e);
		}
		return sb.toString();
	}

	private static String appendQuery(String url, String query)
	{
		if (query.length() == 0)
		{
			return url;
		}
		if (url.indexOf('?') < 0)
		{
			return url + "?" + query;
		}
		return (url.endsWith("?") || url.endsWith("&")) ? url + query : url + "&" + query;
	}

	private static byte[] getBytes(String text) throws HttpNetworkException
	{
		try
		{
			return text.getBytes(CHARSET);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HttpNetworkException(e);
		}
	}

	private static void closeQuietly(java.io.Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
		}
	}

}
