/*
 * Callback the remote service invokes with either an error code and message or a result Bundle.
 */
package online.velnelin.service;

import android.os.Bundle;
import android.os.IInterface;

public interface PayResultCallback
  extends IInterface
{
  void onError(String errorCode, String errorMsg);
  
  void onResult(Bundle bundle);
}
