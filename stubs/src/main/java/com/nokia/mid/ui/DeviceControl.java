// Stand-in for the Nokia UI API's DeviceControl: the phone's backlight is a device, so setLights
// only keeps the level it is given for each light.
package com.nokia.mid.ui;

public class DeviceControl {
	public static final int[] lights = new int[2];

	public static void setLights(int num, int level) {
		lights[num] = level;
	}
}
