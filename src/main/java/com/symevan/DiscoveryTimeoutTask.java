/*
 * Sleeps for the handler's SCAN_PERIOD in milliseconds and, if the receiver is still discovering,
 * stops it and tells every listener that discovery finished. An interrupt only cuts the wait
 * short, and the check still runs.
 */
package com.symevan;

import java.util.Iterator;

final class DiscoveryTimeoutTask implements Runnable {
   private BluetoothHandler handler = null;

   DiscoveryTimeoutTask(final BluetoothHandler handler) {
      this.handler = handler;
   }

   public final void run() {
      try {
         Thread.sleep((long)this.handler.SCAN_PERIOD);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      if(this.handler._receiver.isDiscovery()) {
         String tag = BluetoothHandler.TAG;
         this.handler._receiver.stop();
         Iterator iterator = this.handler.listeners.iterator();

         while(iterator.hasNext()) {
            ((BluetoothListener)iterator.next()).finishedDiscovery();
         }

      }
   }
}
