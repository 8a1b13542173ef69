package com.dorvitec.jms;

/**
 * JNDI names of the connection factory and destinations (config/jndi.properties), which also
 * name the reply caches (infinispan.xml), and the key of a message's id in the message map.
 */
public interface MessageConstants {

	String CONNECTION_FACTORY = "ConnectionFactory";
	String RELAY_QUEUE = "jms/queue/relayQueue";
	String RELAY_TOPIC = "jms/topic/relayTopic";
	String REQUEST_QUEUE = "jms/queue/requestQueue";
	String MESSAGE_ID = "messageID";

}
