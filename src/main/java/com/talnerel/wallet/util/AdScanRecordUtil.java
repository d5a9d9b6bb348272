/*
 * Keeps a list of ad visit logs in CacheStore under one key and hands the whole list to
 * UpLoadAdScanLogService once it holds at least 50 entries. addRecord reads, appends to and writes
 * back the list, and it is synchronized with clear so that two adds cannot overwrite each other's
 * write.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.Intent;

import com.talnerel.base.util.LogUtils;
import com.talnerel.http.entity.ad.AdvVisitLog;
import com.talnerel.wallet.main.service.UpLoadAdScanLogService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdScanRecordUtil {

  private static String recordKey = "adScanRecord";
  private static int uploadThreshold = 50;//达到次数则上传服务器

  /**
   * Empties the whole CacheStore, not only the list stored under recordKey.
   */
  public synchronized static void clear(Context context) {
    CacheStore.get(context).clear();
  }

  /**
   * The cast is unchecked. This returns null while nothing has been stored yet, and addRecord
   * turns that null into a new list.
   */
  public static List getRecords(Context context) {
    return (List) CacheStore.get(context).getAsObject(recordKey);
  }

  public synchronized static void addRecord(Context context, AdvVisitLog advVisitLog) {
    List<AdvVisitLog> recordList = getRecords(context);
    if (recordList == null) {
      recordList = new ArrayList<>();
    }
    recordList.add(advVisitLog);
    CacheStore.get(context).put(recordKey, (Serializable) recordList);
    LogUtils.debug("AdScanRecordUtil", "record size ==" + recordList.size());
    // The stored list is reset by UpLoadAdScanLogService once the server took it; until then each
    // later add starts the service again with the full list.
    if (recordList.size() >= uploadThreshold) {//上传日志
      Intent intent = new Intent(context, UpLoadAdScanLogService.class);
      intent.putExtra("scanAdRecordList", (Serializable) recordList);
      context.startService(intent);
    }
  }


}
