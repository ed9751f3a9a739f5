/*
 * Loads the rules of one status from the database and caches each in Redis as its row's JSON text.
 */
package com.syviren.vee.common;

import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.vee.dao.VeeConfigMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RuleService {
	@Autowired
	VeeConfigMapper veeConfigMapper;

	@Autowired
	InheRedisTemplate redisTemplate;

	// stores each rule of this status in redis
	public void init(String status) {
		for (JSONObject rule : veeConfigMapper.selectRuleByStatus(status)) {
			// Plain set with no expiry; keys of rules outside this status are left as they were.
			redisTemplate.opsForValue().set("VEE:RULE:" + rule.getString("RULE_CODE"), rule.toJSONString());
		}
	}
}
