package com.dorvitec.util;

/**
 * Countdown barrier: each call to barrier(true) decrements the count and wakes
 * all threads waiting on this object. BEWARE: This class doesn't reset when the
 * count runs down!!! A call to setCount(int) is needed
 * 
 */
public class Barrier {
	private int count;

	/**
	 * Default Constructor
	 */
	public Barrier() {
		count = 1;
	}

	/**
	 * Constructor taking an initial value for count. If count &lt; 1, then it is
	 * set to 1. if &lt;code&gt;count&lt;/code&gt; &lt; 1, &lt;code&gt;count&lt;/code&gt; is set to 1.
	 * 
	 * @param c
	 *            Initial count for threads waiting.
	 */
	public Barrier( int c )
	{
		// This constructor floors the count at 1, while setCount floors it at 0, so only setCount
		// can leave a barrier already run down.
		if( c < 1 )
			c = 1;
		
		count = c;
	}

	/**
	 * Function to reset the internal count.
	 * 
	 * @param c the intial count to set.
	 */
	public synchronized void setCount( int c ) {
		
		if( c < 0 )
			c = 0;
		
		count = c;
	}
	
	/**
	 * Function to "join" the barrier.
	 * 
	 * @param notify whether to decrement the count and wake waiting threads
	 * @return the current count
	 * @throws InterruptedException
	 */
	public int barrier( boolean notify ) throws InterruptedException
	{		
		if( notify )
		{
			synchronized(this)
			{
				// There is no lower bound here: each further call drives count below zero until
				// setCount is called.
				count--;

				notifyAll();
			}
		}
		
		return count;
	}
}
