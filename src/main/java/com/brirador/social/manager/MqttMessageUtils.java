/*
 * Reads fields from message text that is a JSON array: the type from the first element, the id
 * from index 4 of the second element, and the time from index 10 of the second element. Each
 * method parses the text anew and catches any exception. On empty, malformed or short input it
 * returns null, or 0 for the time.
 */
package com.brirador.social.manager;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class MqttMessageUtils {

	/**
	 * 获取消息类型
	 * @param content
	 * @return
     */
	public static synchronized String getMesageType(String content){

		try{

			if(null==content||TextUtils.isEmpty(content)){
				return null;
			}
			JsonParser parser = new JsonParser();
			JsonElement jsonElement= parser.parse(content);
			if(!jsonElement.isJsonArray()){
				return null;
			}
			JsonArray jsonArray= jsonElement.getAsJsonArray();
			if(jsonArray.size()<1){
				return null;
			}
			// Gson turns a one-element array into that element's string and throws for any other
			// size; the catch below turns that into null.
			if(jsonArray.get(0).isJsonArray()){

				String messageType=jsonArray.get(0).getAsString();
				if(!TextUtils.isEmpty(messageType)){
					return messageType;
				}else{
					return null;
				}
			}else{
				for(int i=0;i<jsonArray.size();i++){
					JsonArray jsonElements = null;
					if(jsonArray.get(i).isJsonArray()){
						jsonElements = jsonArray.get(i).getAsJsonArray();
					}else{
						// A string element is parsed as JSON text, so ["[[\"chat\"]]"] yields the
						// inner array [["chat"]] and then the type "chat". A blank type moves on
						// to the next element.
						jsonElements= parser.parse(jsonArray.get(i).getAsString()).getAsJsonArray();
					}
					String messageType=jsonElements.get(0).getAsJsonArray().get(0).getAsString();
					if(!TextUtils.isEmpty(messageType)){
						return messageType;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	    return null;
	}

	public static synchronized String getMessageId(String content){

		try {
			if(null==content||TextUtils.isEmpty(content)){
				return null;
			}
			JsonParser parser = new JsonParser();
			JsonArray jsonArray= parser.parse(content).getAsJsonArray();
			if(jsonArray.size()<1){
				return null;
			}
			if(!jsonArray.get(0).isJsonArray()){
				return null;
			}
			// For [[..],[a,b,c,d,"m1"]] this reads "m1". Fewer than two elements, or fewer than
			// five items, throws and ends in null.
			JsonArray jsonElements= jsonArray.get(1).getAsJsonArray();
			if(jsonElements.get(4).isJsonNull()||jsonElements.get(4).getAsString().equals("")){
				return null;
			}
			return jsonElements.get(4).getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static long getMessageTime(String content){

		try {
			if(null==content||TextUtils.isEmpty(content)){
				return 0L;
			}
			JsonParser parser = new JsonParser();
			JsonArray jsonArray= parser.parse(content).getAsJsonArray();
			if(jsonArray.size()<1){
				return 0L;
			}
			if(!jsonArray.get(0).isJsonArray()){
				return 0L;
			}
			// The time is read as a long from index 10 of element 1. Any failure is caught and
			// returns 0.
			JsonArray jsonElements= jsonArray.get(1).getAsJsonArray();
			if(jsonElements.get(10).isJsonNull()||jsonElements.get(10).getAsString().equals("")){
				return 0L;
			}
			return  jsonElements.get(10).getAsLong();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
	
}
