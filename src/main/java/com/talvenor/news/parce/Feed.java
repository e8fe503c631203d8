package com.talvenor.news.parce;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one parsed feed, in the order FeedHandler adds them.
 */
public class Feed {

	private List<Item> mItems = new ArrayList<Item>();

	public void addItem(Item item) {
		mItems.add(item);
	}

	public List<Item> getItems() {
		return mItems;
	}
}
