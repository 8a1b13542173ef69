/*
 * Runs the embargo rules and the reporting process in one session against BackEndStub. Two
 * documents must stay unpublished until the rules' clock reaches their publish dates. The process
 * must then finish at once with a reply whose report shows a published document.
 */
package com.dorvitec.cep.embargo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvitec.brms.ReceiveTaskHandler;
import com.dorvitec.stubs.BackEndStub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseConfiguration;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.conf.EventProcessingOption;
import org.drools.io.ResourceFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.process.ProcessInstance;
import org.drools.runtime.process.WorkflowProcessInstance;
import org.junit.Test;

public class EmbargoDemoTest {

	@Test(timeout = 120000)
	public void embargoIsLiftedAtThePublishDateAndTheProcessReceivesTheFirstReport() throws Exception {
		BackEndStub.start();
		KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
		kbuilder.add(ResourceFactory.newClassPathResource("EmbargoDemo.drl"), ResourceType.DRL);
		kbuilder.add(ResourceFactory.newClassPathResource("bpmn2/CEPReporting.bpmn"), ResourceType.BPMN2);
		// Passing the errors text as the message shows what did not compile whenever the count is
		// not zero.
		assertEquals(kbuilder.getErrors().toString(), 0, kbuilder.getErrors().size());
		KnowledgeBaseConfiguration kbaseConfig = KnowledgeBaseFactory.newKnowledgeBaseConfiguration();
		// STREAM puts the session in event-stream mode, where rules can use temporal operators
		// over events.
		kbaseConfig.setOption(EventProcessingOption.STREAM);
		KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase(kbaseConfig);
		kbase.addKnowledgePackages(kbuilder.getKnowledgePackages());
		StatefulKnowledgeSession session = kbase.newStatefulKnowledgeSession();
		// Only the receive task gets a handler; its reply is the process variable checked at the
		// end.
		session.getWorkItemManager().registerWorkItemHandler("ReceiveService", new ReceiveTaskHandler());

		List<DocumentMeta> documentMetaList = Arrays.asList(new DocumentMeta(), new DocumentMeta());
		for (DocumentMeta documentMeta : documentMetaList) {
			documentMeta.setName("document");
		}
		EmbargoDemo.insertDocumentMetasIntoSession(session, documentMetaList);
		// Fires once at the current time, then moves the clock to the publish dates
		EmbargoDemo.updateCurrentDateAndTimeAndFireRules(session, 1);
		// This check sits between the two firings: moving the clock alone must publish nothing
		// until the rules fire again.
		for (DocumentMeta documentMeta : documentMetaList) {
			assertFalse(documentMeta.isPublished());
		}
		// This firing sees the moved clock, so every document's embargo is expected to be lifted
		// by now.
		session.fireAllRules();
		for (DocumentMeta documentMeta : documentMetaList) {
			assertTrue(documentMeta.isPublished());
		}

		// key0 and count together give the expected reply id: SendService.message followed by 0.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", "admin");
		params.put("terminate", false);
		params.put("path1", true);
		params.put("path2", true);
		params.put("destination", "jms/queue/relayQueue");
		params.put("key0", "SendService.message");
		params.put("count", 0);
		ProcessInstance processInstance = session.startProcess("com.bloomberg.brms.cep", params);

		// The process must have run to its end inside startProcess, so its reply variable can be
		// read right away.
		assertEquals(ProcessInstance.STATE_COMPLETED, processInstance.getState());
		Map<?, ?> reply = (Map<?, ?>) ((WorkflowProcessInstance) processInstance).getVariable("reply");
		assertEquals("SendService.message0", reply.get("messageID"));
		// published=true is how DocumentMeta.toString prints the flag, so the reply carries a
		// report of a document whose embargo was lifted.
		assertTrue(reply.get("message").toString().contains("published=true"));
		session.dispose();
	}

}
