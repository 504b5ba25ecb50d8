/*
 * Checks that getRandom(n) returns n decimal digits with no digit repeated, for each n from 1 to
 * 10, and that it rejects 0 and 11.
 */
package com.brirador.social.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LYTMQTTBrokerTest {

    @Test
    public void getRandomGivesDistinctDigitsForOneToTen() {
        LYTMQTTBroker broker = new LYTMQTTBroker(RuntimeEnvironment.getApplication());
        for (int n = 1; n <= 10; n++) {
            String random = broker.getRandom(n);
            assertTrue(random.matches("[0-9]{" + n + "}"));
            // The count of distinct characters equals n only when no digit appears twice. With ten
            // digits available, 11 cannot be met, which is why n = 11 must throw.
            assertEquals(n, random.chars().distinct().count());
        }
        assertThrows(IllegalArgumentException.class, () -> broker.getRandom(0));
        assertThrows(IllegalArgumentException.class, () -> broker.getRandom(11));
    }
}
