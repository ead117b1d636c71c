package com.lanbelix.app.lib.util;

/**
 * Image fetcher that CacheManager can hold (setImageCache/getImageCache). Nothing fetches through
 * it: images are loaded by ImageLoader (Picasso), so it has no members.
 */
public class ImageFetcher {
}
