package com.dorvitec.brms;

import com.dorvitec.cache.JDGCacheManager;
import com.dorvitec.jms.JMSListener;

import java.util.HashMap;
import java.util.Map;

import org.drools.runtime.process.WorkItem;
import org.drools.runtime.process.WorkItemHandler;
import org.drools.runtime.process.WorkItemManager;
import org.infinispan.Cache;

public class ReceiveTaskHandler implements WorkItemHandler {

	public ReceiveTaskHandler() {
		// Initialize the JMS listener
		JMSListener.getInstance();
	}

	@Override
	public void executeWorkItem(WorkItem workItem, WorkItemManager manager) {

		String messageId = (String) workItem.getParameter("messageId");
		// The message destination or cache name
		String destination = (String) workItem.getParameter("destination");

		// The reply message received for the given messageId
		Object incomingMessage = null;

		System.out.println("ReceiveTaskHandler: " + destination + "\t"
				+ messageId);
		// Retrieve proper cache and poll it repeatedly for the message
		Cache<Object, Object> cache = JDGCacheManager.getInstance().getCache(
				destination);
		// Blocks this thread until a value appears under messageId. remove consumes it, so a
		// second work item with the same id keeps waiting. Cache exceptions are printed and
		// polling continues.
		while (incomingMessage == null) {
			try {
				// Attempt to remove the value for the corresponding messageId
				incomingMessage = cache.remove(messageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The work item completes only after a reply was taken; the process reads it back under
		// "incomingMessage".
		Map<String, Object> results = new HashMap<String, Object>();
		results.put("incomingMessage", incomingMessage);
		manager.completeWorkItem(workItem.getId(), results);
	}

	@Override
	public void abortWorkItem(WorkItem workItem, WorkItemManager manager) {

	}

}
