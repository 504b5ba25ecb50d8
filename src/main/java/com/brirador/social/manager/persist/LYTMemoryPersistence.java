package com.brirador.social.manager.persist;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>An implementation of the Persistence interface that provides a non persistent
 * cache of persisted data.</p>
 */
public class LYTMemoryPersistence implements LYTMqttPersistence {
	/**
	 * Null until open, so every other method throws NullPointerException if called first. Each
	 * open starts a new empty table, so nothing survives a reopen or the end of the process.
	 */
	private Hashtable data;

	/**
	 * <p>Constructs an instance of the <code>MemoryPersistence</code> 
	 * class.</p>
	 */
	public LYTMemoryPersistence()
	{
		
	}
	
	/**
	 * <p>Called by the client once the client id is known.</p>
	 * @param clientId the client identifier for this client.
	 * @throws MqttPersistenceException if there was a problem opening the 
	 * persistent cache.
	 */
	public void open(String clientId, String connection) throws MqttPersistenceException {
		// Both arguments are ignored; the cache is the same for every client id.
		data = new Hashtable();

	}
	
	/**
	 * <p>Closes the persistent cache that was opened using
	 * <code>open</code>.</p>
	 * @throws MqttPersistenceException if the contents of the persistent cache
	 * cannot be closed.
	 */
	public void close() throws MqttPersistenceException {
		// Clears the contents but keeps the table, so further puts still work after close.
		data.clear();
	}

	/**
	 * <p>Writes <i>persistable</i> to the persistent cache with 
	 * <i>key</i> as a reference to that data.</p>
	 * @param key a <i>String</i> used as a reference to 
	 * <i>persistable</i>.
	 * @param persistable a <i>Persistable</i> to be stored.
	 * @throws MqttPersistenceException if <i>persistable</i> cannot be 
	 * written to the persistnent cache.
	 */
	public void put(String key, LYTPersistable persistable) throws MqttPersistenceException {
		// Hashtable throws NullPointerException for a null key or value. Its methods are
		// synchronized. The header bytes then the payload bytes are kept as text, as get reads them.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bytes.write(persistable.getHeaderBytes(), persistable.getHeaderOffset(), persistable.getHeaderLength());
		bytes.write(persistable.getPayloadBytes(), persistable.getPayloadOffset(), persistable.getPayloadLength());
		data.put(key,bytes.toString());
	}
	
	/**
	 * <p>Removes the data associated with <i>key</i> from the 
	 * persistent cache.</p>
	 * @param key the <i>String</i> used as a reference to the
	 * <i>Persistable</i> that is being removed.
	 * @throws MqttPersistenceException if there is a problem removing the key and
	 * associated data.
	 */
	public void remove(String key) throws MqttPersistenceException {
		data.remove(key);
	}
	
	/**
	 * <p>Key enumeration is not supported by this cache.</p>
	 * @return always <code>null</code>.
	 * @throws MqttPersistenceException if there is a problem getting
	 * the keys.
	 */
	public Enumeration keys() throws MqttPersistenceException {
		return null;
	}
	
	/**
	 * <p>Returns the data associated with <i>key</i> from the persistent cache.</p>
	 * @param key a <i>String</i> used as a reference to the stored data.
	 * @return the data associated with <i>key</i> as a <i>String</i>.
	 * @throws MqttPersistenceException if there is a problem getting
	 * the data.
	 */
	public String get(String key) throws MqttPersistenceException {
		// Both put overloads store text, so every value is a String.
		return (String) data.get(key);
	}
	
	/**
	 * Empties the persistent cache.  Must only be called when the persistent store
	 * is open.
	 * @throws MqttPersistenceException if there is a problem accessing the data.
	 */
	public void clear() throws MqttPersistenceException {
		data.clear();
	}

	/**
	 * Returns true if the persistent cache contains the key.  Must only be called
	 * when the persistent store is open.
	 * @param key used to find the persisted data
	 * @return boolean where true means the data exists for this identifier.
	 * @throws MqttPersistenceException if there is a problem accessing the data
	 */
	public boolean containsKey(String key) throws MqttPersistenceException {
		if (data.containsKey(key)) {
			return true;
		}
		return false;
	}

	@Override
	public void init(Context context) {

	}

	@Override
	public void put(String key, byte[] persistable) throws MqttPersistenceException {
		// Shares one key space with the LYTPersistable overload, so the same key overwrites an
		// entry of either kind.
		data.put(key,new String(persistable));
	}
}
