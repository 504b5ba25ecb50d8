/*
 * Checks the processor registry on its own. Processors are found by appkey, region and topic, and
 * they are forgotten through remove and cancelClient.
 */
package com.brirador.social.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirador.social.manager.MqttTestSupport.Recorder;
import com.brirador.social.mqtt.impl.LYTMqttTopicProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LYTRegioTest {

    private final LYTRegio regio = new LYTRegio();
    /**
     * A and B share appkey ak1 and C has ak2. Their event listeners do nothing.
     */
    private final Recorder a = new Recorder("A", "ak1", null, event -> {});
    private final Recorder b = new Recorder("B", "ak1", null, event -> {});
    private final Recorder c = new Recorder("C", "ak2", null, event -> {});

    private static Set<LYTTopicProcessor> topics(String... names) {
        Set<LYTTopicProcessor> topics = new HashSet<>();
        for (String name : names) topics.add(new LYTMqttTopicProcessor(name));
        return topics;
    }

    @Test
    public void findsProcessorsByAppkeyRegionAndTopic() {
        c.setRegion(Collections.singletonList("us"));
        regio.putClientInfo(a, topics("ak1/x"));
        // B is registered with an empty topic set and is still found by its appkey.
        regio.putClientInfo(b, topics());
        regio.putClientInfo(c, topics("ak2/y"));
        // " ak1 " is padded with spaces yet still finds both ak1 processors, so lookups ignore
        // surrounding whitespace.
        assertEquals(new HashSet<>(Arrays.asList(a, b)), new HashSet<>(regio.getClientProcessors(" ak1 ")));
        assertTrue(regio.getClientProcessors("ak3").isEmpty());
        assertSame(c, regio.getClientProcessor(" ak2"));
        assertNull(regio.getClientProcessor("ak3"));
        // C is found by its region, "us", and an unregistered region gives null.
        assertSame(c, regio.get("us"));
        assertNull(regio.get("eu"));
        // containsKeyTopic is true only when the topic is registered to a processor of that
        // appkey. ak1/x under ak2 is false, and so is ak2/y under ak1.
        assertTrue(regio.containsKeyTopic("ak1", "ak1/x"));
        assertFalse(regio.containsKeyTopic("ak2", "ak1/x"));
        assertFalse(regio.containsKeyTopic("ak1", "ak2/y"));
    }

    @Test
    public void removeAndCancelClientForgetTheProcessor() {
        regio.putClientInfo(a, topics("ak1/x"));
        regio.putClientInfo(b, topics());
        // The first remove reports true and a second reports false. After the remove, A's topics
        // are no longer known either.
        assertTrue(regio.remove(a));
        assertFalse(regio.remove(a));
        assertFalse(regio.containsClient(a));
        assertFalse(regio.containsKeyTopic("ak1", "ak1/x"));
        // cancelClient reports true even when called a second time for B.
        assertTrue(regio.cancelClient(b));
        assertFalse(regio.containsKey(b));
        assertTrue(regio.cancelClient(b));
    }
}
