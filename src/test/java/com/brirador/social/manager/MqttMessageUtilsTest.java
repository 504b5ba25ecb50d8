/*
 * Checks how MqttMessageUtils reads the type, id and send time out of a JSON message laid out as a
 * type array followed by a field array, and that malformed input yields null or zero instead of an
 * exception.
 */
package com.brirador.social.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MqttMessageUtilsTest {

    /**
     * The type comes from the first array, the id from field 4 of the second array and the time
     * from field 10, so a message with fewer fields has no id or time.
     */
    private static final String MESSAGE = "[[1998],[\"to\",\"from\",\"text\",0,\"m-1\",0,0,0,0,0,1700000000000]]";

    @Test
    public void readsTypeIdAndTime() {
        assertEquals("1998", MqttMessageUtils.getMesageType(MESSAGE));
        assertEquals("m-1", MqttMessageUtils.getMessageId(MESSAGE));
        assertEquals(1700000000000L, MqttMessageUtils.getMessageTime(MESSAGE));
    }

    @Test
    public void readsTypeFromAMessageHeldAsText() {
        // The outer array holds one string that is itself the message JSON, and the type is read
        // from that inner text.
        assertEquals("5", MqttMessageUtils.getMesageType("[\"[[5],[1]]\"]"));
    }

    @Test
    public void emptyNonArrayOrShortInputGivesNullOrZero() {
        assertNull(MqttMessageUtils.getMesageType(""));
        assertNull(MqttMessageUtils.getMesageType("{\"a\":1}"));
        assertNull(MqttMessageUtils.getMesageType("[]"));
        assertNull(MqttMessageUtils.getMessageId(null));
        assertNull(MqttMessageUtils.getMessageId("[1998]"));
        assertNull(MqttMessageUtils.getMessageId("[[1998],[1,2]]"));
        // Field 4 is present but null, and the id comes back null rather than the text "null".
        assertNull(MqttMessageUtils.getMessageId("[[1998],[1,2,3,4,null]]"));
        assertEquals(0L, MqttMessageUtils.getMessageTime(""));
        assertEquals(0L, MqttMessageUtils.getMessageTime("[1998]"));
        assertEquals(0L, MqttMessageUtils.getMessageTime("[[1998],"));
        assertEquals(0L, MqttMessageUtils.getMessageTime("{\"a\":1}"));
        assertEquals(0L, MqttMessageUtils.getMessageTime("[[1998],[1,2]]"));
    }
}
