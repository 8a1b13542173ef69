/*
 * Sends a request map over JMS and then blocks until a reply stored under the same message ID
 * appears in a shared cache, returning that reply.
 */
package com.dorvitec.brms;

import com.dorvitec.cache.JDGCacheManager;
import com.dorvitec.jms.AbstractJMSSenderListener;
import com.dorvitec.jms.JMSSenderListener;
import com.dorvitec.jms.MessageConstants;

import java.util.HashMap;

import javax.jms.JMSException;

import org.infinispan.Cache;

public class MessageService implements MessageConstants {

	public Object execute(Object message) {

		AbstractJMSSenderListener command = JMSSenderListener.getInstance();

		@SuppressWarnings("unchecked")
		HashMap<String, Object> hashMap = (HashMap<String, Object>) message;
		// The caller must put a String under "messageID", because it is the cache key the reply is
		// read from.
		String messageID = (String) hashMap.get("messageID");

		try {
			command.sendMessage(hashMap);

		} catch (JMSException e1) {
			throw new RuntimeException(e1);
		}

		// Poll the cache repeatedly to see if the reply message has arrived
		Cache<Object, Object> cache = JDGCacheManager.getInstance().getCache(
				"jms/queue/requestQueue");
		Object response = null;
		// Spins with no pause or timeout until remove returns a value, which also deletes the
		// entry so each reply is taken once; cache errors are printed and polling continues.
		while (response == null) {
			try {
				response = cache.remove(messageID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}

}
