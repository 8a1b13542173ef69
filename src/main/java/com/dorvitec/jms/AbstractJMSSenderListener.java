package com.dorvitec.jms;

import java.util.HashMap;

import javax.jms.JMSException;

/**
 * Sends a request message and listens for its reply, which is kept in a cache under the
 * message's id.
 */
public abstract class AbstractJMSSenderListener implements MessageConstants {

	public abstract void sendMessage(HashMap<String, Object> message) throws JMSException;

}
