/*
 * Sets the backlight level through DeviceControl.setLights. Only the first call checks whether
 * that class loads, and every call does nothing when it does not.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * 手机背光控制
 */
public final class BacklightControl {
	public static boolean supported = false;
	private static boolean checked = false;

	/**
	 * 设置背光亮度
	 * @param level 亮度
	 */
	public static void setBacklight(int level) {
		if (!checked) {
			checked = true;

			try {
				Class.forName("com.nokia.mid.ui.DeviceControl");
				supported = true;
			} catch (ClassNotFoundException e) {
			}
		}

		if (supported) {
			DeviceControl.setLights(0, level);
		}
	}
}
