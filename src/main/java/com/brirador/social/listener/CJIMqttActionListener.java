/*
 * Callback that reports an operation's outcome: onSuccess with no data, or onFailure with the
 * Throwable.
 */
package com.brirador.social.listener;

/**
 * mqtt 回调实现
 */

public interface CJIMqttActionListener {

    abstract public void onSuccess();

    abstract public void onFailure(Throwable exception);

}
