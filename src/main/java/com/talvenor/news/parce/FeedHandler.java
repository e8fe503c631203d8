/*
 * Parses an RSS or Atom feed with SAX into a list of Item objects. getItems wraps the stream in a
 * reader of the given encoding and hands it to the reader from getParser, which registers this
 * handler. startDocument creates a fresh Feed, startElement raises flags and clears the text
 * buffer, and characters appends text while a flag is up. endElement copies the title, link and
 * date into the current Item, and adds the Item to the Feed when its item or entry tag closes. All
 * parse state lives in instance fields, so one handler should run one parse at a time.
 */
package com.talvenor.news.parce;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHandler extends DefaultHandler {
	//普通解析
	private Feed mFeed; 
	/**
	 * Holds the href attribute of the latest link tag, which is used in place of the tag's text
	 * when an item's link closes; it is cleared at every link end tag.
	 */
	private String mHrefAttribute;

	private Item mItem;
	/**
	 * Replaced at each start tag, so at an end tag it holds only the text seen after the most
	 * recent opening tag.
	 */
	private StringBuffer mSb;
	
	// temp:RSS/CHANNEL/ITEM
	private boolean isType = false;
	private boolean isFeed = false;
	private boolean isItem = false;
	private boolean isTitle = false;
	private boolean isLink = false;
	private boolean isPubdate = false;
	private boolean isGuid = false;
	private boolean isSource = false;
	private boolean isRss = false;
	private boolean hasDataBroken = true;
	

	private int maxItems = 1000;
	private int mNbrItems = 0;

	
	@Override
	public void startDocument() throws SAXException {
		mFeed = new Feed(); 
	}

	@Override 
	public void endDocument() throws SAXException {
		// This will be called when the feed has been successfully read
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException { 
		//解析rss
		mSb = new StringBuffer();
		// Tags are matched by localName ignoring case, so "pubDate" and "PUBDATE" both raise
		// isPubdate.
		String name = localName.trim();
		if (name.equalsIgnoreCase("rss") || name.equalsIgnoreCase("feed")) {
			isType = true;
		} else if (name.equalsIgnoreCase("channel") || name.equalsIgnoreCase("feed")) {
			isFeed = true;
		} else if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("entry")) {
			mItem = new Item();
			isItem = true;
		} else if (name.equalsIgnoreCase("title")) {
			isTitle = true;
		} else if (name.equalsIgnoreCase("link")) {
			// Atom links carry the URL in an href attribute rather than as text, and getValue
			// returns null when that attribute is absent.
			if (attributes != null)	{
			    mHrefAttribute = attributes.getValue("href");
			}
			isLink = true;
		} else if (name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("published")) {
			isPubdate = true;
		} else if (name.equalsIgnoreCase("guid") || name.equalsIgnoreCase("id")) {
			isGuid = true;
		} else if (name.equalsIgnoreCase("source")) {
			isSource = true;
		} 
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = localName.trim(); 
		if (name.equalsIgnoreCase("rss")) {
			isType = false;
		} else if (name.equalsIgnoreCase("feed")) {
			isType = false;
			isFeed = false;
		} else if (name.equalsIgnoreCase("channel")) {
			isFeed = false;
		} else if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("entry")) {
			if (mNbrItems <= maxItems) {
				mFeed.addItem(mItem); 
			}
			isItem = false;
		} else if (name.equalsIgnoreCase("title") && !isSource) {
			if (isItem) {
				mItem.mTitle = StringEscapeUtils.unescapeHtml(mSb.toString().trim());
			}
			isTitle = false;
		} else if (name.equalsIgnoreCase("link") && !isSource) {
			if (isItem) {
				// The href value wins over text content, so <link href="u"/> and <link>u</link>
				// both give "u".
				if (mHrefAttribute != null) {
            		mItem.mLink = mHrefAttribute;
				} else {
					mItem.mLink = mSb.toString().trim();
				}
		    }
			mHrefAttribute = null;
			isLink = false;
		} else if (name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("published")) {
			if (isItem) {
				// Stored as trimmed raw text; no date parsing happens here.
				mItem.mPubdate = mSb.toString().trim();
			}
			isPubdate = false;
		} else if (name.equalsIgnoreCase("source")) {
			isSource = false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException { 
		// isType stays true from the rss or feed start tag to its end, so text anywhere in the
		// document is appended; SAX may split one text node across calls, hence append rather than
		// assign.
		if (isType || isTitle || isLink || isPubdate || isGuid) {
			mSb.append(new String(ch, start, length));
		}	 
	}

	public List<Item> getItems(URL url, String encoding) throws IOException, SAXException, ParserConfigurationException {
		return getItems(url.openStream(), encoding);
	}

	public List<Item> getItems(InputStream in, String encoding) throws IOException, SAXException, ParserConfigurationException {
		// An unknown encoding name makes this throw UnsupportedEncodingException, an IOException,
		// before parsing starts.
		InputStreamReader is = new InputStreamReader(in, encoding);
		Log.i("rss hander ", "encoding -->" + encoding);
		try {
			getParser().parse(new InputSource(is));
		} finally {
			is.close();
		}
		// Reverses the returned list in place, e.g. items A, B, C in the feed come back as C, B,
		// A.
		Collections.reverse(mFeed.getItems());
		return mFeed.getItems();
	}

	public Item getFirstItem() {
		// Reversing again before taking index 0 yields the document's first item after getItems;
		// mFeed is null before any parse, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		Collections.reverse(mFeed.getItems());
		return  mFeed.getItems().get(0);
	}
	
	public boolean validFeed() {
		// Returns true without inspecting the parsed feed.
		return true;
	}
	
	private XMLReader getParser() throws SAXException, ParserConfigurationException {
		SAXParserFactory spf = SAXParserFactory.newInstance(); 
		SAXParser sp = spf.newSAXParser(); 
		XMLReader xr = sp.getXMLReader();
		// keep external entities out of the parsed feed
		try {
			// When the parser lacks a feature, setFeature throws a SAXException subclass, and the
			// catch lets parsing go on with the parser's default.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		xr.setContentHandler(this);

		return xr;
	}
}
