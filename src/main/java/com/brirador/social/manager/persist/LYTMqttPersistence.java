package com.brirador.social.manager.persist;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.util.Enumeration;

/**
 * Contract for a cache of client data. Methods marked as needing an open store rely on open having
 * been called first.
 */
public interface LYTMqttPersistence {

	/**
	 * <p>Called by the client once the client id is known.</p>
	 * @param clientId the client identifier for this client.
	 * @throws MqttPersistenceException if there was a problem opening the 
	 * persistent cache.
	 */
	void open(String clientId, String incomingConnection) throws MqttPersistenceException;
	
	/**
	 * <p>Closes the persistent cache that was opened using
	 * <code>open</code>.</p>
	 * @throws MqttPersistenceException if the contents of the persistent cache
	 * cannot be closed.
	 */
	void close() throws MqttPersistenceException;
	/**
	 * <p>Writes <i>persistable</i> to the persistent cache with 
	 * <i>key</i> as a reference to that data.</p>
	 * @param key a <i>String</i> used as a reference to 
	 * <i>persistable</i>.
	 * @param persistable a <i>Persistable</i> to be stored.
	 * @throws MqttPersistenceException if <i>persistable</i> cannot be 
	 * written to the persistnent cache.
	 */
	void put(String key, LYTPersistable persistable) throws MqttPersistenceException ;


	/**
	 * <p>Removes the data associated with <i>key</i> from the 
	 * persistent cache.</p>
	 * @param key the <i>String</i> used as a reference to the
	 * <i>Persistable</i> that is being removed.
	 * @throws MqttPersistenceException if there is a problem removing the key and
	 * associated data.
	 */
	public void remove(String key) throws MqttPersistenceException;


	/**
	 * Empties the persistent cache.  Must only be called when the persistent store
	 * is open.
	 * @throws MqttPersistenceException if there is a problem accessing the data.
	 */
	public void clear() throws MqttPersistenceException;

	/**
	 * Returns true if the persistent cache contains the key.  Must only be called
	 * when the persistent store is open.
	 * @param key used to find the persisted data
	 * @return boolean where true means the data exists for this identifier.
	 * @throws MqttPersistenceException if there is a problem accessing the data
	 */
	public boolean containsKey(String key) throws MqttPersistenceException;
	

	/**
	 * Returns the stored value as a String, or null when nothing is stored under the key.
	 */
	String get(String key) throws MqttPersistenceException;


	/**
	 * May return null, as LYTMemoryPersistence always does, so callers must check before
	 * iterating.
	 */
	Enumeration keys() throws MqttPersistenceException;

	/**
	 * 初始化上下文
	 * @param context
	 */
	void init(Context context);

	/**
	 * Raw bytes go through their own overload rather than a LYTPersistable.
	 */
	public void put(String key, byte[] persistable) throws MqttPersistenceException;
}
