/*
 * Asks for a garbage collection every five seconds while the given player's running flag is set,
 * only below API 14; on newer systems run returns at once.
 */
package com.symevan;

import com.symevan.utils.DeviceUtils;

final class MemoryJanitorThread extends Thread {
   private PowerSignalPlayer state;

   public MemoryJanitorThread(final SwipeHandler handler, final PowerSignalPlayer player) {
      this.state = player;
   }

   public final void run() {
      // Below API 14, requests a garbage collection every 5 seconds while the player runs.
      if(DeviceUtils.getSDKVersion() < 14) {
         // The flag is checked once per cycle, so the thread can outlast the player by up to five
         // seconds, and an interrupt during the sleep ends it.
         while(this.state != null && this.state.running) {
            try {
               Thread.sleep(5000L);
               System.gc();
            } catch (Exception e) {
               return;
            }
         }
      }

   }
}
