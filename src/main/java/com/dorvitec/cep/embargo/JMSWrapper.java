/*
 * Sends a document's text as a JMS message map to a destination, naming a fixed reply topic, with
 * each send given a new message ID from a counter shared by all instances.
 */
package com.dorvitec.cep.embargo;

import com.dorvitec.jms.JMSSender;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class JMSWrapper {

	private static final StringBuilder messageIdBuilder = new StringBuilder(
			"SendService.message");
	private static final int prefixLength = messageIdBuilder.length();
	/**
	 * Starting at -1 makes the first ID SendService.message0, then SendService.message1.
	 */
	private static final AtomicInteger counter = new AtomicInteger(-1);

	private DocumentMeta documentMeta;


	public DocumentMeta getDocumentMeta() {
		return documentMeta;
	}

	public void setDocumentMeta(DocumentMeta documentMeta) {
		this.documentMeta = documentMeta;
	}

	public void sendMessage() {
		sendMessage("jms/queue/relayQueue");
	}


	public void sendMessage(String destination) {

		// Build the next message id from the shared prefix and counter
		String messageId;
		// The builder is shared static state, so cutting it back to the prefix and appending must
		// happen under one lock or concurrent sends could mix IDs.
		synchronized (messageIdBuilder) {
			messageIdBuilder.setLength(prefixLength);
			messageIdBuilder.append(counter.incrementAndGet());
			messageId = messageIdBuilder.toString();
		}

		HashMap<String, Object> message = new HashMap<String, Object>();
		// documentMeta must be set before sending, or toString throws.
		message.put("message", documentMeta.toString());
		message.put("callDestination", destination);
		message.put("replyDestination", "jms/topic/relayTopic");
		message.put("messageID", messageId);

		// Mark outgoing message timestamp
		long start = System.currentTimeMillis();
		message.put("start", start);

		JMSSender command = JMSSender.getInstance();
		try {
			command.sendMessage(destination, message);
		} catch (Exception e) {
			// The caller is told of a send failure
			throw new RuntimeException(e);
		}
	}

}
