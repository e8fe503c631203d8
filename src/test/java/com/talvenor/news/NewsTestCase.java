package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvenor.news.download.DownloadService;

import gate.GateServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The device and the outside world for a test: the app's folders cleaned, an SD card, a network,
 * a local HTTP server for feeds, pages and pictures, and the article gate's stand-in as the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NewsTestCase {

	protected static final File DATA = new File("/data/data/com.talvenor.news");
	protected static final File SD = new File("/sdcard/unews");
	private static GateServer gate;

	/**
	 * Android's own SAXParserFactory reports local names (its parser processes namespaces unless
	 * told not to); the JVM's default one does not, so the JVM is given one that does.
	 */
	public static class DeviceSaxParserFactory extends SAXParserFactory {
		private final SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();

		public DeviceSaxParserFactory() {
			jvm.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return jvm.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			jvm.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return jvm.getFeature(name);
		}
	}

	static {
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSaxParserFactory.class.getName());
	}

	protected Application app;
	protected HttpServer server;
	/** path → [content type, body] served by the local server; a missing path answers 404 */
	protected final Map<String, Object[]> served = new ConcurrentHashMap<String, Object[]>();

	@Before
	public void setUpDevice() throws Exception {
		delete(DATA);
		delete(SD);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		DownloadService.serviceStatus = DownloadService.SERVICE_STATUS_IDLE;
		if (gate == null) {
			gate = new GateServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(gate.port()));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Object[] page = served.get(exchange.getRequestURI().getPath());
			if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = (byte[]) page[1];
				exchange.getResponseHeaders().set("Content-Type", (String) page[0]);
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDownDevice() {
		server.stop(0);
		delete(DATA);
		delete(SD);
	}

	protected static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}

	/** A network of the given ConnectivityManager type, or none for -1. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected String serve(String path, String type, byte[] body) {
		served.put(path, new Object[] { type, body });
		return url(path);
	}

	protected String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** An RSS 2.0 feed of items {title, link, pubDate}, newest first, in the given encoding. */
	protected static byte[] rss(String encoding, String[]... items) throws Exception {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + encoding
				+ "\"?><rss version=\"2.0\"><channel><title>Feed</title><link>http://example.org/</link>");
		for (String[] item : items) {
			sb.append("<item><title>").append(item[0]).append("</title><link>").append(item[1])
					.append("</link><pubDate>").append(item[2]).append("</pubDate></item>");
		}
		return sb.append("</channel></rss>").toString().getBytes(encoding);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The online "set" command that LoadingActivity applies at the next start. */
	protected void onlineCommand(String cmd, String json) {
		app.getSharedPreferences("mobclick_agent_online_setting_" + app.getPackageName(), Context.MODE_PRIVATE)
				.edit().putString(cmd, json).commit();
	}

	/** Runs LoadingActivity and returns the screen that it starts. */
	protected Intent startApp() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the next started activity as the host does, after checking its class. */
	protected <T extends Activity> T next(Class<T> cls) throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		return start(cls, intent);
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The host binds DownloadService to the screens that ask for it. */
	protected DownloadService bindService() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(new Intent(app, DownloadService.class)));
		return service;
	}

	/** The app from its start to the loaded main grid, with the service bound. */
	protected UNewsMain startMain() throws Exception {
		Intent intent = startApp();
		bindService();
		UNewsMain main = start(UNewsMain.class, intent);
		final GridView grid = (GridView) main.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null);
		return main;
	}

	/** What the site tiles of the main grid show, in order. */
	protected static List<String> tiles(UNewsMain main) {
		idle();
		GridView grid = (GridView) main.findViewById(R.id.grid);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount() - 2; i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_text)).getText().toString());
		}
		return names;
	}
}
