/*
 * Loads every persisted value once in the constructor, with defaults taken from the first entry of
 * each list the environment tester reports, 600 for the filter signal and false for both flags.
 * Fields can be changed directly within the package, but nothing is persisted until save writes
 * all eight back in one commit.
 */
package com.symevan;

import android.content.Context;
import android.content.SharedPreferences;

import com.symevan.env.EnvTesterFactory;

/**
 * Device tuning values kept in the "symevan" shared preferences. Each persisted field has its own
 * key and default.
 */
public final class DeviceSettings {
   SharedPreferences preferences = null;
   /**
    * Not read from or written to the preferences.
    */
   String label = null;
   int powerFrequency = 0;
   int powerChannel = 0;
   short defaultCommandSignal = 0;
   short otherCommandSignal = 0;
   int sampleRate = 0;
   short filterSignal = 600;
   boolean readable = false;
   boolean writable = false;

   public DeviceSettings(final Context context) {
      // Mode 0 is Context.MODE_PRIVATE.
      this.preferences = context.getSharedPreferences("symevan", 0);
      this.powerFrequency = this.preferences.getInt("powerfrequency", EnvTesterFactory.getEnvTester().getPowerHertzs()[0]);
      this.powerChannel = this.preferences.getInt("powerchannel", EnvTesterFactory.getEnvTester().getChannels()[0]);
      // Only the first signal pair is used: its first entry gives one default and its second gives
      // the other.
      short[] signals = EnvTesterFactory.getEnvTester().getSignals()[0];
      // Stored as an int; a value outside the short range wraps when cast back.
      this.defaultCommandSignal = (short)this.preferences.getInt("defaultcommandsignal", signals[0]);
      this.otherCommandSignal = (short)this.preferences.getInt("othercommandsignal", signals[1]);
      this.sampleRate = this.preferences.getInt("samplerate", EnvTesterFactory.getEnvTester().getSampleRates()[0]);
      this.filterSignal = (short)this.preferences.getInt("filtersignal", 600);
      this.readable = this.preferences.getBoolean("readable", false);
      this.writable = this.preferences.getBoolean("writable", false);
   }

   public final void save() {
      android.content.SharedPreferences.Editor editor = this.preferences.edit();
      editor.putInt("powerfrequency", this.powerFrequency);
      editor.putInt("powerchannel", this.powerChannel);
      editor.putInt("defaultcommandsignal", this.defaultCommandSignal);
      editor.putInt("othercommandsignal", this.otherCommandSignal);
      editor.putInt("samplerate", this.sampleRate);
      editor.putInt("filtersignal", this.filterSignal);
      editor.putBoolean("readable", this.readable);
      editor.putBoolean("writable", this.writable);
      // commit writes synchronously on the calling thread.
      editor.commit();
   }
}
