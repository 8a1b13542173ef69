/*
 * Checks the util classes without a broker. It covers serialization round trips and its two
 * failure cases, Barrier's counting and floors, and ThreadPool sizing from properties. It also
 * covers ServiceLocator's destination cache, observed through a JNDI context that counts its
 * calls.
 */
package com.dorvitec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import javax.jms.Destination;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.command.ActiveMQQueue;
import org.junit.Test;

public class UtilTest {

	static class Known implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void serializationRoundTripsAndTellsMalformedBytesFromMissingClasses() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("messageID", "SendService.message0");
		Object copy = SerializationUtils.serializedCopy(map);
		assertEquals(map, copy);
		// The copy must compare equal yet be a distinct object.
		assertNotSame(map, copy);

		// Bytes that are not a serialization stream are expected to give null rather than throw.
		assertNull(SerializationUtils.deserialize(new byte[] { 1, 2, 3 }));

		// ISO-8859-1 maps each byte to one char and back, so the stream survives the String round
		// trip. The replacement keeps the name's six characters, so the length prefix stays right;
		// only loading the class fails on reading, and that must surface as IOException.
		String stream = new String(SerializationUtils.serialize(new Known()), StandardCharsets.ISO_8859_1);
		byte[] missing = stream.replace("$Known", "$Nowhr").getBytes(StandardCharsets.ISO_8859_1);
		try {
			SerializationUtils.deserialize(missing);
			fail("a class that can't be found must give IOException");
		} catch (IOException expected) {
		}
	}

	@Test
	public void barrierCountsDownWithFloorsInConstructorAndSetCount() throws Exception {
		// Expected sequence: true counts 2 down to 1, false leaves it at 1, and true again reaches
		// 0.
		Barrier barrier = new Barrier(2);
		assertEquals(1, barrier.barrier(true));
		assertEquals(1, barrier.barrier(false));
		assertEquals(0, barrier.barrier(true));

		// A count of 0 given to the constructor is expected to read back as 1, while setCount(-3)
		// reads back as 0, so the two floors differ.
		assertEquals(1, new Barrier(0).barrier(false));
		barrier.setCount(-3);
		assertEquals(0, barrier.barrier(false));
	}

	@Test
	public void threadPoolIsBuiltFromPropertiesAndRejectsPastMaxThreadsAndQueue() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("threadpool.min", "1");
		prop.setProperty("threadpool.max", "2");
		prop.setProperty("threadpool.queue", "1");
		// With core 1, max 2 and a queue of 1, the tasks go as follows. The first takes the core
		// thread, the second waits in the queue, and the third starts the second thread. The
		// fourth then has nowhere to go and is rejected.
		ThreadPool.initThreadPool(prop);
		ThreadPoolExecutor executor = ThreadPool.getThreadPoolExecutor();
		assertEquals(1, executor.getCorePoolSize());
		assertEquals(2, executor.getMaximumPoolSize());
		assertEquals(1, executor.getQueue().remainingCapacity());

		CountDownLatch release = new CountDownLatch(1);
		// Each task blocks on the latch, so none finishes and frees a thread or queue slot before
		// the fourth is offered.
		Runnable task = () -> {
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		};
		for (int i = 0; i < 3; i++) {
			executor.execute(task);
		}
		try {
			executor.execute(task);
			fail("a task past max threads and a full queue must be rejected");
		} catch (RejectedExecutionException expected) {
		} finally {
			// Releasing the latch before shutdown lets the three blocked tasks end, so the pool's
			// threads can exit.
			release.countDown();
			executor.shutdown();
		}
	}

	/**
	 * Static because JNDI creates the factory from its class name, so the count can't live on an
	 * instance the test holds.
	 */
	static int lookups;

	// A naming context that counts its lookups and answers each with a new queue
	public static class CountingContextFactory implements InitialContextFactory {
		@Override
		public Context getInitialContext(Hashtable<?, ?> environment) {
			// Every method called on the proxy, not only lookup, adds one and returns a new queue
			// named by its first argument.
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(),
					new Class<?>[] { Context.class }, (proxy, method, args) -> {
						lookups++;
						return new ActiveMQQueue((String) args[0]);
					});
		}
	}

	@Test
	public void serviceLocatorLooksUpADestinationOnceThenServesItFromItsCache() throws Exception {
		Properties env = new Properties();
		env.setProperty(Context.INITIAL_CONTEXT_FACTORY, CountingContextFactory.class.getName());
		ServiceLocator locator = new ServiceLocator(env);
		Destination destination = locator.getDestination("jms/queue/relayQueue");
		// Each proxy answer is a new queue object, so sameness plus a single lookup shows the
		// second call was served from the locator's cache.
		assertSame(destination, locator.getDestination("jms/queue/relayQueue"));
		assertEquals(1, lookups);
	}

}
