/*
 * Tests for the parsing and formatting helpers, called directly without any screen: FeedHandler
 * turning RSS and Atom bytes into Items, SystemUtils parsing dates and turning them into display
 * text, and each loader's editImage rewriting the img tags of a page. The shared rss() builder
 * produces the RSS input.
 */
package com.talvenor.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvenor.news.download.RssOfflineLoader;
import com.talvenor.news.download.RssOnlineLoader;
import com.talvenor.news.parce.FeedHandler;
import com.talvenor.news.parce.Item;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;

/** The rules that the feed, list and download jobs rest on. */
public class RulesTest extends NewsTestCase {

	/**
	 * The text is encoded as UTF-8 and the same charset name is passed in, so the parser decodes
	 * what was written.
	 */
	private static List<Item> parse(String xml) throws Exception {
		return new FeedHandler().getItems(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
	}

	@Test
	public void feedHandlerReadsRssAndAtomOldestFirst() throws Exception {
		// The title is written with an escaped ampersand and must come back as a plain "&"; items
		// return in reverse feed order, so the feed's last item comes first.
		List<Item> rss = parse(new String(rss("UTF-8", new String[] { "New &amp;amp; hot", "http://a/2", "Thu, 17 Feb 2011 03:27:50 GMT" },
				new String[] { "Old", "http://a/1", "Wed, 16 Feb 2011 03:27:50 GMT" }), "UTF-8"));
		assertEquals(2, rss.size());
		assertEquals("Old", rss.get(0).mTitle);
		assertEquals("New & hot", rss.get(1).mTitle);
		assertEquals("http://a/2", rss.get(1).mLink);
		assertEquals("Thu, 17 Feb 2011 03:27:50 GMT", rss.get(1).mPubdate);

		// Atom links are taken from the href attribute; these entries carry no dates.
		List<Item> atom = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
				+ "<title>Feed</title><link href=\"http://a/\"/>"
				+ "<entry><title>Second</title><link href=\"http://a/e2\"/><id>2</id></entry>"
				+ "<entry><title>First</title><link href=\"http://a/e1\"/><id>1</id></entry></feed>");
		assertEquals(2, atom.size());
		assertEquals("First", atom.get(0).mTitle);
		assertEquals("http://a/e1", atom.get(0).mLink);
		assertEquals("http://a/e2", atom.get(1).mLink);
	}

	@Test
	public void datesParseInEachFeedFormat() throws Exception {
		// Each expected value comes from parsing with the matching format constant itself, so the
		// test holds in any time zone; formatDate returns epoch milliseconds as a string.
		long gmt = SystemUtils.SINA_DATE_FORMAT.parse("Thu, 17 Feb 2011 03:27:50 GMT").getTime();
		assertEquals(String.valueOf(gmt), SystemUtils.formatDate("Thu, 17 Feb 2011 03:27:50 GMT"));
		assertEquals(String.valueOf(SystemUtils.NetEasy_DATE_FORMAT.parse("2011-02-17 11:27:50").getTime()),
				SystemUtils.formatDate("2011-02-17 11:27:50"));
		assertEquals(String.valueOf(SystemUtils.BAIDU_DATE_FORMAT.parse("Thu, 17 Feb 2011 11:27:50").getTime()),
				SystemUtils.formatDate("Thu, 17 Feb 2011 11:27:50"));
		// null gives an empty string, and text matching no format comes back unchanged.
		assertEquals("", SystemUtils.formatDate(null));
		assertEquals("yesterday", SystemUtils.formatDate("yesterday"));
	}

	private static String show(long hoursAgo) {
		// The extra minute keeps each case off an exact boundary: show(3) is 3 h 1 min ago and
		// must read "3 h".
		return SystemUtils.formatToShow(String.valueOf(System.currentTimeMillis() - hoursAgo * 3600000L - 60000L),
				"just", "h", "today", "d");
	}

	@Test
	public void formatToShowBranches() {
		assertEquals("just", show(0));
		assertEquals("3 h", show(3));
		// 15 hours ago reads "today", 50 hours reads "2 d", and 400 hours (about 16 days) falls
		// through to a plain date.
		assertEquals("today", show(15));
		assertEquals("2 d", show(50));
		long old = System.currentTimeMillis() - 400 * 3600000L;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)),
				SystemUtils.formatToShow(String.valueOf(old), "just", "h", "today", "d"));
		assertEquals("", SystemUtils.formatToShow("", "just", "h", "today", "d"));
	}

	@Test
	public void editImageRewritesPictures() {
		String html = "<p><img src=\"http://a/x.jpg?w=1&amp;h=2\"><img src=\"http://a/y.gif\"><img src=\"/z.png\"><img src=\"http://a/w.png\"></p>";
		Document doc = Jsoup.parse(html);
		// With true, the offline loader drops the gif and the relative src and keeps the rest,
		// renamed ".res/f" plus the image's original index (0 and 3); the map goes from new name
		// to original address, with the escaped ampersand decoded.
		HashMap<String, String> map = RssOfflineLoader.getInstance().editImage(doc, true, "f");
		assertEquals(2, doc.select("img").size());
		assertEquals(".res/f0", doc.select("img").get(0).attr("src"));
		assertEquals(".res/f3", doc.select("img").get(1).attr("src"));
		assertEquals("http://a/x.jpg?w=1&h=2", map.get("f0"));
		assertEquals("http://a/w.png", map.get("f3"));
		assertEquals(2, map.size());

		doc = Jsoup.parse(html);
		// With false, every image is removed and the map is empty.
		assertTrue(RssOfflineLoader.getInstance().editImage(doc, false, "f").isEmpty());
		assertEquals(0, doc.select("img").size());

		// online pages keep their pictures' own addresses
		doc = Jsoup.parse(html);
		// The online loader drops the same two images but leaves the addresses unchanged.
		RssOnlineLoader.getInstance().editImage(doc, true, "f");
		assertEquals("http://a/x.jpg?w=1&h=2", doc.select("img").get(0).attr("src"));
		assertEquals(2, doc.select("img").size());
	}
}
