/*
 * Declares two checks that say whether a given field or class is skipped.
 */
package com.brirador.social.mqtt.gson;

import com.google.gson.FieldAttributes;

public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);


}
