package gate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * Stand-in for the article gate http://gate.baidu.com/tc?from=opentc&src=<page url>, a transcoding
 * server: it answers that request by fetching <page url> and returning the page as it is. The app
 * reaches it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port()).
 */
public class GateServer implements HttpHandler {

	private final HttpServer server;

	public GateServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/tc", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int at = query == null ? -1 : query.indexOf("src=");
		byte[] page = null;
		String type = null;
		if (at >= 0) {
			try {
				// the page itself is fetched directly, never through this proxy again
				URLConnection conn = new URL(query.substring(at + 4)).openConnection(Proxy.NO_PROXY);
				type = conn.getContentType();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				page = out.toByteArray();
			} catch (IOException e) {
				page = null;
			}
		}
		if (page == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			if (type != null) {
				exchange.getResponseHeaders().set("Content-Type", type);
			}
			exchange.sendResponseHeaders(200, page.length);
			OutputStream os = exchange.getResponseBody();
			os.write(page);
			os.close();
		}
		exchange.close();
	}
}
