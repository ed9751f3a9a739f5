/*
 * MyBatis lookup of one device row by address; DEVICE_DESC is aliased to a back-quoted DESC, a SQL
 * keyword, so it fills the desc property.
 */
package com.syviren.dao;

import com.syviren.model.AmDevice;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface AmDeviceMapper {
	@Select("SELECT DEVICE_NUM, DEVICE_ADDRESS, DEVICE_DESC AS `DESC` FROM AM_DEVICE WHERE DEVICE_ADDRESS = #{deviceAddress}")
	AmDevice selectByDeviceAddress(String deviceAddress);
}
