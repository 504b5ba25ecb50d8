/*
 * Exception subtype that carries an int reason code and declares three reason-code constants. The
 * no-argument constructor uses code 0, and the others pass the code, the cause or both to
 * LYTMqttException.
 */
package com.brirador.social;

public class LYTMqttPersistenceException extends LYTMqttException {

    public static final int MESSAGEID_ISNULL = 38449;
    public static final int CONNECT_ERROE = 38456;
    public static final int CONNECT_SERVICE_ERROE = 38457;


    public LYTMqttPersistenceException() {
        super(0);
    }

    public LYTMqttPersistenceException(int reasonCode) {
        super(reasonCode);
    }

    public LYTMqttPersistenceException(Throwable cause) {
        super(cause);
    }

    public LYTMqttPersistenceException(int reasonCode, Throwable cause) {
        super(reasonCode, cause);
    }
}
