/*
 * Terminal models DeviceControllerImpl branches on; only ME11 selects its own driver.
 */
package com.talnerel.wallet.newland;

public enum NLDeviceType {
	ME11,
	ME15,
	ME15B,
	ME30,
	ME31
}
