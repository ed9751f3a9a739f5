/*
 * Device subtype with no members of its own, usable wherever AmDevice is expected.
 */
package com.syviren.dto;

import com.syviren.model.AmDevice;

public class AmrDeviceCom extends AmDevice {
}
