/*
 * Redis template for string keys and values, adding a plain read by key and a timed write that
 * skips null values.
 */
package com.syviren.build.redis;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class InheRedisTemplate extends StringRedisTemplate {
	public InheRedisTemplate(RedisConnectionFactory connectionFactory) {
		super(connectionFactory);
	}

	public String getValue(String key) {
		return opsForValue().get(key);
	}

	public void set(String key, String value, long timeout, TimeUnit unit) {
		// A null value writes nothing, so an existing key keeps its old value and expiry.
		if (value != null) {
			opsForValue().set(key, value, timeout, unit);
		}
	}
}
