// Stand-in for the Newland mPOS SDK class com.newland.mtype.BatteryInfoResult (ME3x/ME11 readers): written from the calls in
// com.talnerel.wallet.newland; it drives the stand-in reader standin.reader.VirtualReader.
package com.newland.mtype;

/** Battery state the reader reports: the stand-in reader runs on a full battery. */
public class BatteryInfoResult {
    private final int electricBattery;

    public BatteryInfoResult(int electricBattery) {
        this.electricBattery = electricBattery;
    }

    public int getElectricBattery() {
        return electricBattery;
    }
}
