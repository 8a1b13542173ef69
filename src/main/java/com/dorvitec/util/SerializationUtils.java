package com.dorvitec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helper class for serializing objects.
 */
public class SerializationUtils
{
    /**
     * Private constructor to prevent instantiation.
     * Class members can still be accessed in a static way.
     */
    private SerializationUtils()
    {
    }

	/**
	 * Method used to serialize objects.
	 * 
	 * @param obj
	 * @return byte[]
	 */
	public static byte[] serialize( Object obj ) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream( buffer );
		oos.writeObject( obj );
		
		buffer.flush();
		
		byte[] rtnBytes = buffer.toByteArray();
		
		// closing streams!		
		buffer.close();
		oos.close();
		
		return rtnBytes;
	}

	/**
	 * Method used to deserialize objects.
	 * 
	 * @param bytes
	 * @return Object, or null if reading failed for a reason other than a missing class
	 */
	public static Object deserialize( byte[] bytes ) throws IOException
	{
		Object rtnObj = null;
		
        try
		{
			ByteArrayInputStream input = new ByteArrayInputStream( bytes );
			ObjectInputStream ois = new ObjectInputStream( input );
			
			rtnObj = ois.readObject();
	
			// closing streams!
			input.close();			
			ois.close();
		}
		catch( ClassNotFoundException e )
		{
        	// A missing class is reported as an IOException, unlike other read failures, which
        	// yield null.
        	throw new IOException("ClassNotFoundException!");
		}
        catch( Exception e )
        {
        	// Any other failure, including null or malformed bytes, is only printed, and the
        	// method returns null, so callers must check for null.
        	e.printStackTrace();
        }

        return rtnObj;
	}

	/**
	 * Method used to copy objects by serializing and deserializing them.
	 * 
	 * @param obj
	 * @return Object
	 */
	public static Object serializedCopy( Object obj ) throws IOException
	{
		// This makes a deep copy: obj and everything it reaches must be Serializable, or serialize
		// throws.
		return deserialize( serialize( obj ) );
	}
}
