/*
 * Picks one banner index at random, weighted by each item's weight. Both getImage overloads build
 * back-to-back integer ranges over the items that may be chosen, one range per item with a size
 * equal to its weight. getImageRandom then draws a number from 1 to the total and returns the
 * position whose range holds it. Items can be left out by index or by target.
 */
package com.lanbelix.app.lib.util;

import com.lanbelix.app.lib.model.definition.ModuleBannerItem;

import java.util.ArrayList;
import java.util.Random;

public class HelperBannerImage {
	private static class holderBanner {
		public int position;
		public int min_value;
		public int max_value;
	}

	/**
	 * Passes -1, which matches no index, so every item can be chosen.
	 */
	public static int getImage(ArrayList<ModuleBannerItem> items) {
		return getImage(items, -1);
	}

	public static int getImage(ArrayList<ModuleBannerItem> items, int own) {
		ArrayList<holderBanner> holders = new ArrayList<>();
		int max_count = 0;

		// Weighted ranges for every banner except the one at position "own"
		for (int i = 0; i < items.size(); i++) {
			if(i!=own) {
				holderBanner holder = new holderBanner();
				holder.position = i;
				// Example: weights 3 and 5 give ranges 1–3 and 4–8 and a total of 8; a draw of 6
				// returns the second item.
				holder.min_value = max_count + 1;
				holder.max_value = max_count + items.get(i).weight;
				max_count = holder.max_value;
				holders.add(holder);
			}
		}

		return getImageRandom(holders, max_count);
	}

	public static int getImage(ArrayList<ModuleBannerItem> items, String exclusive1, String exclusive2) {

		ArrayList<holderBanner> holders = new ArrayList<>();

		int max_count = 0;

		// Buscando los tipos de banner por target
		for (int i = 0; i < items.size(); i++) {
			// Items whose target equals either argument are skipped; equals is called on target,
			// so each item's target must be non-null.
			if (!items.get(i).target.equals(exclusive1) && !items.get(i).target.equals(exclusive2)) {
				holderBanner holder = new holderBanner();
				holder.position = i;
				holder.min_value = max_count + 1;
				holder.max_value = max_count + items.get(i).weight;
				max_count = holder.max_value;
				holders.add(holder);
			}
		}
		return getImageRandom(holders, max_count);
	}

	private static int getImageRandom(ArrayList<holderBanner> holders, int max_count) {
		Random r = new Random();
		// When no item can be chosen, or all weights are zero, max_count is 0 and nextInt throws
		// IllegalArgumentException.
		int generate = r.nextInt(max_count) + 1;

		for (int i = 0; i < holders.size(); i++) {
			if (holders.get(i).min_value <= generate && generate <= holders.get(i).max_value) {
				return holders.get(i).position;
			}
		}
		// Reached only when no range holds the draw; it draws again over the same ranges.
		return getImageRandom(holders, max_count);
	}
}
