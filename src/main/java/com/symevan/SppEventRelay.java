/*
 * Forwards each SPP callback to every BluetoothListener on the handler, reporting connections as
 * BluetoothType.SPP and passing data, card info, errors and events through unchanged. The
 * discovery callbacks do nothing, and onFindReader always returns false. On connect it also
 * commits the handler's stored _bean when the handler reports a connection.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.spp.SppListener;

import java.util.HashMap;
import java.util.Iterator;

final class SppEventRelay extends SppListener {
   private BluetoothHandler handler;

   SppEventRelay(final BluetoothHandler handler) {
      this.handler = handler;
   }

   public final void onConnected() {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).connected(BluetoothType.SPP);
      }

      // Unlike the BLE relay, an SPP connection leaves any other link open.
      if(this.handler._bean != null && this.handler.isConnected()) {
         this.handler.commitPreferences(this.handler._bean);
      }

   }

   public final void onParseData(final String data) {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).parseData(data);
      }

   }

   public final void onReturnCardInfo(final HashMap cardInfo) {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).returnCardInfo(cardInfo);
      }

   }

   public final void onDisconnect() {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).disconnect();
      }

   }

   public final void onStartedDiscovery() {
   }

   public final void onFinishedDiscovery() {
   }

   /**
    * This variant takes no signal-strength argument.
    */
   public final boolean onFindReader(final BluetoothDevice device) {
      return false;
   }

   public final void onErrMsg(final ErrMsg msg) {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).errMsg(msg);
      }

   }

   public final void onCardDetected(final CardDetected detected) {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).cardDetected(detected);
      }

   }

   public final void onPinPad(final PinPadEvent event) {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).pinPad(event);
      }

   }
}
