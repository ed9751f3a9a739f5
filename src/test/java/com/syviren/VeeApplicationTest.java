/*
 * Integration test checking that application startup caches rules of status 0 in Redis and skips
 * other statuses. It resets two rule rows and their Redis keys, runs the startup, then reads back
 * the cached JSON.
 */
package com.syviren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class VeeApplicationTest {
	@Autowired
	VeeApplication veeApplication;

	@Autowired
	JdbcTemplate jdbcTemplate;

	@Autowired
	InheRedisTemplate redisTemplate;

	@Test
	void startLoadsEnabledRules() throws Exception {
		jdbcTemplate.update("DELETE FROM VEE_RULE WHERE RULE_CODE IN ('TR1', 'TR2')");
		// TR1 has status 0 and TR2 has status 1, so only TR1 should reach Redis.
		jdbcTemplate.update("INSERT INTO VEE_RULE VALUES ('TR1', 'Spike', '{\"max\":100}', '0'), ('TR2', 'Gap', '', '1')");
		redisTemplate.delete(List.of("VEE:RULE:TR1", "VEE:RULE:TR2"));
		// Runs the startup path directly with null arguments.
		veeApplication.run(null);
		JSONObject rule = JSON.parseObject(redisTemplate.getValue("VEE:RULE:TR1"));
		assertEquals("Spike", rule.getString("RULE_NAME"));
		assertEquals("{\"max\":100}", rule.getString("RULE_PARAM"));
		// A cache key for TR2 would mean rules of other statuses were loaded too.
		assertFalse(redisTemplate.hasKey("VEE:RULE:TR2"));
	}
}
