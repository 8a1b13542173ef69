package com.dorvitec.jms;

import com.dorvitec.util.ServiceLocator;

import java.util.HashMap;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.MapMessage;
import javax.jms.Session;

/**
 * Sends requests to the request queue with a temporary reply queue that it listens on; each
 * reply goes to the request queue's cache.
 */
public class JMSSenderListener extends AbstractJMSSenderListener {

	private static JMSSenderListener senderListener;
	private Session session;
	private MessageProducer producer;
	private Destination replyDestination;

	private JMSSenderListener() throws Exception {
		ServiceLocator locator = ServiceLocator.getInstance();
		Connection connection = locator.getConnectionFactory(CONNECTION_FACTORY).createConnection();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(locator.getDestination(REQUEST_QUEUE));
		replyDestination = session.createTemporaryQueue();
		// Replies are received in a session of their own, apart from the one that sends
		connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(replyDestination)
				.setMessageListener(new JMSListener(REQUEST_QUEUE));
		connection.start();
	}

	public static synchronized JMSSenderListener getInstance() {
		if (senderListener == null) {
			try {
				senderListener = new JMSSenderListener();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return senderListener;
	}

	@Override
	public synchronized void sendMessage(HashMap<String, Object> message) throws JMSException {
		MapMessage request = JMSSender.toMapMessage(session, message);
		request.setJMSReplyTo(replyDestination);
		producer.send(request);
	}

}
