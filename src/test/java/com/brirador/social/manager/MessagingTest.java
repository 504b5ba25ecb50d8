/*
 * Checks subscribing, unsubscribing, routing of incoming messages, every send form, stored copies
 * removed by receipts, and observer relays against a running broker. The connect, register,
 * publish and peer helpers and the recorded event texts come from MqttTestSupport.
 */
package com.brirador.social.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirador.social.manager.persist.LYTMqttDefaultFilePersistence;
import com.brirador.social.manager.persist.WireMessage;
import com.brirador.social.mqtt.impl.LYTCMDTopicProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;
import com.brirador.social.mqtt.req.MqttMessageReq;
import com.brirador.social.mqtt.utils.GsonUtils;

import org.junit.Test;

import java.util.HashSet;

public class MessagingTest extends MqttTestSupport {

    @Test
    public void subscribeAndUnsubscribeTopics() throws Exception {
        Topic chat = new Topic("ak1/chat");
        Recorder a = connect("A", "ak1", null, chat);
        // Registering a processor that is already registered returns false.
        assertFalse(client.registerClient(a, new HashSet<>()));
        client.subscribeBasicTopic(a);
        await("subscribed ak1/chat");
        Topic news = new Topic("ak1/news");
        // A topic added after registration is subscribed at once and then counts as subscribed.
        client.subscribeTopic(a, news);
        await("subscribed ak1/news");
        assertTrue(client.isSubscribeTopic("ak1", "ak1/news"));
        publish("ak1/news", "[[1998],[1]]");
        await("A chat ak1/news [[1998],[1]]");

        // Unsubscribing by topic name removes only ak1/news. After this, messages on ak1/news must
        // not reach A, while ak1/chat still must.
        client.unsubscribeTopic(a, "ak1/news");
        await("unsubscribed ak1/news");
        assertFalse(client.isSubscribeTopic("ak1", "ak1/news"));
        assertTrue(client.isSubscribeTopic("ak1", "ak1/chat"));
        publish("ak1/news", "[[1998],[2]]");
        publish("ak1/chat", "[[1998],[3]]");
        await("A chat ak1/chat [[1998],[3]]");
        assertNoEvent("A chat ak1/news");

        // Unsubscribing by topic processor works like unsubscribing by name.
        client.unsubscribeTopic(a, chat);
        await("unsubscribed ak1/chat");
        assertFalse(client.isSubscribeTopic("ak1", "ak1/chat"));
    }

    @Test
    public void unsubscribeAllTopicAndCancelClient() throws Exception {
        Recorder a = connect("A", "ak1", null, new Topic("ak1/a"), new Topic("ak1/b"));
        Recorder b = register("B", "ak2", null, new Topic("ak2/c"));
        Recorder c = register("C", "ak3", null, new Topic("ak3/end"));
        client.subscribeBasicTopic(a);
        client.subscribeBasicTopic(b);
        client.subscribeBasicTopic(c);
        await("subscribed ak1/a");
        await("subscribed ak1/b");
        await("subscribed ak2/c");
        await("subscribed ak3/end");

        // unsubscribeAllTopic drops every topic of appkey ak1 and leaves the topics of other
        // appkeys alone.
        assertTrue(client.unsubscribeAllTopic("ak1"));
        await("unsubscribed ak1/a");
        await("unsubscribed ak1/b");
        assertFalse(client.isSubscribeTopic("ak1", "ak1/a"));
        assertTrue(client.isSubscribeTopic("ak2", "ak2/c"));
        // cancelClient unsubscribes B's topics and unregisters B, while A stays registered.
        assertTrue(client.cancelClient(b));
        await("unsubscribed ak2/c");
        assertFalse(client.containsClient(b));
        assertTrue(client.containsClient(a));

        publish("ak1/a", "[[1998],[1]]");
        publish("ak2/c", "[[1998],[2]]");
        publish("ak3/end", "[[1998],[3]]");
        // Only C still receives, so A (unsubscribed) and B (cancelled) must record no chat event.
        await("C chat ak3/end [[1998],[3]]");
        assertNoEvent("A chat");
        assertNoEvent("B chat");
    }

    @Test
    public void arrivedMessagesGoToTheProcessorsOfTheirAppkey() throws Exception {
        Recorder a = connect("A", "ak1", null, new Topic("ak1/room"));
        // B has no topics but shares appkey ak1, so it still receives messages on A's ak1/room. C,
        // with ak2, receives nothing.
        register("B", "ak1", null);
        register("C", "ak2", null);
        client.subscribeBasicTopic(a);
        await("subscribed ak1/room");

        publish("ak1/room", "[[1998],[\"hi\"]]");
        await("A chat ak1/room [[1998],[\"hi\"]]");
        await("B chat ak1/room [[1998],[\"hi\"]]");
        // A payload whose first array is [7] arrives as a message without a topic rather than as a
        // chat.
        publish("ak1/room", "[[7],[1]]");
        await("A message [[7],[1]]");
        await("B message [[7],[1]]");
        // JSON that is not an array is dropped, and the message after it still arrives.
        publish("ak1/room", "{\"not\":\"an array\"}");
        publish("ak1/room", "[[1998],[\"end\"]]");
        await("A chat ak1/room [[1998],[\"end\"]]");
        assertNoEvent("A message {");
        assertNoEvent("C ");
    }

    @Test
    public void everySendFormArrivesAtASubscriber() throws Exception {
        Recorder a = connect("A", "ak1", "s1");
        // The peer subscribes to ak1/out and to sdk_user, where the heartbeat is expected to
        // arrive.
        peer("ak1/out", "sdk_user");
        client.sendMessage("ak1/out", "m1", false);
        client.sendMessage("ak1/out", "m2", GsonUtils.toJsonString(new WireMessage("s1", "m2", "ak1/out")), false);
        client.sendMessage("ak1/out", "m3", a, false);
        client.sendCMDMessage("ak1/out", "m4", false);
        client.sendHeartbeatMessage("beat");
        // An empty topic and empty content must send nothing. The final assertNoEvent checks that
        // no extra message reached the peer.
        client.sendMessage("", "m5", false);
        client.sendMessage("ak1/out", "", a, false);
        client.sendMessage("ak1/out", "end", false);
        await("peer ak1/out m1");
        await("peer ak1/out m2");
        await("peer ak1/out m3");
        await("peer ak1/out m4");
        await("peer sdk_user beat");
        await("peer ak1/out end");
        assertNoEvent("peer");
    }

    @Test
    public void receiptRemovesTheStoredCopyAndReportsSuccess() throws Exception {
        Recorder a = connect("A", "ak1", "s1", new Topic("ak1/receipt"));
        client.subscribeBasicTopic(a);
        await("subscribed ak1/receipt");
        String first = "[[1998],[\"to\",\"from\",\"text\",0,\"m-1\"]]";
        // With the last argument true, a copy is stored under the message id, which is the last
        // element of the payload.
        client.sendMessage("ak1/chat", first, a, true);
        client.sendMessage("ak1/chat", "[[1998],[\"to\",\"from\",\"text\",0,\"m-2\"]]",
                GsonUtils.toJsonString(new WireMessage("s1", "second", "ak1/chat")), true);
        client.sendMessage("ak1/chat", "[[1998],[\"to\",\"from\",\"text\",0,\"m-3\"]]", a, true);
        LYTMqttDefaultFilePersistence stored = new LYTMqttDefaultFilePersistence(persistenceDir);
        stored.open("C", "MQ");
        assertTrue(stored.containsKey("m-1"));
        assertTrue(stored.containsKey("m-2"));
        // deleteMessage removes the stored copy of m-3 before any receipt arrives.
        client.deleteMessage("m-3");
        assertFalse(stored.containsKey("m-3"));

        // Each receipt removes the stored copy with the same id and reports success. A receipt
        // must not also arrive as a plain message.
        publish("ak1/receipt", "[[1000],[\"m-1\",\"session\",7,1700000000000]]");
        publish("ak1/receipt", "[[1000],[\"m-2\",\"session\",8,1700000000001]]");
        await("A sent " + first + " 7 1700000000000");
        await("A sent second 8 1700000000001");
        assertFalse(stored.containsKey("m-1"));
        assertFalse(stored.containsKey("m-2"));
        assertNoEvent("A message");
    }

    @Test
    public void storedMessageReportGoesToTheProcessorOfItsKey() throws Exception {
        register("A", "ak1", "s1");
        register("B", "ak1", "s2");
        // The stored message's key s1 selects A, so B, which has key s2, gets nothing.
        client.onPersistenceMessage("m-9", GsonUtils.toJsonString(new WireMessage("s1", "hello", "ak1/chat")));
        await("A stored m-9 ak1/chat hello");
        assertNoEvent("B stored");
    }

    @Test
    public void topicProcessorRelaysToItsObserverUntilRemoved() throws Exception {
        register("A", "ak1", null);
        Topic relay = new Topic("ak1/relay");
        // The client becomes the topic processor's observer, so anything relayed through it
        // reaches the processors of that appkey.
        relay.registerObserver(client);
        relay.onReceiveMessage(relay, "[[1998],[1]]");
        await("A chat ak1/relay [[1998],[1]]");
        // When relayed from a command topic processor, the message carries that processor's topic,
        // ak1/cmd.
        relay.onReceiveMessage(new LYTCMDTopicProcessor("ak1/cmd") {
            public void onReceiveMessage(LYTTopicProcessor processor, String message) {}
            public void onPublishMessage(MqttMessageReq mqttMessage, Throwable throwable) {}
            public void onSubscribe(Throwable throwable) {}
            public void onUnsubscribe(Throwable throwable) {}
        }, "[[1998],[2]]");
        await("A chat ak1/cmd [[1998],[2]]");

        // After removal the topic no longer relays, but calling onReceiveMessage on the client
        // directly still delivers.
        relay.removeObserver(client);
        relay.onReceiveMessage(relay, "[[1998],[3]]");
        client.onReceiveMessage("ak1/relay", "[[1998],[4]]");
        await("A chat ak1/relay [[1998],[4]]");
        assertNoEvent("A chat ak1/relay [[1998],[3]]");
    }
}
