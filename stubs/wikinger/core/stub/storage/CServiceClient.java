// Stand-in for the repository client library, which cannot be had here (see RepositoryServer).
package wikinger.core.stub.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Sends the calls of the client stand-ins to RepositoryServer by HTTP POST. A call and its answer are lines of
 * URL-encoded strings: the call is the method name and its arguments; the answer starts with an error message
 * (empty if none) followed by the results. Byte data travels Base64-encoded.
 */
public class CServiceClient {

	private final URL url;

	public CServiceClient(URL url) {
		this.url = url;
	}

	/**
	 * Returns the answer to the call, whose element 0 is empty; an error message of the server is thrown as the
	 * exception fault makes of it, no answer as RemoteException.
	 */
	public <X extends Exception> String[] call(Function<String, X> fault, String... request) throws X, RemoteException {
		String[] reply;
		try {
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(encode(request));
			}
			try (InputStream in = conn.getInputStream()) {
				reply = decode(in.readAllBytes());
			}
		} catch (IOException e) {
			throw new RemoteException("no answer from " + url, e);
		}
		if (reply[0].length() > 0)
			throw fault.apply(reply[0]);
		return reply;
	}

	static byte[] encode(String[] lines) {
		return Arrays.stream(lines).map(s -> URLEncoder.encode(s, StandardCharsets.UTF_8))
				.collect(Collectors.joining("\n")).getBytes(StandardCharsets.UTF_8);
	}

	static String[] decode(byte[] body) {
		return Arrays.stream(new String(body, StandardCharsets.UTF_8).split("\n", -1))
				.map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
	}
}
