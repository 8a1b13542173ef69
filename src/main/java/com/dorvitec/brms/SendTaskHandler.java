package com.dorvitec.brms;

import com.dorvitec.jms.JMSSender;
import com.dorvitec.jms.MessageConstants;

import java.util.HashMap;

import javax.jms.JMSException;

import org.drools.runtime.process.WorkItem;
import org.drools.runtime.process.WorkItemHandler;
import org.drools.runtime.process.WorkItemManager;

public class SendTaskHandler implements MessageConstants, WorkItemHandler {

	@Override
	public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {

		// Destination to which the message will be sent
		String destination = (String) workItem.getParameter("destination");
		String messageId = (String) workItem.getParameter("messageId");

		// The message to be sent out
		Object outgoingMessage = workItem.getParameter("outgoingMessage");

		// Update outgoing message timestamp and messageID
		@SuppressWarnings("unchecked")
		HashMap<String, Object> hashMap = (HashMap<String, Object>) outgoingMessage;

		long time = System.currentTimeMillis();
		hashMap.put("start", time);
		hashMap.put("messageID", messageId);

		// Send message
		JMSSender command = JMSSender.getInstance();
		try {
			command.sendMessage(destination, hashMap);

		} catch (JMSException e1) {
			throw new RuntimeException(e1);
		}

		// Completes only once the message was sent; no results are returned to the process.
		manager.completeWorkItem(workItem.getId(), null);

	}

	@Override
	public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {

	}

}
