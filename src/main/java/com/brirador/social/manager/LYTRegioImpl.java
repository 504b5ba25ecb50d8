/*
 * Declares the registry of connection processors and their subscribed topic sets that LYTRegio
 * implements, with lookups by processor, appkey, topic and region.
 */
package com.brirador.social.manager;

import com.brirador.social.mqtt.impl.LYTMQProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *该类维护着一个list，list维护这client的唯一标识。
 * 终端可能会连接多个broker（不同的mqtt服务），client主要用来区别不同的broker服务下的应用。
 */
public interface LYTRegioImpl {

    boolean containsKey(LYTMQProcessor lytmqProcessor);
    boolean remove(LYTMQProcessor lytmqProcessor);
    boolean containsKeyTopic(String appkey,String topic);
    List<LYTMQProcessor> getRegionList();
    /**
     * Exposes the backing map; in LYTRegio this is the live map, not a copy.
     */
    ConcurrentHashMap<LYTMQProcessor,Set<LYTTopicProcessor>> getClientMap() ;
    /**
     * 向缓存中添加连接信息
     * @param lytmqProcessor
     * @param basicSubject
     * @return
     */
    boolean putClientInfo(LYTMQProcessor lytmqProcessor,Set<LYTTopicProcessor> basicSubject);
    /**
     * 获取某一个连接对应的订阅主题
     * @param lytmqProcessor
     * @return
     */
    Set<LYTTopicProcessor> getClientTopic(LYTMQProcessor lytmqProcessor);

    boolean containsClient(LYTMQProcessor lytmqProcessor);
    boolean cancelClient(LYTMQProcessor lytmqProcessor);
    LYTMQProcessor getClientProcessor(String appkey);

    /**
     * Unlike getClientProcessor, which gives only the first match, this returns every processor
     * with the appkey.
     */
    List<LYTMQProcessor> getClientProcessors(String appkey);

    LYTMQProcessor get(String type);
}
