package com.dorvitec.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JMS ServiceLocator encapsulates the jndi lookup.
 * This class should only be instantiated once.
 * 
 * Helper Class for obtaining JMS Service Provider information.
 * 
 */
public class ServiceLocator{
  
    /*
  * Private static reference to this class
  */
    private static ServiceLocator serviceLocator;
    private InitialContext ic;
    private HashMap<String, Destination> destinationMap; // Local Map for storing Destinations
  
    /**
     * This runs once at class load. Any failure, such as a missing resource, unreadable
     * properties or a naming error, fails the class load.
     */
    static 
    {
        try {


      // load jndi.properties
            InputStream inStream = (ServiceLocator.class).getResourceAsStream("/config/jndi.properties");
            Properties jndi = new Properties();
            jndi.load(inStream);
            
            inStream.close();
            
      // initialize the service locator singleton
            serviceLocator = new ServiceLocator(jndi);
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
   * Access localized instance of this ServiceLocator Class.
   * @return this singleton's ServiceLocator Class.
   */
    public static final ServiceLocator getInstance() {
        return serviceLocator;
    }

    /**
     * Each call opens its own InitialContext and starts with an empty destination cache.
     */
    public ServiceLocator(Properties env) throws NamingException {
        ic = new InitialContext(env);
        destinationMap = new HashMap<>();
    }
  
  /**
   * Returns a new JMS ConnectionFactory from JNDI.
   * @return ConnectionFactory
   */
    public ConnectionFactory getConnectionFactory(String connectionFactory) throws NamingException {
        // This result is not cached: every call does a fresh JNDI lookup, as do the other getters
        // except getDestination.
        return (ConnectionFactory) ic.lookup(connectionFactory);
    }
  
  /**
   * Returns the JMS Destination, looked up in JNDI on first use and cached afterwards.
   * @return Destination
   */
    public Destination getDestination(String destinationName) throws NamingException {
        
        Destination destination = null;
        // Use synchronized block to protect HashMap from thread contention.
        synchronized( destinationMap )
        {
            destination = destinationMap.get(destinationName);
            if (destination != null)  { return destination; } // Get from cache if possible instead of reloading from MQ.
        }
        // Get the reference to the Destination the first time from JNDI.
        destination  = (Destination) ic.lookup(destinationName);
    
        // Again populate destination cache under the lock.
        synchronized( destinationMap )
        {
            destinationMap.put(destinationName, destination);     
        }
        return destination;
    }
  
  /**
   * Returns a new copy of the JMS QueueConnectionFactory from the MQ provider.  
   * @return QueueConnectionFactory
   */
    public QueueConnectionFactory getQueueConnectionFactory(String qConnFactoryName) throws NamingException {
        return (QueueConnectionFactory) ic.lookup(qConnFactoryName);
    }
  
  /**
   * Returns a new copy of the JMS Queue from the MQ provider.    
   * @return Queue
   */
    public Queue getQueue(String queueName) throws NamingException {
        return (Queue) ic.lookup(queueName);
    }

  /**
   * Returns a new copy of the JMS TopicConnectionFactory from the MQ provider.    
   * @return TopicConnectionFactory
   */
    public TopicConnectionFactory getTopicConnectionFactory(String topicConnFactoryName) throws NamingException {
        return (TopicConnectionFactory) ic.lookup(topicConnFactoryName);
    }

    /**
   * Returns a new copy of the JMS Topic from the MQ provider.    
   * @return Topic
   */
    public Topic getTopic(String topicName) throws NamingException {
        return (Topic) ic.lookup (topicName);
    }

    public void close() 
    {
        try
        {
            // Errors are swallowed, so close never throws.
            ic.close();
        }
        catch( Exception e )
        { }
    }
  
    /**
     * The static singleton stays reachable, so this only closes contexts of instances built with
     * the public constructor.
     */
    @Override
    public void finalize() throws Throwable
    {
        try
        {
            close();
        }
        catch( Exception e )
        { }
        
        super.finalize();
    }
}
