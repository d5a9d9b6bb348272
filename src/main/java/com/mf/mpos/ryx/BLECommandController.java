/*
 * Connects to the POS over Bluetooth through the Controler API, on top of CommandController. The
 * constructor sets Controler to Bluetooth mode and sends unplug events to the listener's
 * OnConnectErr. openDevice connects and, on success, stores the KSN and the POS info before
 * calling OnConnectSuccess. release disconnects.
 */
package com.mf.mpos.ryx;

import android.content.Context;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.ConnectPosResult;

public class BLECommandController extends CommandController{

    static BLECommandController ctrl=null;

    /**
     * Builds the shared instance on the first call only. Later calls ignore their arguments and
     * return that same instance.
     */
    public static BLECommandController GetInstance(Context mcontext, BLECommandController.CommunicationListener alistener){
        if(ctrl==null){
            ctrl=new BLECommandController(mcontext,alistener);
        }
        return ctrl;
    }
    public BLECommandController(Context mcontext,BLECommandController.CommunicationListener alistener){

        super(mcontext, alistener);
        Controler.Init(mcontext, CommEnum.CONNECTMODE.BLUETOOTH, 25);
        Controler.listener=new Controler.IControlerListener() {
            @Override
            public void device_Plugout(String arg0) {
                listener.OnConnectErr();
            }

            @Override
            public void device_Plugin(String arg0) {

            }
        };
    }

    public int openDevice(String devicename) {
        ConnectPosResult crt = Controler.connectPos(devicename);
        if (crt.bConnected) {
            ksnret = Controler.GetCSwiperKsn();
            posinforet = Controler.ReadPosInfo2();
            listener.OnConnectSuccess();
        } else {
            listener.OnConnectErr();
        }
        // Returns 0 when connected and 1 otherwise, after the listener has already been told.
        return crt.bConnected==false?1:0;
    }

    public void release() {
        Controler.disconnectPos();
    }
}
