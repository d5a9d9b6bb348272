/*
 * Forwards each BLE callback to every BluetoothListener on the handler, reporting connections as
 * BluetoothType.BLE and passing data, card info, errors and events through unchanged. The
 * discovery callbacks do nothing, and onFindReader always returns false. On connect it also
 * commits the handler's stored _bean when the handler reports a connection, and shuts down an SPP
 * link that is still connected.
 */
package com.symevan;

import android.bluetooth.BluetoothDevice;

import com.symevan.ble.BleListener;
import com.symevan.enums.BluetoothType;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;

import java.util.HashMap;
import java.util.Iterator;

final class BleEventRelay extends BleListener {
   private BluetoothHandler handler;

   BleEventRelay(final BluetoothHandler handler) {
      this.handler = handler;
   }

   public final void onConnected() {
      Iterator iterator = this.handler.listeners.iterator();

      while(iterator.hasNext()) {
         ((BluetoothListener)iterator.next()).connected(BluetoothType.BLE);
      }

      // Listeners are told first, then the stored settings are committed, and only if the handler
      // reports itself connected.
      if(this.handler._bean != null && this.handler.isConnected()) {
         this.handler.commitPreferences(this.handler._bean);
      }

      // Calls onDestroy before dropping the reference, so later null checks on _spp see no SPP
      // link.
      if(this.handler._spp != null && this.handler._spp.isConnected()) {
         this.handler._spp.onDestroy();
         this.handler._spp = null;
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

   public final boolean onFindReader(final BluetoothDevice device, final int rssi) {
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
