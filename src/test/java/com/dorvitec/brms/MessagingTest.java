/*
 * Exercises the messaging jobs end to end against BackEndStub's embedded broker, which copies each
 * relay-queue message to the relay topic. JMSListener, started once before all tests, turns each
 * topic message back into a map and files it in relayCache under its messageID. A test sends, then
 * polls that cache for its id. Awaited entries are taken out of the shared cache, so they do not
 * carry over into other tests.
 */
package com.dorvitec.brms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvitec.cache.JDGCacheManager;
import com.dorvitec.cep.embargo.DocumentMeta;
import com.dorvitec.cep.embargo.JMSWrapper;
import com.dorvitec.jms.JMSListener;
import com.dorvitec.stubs.BackEndStub;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.drools.process.instance.impl.WorkItemImpl;
import org.drools.runtime.process.WorkItemHandler;
import org.drools.runtime.process.WorkItemManager;
import org.infinispan.Cache;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The messaging jobs against the back-end stand-in, with the relay listener started first, as
 * EmbargoDemo does.
 */
public class MessagingTest {

	/**
	 * This is the cache named by the relay queue's JNDI name, into which JMSListener.getInstance
	 * files what it hears on the relay topic.
	 */
	private static final Cache<Object, Object> relayCache = JDGCacheManager.getInstance().getCache(
			"jms/queue/relayQueue");

	/**
	 * Records a completion so a test can check whether, and with what, a handler completed its
	 * work item; completedId stays null if completeWorkItem never ran.
	 */
	static class RecordingManager implements WorkItemManager {
		Long completedId;
		Map<String, Object> results;

		@Override
		public void completeWorkItem(long id, Map<String, Object> results) {
			completedId = id;
			this.results = results;
		}

		@Override
		public void abortWorkItem(long id) {
		}

		@Override
		public void registerWorkItemHandler(String workItemName, WorkItemHandler handler) {
		}
	}

	/**
	 * The broker must be up before JMSListener.getInstance connects; if it can't connect,
	 * getInstance throws and keeps no listener.
	 */
	@BeforeClass
	public static void startBackEnd() throws Exception {
		BackEndStub.start();
		JMSListener.getInstance();
	}

	/**
	 * Polls every 10 ms and removes what it finds. The loop has no limit of its own, so only each
	 * test's 30-second timeout ends a wait for a message that never arrives.
	 */
	private static Object awaitRelayed(String messageId) throws InterruptedException {
		Object relayed;
		while ((relayed = relayCache.remove(messageId)) == null) {
			Thread.sleep(10);
		}
		return relayed;
	}

	/**
	 * Expects the wrapper's default send to carry documentMeta.toString() under id
	 * SendService.message0, with the relay topic as reply destination, and expects a send to an
	 * unlisted queue name to surface as a RuntimeException.
	 */
	@Test(timeout = 30000)
	public void jmsWrapperReportLandsInTheRelayCacheAndAFailedSendIsThrown() throws Exception {
		DocumentMeta documentMeta = new DocumentMeta();
		documentMeta.setName("report");
		JMSWrapper jmsWrapper = new JMSWrapper();
		jmsWrapper.setDocumentMeta(documentMeta);
		jmsWrapper.sendMessage();

		Map<?, ?> relayed = (Map<?, ?>) awaitRelayed("SendService.message0");
		assertEquals(documentMeta.toString(), relayed.get("message"));
		assertEquals("jms/topic/relayTopic", relayed.get("replyDestination"));

		try {
			jmsWrapper.sendMessage("jms/queue/unknownQueue");
			fail("a report that was not sent");
		} catch (RuntimeException expected) {
		}
	}

	/**
	 * The handler is expected to stamp messageID and a Long start time into the very map the test
	 * holds, so that map can be compared with what arrived. The same item, pointed at an unknown
	 * queue, must then throw and never complete.
	 */
	@Test(timeout = 30000)
	public void sendTaskHandlerStampsSendsAndCompletesOnlyWhenSent() throws Exception {
		HashMap<String, Object> outgoing = new HashMap<String, Object>();
		outgoing.put("body", "hello");
		WorkItemImpl workItem = new WorkItemImpl();
		workItem.setId(7);
		workItem.setParameter("destination", "jms/queue/relayQueue");
		workItem.setParameter("messageId", "send-1");
		workItem.setParameter("outgoingMessage", outgoing);
		RecordingManager manager = new RecordingManager();
		new SendTaskHandler().executeWorkItem(workItem, manager);

		assertEquals(Long.valueOf(7), manager.completedId);
		assertEquals("send-1", outgoing.get("messageID"));
		assertTrue(outgoing.get("start") instanceof Long);
		// Equality holds because JMSListener copies every MapMessage entry back into a HashMap, so
		// messageID and start come back as well.
		assertEquals(outgoing, awaitRelayed("send-1"));

		workItem.setParameter("destination", "jms/queue/unknownQueue");
		manager = new RecordingManager();
		try {
			new SendTaskHandler().executeWorkItem(workItem, manager);
			fail("a message that was not sent");
		} catch (RuntimeException expected) {
		}
		assertNull(manager.completedId);
	}

	/**
	 * Nothing is sent: the reply is put straight into the cache under the work item's messageId,
	 * and it must then be handed over as incomingMessage and removed.
	 */
	@Test(timeout = 30000)
	public void receiveTaskHandlerTakesTheReplyFromTheCache() {
		relayCache.put("receive-1", "reply");
		WorkItemImpl workItem = new WorkItemImpl();
		workItem.setId(8);
		workItem.setParameter("destination", "jms/queue/relayQueue");
		workItem.setParameter("messageId", "receive-1");
		RecordingManager manager = new RecordingManager();
		new ReceiveTaskHandler().executeWorkItem(workItem, manager);

		assertEquals(Long.valueOf(8), manager.completedId);
		assertEquals("reply", manager.results.get("incomingMessage"));
		assertFalse(relayCache.containsKey("receive-1"));
	}

	@Test(timeout = 30000)
	public void messageServiceReturnsTheBackEndsReplyOrThrowsWhenTheRequestIsNotSent() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("messageID", "request-1");
		request.put("body", "ping");
		// BackEndStub answers request-queue messages with the same map, which is why the expected
		// reply is the request itself.
		assertEquals(request, new MessageService().execute(request));

		// A Date does not fit in a MapMessage, so the request cannot be sent
		request.put("messageID", "request-2");
		request.put("body", new Date());
		try {
			new MessageService().execute(request);
			fail("a reply awaited for a request that was not sent");
		} catch (RuntimeException expected) {
		}
	}

}
