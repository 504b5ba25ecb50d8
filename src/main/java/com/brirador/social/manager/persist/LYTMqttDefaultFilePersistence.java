/*
 * Stores persistence entries as files on disk. open picks the folder directory/clientId-connection
 * and creates it if it is missing. Every later operation resolves keys to files inside that folder
 * and throws MqttPersistenceException until open has run. put writes the header bytes and then the
 * payload bytes. get returns the whole file as text.
 */
package com.brirador.social.manager.persist;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

/**
 * File-based persistence: open makes one folder for the client id and connection under the
 * directory, and each key is one file in it. What is stored survives close and a new open.
 */
public class LYTMqttDefaultFilePersistence implements LYTMqttPersistence {

	/**
	 * The base folder. It is fixed at construction, and init ignores the Context.
	 */
	private final String directory;
	/**
	 * Null until open and after close.
	 */
	private File clientDir;

	public LYTMqttDefaultFilePersistence(String directory) {
		this.directory = directory;
	}

	@Override
	public void init(Context context) {

	}

	@Override
	public void open(String clientId, String connection) throws MqttPersistenceException {
		// For example, open("C", "MQ") uses the folder C-MQ under the directory. MessagingTest
		// reopens that same folder to inspect what the SDK stored.
		File dir = new File(directory, clientId + "-" + connection);
		// An existing folder is reused together with its files. Failure is reported only when the
		// folder is absent and cannot be created.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new MqttPersistenceException(new IOException("cannot create " + dir));
		}
		clientDir = dir;
	}

	@Override
	public void close() throws MqttPersistenceException {
		// Only the handle is dropped, so the files stay on disk for the next open.
		clientDir = null;
	}

	private File clientDir() throws MqttPersistenceException {
		if (null == clientDir) {
			throw new MqttPersistenceException(new IOException("persistence is not open"));
		}
		return clientDir;
	}

	private File file(String key) throws MqttPersistenceException {
		return new File(clientDir(), key);
	}

	@Override
	public void put(String key, LYTPersistable persistable) throws MqttPersistenceException {
		// Header and payload are concatenated with no separator or length, so get returns them as
		// one string.
		write(key, persistable.getHeaderBytes(), persistable.getPayloadBytes());
	}

	@Override
	public void put(String key, byte[] persistable) throws MqttPersistenceException {
		// The raw-bytes form stores the bytes as the header with an empty payload.
		write(key, persistable, new byte[0]);
	}

	private void write(String key, byte[] header, byte[] payload) throws MqttPersistenceException {
		// FileOutputStream truncates, so a put under an existing key replaces the old content.
		try (FileOutputStream out = new FileOutputStream(file(key))) {
			out.write(header);
			out.write(payload);
		} catch (IOException e) {
			throw new MqttPersistenceException(e);
		}
	}

	/**
	 * Returns the file's text, or null when nothing is stored under the key.
	 */
	@Override
	public String get(String key) throws MqttPersistenceException {
		File file = file(key);
		// A missing key gives null. A directory with that name also gives null, because isFile is
		// false for it.
		if (!file.isFile()) {
			return null;
		}
		// The buffer is sized from the file length, cast to int.
		byte[] bytes = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(bytes);
		} catch (IOException e) {
			throw new MqttPersistenceException(e);
		}
		// Decodes with the platform default charset.
		return new String(bytes);
	}

	@Override
	public void remove(String key) throws MqttPersistenceException {
		// The result of delete is ignored, so removing a key that is absent does nothing.
		file(key).delete();
	}

	@Override
	public void clear() throws MqttPersistenceException {
		// Deletes only the files directly inside the client folder.
		for (File file : clientDir().listFiles()) {
			file.delete();
		}
	}

	@Override
	public boolean containsKey(String key) throws MqttPersistenceException {
		return file(key).isFile();
	}

	@Override
	public Enumeration keys() throws MqttPersistenceException {
		// Keys are the file names listed in the client folder.
		return Collections.enumeration(Arrays.asList(clientDir().list()));
	}
}
