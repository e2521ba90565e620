package com.ralvivan;

/**
 * The fill light: a sysfs switch written "1" (on) or "0" (off), as the red light's GPIO is. The
 * code names no node for it, so the node is a setting.
 */
public class FlashLightHelperImpl implements StateQuery {
    public static String node = "/sys/senter_ctrl/gpio_flashlight";

    @Override
    public void init() {
    }

    @Override
    public boolean turnOn() {
        return FileUtil.writeFile("1", node);
    }

    @Override
    public boolean turnOff() {
        return FileUtil.writeFile("0", node);
    }
}
