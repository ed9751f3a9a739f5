/*
 * Publishes command 0901 messages: send wraps address, type, data and reference code into a JSON
 * object, and sendMsg pushes that object's text to the named Redis channel.
 */
package com.syviren.vee.send;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendCmd0901 {
	@Autowired
	InheRedisTemplate redisTemplate;

	public void send(String target, String addr, String type, String data, String refCode) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("cmd", "0901");
		msg.put("addr", addr);
		msg.put("type", type);
		// data goes in as a string, so listeners must parse it a second time.
		msg.put("data", data);
		msg.put("ref_code", refCode);
		sendMsg(target, msg);
	}

	public void sendMsg(String target, JSONObject msg) throws Exception {
		redisTemplate.convertAndSend(target, msg.toJSONString());
	}
}
