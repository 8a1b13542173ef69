package com.dorvitec.jms;

import com.dorvitec.util.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.NamingException;

public class JMSSender implements MessageConstants {

	private static JMSSender sender;
	private Connection connection;
	private Session session;
	private MessageProducer producer;

	private JMSSender() throws Exception {
		connection = ServiceLocator.getInstance().getConnectionFactory(CONNECTION_FACTORY)
				.createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// No destination is fixed here: each message names its own
		producer = session.createProducer(null);
	}

	public static synchronized JMSSender getInstance() {
		if (sender == null) {
			try {
				sender = new JMSSender();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sender;
	}

	/**
	 * Sends the map to the destination that the JNDI name destination gives.
	 */
	public synchronized void sendMessage(String destination, HashMap<String, Object> message)
			throws JMSException {
		try {
			producer.send(ServiceLocator.getInstance().getDestination(destination),
					toMapMessage(session, message));
		} catch (NamingException e) {
			throw (JMSException) new JMSException(destination).initCause(e);
		}
	}

	/**
	 * The map travels as a MapMessage, so its values are strings and primitive wrappers.
	 */
	static MapMessage toMapMessage(Session session, HashMap<String, Object> message)
			throws JMSException {
		MapMessage mapMessage = session.createMapMessage();
		for (Map.Entry<String, Object> entry : message.entrySet()) {
			mapMessage.setObject(entry.getKey(), entry.getValue());
		}
		return mapMessage;
	}

	public void stop() throws JMSException {
		connection.close();
	}

}
