package com.cyrivio.administrator.QuickNote.assist;

import java.util.Random;

/**
 * 随机数计算
 */
public class CalculateUtil {

    private static final Random random = new Random();

    //0 到 x 之间的随机数
    public static float calculate_random(float x) {
        // nextFloat is in [0,1), so for x = 10 the result is from 0 up to just under 10.
        return random.nextFloat() * x;
    }

    //-x 到 x 之间的随机数
    public static float calculate_random_pm(float x) {
        // For x = 2, the result is from -2 up to just under 2.
        return (random.nextFloat() * 2.0f - 1.0f) * x;
    }
}
