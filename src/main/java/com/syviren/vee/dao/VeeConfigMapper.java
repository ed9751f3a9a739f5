/*
 * MyBatis queries for the latest reading value before a time or inside a window, for an event's
 * description, and for rules by status returned as column-keyed JSON objects.
 */
package com.syviren.vee.dao;

import com.alibaba.fastjson.JSONObject;
import com.syviren.model.AmrRead;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface VeeConfigMapper {
	/**
	 * Latest read strictly before readTime for one device number; yields null when no row matches.
	 */
	@Select("SELECT REAL_VALUE FROM AMR_READ WHERE DEVICE_NUM = #{deviceNum} AND DATA_TYPE = #{dataType} AND FIELD_NAME = #{fieldName}"
			+ " AND READ_TIME < #{readTime} ORDER BY READ_TIME DESC LIMIT 1")
	AmrRead selectByLastTime(AmrRead qry);

	/**
	 * Matches on device code rather than device number, and BETWEEN includes both ends of the
	 * window.
	 */
	@Select("SELECT REAL_VALUE FROM AMR_READ WHERE DEVICE_CODE = #{deviceCode} AND DATA_TYPE = #{dataType} AND FIELD_NAME = #{fieldName}"
			+ " AND READ_TIME BETWEEN #{startTime} AND #{finishTime} ORDER BY READ_TIME DESC LIMIT 1")
	AmrRead selectByReqLastTime(AmrRead qry);

	@Select("SELECT EVENT_DESC FROM VEE_EVENT WHERE EID = #{eid}")
	String selectDescByEid(String eid);

	@Select("SELECT RULE_CODE, RULE_NAME, RULE_PARAM, STATUS FROM VEE_RULE WHERE STATUS = #{status}")
	List<JSONObject> selectRuleByStatus(String status);
}
