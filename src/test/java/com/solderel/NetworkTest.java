/*
 * Tests store XML loading and engine HTTP requests against a local HttpServer bound to a free port
 * on 127.0.0.1. The server records each request as method, URI and body in received, answers
 * /empty with no body and any other path with the current reply. LoadXml reads the bundled store
 * file and DownloadFile fetches one over HTTP; both hand their result over through GetXmlData.
 * HttpThread runs engine requests and reports each result under the engine log tag.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NetworkTest extends GameTestBase
{
	private static final String BUNDLE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<store>\n"
			+ "    <product sku=\"PRODUCT_COINS1\" />\n    <product sku=\"PRODUCT_GAMEACTIVITY\" />\n</store>";
	/**
	 * The leading spaces and the "junk" before <store> let the download test check that only the
	 * text from <store> to </store> is kept.
	 */
	private static final String ANSWER = "  junk <store><item/></store>\n";
	/** A store XML longer than one 1024-byte read. */
	private static final String LONG_XML = "<store>" + "<product sku=\"PRODUCT_COINS1\" />".repeat(40) + "</store>";
	/**
	 * Static and created only when null, so one HttpThread serves every run of the request test in
	 * this JVM.
	 */
	private static HttpThread sHttpThread;

	private HttpServer server;
	private final List<String> received = new ArrayList<String>();
	/**
	 * The reply is per test and is changed before a download to vary the answer.
	 */
	private String reply = ANSWER;

	@Before
	public void setUp() throws Exception
	{
		launch();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody())
			{
				in.transferTo(body);
			}
			received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
			// /empty answers 200 with no body: in sendResponseHeaders a length of -1 means no
			// body, whereas 0 would mean a chunked body.
			byte[] answer = exchange.getRequestURI().getPath().equals("/empty") ? new byte[0]
					: reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private String url(String aPath)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + aPath;
	}

	/**
	 * Binds a free port and closes the socket at once, leaving a port with nothing listening so
	 * that connections to it are refused.
	 */
	private static int closedPort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	@Test
	public void bundledStoreXmlIsTrimmedAndHandedOverOnce()
	{
		// The URL argument is not used for the bundled file; GetXmlData hands the text over once,
		// and a second call gives "".
		assertEquals(BUNDLE, IceWaveActivity.LoadXml("ignored", false));
		assertEquals(BUNDLE, IceWaveActivity.GetXmlData());
		assertEquals("", IceWaveActivity.GetXmlData());
	}

	@Test
	public void bundledStoreXmlLongerThanOneReadIsHandedOverWhole() throws Exception
	{
		// Builds a zip package holding only the store file, then swaps the activity's Resources
		// for ones backed by it, so LoadXml must join several reads to return LONG_XML whole.
		File apk = File.createTempFile("bundle", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk)))
		{
			zip.putNextEntry(new ZipEntry("assets/common/xml/bundle.xml"));
			zip.write(LONG_XML.getBytes(StandardCharsets.UTF_8));
		}
		// The activity's resources read their assets from that package alone.
		AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
		assets.addAssetPath(apk.getPath());
		Resources resources = activity.getResources();
		ReflectionHelpers.setField(activity, "mResources", new Resources(assets, resources.getDisplayMetrics(), resources.getConfiguration()));

		assertEquals(LONG_XML, IceWaveActivity.LoadXml("ignored", false));
	}

	@Test
	public void downloadedXmlOrErrorIsHandedOver() throws Exception
	{
		// get() waits for the download to finish before the result is read; the text around
		// <store> is cut, while a reply with no store element or a refused connection gives
		// "ERROR".
		new DownloadFile().execute(url("/store.xml")).get();
		assertEquals("<store><item/></store>", IceWaveActivity.GetXmlData());

		reply = LONG_XML;
		new DownloadFile().execute(url("/store.xml")).get();
		assertEquals(LONG_XML, IceWaveActivity.GetXmlData());

		reply = "no store today";
		new DownloadFile().execute(url("/store.xml")).get();
		assertEquals("ERROR", IceWaveActivity.GetXmlData());

		new DownloadFile().execute("http://127.0.0.1:" + closedPort() + "/store.xml").get();
		assertEquals("ERROR", IceWaveActivity.GetXmlData());
	}

	@Test
	public void engineRequestsRunAndTheirResultsReachTheEngine() throws Exception
	{
		if (sHttpThread == null)
		{
			sHttpThread = new HttpThread();
			sHttpThread.startThread2();
		}
		// Worked example: requests 7 and 8 get ANSWER, 30 ASCII characters, so returnCode 0 with
		// responseDataLength 30; request 9's empty body and request 10's refused connection both
		// give returnCode 1 with length 0.
		HttpThread.sendRequest(url("/scores?level=1"), "GET", null, 7);
		HttpThread.sendRequest(url("/scores"), "POST", "score=900".getBytes(StandardCharsets.UTF_8), 8);
		HttpThread.sendRequest(url("/empty"), "GET", null, 9);
		HttpThread.sendRequest("http://127.0.0.1:" + closedPort() + "/", "GET", null, 10);

		List<String> expected = List.of("addNativeResponses id=7 returnCode=0 responseDataLength=" + ANSWER.length(),
				"addNativeResponses id=8 returnCode=0 responseDataLength=" + ANSWER.length(),
				"addNativeResponses id=9 returnCode=1 responseDataLength=0",
				"addNativeResponses id=10 returnCode=1 responseDataLength=0");
		// Results come back on HttpThread's own thread, so the log is polled every 50 ms for up to
		// 10 seconds; containsAll ignores the order in which the requests finish.
		long end = System.currentTimeMillis() + 10000;
		while (!engine().containsAll(expected) && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		assertTrue(engine().toString(), engine().containsAll(expected));
		// The GET has an empty body, which leaves a trailing space after the URI.
		assertTrue(received.contains("GET /scores?level=1 "));
		assertTrue(received.contains("POST /scores score=900"));
	}
}
