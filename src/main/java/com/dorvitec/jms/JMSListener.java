package com.dorvitec.jms;

import com.dorvitec.cache.JDGCacheManager;
import com.dorvitec.util.ServiceLocator;

import java.util.Collections;
import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

public class JMSListener implements MessageConstants, MessageListener {

	private static JMSListener listener;
	private final String cacheName;
	private Connection connection;

	/**
	 * A listener that puts each reply map it receives into the cache cacheName under the map's
	 * messageID.
	 */
	JMSListener(String cacheName) {
		this.cacheName = cacheName;
	}

	/**
	 * The first call starts listening on the relay topic; its replies go to the relay queue's
	 * cache.
	 */
	public static synchronized JMSListener getInstance() {
		if (listener == null) {
			listener = new JMSListener(RELAY_QUEUE);
			try {
				ServiceLocator locator = ServiceLocator.getInstance();
				listener.connection = locator.getConnectionFactory(CONNECTION_FACTORY).createConnection();
				Session session = listener.connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				session.createConsumer(locator.getDestination(RELAY_TOPIC)).setMessageListener(listener);
				listener.connection.start();
			} catch (Exception e) {
				// A listener that is not listening is not kept, as its replies would never come
				listener = null;
				throw new RuntimeException(e);
			}
		}
		return listener;
	}

	@Override
	public void onMessage(Message message) {
		try {
			MapMessage mapMessage = (MapMessage) message;
			HashMap<String, Object> reply = new HashMap<String, Object>();
			for (Object name : Collections.list(mapMessage.getMapNames())) {
				reply.put((String) name, mapMessage.getObject((String) name));
			}
			JDGCacheManager.getInstance().getCache(cacheName).put(reply.get(MESSAGE_ID), reply);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	public void stop() throws JMSException {
		connection.close();
	}

}
