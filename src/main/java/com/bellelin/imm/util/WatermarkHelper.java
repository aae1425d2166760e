/*
 * Overlays a watermark on an activity when bit 0x200 of the singleton ImConfig's client flag is
 * set. The flag comes from ImConfig.getInstance(), not from the config argument. The watermark is
 * an inflated layout whose tv_mark view gets a WatermarkDrawable with two lines, an identity line
 * and today's date, at -30 degrees and 13 sp. The method returns true only when it adds the
 * overlay.
 */
package com.bellelin.imm.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellelin.imm.R;
import com.bellelin.imm.config.ImConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 水印添加
 *
 */
public class WatermarkHelper {
    public static boolean addWatermark(ImConfig config, Activity activity) {
        if ((ImConfig.getInstance().getClientFlag() & 0x200) != 0) {
            ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
            View markView = LayoutInflater.from(activity).inflate(R.layout.layout_watermark, null);
            List<String> list = new ArrayList<>();
            // Without a config, the identity line falls back to the telephony device ID. A
            // SecurityException or a missing TelephonyManager gives a fixed placeholder line
            // instead.
            if (config == null) {
                TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    try {
                        list.add("设备ID:" + tm.getDeviceId());
                    } catch (SecurityException e) {
                        list.add("设备ID:无法获取");
                    }
                } else
                    list.add("设备ID:无法获取");
            } else
                list.add(config.getUserName() + config.getUserId());
            // The date is taken once, at call time, in the default locale and time zone.
            list.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            int textSize = 13;
            markView.findViewById(R.id.tv_mark).setBackground(new WatermarkDrawable(activity, list, -30, textSize));
            // The overlay is appended as the last child of the content view, so it draws above the
            // existing children. Each call adds another overlay.
            viewGroup.addView(markView);
            return true;
        }
        return false;
    }
}
