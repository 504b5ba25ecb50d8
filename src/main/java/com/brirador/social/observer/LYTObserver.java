package com.brirador.social.observer;

/**
 * 观察者标记接口
 */
public interface LYTObserver {
}
