package com.brirador.social.mqtt.gson;

/**
 * Returning true from either method leaves that field or class out of serialization.
 */
public interface ExclusionStrategy {

    boolean shouldSkipField(FieldAttributes f);

    boolean shouldSkipClass(Class<?> clazz);


}
