package com.dh.cameralib;

/**
 * 根据重力加速度计算手机的倾斜角度
 */
public class AngleUtil
{
    /**
     * Turns the accelerometer's x and y into how far the phone is turned clockwise: 0 upright,
     * 90 lying on its right side, 180 upside down, 270 lying on its left side.
     */
    public static int getSensorAngle(float x, float y)
    {
        if (Math.abs(x) > Math.abs(y))
        {
            // Gravity along +x: the left side is down, the phone is turned counter-clockwise.
            return x > 0 ? 270 : 90;
        }
        return y >= 0 ? 0 : 180;
    }
}
