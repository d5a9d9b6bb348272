/*
 * Holds the communication settings for one link kind (audio jack, classic Bluetooth or BLE), with
 * a CommParamType tag that names the kind in use. The typed constructor sets the tag, and so does
 * a successful load or loadBle, which read settings through per-kind CommParamLoader instances
 * that each constructor builds. save and saveBle write the settings back. clone copies the three
 * settings objects, while the copy constructor shares them; the mutating methods synchronize on
 * the instance, but the getters do not.
 */
package com.teltalor.het.adapter;

import com.teltalor.het.api.BluetoothCommParam;
import com.teltalor.het.setting.AudioCommParam;
import com.teltalor.het.setting.BleCommParam;
import com.teltalor.het.setting.CommParamLoader;

public class CommParameter implements Cloneable {

    public enum  CommParamType{
        TYPE_AUDIOJACK,
        TYPE_BLUETOOTH,
        TYPE_BLE
    };

    /**
     * Field initializers run before each constructor body, so a new instance starts with audio and
     * classic Bluetooth defaults, no BLE settings and a null type.
     */
    private AudioCommParam     mAudioCommParam     = new AudioCommParam();
    private BluetoothCommParam mBluetoothCommParam = new BluetoothCommParam();
    private BleCommParam mBleCommParam = null;
    private CommParamType      mCommParamType      = null;
    final private static String STR_COMM_AUDIOJACK_NAME = "audio";
    final private static String STR_COMM_BLE_NAME = "ble";
    private CommParamLoader<BleCommParam> mBleCommParamLoader = null;
    private CommParamLoader<AudioCommParam> mCommParamLoader = null;

    public CommParameter(){
        mBleCommParamLoader = new CommParamLoader<BleCommParam>(STR_COMM_BLE_NAME);
        mCommParamLoader = new CommParamLoader<AudioCommParam>(STR_COMM_AUDIOJACK_NAME);
    }

    public CommParameter(CommParameter commParam){
        mBleCommParamLoader = new CommParamLoader<BleCommParam>(STR_COMM_BLE_NAME);
        mCommParamLoader = new CommParamLoader<AudioCommParam>(STR_COMM_AUDIOJACK_NAME);
        // Assigns the other instance's settings objects instead of cloning them, so edits through
        // either instance show in both; clone gives independent copies.
        mAudioCommParam = commParam.mAudioCommParam;
        mBluetoothCommParam = commParam.mBluetoothCommParam;
        mBleCommParam = commParam.mBleCommParam;
        mCommParamType = commParam.mCommParamType;
    }

    public CommParameter(Object commParam, CommParamType type){
        mCommParamLoader = new CommParamLoader<AudioCommParam>(STR_COMM_AUDIOJACK_NAME);
        mBleCommParamLoader = new CommParamLoader<BleCommParam>(STR_COMM_BLE_NAME);
        mCommParamType = type;
        // A null type throws NullPointerException here, and a commParam whose class does not match
        // the type throws ClassCastException; the kinds not chosen keep their field defaults.
        switch (mCommParamType){
        case TYPE_AUDIOJACK:
            mAudioCommParam = ((AudioCommParam)commParam).clone();
            break;
        case TYPE_BLUETOOTH:
            mBluetoothCommParam = ((BluetoothCommParam)commParam).clone();
            break;
        case TYPE_BLE:
            mBleCommParam = ((BleCommParam)commParam).clone();
            break;
        default:
            break;
        }
    }

    @Override
    public synchronized CommParameter clone(){
        try {
            // super.clone copies every field by reference, including the type and both loaders,
            // which stay shared; the steps below replace each non-null settings object with its
            // own clone.
            CommParameter clone =  (CommParameter) super.clone();
            if ( mAudioCommParam != null ){
                clone.mAudioCommParam = mAudioCommParam.clone();
            }
            else{
                clone.mAudioCommParam = null;
            }
            
            if ( mBluetoothCommParam != null ){
                clone.mBluetoothCommParam = mBluetoothCommParam.clone();
            }
            else{
                clone.mBluetoothCommParam = null;
            }
            if ( mBleCommParam != null ){
                clone.mBleCommParam = mBleCommParam.clone();
            }
            else{
                clone.mBleCommParam = null;
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public AudioCommParam getAudioCommParam() { return mAudioCommParam;}

    public BleCommParam getBleCommParam(){ return mBleCommParam;}

    public BluetoothCommParam getBluetoothCommParam() { return mBluetoothCommParam; }

    public Object getCommParam(CommParamType commParamType) {
        Object obj = null;
        // Picks the field for the requested kind whatever mCommParamType says, so a kind not in
        // use can still return its default object, or null for BLE; a null argument throws
        // NullPointerException.
        switch (commParamType) {
            case TYPE_AUDIOJACK:
                obj = mAudioCommParam;
                break;
            case TYPE_BLUETOOTH:
                obj = mBluetoothCommParam;
                break;
            case TYPE_BLE:
                 obj = mBleCommParam;
                break;
            default:
                break;
        }
        return obj;
    }

    public synchronized boolean load(String rootPath){
        // The loader result is stored even when null, so a failed load drops the audio settings
        // held before and a later save returns false; on failure the type is left as it was.
        mAudioCommParam = mCommParamLoader.LoadFromFileSystem(rootPath);
        //加载正确， 并设置参数类型为TYPE_AUDIOJACK
        if ( mAudioCommParam != null ){
            mCommParamType = CommParamType.TYPE_AUDIOJACK;
            return true;
        }
        else
            return false;
    }

    public synchronized boolean loadBle(String rootPath){
        // Same pattern as load: a null result clears the BLE settings and leaves the type
        // unchanged.
        mBleCommParam = mBleCommParamLoader.LoadFromFileSystem(rootPath);
        
        if ( mBleCommParam != null ){
            mCommParamType = CommParamType.TYPE_BLE;
            return true;
        }
        else
            return false;
    }

    public synchronized boolean save(String rootPath){
        if ( mAudioCommParam == null ){
            return false;
        }
        return mCommParamLoader.SaveToFileSystem(rootPath, mAudioCommParam);    //写入文件系统
    }

    public synchronized boolean saveBle(String rootPath){
        if ( mBleCommParam == null ){
            return false;
        }
        return mBleCommParamLoader.SaveToFileSystem(rootPath,mBleCommParam);
    }

    @Override
    public synchronized String toString(){
        String outputStr = "";

        // Only the audio settings are printed, so an instance that holds only BLE settings needs
        // toStringBle.
        if ( mAudioCommParam != null )
            outputStr += mAudioCommParam.toString();

        return outputStr;
    }

    public synchronized String toStringBle(){
        String outputStr = "";

        if ( mBleCommParam != null )
            outputStr += mBleCommParam.toString();

        return outputStr;
    }
}
