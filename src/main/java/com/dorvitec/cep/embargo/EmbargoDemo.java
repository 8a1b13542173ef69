package com.dorvitec.cep.embargo;

import com.dorvitec.brms.ReceiveTaskHandler;
import com.dorvitec.jms.JMSListener;
import com.dorvitec.jms.JMSSender;
import com.dorvitec.util.ServiceLocator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseConfiguration;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderErrors;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.conf.EventProcessingOption;
import org.drools.io.ResourceFactory;
import org.drools.logger.KnowledgeRuntimeLogger;
import org.drools.logger.KnowledgeRuntimeLoggerFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.drools.runtime.rule.FactHandle;

/**
 * Import the classes the rule needs
 * Rule package name should match the package name in the BPMN process definition
 * Name of the rule should match the signal name in the BPMN process definition
 * Rule when part should filter on the attribute that uniquely identify an object
 * Actual execution of the rules could:
 * invoke methods on the objects in the working memory,
 * change values or any other thing you can do with java
 * Intermediate processing of the event (rule) is done by manipulating the rule object
 */

public class EmbargoDemo {
	/**
	 * Delay between rule firings, the number of simulated clock steps, and the seconds both
	 * publish dates and each clock step move ahead.
	 */
	private static final int TIME_UPDATE_DELAY_IN_MSECS = 1000;
	private static final int NUMBER_OF_DATE_UPDATES = 2;
	/**
	 * Each clock step adds the same offset used for publish dates, so after the first update the
	 * simulated clock is at or past every publish date.
	 */
	private static int PUBLISH_DATE_OFFSET_IN_SECONDS = 3600;

	/**
	 * The listener starts first so replies can be received while the rules and the process run;
	 * cleanup and System.exit happen only if nothing before them throws.
	 */
	public static final void main(String[] args) 
	{
		try {
			// Initialize the JMS listener
			JMSListener.getInstance();

			// Load in the knowledge base
			KnowledgeBase kbase = readKnowledgeBase();
			StatefulKnowledgeSession session = kbase.newStatefulKnowledgeSession();

			// Register workItemHandlers
			session.getWorkItemManager()
			.registerWorkItemHandler( "ReceiveService", new ReceiveTaskHandler());

			// Set up logging
			KnowledgeRuntimeLogger logger = KnowledgeRuntimeLoggerFactory.newFileLogger(session, "EmbargoDemo");

			// Create the documents. In a real implementation, these would be retrieved via a service call or read from a file.
			List<DocumentMeta> documentMetaList = createDocumentMetas(new String[]{ "document1", "document2", "document3" });

			// Insert skeleton docs into session
			insertDocumentMetasIntoSession( session, documentMetaList );

			// Time periodically gets updated, firing the embargo rules each time - we do not stop time from passing!
			updateCurrentDateAndTimeAndFireRules( session, NUMBER_OF_DATE_UPDATES );

			// No counter is appended, so key0 is the bare "SendService.message", the prefix
			// JMSWrapper numbers from.
			StringBuilder messageID = new StringBuilder("SendService.message");

			//setup parameters
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userId", "admin");
			params.put("terminate", false);
			params.put("path1", true);
			params.put("path2", true);
			params.put("destination", "jms/queue/relayQueue");
			params.put("key0", messageID.toString());
			params.put("count", 0);

			// Start process instance
			session.startProcess("com.bloomberg.brms.cep", params);

			logger.close(); // Close the KnowledgeRuntimeLogger logger

			// Perform a thorough clean-up
			session.dispose();
			JMSSender.getInstance().stop();
			JMSListener.getInstance().stop();
			ServiceLocator.getInstance().close();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("Clean up completed.");

			System.exit(0);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Helper method to read a knowledge base in from a .drl file and a BPMN2 process definition.
	 * 
	 * @return A newly constructed KnowledgeBase parsed from EmbargoDemo.drl and bpmn2/CEPReporting.bpmn.
	 */
	private static KnowledgeBase readKnowledgeBase() throws Exception {

		KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();

		kbuilder.add(ResourceFactory.newClassPathResource("EmbargoDemo.drl"), ResourceType.DRL);
		kbuilder.add(ResourceFactory.newClassPathResource("bpmn2/CEPReporting.bpmn"), ResourceType.BPMN2);

		// Errors from both resources are printed together before startup stops.
		KnowledgeBuilderErrors errors = kbuilder.getErrors();
		if (errors.size() > 0) {
			for (KnowledgeBuilderError error : errors) {
				System.err.println(error);
			}
			throw new IllegalArgumentException("Could not parse knowledge.");
		}

		KnowledgeBaseConfiguration kbaseConfig = KnowledgeBaseFactory.newKnowledgeBaseConfiguration();
		// STREAM mode makes the engine treat inserted facts as a time-ordered event stream, which
		// the time-based embargo rules rely on.
		kbaseConfig.setOption(EventProcessingOption.STREAM); // This is CEP....

		KnowledgeBase kbase = KnowledgeBaseFactory.newKnowledgeBase(kbaseConfig);
		kbase.addKnowledgePackages(kbuilder.getKnowledgePackages());
		return kbase;
	}

	/**
	 * Helper method to create a list of Document meta-data objects. In a real implementation, this info would be retrieved via service call or file read.
	 * 
	 * @param documentNames String[] containing list of documents
	 * @return List of DocumentMeta objects
	 */
	private static List<DocumentMeta> createDocumentMetas(String[] documentNames) {
		List<DocumentMeta> documentMetaList = new ArrayList<DocumentMeta>();

		for (int i=0; i < documentNames.length; i++) {
			DocumentMeta documentMeta = new DocumentMeta();
			documentMeta.setName( documentNames[ i ] );
			documentMeta.setPublished( false );

			Date creationDate = Calendar.getInstance().getTime();
			documentMeta.setCreationDate( creationDate );

			documentMetaList.add( documentMeta );
		}

		return documentMetaList;
	}

	public static void insertDocumentMetasIntoSession(StatefulKnowledgeSession ksession, List<DocumentMeta> documentMetaList ) {
		for (DocumentMeta documentMeta : documentMetaList) {
			// Associate this document with a publish date. In a real implementation, this date could be derived from many factors.
			setPublishDate(documentMeta, PUBLISH_DATE_OFFSET_IN_SECONDS);
			// Each publish date is computed at insert time, so it is about 3600 s after that
			// document's insert.
			ksession.insert(documentMeta);  //triggers NOTE 1:
		}
	}


	/**
	 * NOTE: 1:
	 * DocumentMeta is a dumb DTO that can easily be obtained via a service call, file read, or otherwise. The DTO is loaded into 
	 * working memory so that we can fire rules and trigger events so that an embargo is placed on content
	 * that cannot be published yet. If caught while in limbo, an embargo will automatically be lifted if the correct
	 * conditions have been met, documentMeta item will be published and a report will be generated and sent off. 
	 * 
	 * The following fires the rules and updates the time periodically.
	 * 
	 * @param ksession
	 * @param nUpdates
	 */
	public static void updateCurrentDateAndTimeAndFireRules( StatefulKnowledgeSession ksession, int nUpdates ) {
		// The handle is kept so each update replaces this one clock fact instead of adding
		// another.
		FactHandle factHandle = ksession.insert(new CurrentDateAndTime());  // Insert the current date/time of "now"

		// Update the 'current' date with would-be times in the future
		for ( int i = 0; i < nUpdates; i++ )  {
			ksession.fireAllRules();  // This fires rules against the loaded documentMeta set given the current time
			briefSleep( TIME_UPDATE_DELAY_IN_MSECS );
			// With two updates, i=0 sets now + 3600 s and i=1 sets now + 7200 s. The last value is
			// set after the last fireAllRules in this loop.
			ksession.update( factHandle, new CurrentDateAndTime( (i+1) * PUBLISH_DATE_OFFSET_IN_SECONDS ) );  
		}
	}

	// Helper method
	public static void briefSleep( int nMillisecs ) {
		try {
			Thread.sleep( nMillisecs );
		} catch (InterruptedException e) {
			// An interrupt is printed and swallowed, so the sleep simply ends early.
			e.printStackTrace();
		}
	}


	// Helper method
	public static void setPublishDate(DocumentMeta documentMeta, int nSecondsFromNow) {
		Calendar publishCal = Calendar.getInstance();
		publishCal.add(Calendar.SECOND, nSecondsFromNow); // Publish after the given number of seconds
		documentMeta.setPublishDate(publishCal.getTime());
	}

}
