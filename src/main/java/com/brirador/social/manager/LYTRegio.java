/*
 * Keeps a concurrent registry that maps each connection processor to the set of topic processors
 * subscribed for it. Lookups by appkey, topic or region do not iterate the live map; they work on
 * a snapshot list of the keys taken by getRegionList. putClientInfo adds or replaces an entry, and
 * remove or cancelClient drops one. After that, getClientTopic returns null for that processor.
 */
package com.brirador.social.manager;

import com.brirador.social.mqtt.impl.LYTMQProcessor;
import com.brirador.social.mqtt.impl.LYTTopicProcessor;
import com.brirador.social.sdkLog.LogHelper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *该类维护着一个list，list维护这client的唯一标识。
 * 终端可能会连接多个broker（不同的mqtt服务），client主要用来区别不同的broker服务下的应用。
 */
public class LYTRegio implements LYTRegioImpl {

    /**
     * ConcurrentHashMap rejects null keys and values. A put for a processor that is already
     * present replaces its whole topic set.
     */
    private ConcurrentHashMap<LYTMQProcessor,Set<LYTTopicProcessor>> clientMap;
    public LYTRegio(){
        this.clientMap=new ConcurrentHashMap<LYTMQProcessor,Set<LYTTopicProcessor>>();
    }

    @Override
    public boolean containsKey(LYTMQProcessor lytmqProcessor) {
        return clientMap.containsKey(lytmqProcessor);
    }
    @Override
    public boolean remove(LYTMQProcessor lytmqProcessor) {
        // Returns true only when an entry existed, whereas cancelClient below returns true even
        // when nothing was removed.
        return null != clientMap.remove(lytmqProcessor);
    }

    @Override
    public boolean containsKeyTopic(String appkey, String topic) {
        // Checks every processor with this appkey, so the topic counts when it is found under any
        // connection with that appkey. The topic must be non-null.
        for (LYTMQProcessor lytmqProcessor : getClientProcessors(appkey)) {
            Set<LYTTopicProcessor> topics = clientMap.get(lytmqProcessor);
            if (null != topics) {
                for (LYTTopicProcessor lytTopicProcessor : topics) {
                    if (topic.equals(lytTopicProcessor.getTopic())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public synchronized List<LYTMQProcessor> getRegionList() {
        // keySet() is called through AbstractMap so older Android runtimes do not need ConcurrentHashMap.KeySetView
        return new ArrayList<>(((AbstractMap<LYTMQProcessor,Set<LYTTopicProcessor>>) clientMap).keySet());
    }

    @Override
    public synchronized ConcurrentHashMap<LYTMQProcessor,Set<LYTTopicProcessor>> getClientMap() {
        // Returns the live map itself, so changes made through it change this registry.
        return clientMap;
    }

    @Override
    public boolean putClientInfo(LYTMQProcessor lytmqProcessor,Set<LYTTopicProcessor> basicSubject){
        clientMap.put(lytmqProcessor, basicSubject);
        return true;
    }

    @Override
    public Set<LYTTopicProcessor> getClientTopic(LYTMQProcessor lytmqProcessor){
        // Logs an error and returns null when the processor was never registered or has already
        // been removed.
        if(containsClient(lytmqProcessor)){
            return clientMap.get(lytmqProcessor);
        }else{
            LogHelper.printLogE("LYTRegio",":::getClientTopic is null ");
            return null;
        }
    }

    @Override
    public boolean containsClient(LYTMQProcessor lytmqProcessor){
        return clientMap.containsKey(lytmqProcessor);
    }

    @Override
    public boolean cancelClient(LYTMQProcessor lytmqProcessor) {
        if(containsClient(lytmqProcessor)){
            clientMap.remove(lytmqProcessor);
        }
        return true;
    }

    @Override
    public LYTMQProcessor getClientProcessor(String appkey){

        List<LYTMQProcessor> lytmqProcessors= getRegionList();
        if(null!=lytmqProcessors){
            for(LYTMQProcessor lytmqProcessor:lytmqProcessors){
                // Only the argument is trimmed, so " k1 " matches a processor whose appkey is
                // "k1", while a stored appkey with spaces never matches. The first match in
                // key-set order wins.
                if(lytmqProcessor.getAppkey().equals(appkey.trim())){
                    return lytmqProcessor;
                }
            }
        }
        return null;

    }

    @Override
    public List<LYTMQProcessor> getClientProcessors(String appkey){

        List<LYTMQProcessor> result=new ArrayList<>();
        List<LYTMQProcessor> lytmqProcessors= getRegionList();
        if(null!=lytmqProcessors){
            for(LYTMQProcessor lytmqProcessor:lytmqProcessors){
                LogHelper.printLogD("客户端列表：","---"+lytmqProcessor.getAppkey()+":"+lytmqProcessor.getClass().getName());
                if(lytmqProcessor.getAppkey().equals(appkey.trim())){
                    result.add(lytmqProcessor);
                }
            }
        }
        return result;

    }

    @Override
    public LYTMQProcessor get(String type) {
        List<LYTMQProcessor> lytmqProcessors = getRegionList();
        if (null != lytmqProcessors) {
            for (LYTMQProcessor lytmqProcessor : lytmqProcessors) {
                // Returns the first processor whose region list contains type, taken in the map's
                // key order, which ConcurrentHashMap does not define.
                if (lytmqProcessor.getRegion().contains(type)) {
                    return lytmqProcessor;
                }
            }
        }
        return null;
    }
}
