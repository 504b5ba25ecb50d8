/*
 * Checks both persistence stores with a put, get, remove, containsKey, keys and clear cycle, where
 * raw bytes and a LYTWireMessage holding text both come back as String. The file store is also
 * closed and opened again on the same root folder to show its entries outlive the instance.
 */
package com.brirador.social.manager.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class PersistenceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileStoreKeepsWhatItHoldsAcrossCloseAndOpen() throws Exception {
        // The store writes under the test's temporary folder, which JUnit deletes after the test.
        LYTMqttDefaultFilePersistence store = new LYTMqttDefaultFilePersistence(tmp.getRoot().getPath());
        store.open("C", "MQ");
        store.put("a", "alpha".getBytes());
        LYTWireMessage wireMessage = new LYTWireMessage();
        wireMessage.setPersistable("beta");
        // A wire message is stored through its persistable text, so reading it back gives that
        // text.
        store.put("b", wireMessage);
        store.put("c", "gamma".getBytes());
        assertEquals("alpha", store.get("a"));
        assertEquals("beta", store.get("b"));
        // A key never put gives null rather than an exception.
        assertNull(store.get("d"));
        store.remove("c");
        assertFalse(store.containsKey("c"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), new HashSet<>(Collections.list(store.keys())));
        store.close();

        // A new instance on the same root, opened with the same two names, sees what the first one
        // left behind.
        LYTMqttDefaultFilePersistence again = new LYTMqttDefaultFilePersistence(tmp.getRoot().getPath());
        again.open("C", "MQ");
        assertEquals("beta", again.get("b"));
        // After clear no key remains, including entries written by the earlier instance.
        again.clear();
        assertFalse(again.containsKey("a"));
        assertFalse(again.keys().hasMoreElements());
    }

    @Test
    public void memoryStoreHoldsEntriesWithinOneOpen() throws Exception {
        // Unlike the file store, these entries live only in this instance and are not reopened.
        LYTMemoryPersistence store = new LYTMemoryPersistence();
        store.open("C", "MQ");
        store.put("a", "alpha".getBytes());
        LYTWireMessage wireMessage = new LYTWireMessage();
        wireMessage.setPersistable("beta");
        store.put("b", wireMessage);
        assertTrue(store.containsKey("a"));
        assertEquals("alpha", store.get("a"));
        assertEquals("beta", store.get("b"));
        assertNull(store.get("c"));
        store.remove("a");
        assertFalse(store.containsKey("a"));
        store.clear();
        assertFalse(store.containsKey("b"));
    }
}
