package com.example.ztjmt;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class StaticValue {
	/** The permission a sender must hold for the app's screens and MyBackService to take its broadcast. */
	public static final String BROADCAST_PERMISSION = "com.example.ztjmt.permission.BROADCAST";

	/**
	 * POSTs the text fields and the files (null entries left out) as multipart/form-data and returns
	 * the server's answer; throws when the server does not take it.
	 */
	public static String post(String url, Map<String, String> params, FormFile[] files) throws IOException {
		// The boundary, taken from the current time in milliseconds, separates the parts and must
		// not occur inside any of them.
		String boundary = "----ztjmt" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Each part starts with --boundary and ends in CRLF. Keys and file names are written
			// between the quotes as given.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
					+ (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
		}
		for (FormFile file : files) {
			if (file == null) {
				continue;
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFieldName() + "\"; filename=\""
					+ file.getFileName() + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getFile());
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the file.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with --, and closing the stream completes the body.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return answer(conn);
	}

	/** The server's answer to a request; throws when it did not take it. */
	public static String answer(HttpURLConnection conn) throws IOException {
		// Any status other than 200 throws, so callers only ever get the body of a 200 answer.
		if (conn.getResponseCode() != 200) {
			throw new IOException("server answered " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			answer.write(buf, 0, n);
		}
		in.close();
		// The answer is decoded as UTF-8 whatever charset the response names.
		return answer.toString("UTF-8");
	}
}
