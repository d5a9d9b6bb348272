/*
 * Describes a classic Bluetooth link setting as three shorts: a communication method, a sleep time
 * and a pairing flag. It maps twelve known combinations to the numbers 1 to 12, and any other
 * combination to 0. The numbered constructor expands a number into its three values, while the
 * three-value constructor and getBluetoothParamNumber map the values back to a number. The setters
 * change single values. Every field is primitive, so the shallow copy made by clone is independent
 * of the original.
 */
package com.teltalor.het.api;

public class BluetoothCommParam implements Cloneable {

    /**
     * Set only by the constructors; the setters leave it alone, so after a setter call it can
     * disagree with getBluetoothParamNumber, which recomputes from the current values.
     */
    public short bluetoothParamNumber=0;

    public static final short PARAMETER_NUMBER_1=1;
    public static final short PARAMETER_NUMBER_2=2;
    public static final short PARAMETER_NUMBER_3=3;
    public static final short PARAMETER_NUMBER_4=4;
    public static final short PARAMETER_NUMBER_5=5;
    public static final short PARAMETER_NUMBER_6=6;
    public static final short PARAMETER_NUMBER_7=7;
    public static final short PARAMETER_NUMBER_8=8;
    public static final short PARAMETER_NUMBER_9=9;
    public static final short PARAMETER_NUMBER_10=10;
    public static final short PARAMETER_NUMBER_11=11;
    public static final short PARAMETER_NUMBER_12=12;
    /**
     * Stored by the constructors and returned by getBluetoothParamNumber for any combination
     * outside the twelve presets.
     */
    public static final short PARAMETER_NUMBER_DEFAULT=0;               //默认参数
    public static final short PARAMETER_NUMBER_NO_DELAY=13;             //无延迟适配参数
    /**
     * Counts the numbered presets 1 to 12; the default and no-delay numbers lie outside that
     * range.
     */
    public static final short PARAMETER_NUMBER_SIZE=12;                 //参数数量
    
    /**
     * Same three values as the default branch of the numbered constructor, with the number left at
     * its initial 0.
     */
    public BluetoothCommParam(){
        this.rfCommMethod=0;
        this.sleepTime= 1000;
        this.needPair=1;
    }

    /**
     * 通过特定的蓝牙参数编号构建蓝牙通信参数
     * @param num
     */
    public BluetoothCommParam(short num){
        // Numbers follow a fixed pattern. Take the method order 0x03, 0x01, 0x02 as index m,
        // pairing p as 0 or 1, and sleep index s as 0 for 3000 and 1 for 1000; then number = 4m +
        // 2p + s + 1. For example, 7 gives m = 1, p = 1, s = 0, which is method 0x01, sleep 3000
        // and pairing 1.
        switch (num) {
        case PARAMETER_NUMBER_1:
            this.rfCommMethod=0X03;
            this.sleepTime= 3000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_1;
            break;
        case PARAMETER_NUMBER_2:
            this.rfCommMethod=0X03;
            this.sleepTime= 1000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_2;
            break;
        case PARAMETER_NUMBER_3:
            this.rfCommMethod=0X03;
            this.sleepTime= 3000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_3;
            break;
        case PARAMETER_NUMBER_4:
            this.rfCommMethod=0X03;
            this.sleepTime= 1000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_4;
            break;
        case PARAMETER_NUMBER_5:
            this.rfCommMethod=0X01;
            this.sleepTime= 3000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_5;
            break;
        case PARAMETER_NUMBER_6:
            this.rfCommMethod=0X01;
            this.sleepTime= 1000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_6;
            break;
        case PARAMETER_NUMBER_7:
            this.rfCommMethod=0X01;
            this.sleepTime= 3000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_7;
            break;
        case PARAMETER_NUMBER_8:
            this.rfCommMethod=0X01;
            this.sleepTime= 1000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_8;
            break;
        case PARAMETER_NUMBER_9:
            this.rfCommMethod=0X02;
            this.sleepTime= 3000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_9;
            break;
        case PARAMETER_NUMBER_10:
            this.rfCommMethod=0X02;
            this.sleepTime= 1000;
            this.needPair=0;
            this.bluetoothParamNumber=PARAMETER_NUMBER_10;
            break;
        case PARAMETER_NUMBER_11:
            this.rfCommMethod=0X02;
            this.sleepTime= 3000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_11;
            break;
        case PARAMETER_NUMBER_12:
            this.rfCommMethod=0X02;
            this.sleepTime= 1000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_12;
            break;
        // Any other number lands here, including PARAMETER_NUMBER_NO_DELAY (13), and yields method
        // 0, sleep 1000, pairing 1 and number 0.
        default:
            this.rfCommMethod=0X00;
            this.sleepTime= 1000;
            this.needPair=1;
            this.bluetoothParamNumber=PARAMETER_NUMBER_DEFAULT;
            break;
        }
    }

    /**
     * 通过所有的参数构建蓝牙通信
     * @param rfCommMethod
     * @param sleepTime
     * @param needPair
     */
    public BluetoothCommParam(short rfCommMethod, short sleepTime, short needPair){
        this.rfCommMethod=rfCommMethod;
        this.sleepTime=sleepTime;
        this.needPair=needPair;
        // Reverses the numbered constructor's table by exact matches, so for example sleep 2000 or
        // pairing 2 gives number 0, while the three values are still stored as given.
        if(this.needPair==0&&this.rfCommMethod==0X03&&this.sleepTime==3000) bluetoothParamNumber=PARAMETER_NUMBER_1;
        else if(this.needPair==0&&this.rfCommMethod==0X03&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_2;
        else if(this.needPair==1&&this.rfCommMethod==0X03&&this.sleepTime==3000)bluetoothParamNumber=PARAMETER_NUMBER_3;
        else if(this.needPair==1&&this.rfCommMethod==0X03&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_4;
        else if(this.needPair==0&&this.rfCommMethod==0X01&&this.sleepTime==3000)bluetoothParamNumber=PARAMETER_NUMBER_5;
        else if(this.needPair==0&&this.rfCommMethod==0X01&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_6;
        else if(this.needPair==1&&this.rfCommMethod==0X01&&this.sleepTime==3000)bluetoothParamNumber=PARAMETER_NUMBER_7;
        else if(this.needPair==1&&this.rfCommMethod==0X01&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_8;
        else if(this.needPair==0&&this.rfCommMethod==0X02&&this.sleepTime==3000)bluetoothParamNumber=PARAMETER_NUMBER_9;
        else if(this.needPair==0&&this.rfCommMethod==0X02&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_10;
        else if(this.needPair==1&&this.rfCommMethod==0X02&&this.sleepTime==3000)bluetoothParamNumber=PARAMETER_NUMBER_11;
        else if(this.needPair==1&&this.rfCommMethod==0X02&&this.sleepTime==1000)bluetoothParamNumber=PARAMETER_NUMBER_12;
        else this.bluetoothParamNumber=PARAMETER_NUMBER_DEFAULT;
    }

    /**
     * 需要配对:00关闭,01打开
     * <br>
     * APP开发指南文档 定义 0 代表 需要配对  1 代表不用配对
     * @return
     */
    public short XCP_getNeedPair(){return this.needPair;}

    /**
     * 获取蓝牙通信方式
     * @return
     */
    public short XCP_getRfCommMethod(){return this.rfCommMethod;}

    /**
     * 获取蓝牙睡眠时间
     * @return
     */
    public short XCP_getSleepTime(){return this.sleepTime;}

    /**
     * 需要配对:00关闭,01打开
     * @param needPair
     */
    public void XCP_setNeedPair(short needPair){this.needPair=needPair;}

    /**
     * 设置蓝牙通信方式
     * @param rfCommMethod
     */
    public void XCP_setRfCommMethod(short rfCommMethod){this.rfCommMethod=rfCommMethod;}

    /**
     * 设置蓝牙睡眠时间
     * @param sleepTime
     */
    public void XCP_setSleepTime(short sleepTime){this.sleepTime=sleepTime;}

    /**
     * 克隆对象
     */
    @Override
    public BluetoothCommParam clone() {
        // super.clone copies the three shorts and the number field; the class implements
        // Cloneable, so the null branch is not reached.
        try {
            return (BluetoothCommParam) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * 通过参数得到蓝牙编号
     * @return
     */
    public short getBluetoothParamNumber(){
        // Recomputed from the current values on each call instead of read from
        // bluetoothParamNumber, so it reflects setter changes; method 0x02, sleep 1000 and pairing
        // 0 return 10.
        if(this.needPair==0&&this.rfCommMethod==0X03&&this.sleepTime==3000) return 1;
        else if(this.needPair==0&&this.rfCommMethod==0X03&&this.sleepTime==1000)return 2;
        else if(this.needPair==1&&this.rfCommMethod==0X03&&this.sleepTime==3000)return 3;
        else if(this.needPair==1&&this.rfCommMethod==0X03&&this.sleepTime==1000)return 4;
        else if(this.needPair==0&&this.rfCommMethod==0X01&&this.sleepTime==3000)return 5;
        else if(this.needPair==0&&this.rfCommMethod==0X01&&this.sleepTime==1000)return 6;
        else if(this.needPair==1&&this.rfCommMethod==0X01&&this.sleepTime==3000)return 7;
        else if(this.needPair==1&&this.rfCommMethod==0X01&&this.sleepTime==1000)return 8;
        else if(this.needPair==0&&this.rfCommMethod==0X02&&this.sleepTime==3000)return 9;
        else if(this.needPair==0&&this.rfCommMethod==0X02&&this.sleepTime==1000)return 10;
        else if(this.needPair==1&&this.rfCommMethod==0X02&&this.sleepTime==3000)return 11;
        else if(this.needPair==1&&this.rfCommMethod==0X02&&this.sleepTime==1000)return 12;
        else return PARAMETER_NUMBER_DEFAULT;

    }

    @Override
    public String toString(){
        String outputStr = "";
        // Object.toString adds the class name and hash code before the three values; the number is
        // not printed.
        outputStr += super.toString();
        
        outputStr += " { rfCommMethod = " + this.rfCommMethod +"," + "sleepTime = " + this.sleepTime + "," +"needPair = " + this.needPair +" } ";
        
        return outputStr;
    }

    /**
     * 蓝牙需要配对:00关闭,01打开
     */
    private short needPair;

    /**
     * 蓝牙通信方式 0x0:不处理,0x1:SPP_NORMAL,0x2:SPP_16OBJ,0x3:GATT
     */
    private short rfCommMethod;

    /**
     * 蓝牙睡眠时间
     */
    private short sleepTime;
}
