/*
 * Integration tests for CommonService against the real database and Redis. Parsing helpers are
 * checked with fixed inputs, and read lookups run on rows written by insertReads. Message tests
 * subscribe to a Redis channel before calling the sender, then parse what arrives. Each database
 * test deletes its own rows first, so reruns start from the same state.
 */
package com.syviren.vee.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syviren.build.redis.InheRedisTemplate;
import com.syviren.dto.AmrDeviceCom;
import com.syviren.model.AmDevice;

import java.sql.Timestamp;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class CommonServiceTest {
	@Autowired
	CommonService commonService;

	@Autowired
	JdbcTemplate jdbcTemplate;

	@Autowired
	InheRedisTemplate redisTemplate;

	@Test
	void parseType() {
		// The result depends on both arguments: with 03000002, 2 gives 06 and 1 gives 07, while an
		// unlisted first argument such as 8 comes back unchanged.
		assertEquals("06", commonService.parseType("2", "03000002"));
		assertEquals("07", commonService.parseType("1", "03000002"));
		assertEquals("05", commonService.parseType("2", "04000106"));
		assertEquals("8", commonService.parseType("8", "03000002"));
		assertEquals("09", commonService.parseType("2", "VEE10012"));
		assertEquals("10", commonService.parseType("1", "VEE10112"));
	}

	@Test
	void getProfileField() {
		assertArrayEquals(new String[] { "AMR_READ_KWH", "KWH" }, commonService.getProfileField("03000002"));
		assertArrayEquals(new String[] { "AMR_READ_U", "UA_PTCT" }, commonService.getProfileField("03471102_P"));
		assertArrayEquals(new String[] { "AMR_READ_F", "FC_MIN_PTCT" }, commonService.getProfileField("03433302_P"));
		// An unknown code yields a two-element array of nulls, not null or an exception.
		assertArrayEquals(new String[] { null, null }, commonService.getProfileField("99999999"));
	}

	@Test
	void getVeeData() {
		// Only text before a semicolon is parsed, and unparsable text yields 0.0 instead of an
		// exception.
		assertEquals(12.5, commonService.getVeeData("12.5"));
		assertEquals(12.5, commonService.getVeeData("12.5;20261201"));
		assertEquals(0.0, commonService.getVeeData("n/a"));
	}

	@Test
	void checkDemandCmd() {
		// 04000106 and 04000109 count as demand codes, 05000106 does not, and null returns false
		// instead of throwing.
		assertTrue(commonService.checkDemandCmd("04000106"));
		assertTrue(commonService.checkDemandCmd("04000109"));
		assertFalse(commonService.checkDemandCmd("03000002"));
		assertFalse(commonService.checkDemandCmd("05000106"));
		assertFalse(commonService.checkDemandCmd(null));
	}

	@Test
	void getReadLast() throws Exception {
		insertReads();
		// T1 was read at 10:00, 11:00 and 13:00; before 12:00 the latest is the 11:00 value
		// '12.5;x', whose number part gives 12.5, and before 09:00 there is none, so -1.0.
		assertEquals(12.5, commonService.getReadLast("T1", "1", "03000002", time("12:00")));
		assertEquals(-1.0, commonService.getReadLast("T1", "1", "03000002", time("09:00")));
	}

	@Test
	void getReqReadLast() throws Exception {
		insertReads();
		// The 10:30 to 12:00 window holds only the 11:00 read, giving 12.5; an empty window gives
		// -1.0.
		assertEquals(12.5, commonService.getReqReadLast("T1", "1", "03000002", time("10:30"), time("12:00")));
		assertEquals(-1.0, commonService.getReqReadLast("T1", "1", "03000002", time("14:00"), time("15:00")));
	}

	@Test
	void getDevice() throws Exception {
		jdbcTemplate.update("DELETE FROM AM_DEVICE WHERE DEVICE_ADDRESS = 'A-T1'");
		jdbcTemplate.update("INSERT INTO AM_DEVICE VALUES ('D-T1', 'A-T1', 'Meter one')");
		AmDevice device = commonService.getDevice("A-T1");
		assertEquals("D-T1", device.getDeviceNum());
		assertEquals("Meter one", device.getDesc());
		// An address with no row makes getDevice throw an Exception whose message is exactly
		// 'device not found'.
		assertEquals("device not found", assertThrows(Exception.class, () -> commonService.getDevice("A-NONE")).getMessage());
	}

	@Test
	void sendMsg() throws Exception {
		setEvent("T01", "Reading too high");
		AmrDeviceCom device = new AmrDeviceCom();
		device.setDeviceNum("D-T1");
		device.setDeviceAddress("A-T1");
		device.setDesc("Meter one");
		// Subscribe before sending, since Redis pub/sub does not keep messages for later
		// subscribers.
		BlockingQueue<String> messages = listen("inhe-ami-msg");
		commonService.sendMsg("T01", device, time("11:00"), "12.5", "03000002", "REF1");
		JSONObject msg = JSON.parseObject(messages.poll(5, TimeUnit.SECONDS));
		assertEquals("0901", msg.getString("cmd"));
		assertEquals("A-T1", msg.getString("addr"));
		assertEquals("T01", msg.getString("type"));
		assertEquals("REF1", msg.getString("ref_code"));
		// data arrives as a JSON string inside the message, so it is parsed a second time.
		JSONObject data = JSON.parseObject(msg.getString("data"));
		assertEquals("Meter one", data.getString("dname"));
		assertEquals("D-T1", data.getString("device_num"));
		assertEquals("Reading too high", data.getString("ename"));
		// The time argument comes out as year-month-day hour:minute:second text.
		assertEquals("2026-12-01 11:00:00", data.getString("time"));
		assertEquals("12.5", data.getString("amt"));
		assertEquals("03000002", data.getString("field_name"));
		// After the first send the event description is cached under VEE:EVENT:T01.
		assertEquals("Reading too high", redisTemplate.getValue("VEE:EVENT:T01"));
		// Changing the database row after caching must not change the next message, because ename
		// still comes from the cache.
		jdbcTemplate.update("UPDATE VEE_EVENT SET EVENT_DESC = 'Changed' WHERE EID = 'T01'");
		commonService.sendMsg("T01", device, time("11:00"), "12.5", "03000002", "REF1");
		data = JSON.parseObject(JSON.parseObject(messages.poll(5, TimeUnit.SECONDS)).getString("data"));
		assertEquals("Reading too high", data.getString("ename"));
	}

	@Test
	void sendMsgWithoutDeviceOrDescription() throws Exception {
		setEvent("T02", null);
		BlockingQueue<String> messages = listen("inhe-ami-msg");
		// With no event row and no device, each missing name becomes 'N/A' and addr is absent.
		commonService.sendMsg("T02", null, time("11:00"), "1", "03000002", "REF2");
		JSONObject msg = JSON.parseObject(messages.poll(5, TimeUnit.SECONDS));
		assertNull(msg.getString("addr"));
		JSONObject data = JSON.parseObject(msg.getString("data"));
		assertEquals("N/A", data.getString("dname"));
		assertEquals("N/A", data.getString("device_num"));
		assertEquals("N/A", data.getString("ename"));
	}

	@Test
	void sendDalMsg() throws Exception {
		BlockingQueue<String> messages = listen("vee-test-dal");
		JSONObject msg = new JSONObject();
		msg.put("cmd", "0902");
		// The message must be published to the given channel unchanged.
		commonService.sendDalMsg("vee-test-dal", msg);
		assertEquals(msg, JSON.parseObject(messages.poll(5, TimeUnit.SECONDS)));
	}

	// device T1 read at 10:00, 11:00 and 13:00, device T2 at 11:30
	private void insertReads() {
		jdbcTemplate.update("DELETE FROM AMR_READ WHERE DEVICE_NUM IN ('T1', 'T2')");
		// The second T1 value '12.5;x' checks that only the part before the semicolon is used; T2
		// must never be returned for T1.
		String[][] reads = { { "T1", "11.0", "10:00" }, { "T1", "12.5;x", "11:00" }, { "T1", "15.0", "13:00" }, { "T2", "99.0", "11:30" } };
		for (String[] read : reads) {
			// Device number and device code both get the same id, so lookups by number and by code
			// find the same rows.
			jdbcTemplate.update("INSERT INTO AMR_READ VALUES (?, ?, '1', '03000002', ?, ?)", read[0], read[0], time(read[2]), read[1]);
		}
	}

	/**
	 * Builds a timestamp on one fixed day from an HH:mm string; '11:00' becomes that day at
	 * 11:00:00.
	 */
	private Timestamp time(String hour) {
		return Timestamp.valueOf("2026-12-01 " + hour + ":00");
	}

	private void setEvent(String eid, String desc) {
		// Clearing the cached description first stops an earlier run's cache from overriding the
		// database row.
		redisTemplate.delete("VEE:EVENT:" + eid);
		jdbcTemplate.update("DELETE FROM VEE_EVENT WHERE EID = ?", eid);
		// A null description leaves no row at all, which the sender reports as 'N/A'.
		if (desc != null) {
			jdbcTemplate.update("INSERT INTO VEE_EVENT VALUES (?, ?)", eid, desc);
		}
	}

	private BlockingQueue<String> listen(String channel) {
		BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		// Each received message body is added to the queue, which the tests poll with a
		// five-second timeout.
		redisTemplate.getRequiredConnectionFactory().getConnection()
				.subscribe((message, pattern) -> messages.add(new String(message.getBody())), channel.getBytes());
		return messages;
	}
}
