// Stand-in for the document repository server, which cannot be had here.
package wikinger.core.stub.storage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Small repository server for the client stand-ins (wikinger.document.stub.pool, .mime, .page), on the loopback
 * address only. Arguments: port (default 8080), storage folder (default "repository").
 * <p>
 * Every folder of the storage folder is a document pool, and every file placed in a pool folder a page document
 * (a document in the program's XML format, as File &gt; Save writes it; id "pool/file"). MIME documents made by
 * createDocument are kept in the folder .mime, one properties file each, and the pool entries that refer to them
 * ("uri = id release creationDate") in the file .pool of the pool folder. All is written at once, so it survives
 * a restart; the database given to connect is not looked at, there is one storage.
 */
public class RepositoryServer implements HttpHandler {

	/** path in front of the service names the locators' addresses end with */
	static final String PATH = "/repository/services/";

	static final String MIME_ID = "wikinger.document.storage.mime.CMimeDocumentId";
	static final String PAGE_ID = "wikinger.document.service.page.CPageDocumentId";

	private final File folder;
	private final File mime;

	private RepositoryServer(File folder) {
		this.folder = folder;
		mime = new File(folder, ".mime");
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "repository");
		new File(folder, ".mime").mkdirs();
		// answers at once instead of waiting for the client's acknowledgement (about 40 ms a call)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, new RepositoryServer(folder));
		server.start();
		System.out.println("repository stand-in at http://localhost:" + port + ", storage " + folder.getAbsolutePath());
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] request = CServiceClient.decode(exchange.getRequestBody().readAllBytes());
		List<String> reply = new ArrayList<String>();
		reply.add("");
		try {
			answer(exchange.getRequestURI().getPath().substring(PATH.length()) + "." + request[0], request, reply);
		} catch (Exception e) {
			reply.clear();
			reply.add(e.toString());
		}
		byte[] body = CServiceClient.encode(reply.toArray(new String[0]));
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// a[0] is the method name, a[1..] are its arguments
	private void answer(String call, String[] a, List<String> reply) throws IOException {
		switch (call) {
		case "DocumentPoolRepository.connect":
			reply.add("1");
			break;
		case "DocumentPoolRepository.getDocumentPoolId":
			if (Boolean.parseBoolean(a[2]))
				new File(folder, a[1]).mkdirs();
			reply.add(pool(a[1]).getName());
			break;
		case "DocumentPoolRepository.getDocumentPools":
			for (File f : folder.listFiles())
				if (f.isDirectory() && !f.isHidden())
					reply.add(f.getName());
			break;
		case "DocumentPoolRepository.getDocumentPoolName":
			reply.add(pool(a[1]).getName());
			break;
		case "DocumentPoolRepository.getDocumentUris": {
			TreeSet<String> uris = new TreeSet<String>(entries(pool(a[1])).stringPropertyNames());
			for (File f : pool(a[1]).listFiles())
				if (f.isFile() && !f.isHidden())
					uris.add(f.getName());
			reply.addAll(uris);
			break;
		}
		case "DocumentPoolRepository.getDocumentInfo": {
			// answers type, id and creation date, or nothing if there is no such document (release -1: the latest)
			String entry = entries(pool(a[1])).getProperty(a[2]);
			File page = new File(pool(a[1]), a[2]);
			if (entry != null) {
				String[] e = entry.split(" ");
				if (a[3].equals("-1") || a[3].equals(e[1]))
					Collections.addAll(reply, MIME_ID, e[0], e[2]);
			} else if (page.isFile() && !page.isHidden())
				Collections.addAll(reply, PAGE_ID, a[1] + "/" + page.getName(), String.valueOf(page.lastModified()));
			break;
		}
		case "DocumentPoolRepository.addDocument": {
			Properties entries = entries(pool(a[1]));
			String old = entries.getProperty(a[2]);
			int release = old == null ? 1 : Integer.parseInt(old.split(" ")[1]) + 1;
			entries.setProperty(a[2], a[3] + " " + release + " " + System.currentTimeMillis());
			store(entries, new File(pool(a[1]), ".pool"));
			reply.add(String.valueOf(release));
			break;
		}
		case "MimeDocumentRepository.createDocument": {
			String id = String.valueOf(mime.list().length + 1);
			Properties doc = new Properties();
			doc.setProperty("uri", a[1]);
			doc.setProperty("type", a[2]);
			doc.setProperty("data", a[3]);
			store(doc, new File(mime, id));
			Collections.addAll(reply, id, MIME_ID);
			break;
		}
		case "MimeDocumentRepository.getDocumentInfo":
			// answers source uri, type and size, or nothing if there is no such MIME document
			if (new File(mime, a[1]).isFile()) {
				Properties doc = load(new File(mime, a[1]));
				Collections.addAll(reply, doc.getProperty("uri"), doc.getProperty("type"),
						String.valueOf(Base64.getDecoder().decode(doc.getProperty("data")).length));
			}
			break;
		case "MimeDocumentRepository.getDocumentData":
			reply.add(load(new File(mime, a[1])).getProperty("data"));
			break;
		case "PageDocumentRepository.getDocumentData":
			reply.add(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(folder, a[1]).toPath())));
			break;
		default:
			throw new IOException("unknown call " + call);
		}
	}

	private File pool(String name) throws IOException {
		File pool = new File(folder, name);
		if (!pool.isDirectory() || pool.isHidden())
			throw new IOException("no document pool \"" + name + "\"");
		return pool;
	}

	private Properties entries(File pool) throws IOException {
		File file = new File(pool, ".pool");
		return file.isFile() ? load(file) : new Properties();
	}

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(file.toPath())) {
			properties.load(in);
		}
		return properties;
	}

	private static void store(Properties properties, File file) throws IOException {
		try (Writer out = Files.newBufferedWriter(file.toPath())) {
			properties.store(out, null);
		}
	}
}
