/*
 * Holds a process-wide LRU cache of extracted Info, keyed by service, URL and info type and capped
 * at 60 entries. Reads drop any entry whose expiry time has passed. Lookups lock on the cache
 * object.
 */
package com.torberix.musicdownloader.extract;

import android.util.LruCache;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.InfoItem;

public class InfoCache {

    /* Maximum number of Info that can be stored in LruCache */
    private static final int MAX_ITEMS_ON_CACHE = 60;

    /**
     * The single instance that ExtractorHelper uses.
     */
    public static final InfoCache INSTANCE = new InfoCache();


    /**
     * Contains Info.getServiceId() + Info.getUrl() + Info.getInfoType() as key
     */
    public static final LruCache<String, CacheData> LRU_CACHE = new LruCache<>(MAX_ITEMS_ON_CACHE);

    public static final class CacheData {
    public Info info;
    /**
     * Wall-clock milliseconds after which the entry counts as stale.
     */
    public long expireTimestamp;
    }

    public Info getFromKey(int serviceId, String url,
                           InfoItem.InfoType infoType) {
        synchronized (LRU_CACHE) {
            // The parts are concatenated with no separator, so serviceId 0, url "abc" and type
            // STREAM give "0abcSTREAM".
            final String key = serviceId + url + infoType.toString();
            CacheData cacheData = LRU_CACHE.get(key);
            if (cacheData != null) {
                // An entry whose expiry equals the current time is still returned. It expires only
                // once the time is strictly later.
                if (System.currentTimeMillis() > cacheData.expireTimestamp) {
                    // Cache expired
                    LRU_CACHE.remove(key);
                } else {
                    return cacheData.info;
                }
            }
            return null;
        }
    }
}
