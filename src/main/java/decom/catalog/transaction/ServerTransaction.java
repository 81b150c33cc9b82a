package decom.catalog.transaction;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Calls of the company's web service. Each call is an HTTP POST of the params as a UTF-8 form, made
 * on its own thread; the call returns at once and exactly one callback follows on the main thread:
 * onResponse with the body of a 200 reply ("" when empty), else onErrorResponse.
 */
public class ServerTransaction {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Posts to serverAddress + webMethod, with a '/' between them when serverAddress has none.
	 * method (always 1, POST) and tag are not used.
	 */
	public void request(int method, String tag, String serverAddress, String webMethod, Map<String, String> params,
						OnResponseListener l) {
		String url = serverAddress != null && serverAddress.endsWith("/") ? serverAddress + webMethod
				: serverAddress + "/" + webMethod;
		requestUrl(method, tag, url, params, l);
	}

	public void requestUrl(int method, String tag, final String url, final Map<String, String> params,
						   final OnResponseListener l) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				String error;
				try {
					response = post(url, params);
					error = null;
				} catch (Exception e) {
					error = String.valueOf(e.getMessage());
				}
				final String body = response;
				final String errorText = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (errorText == null)
							l.onResponse(body);
						else
							l.onErrorResponse(errorText);
					}
				});
			}
		}).start();
	}

	private static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				String value = entry.getValue() == null ? "" : entry.getValue();
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		byte[] data = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();

			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + status);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public interface OnResponseListener {
		void onResponse(String response);

		void onErrorResponse(String error);
	}
}
