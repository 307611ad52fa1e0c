/*
 * Marks the user as VIP when the first "LantetiaVipModel" row for their id has non-empty
 * "vip_content". It runs synchronously, is called from UserManager.downloadAll on the upload
 * thread, and never resets VIP to false.
 */
package com.lantetia.lijia.net.data;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import java.util.List;

public class VipChecker {
    public static void checkVipStatus() {
        LCQuery<LCObject> query = new LCQuery<>("LantetiaVipModel");
        query.whereEqualTo("user_id", UserManager.getUserId());
        List<LCObject> resultList = query.find();
        if (resultList != null && resultList.size() > 0) {
            LCObject result = resultList.get(0);
            String vipContent = result.getString("vip_content");
            if (!TextUtils.isEmpty(vipContent)) {
                UserManager.setVip(true);
            }
        }
    }
}
