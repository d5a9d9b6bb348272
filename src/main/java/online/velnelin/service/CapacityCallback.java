package online.velnelin.service;

import android.os.Bundle;

/**
 * Answer to OnlinePayClient.supportCapacity: result 1 when the pay service supports the capacity,
 * 0 when it does not or cannot be reached.
 */
public interface CapacityCallback {
  void onResult(int result, Bundle bundle);
}
