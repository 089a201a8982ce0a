package android.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * Replacement for Android's legacy Apache HTTP helper android.net.http.AndroidHttpClient (not in android-all 15 nor
 * in httpclient 4.5): only getUngzippedContent, which the app's callers use.
 */
public final class AndroidHttpClient {

	private AndroidHttpClient() {
	}

	/** The entity's content, unzipped when its Content-Encoding names gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		Header encoding = entity.getContentEncoding();
		if (in != null && encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip")) {
			return new GZIPInputStream(in);
		}
		return in;
	}
}
