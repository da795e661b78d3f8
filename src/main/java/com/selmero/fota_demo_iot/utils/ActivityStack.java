/*
 * Keeps a static registry of activities keyed by class, so code without an activity reference can
 * fetch one, finish them all, or ask whether any is showing.
 */
package com.selmero.fota_demo_iot.utils;

import android.app.Activity;

import com.selmero.fota_demo_iot.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 管理所有Activity
 */
public class ActivityStack {

    /**
     * Insertion order drives finishAll; there is one instance per class, so a later put replaces
     * the earlier one.
     */
    public static HashMap<Class<?>, Activity> activityMap = new LinkedHashMap<Class<?>, Activity>();

    // 获取指定的Activity
    public static <T extends Activity> T getActivity(Class<T> clz) {
        return (T) activityMap.get(clz);
    }

    public static void finishAll() {
        if (null != activityMap && activityMap.size() > 0) {
            for (Map.Entry<Class<?>, Activity> item : activityMap.entrySet()) {
                if (!item.getValue().isFinishing())
                    item.getValue().finish();
            }
        }
        activityMap.clear();
    }

    // 移除指定的Activity
    public static void removeActivity(Activity act) {
        // Removes only if this exact instance is still registered, so a stale instance leaves a
        // newer one untouched.
        if (activityMap.containsValue(act)) {
            activityMap.remove(act.getClass());
        }
    }

    public static void addActivity(Activity activity, Class<?> clz) {
        activityMap.put(clz, activity);
    }

    public static boolean isAnyShowing() {
        for (Activity a : activityMap.values()) {
            // Every entry must be a BaseActivity, or this cast throws.
            if (((BaseActivity) a).isShowing)
                return true;
        }
        return false;
    }


}
