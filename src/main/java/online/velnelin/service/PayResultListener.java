package online.velnelin.service;

import android.os.Bundle;

/**
 * Receives the pay service's next result once, through OnlinePayClient.setResultListener.
 */
public interface PayResultListener {
  void onError(String errorCode, String errorMsg);

  void onResult(Bundle bundle);
}
