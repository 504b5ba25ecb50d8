package com.brirador.social;

/**
 * SDK exception carrying a reason code, e.g. 38456 (MQTT connection failed) or 38457 (MQTT service
 * unavailable), see LYTMqttPersistenceException.
 */
public class LYTMqttException extends Exception {

    private final int reasonCode;

    public LYTMqttException(int reasonCode) {
        super("reason code " + reasonCode);
        this.reasonCode = reasonCode;
    }

    /**
     * The cause form uses reason code 0.
     */
    public LYTMqttException(Throwable cause) {
        this(0, cause);
    }

    public LYTMqttException(int reasonCode, Throwable cause) {
        super("reason code " + reasonCode, cause);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
