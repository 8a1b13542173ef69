/*
 * Holds one Infinispan cache manager, built from infinispan.xml when the class loads, and hands
 * out named caches so senders and listeners share the same reply storage.
 */
package com.dorvitec.cache;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.infinispan.Cache;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;

public class JDGCacheManager {

	private static final JDGCacheManager cacheManager = new JDGCacheManager();
	private EmbeddedCacheManager manager;

	public static final JDGCacheManager getInstance() {
		return cacheManager;
	}

	private JDGCacheManager() {
		try {
			manager = new DefaultCacheManager("infinispan.xml");

		} catch (IOException e) {

			// If infinispan.xml cannot be read, the class load fails.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Callers pass a queue or destination name as the cache name.
	 */
	public Cache<Object, Object> getCache(String cacheName) {
		return manager.getCache(cacheName);
	}

}
