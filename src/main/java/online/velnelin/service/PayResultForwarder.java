/*
 * Relays remote results to the client's resultCallback at most once, then clears it so later
 * results are dropped. In both paths, when the client's shouldUnbind flag is set, it then asks the
 * client to unbind if idle.
 */
package online.velnelin.service;

import android.os.Bundle;

class PayResultForwarder
  extends ResultCallbackBase
{
  final OnlinePayClient pay;
  
  PayResultForwarder(OnlinePayClient pay)
  {
    this.pay = pay;
  }
  
  @Override
  public void onError(String errorCode, String errorMsg)
  {
    String message = "getUnionOnlinePayStatus---onError--- errorCode is " + errorCode + " and errorMsg is " + errorMsg;
    if (this.pay.resultCallback != null)
    {
      this.pay.resultCallback.onError(errorCode, errorMsg);
      this.pay.resultCallback = null;
    }
    if (this.pay.shouldUnbind) {
      this.pay.unbindIfIdle();
    }
  }
  
  @Override
  public void onResult(Bundle bundle)
  {
    if (this.pay.resultCallback != null)
    {
      this.pay.resultCallback.onResult(bundle);
      this.pay.resultCallback = null;
    }
    if (this.pay.shouldUnbind) {
      this.pay.unbindIfIdle();
    }
  }
}
