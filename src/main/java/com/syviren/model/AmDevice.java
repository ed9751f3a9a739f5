/*
 * Mutable device record holding number, address and description; the address lookup mapper fills
 * it from a row, and each field is set and read unchanged.
 */
package com.syviren.model;

public class AmDevice {
	private String deviceNum;
	private String deviceAddress;
	private String desc;

	public String getDeviceNum() {
		return deviceNum;
	}

	public void setDeviceNum(String deviceNum) {
		this.deviceNum = deviceNum;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
