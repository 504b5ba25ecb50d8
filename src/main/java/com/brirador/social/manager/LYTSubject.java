/*
 * Lets LYTObserver instances be added to and removed from a subject.
 */
package com.brirador.social.manager;

import com.brirador.social.observer.LYTObserver;

/**
 * 被观察者：注册和移除观察者
 */
public interface LYTSubject {

    void registerObserver(LYTObserver observer);

    void removeObserver(LYTObserver observer);
}
