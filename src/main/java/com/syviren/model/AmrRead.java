/*
 * Query and result holder for meter reads: callers set device, data type, field name and time
 * bounds as query parameters, and the mapper fills realValue, the only field with a getter.
 */
package com.syviren.model;

import java.util.Date;

public class AmrRead {
	private String deviceNum;
	private String deviceCode;
	private String dataType;
	private String fieldName;
	/**
	 * readTime bounds the latest-before lookup, while startTime and finishTime bound the window
	 * lookup.
	 */
	private Date readTime;
	private Date startTime;
	private Date finishTime;
	private String realValue;

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public void setReadTime(Date readTime) {
		this.readTime = readTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	public String getRealValue() {
		return realValue;
	}
}
