/*
 * Stand-in for the JMS server and the remote back end that this program talks to, neither of
 * which is part of this project: an embedded ActiveMQ broker at the address that
 * config/jndi.properties names, which relays each message that arrives on the relay queue to the
 * relay topic, and answers each message on the request queue with the same map, sent to its
 * JMSReplyTo. It runs until it is stopped.
 */
package com.dorvitec.stubs;

import com.dorvitec.jms.MessageConstants;
import com.dorvitec.util.ServiceLocator;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.broker.BrokerService;

public class BackEndStub implements MessageConstants {

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Back-end stand-in started.");
		Thread.currentThread().join();
	}

	public static void start() throws Exception {
		Properties jndi = new Properties();
		jndi.load(BackEndStub.class.getResourceAsStream("/config/jndi.properties"));
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(jndi.getProperty(Context.PROVIDER_URL));
		broker.start();

		ServiceLocator locator = ServiceLocator.getInstance();
		Connection connection = locator.getConnectionFactory(CONNECTION_FACTORY).createConnection();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageProducer producer = session.createProducer(null);
		Destination relayTopic = locator.getDestination(RELAY_TOPIC);
		session.createConsumer(locator.getDestination(RELAY_QUEUE))
				.setMessageListener(message -> forward(producer, relayTopic, message));
		session.createConsumer(locator.getDestination(REQUEST_QUEUE))
				.setMessageListener(message -> forward(producer, null, message));
		connection.start();
	}

	// Sends the message on to destination, or back to its JMSReplyTo where destination is null
	private static void forward(MessageProducer producer, Destination destination, Message message) {
		try {
			producer.send(destination != null ? destination : message.getJMSReplyTo(), message);
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

}
