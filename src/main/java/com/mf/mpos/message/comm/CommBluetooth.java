/*
 * Connects to a Bluetooth device named in a connection string (as an address or a device name),
 * pairs with it if needed, opens an RFCOMM socket and buffers incoming bytes on a background
 * thread. connect parses the string with ModelConnectInfo.connectparse, resolves a name to an
 * address through checkMac and bluenametoblueMac, waits for a bond in createBond, then calls
 * connectsocket, which starts a ConnectedThread reading into a queue that available, recv and
 * clear use, while send writes straight to the socket. The broadcast receiver registered by init
 * fills the name-to-address map used during name lookup and flags link loss for isConnected. The
 * waiting loops stop early when MessageComm.iscancel is set.
 */
package com.mf.mpos.message.comm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Parcelable;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.ModelConnectInfo;
import com.mf.mpos.util.Misc;
import com.newwmlab.bluetoothconn.DeviceDependency;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CommBluetooth implements  IComm {
    private static final UUID BT_UUID_SECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final static UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Context supplied by init; used to register the receiver and to get the main looper that
     * pairing and registration are posted to.
     */
    Context mActivity;
    String TAG="CommBlue";

    BluetoothReceiver br;
    /**
     * Device picked by the last connect; the receiver compares broadcast addresses against it, and
     * it stays null until a bond succeeds.
     */
    private BluetoothDevice mCurrentDevice = null; 
    private BluetoothSocket mSocket = null;
    private String serror;
    /**
     * Time in ms when the last connect attempt ended or the last socket was closed; connect uses
     * it to space out reconnects.
     */
    long stick=0;
    int type=0;
    /**
     * Device name to address, filled by the receiver during discovery; a repeated name keeps the
     * last address reported.
     */
    HashMap<String,String> bluenames=new HashMap<String,String>();

    public CommBluetooth(){
    }
	@Override
	public void init(Context context) {
    	mActivity = context;
    	try{
        	// Unregistering first means a second init replaces the earlier receiver instead of
        	// adding another one.
        	new Handler(mActivity.getMainLooper()).post(new Runnable() {
        	    @Override
        	    public void run() {
        	    	unregisterReceiver();
        			registerReceiver(); 
        	    }
        	});
    	}catch(Exception e){
    	}
	}

	@Override
	public void destory() {
    	// Only posts the unregister when init has supplied a Context.
    	if(mActivity!=null){
    		try{	
	    	new Handler(mActivity.getMainLooper()).post(new Runnable() {
	    	    @Override
	    	    public void run() {
					unregisterReceiver();
	    	    }
	    	});}catch(Exception e){
	    	}
    	}

	}
    /**
     * Handles three broadcasts: found devices (recorded in bluenames, reported to the search
     * listener, and matched against the current device), ACL disconnects of the current device,
     * and the adapter turning on during a search.
     */
    class  BluetoothReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
      	try{
    		if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                    Parcelable extra = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    BluetoothDevice btDev = (BluetoothDevice) extra;
                    if (btDev != null) {
                        bluenames.put(btDev.getName(),btDev.getAddress());
                        String cmac ="";
                        if(mCurrentDevice!=null)
                        	cmac =mCurrentDevice.getAddress(); 
                        // With no current device cmac is empty, so no found address matches it.
                        if (btDev.getAddress().equals(cmac)) {
                        	bfinddevice=true;
                           Controler.listener.device_Plugin(btDev.getAddress());
                        }
                        if (Controler.searchDev != null && btDev.getName() != null) {                         	
							// Only devices whose name starts with "MP-" reach the search listener.
							if (btDev.getName().startsWith("MP-")) {
								Controler.searchDev.onSearchDev(btDev);
							}	
                        }
                    }						
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                        Parcelable extra = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        BluetoothDevice btDev = (BluetoothDevice) extra;
                        String cmac ="";
                        if(mCurrentDevice!=null)
                        	cmac =mCurrentDevice.getAddress();
                        if (btDev.getAddress().equals(cmac)) {
                        	// Marks the link as down so isConnected returns false even though
                        	// mSocket is still set.
                        	isACL_DISCONNECTED=true;
                            Controler.listener.device_Plugout(btDev.getAddress());
                        }
				} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())
						&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON
						&& Controler.searchDev != null) {
					// A search started while the adapter was still turning on; discovery can start now.
					BluetoothAdapter.getDefaultAdapter().startDiscovery();
				}
      	} catch (Exception e) {
      		
      	}
			
        }   
    };
    void registerReceiver(){
    	try{
	    	br=new BluetoothReceiver();
	    	IntentFilter filter = new IntentFilter();
	    	 
	    	filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED );
	    	filter.addAction(BluetoothDevice.ACTION_FOUND);
	    	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	
	      mActivity.registerReceiver(br, filter);
      
    	}catch (Exception e) {
		}	    	
	}
    /**
     * Errors from unregistering are ignored and br is cleared either way, so registerReceiver
     * always builds a fresh receiver.
     */
    void unregisterReceiver(){
        if (br != null) {
        	try{
        		mActivity.unregisterReceiver(br);
        	}catch (Exception e) {
			}
		}
        br=null;
	}
    
	/**
	 * Starts pairing by calling BluetoothDevice.createBond through reflection; failures are only
	 * printed, and createBond keeps polling the bond state.
	 */
	class createBondMethod implements Runnable {
        public BluetoothDevice btDev;

        public createBondMethod(BluetoothDevice btDev) {
            this.btDev = btDev;
        }

        @Override
        @SuppressLint("NewApi")
		public void run() {
            try{
                Method m = BluetoothDevice.class.getMethod("createBond");
                m.invoke(btDev);  
            }catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    /**
     * Polls the bond state once a second, at most 30 times. Example: already bonded on the first
     * check means true with no wait; if pairing had to be started, it returns true after an extra
     * 3 s once bonded. Returns false with no adapter, after 30 polls, or on cancel.
     */
    boolean createBond(String cmac){

    	BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		if(ba==null)return false;
        ba.cancelDiscovery();
    	int n=30;
    	boolean rt=false;
    	boolean isborunning=true;
    	while (!rt&&n > 0&&!MessageComm.iscancel) {
			try {
    	
				String smac=cmac;
				BluetoothDevice	btDevice = ba.getRemoteDevice(smac);
    	        if(btDevice.getBondState() == BluetoothDevice.BOND_NONE){
                    // pairing has to be started on the main thread
                    new Handler(mActivity.getMainLooper())
                             .post(new createBondMethod(btDevice));
    	            // Records that pairing was started or seen in progress, so reaching
    	            // BOND_BONDED later adds the 3 s wait.
    	            isborunning=false;
    	        }
    	        else if(btDevice.getBondState() == BluetoothDevice.BOND_BONDED)
    	        {
    	        	if(isborunning==false)
    	        	{
    	        		rt=true; 
    	            	Misc.Sleep(3000);
    	        	
    	        	}
    	            return true;
    	        }
    	        else if(btDevice.getBondState() == BluetoothDevice.BOND_BONDING)
    	        {
                   isborunning=false;
    	        }
    	        
    	       }catch(Exception e){
    	        e.printStackTrace();	
    	       }
    	    try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
    	    n--;
    	}
    	return rt;
    }	  
    boolean bfinddevice=false;
    boolean isACL_DISCONNECTED=true;
    boolean useContext=false;
    /**
     * Checks bonded devices first by exact name; otherwise starts discovery and polls bluenames,
     * which the receiver fills, returning the address or null on timeout or cancel, and cancelling
     * discovery on both exits.
     */
    String bluenametoblueMac(String blueName){
    	BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (!ba.isEnabled()) {
            ba.enable();
        }
    	Set<BluetoothDevice> btdevs =ba.getBondedDevices();
        for(BluetoothDevice btd:btdevs){
        	if(blueName.equals(btd.getName()))
        		return btd.getAddress();
        }
    	ba.startDiscovery();
    	int loop=100;
    	// Cleared after discovery starts, so names found by earlier scans do not count.
    	bluenames.clear();
    	// wait up to 10 s for the receiver to report the named device
    	while(loop>0 && !MessageComm.iscancel){
    		try{
	    		if(bluenames.containsKey(blueName)){
	    			ba.cancelDiscovery();
	    			return bluenames.get(blueName);
	    		}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		
    		loop--;
    		try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    	ba.cancelDiscovery();
    	return null;
    }
    /**
     * A 17-character string with ':' at indexes 2, 5, 8 and 11 is taken as an address as is (other
     * characters are not checked); anything else is looked up as a device name.
     */
    String checkMac(String smac){
    	
    	String cmac =null;
    	if(smac.length()==17&&smac.charAt(2)==':'&&smac.charAt(5)==':'&&
    			smac.charAt(8)==':'&&smac.charAt(11)==':'){
    		cmac=smac;
    	}
    	else
    		cmac=bluenametoblueMac(smac);
    	return cmac;
    }
    @Override
    public boolean connect(String res) {
    	// Example: if the last attempt ended 1500 ms ago, d is 1500 and the thread sleeps the full
    	// 2000 ms, not the remaining 500. With stick still 0, d is large and there is no wait.
    	long d=System.currentTimeMillis()-stick;
        if(d>0&&d<2000) {
        	try {
        		Thread.sleep(2000);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
        // Closes any previous socket and stops its reader before a new connection is made.
        disconnect();
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        if (!ba.isEnabled()) {
            ba.enable();
        }
           
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		Map<String,String> mp=ModelConnectInfo.connectparse(res);
		
		mCurrentDevice = null;
		try {
			// A missing "mac" key makes get return null and toString throw, which the catch turns
			// into false.
			String cmac=checkMac(mp.get("mac").toString());
			if(cmac==null)return false;
			    if(createBond(cmac)){
			    	mCurrentDevice = ba.getRemoteDevice(cmac);
			    	
			    }
				else{
					return false;
				}
		} catch (Exception e4) {
			e4.printStackTrace();
			return false;
		} 
		// Priority: fixed channel (2), then secure (1), then the "type" key, then 0.
		type=0;
		if(DeviceDependency.shouldUseFixChannel())
			type=2;
		else if(DeviceDependency.shouldUseSecure())
			type=1;
		else if(mp.containsKey("type"))
			type=Integer.parseInt(mp.get("type"));
		boolean rt=connectsocket(type);
		
		// Tries the remaining types in order 0, 1, 2, skipping the one that failed; for example a
		// failed type 1 tries 0 then 2, and type keeps whichever connects.
		if(!rt&&ModelConnectInfo.autoblueconnect){
			// fall back to the other socket types
			for(int t=0;t<=2&&!MessageComm.iscancel;t++){
				if(t==type)continue;
				if(rt=connectsocket(t)){
					type=t;
					break;
				}
			}
		}
       return rt;
    }

    // type 1: secure RFCOMM, 2: insecure RFCOMM on channel 6 via reflection, otherwise insecure RFCOMM
    boolean connectsocket(int type){
        BluetoothSocket btSocket=null;
        try {
        	  if(type!=2){
		        	if(type==1)
			        	btSocket= mCurrentDevice.createRfcommSocketToServiceRecord(CUSTOM_UUID);
		        	else
			        	btSocket= mCurrentDevice.createInsecureRfcommSocketToServiceRecord(CUSTOM_UUID);
        	  }else{
		            try {
		                Method m = mCurrentDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
		                btSocket = (BluetoothSocket) m.invoke(mCurrentDevice,6);
		           } catch (SecurityException e) {
		                e.printStackTrace();
		            } catch (NoSuchMethodException e) {
		                e.printStackTrace();
		            } catch (IllegalArgumentException e) {
		                e.printStackTrace();
		            } catch (IllegalAccessException e) {
		                e.printStackTrace();
		            } catch (InvocationTargetException e) {
		                e.printStackTrace();
		            }
        	  }
        	// Stored before connecting because the new ConnectedThread reads from mSocket; left
        	// null when socket creation throws.
        	mSocket=btSocket;
        	
        } catch (Exception e3) {
        	btSocket=null;
        	mSocket=btSocket;
        }
        try {
        	if (btSocket != null){  
        		DeviceDependency.Print();
                // Blocks until connected or an IOException, after which the socket is closed and
                // mSocket cleared.
                btSocket.connect();
                isACL_DISCONNECTED=false;
                stick=System.currentTimeMillis();
                
        		// The previous reader must be stopped before the new one starts, because stop
        		// clears the shared isrecv flag that start has just set.
        		if(thrrecv!=null){
        			thrrecv.stop();
        			thrrecv=null;
        		}
                Misc.Sleep(500);
                thrrecv = new ConnectedThread(mSocket);
                thrrecv.start();
                Misc.Sleep(1000);

        		return true;
        	}
        	
        } catch (IOException e2) {     
        	try{
        		btSocket.close();
        		mSocket=btSocket=null;
        	}catch(IOException ex){
        		ex.printStackTrace();
        	}
        	
        	serror=e2.getMessage();
        	
        	// Only these two messages are replaced with a readable hint; any other failure keeps
        	// the raw message in serror.
        	if(e2.getMessage().startsWith("Service discovery")
        			|| e2.getMessage().startsWith("Host is down"))
        		serror="Cannot connect.\nPlease check the bluetooth name.";
        	String error="Bluetooth connected "+mCurrentDevice.getName()+" Failed."+e2.getMessage();
        	}
        // Also set on failure, so an immediate connect call waits before trying again.
        stick=System.currentTimeMillis();
        return false;
      }


   /**
    * Up to 11 attempts of the same type: one immediate, then ten more one second apart, stopping
    * early on success or cancel.
    */
   boolean connectsockettry(int type){
	   boolean rt=connectsocket(  type);
	
	  int  ntry=10;
	  while(ntry>0&&!rt&&!MessageComm.iscancel){
		   Misc.Sleep(1000);
		   rt=connectsocket(type);
		   ntry--;
	   }
	   return rt;
   }
    @Override
    public void disconnect(){
    	// With no socket nothing happens and stick is left unchanged.
    	if(mSocket==null)return ;
    	try {   
    		if(mSocket!=null){
	    		InputStream tmpIn = mSocket.getInputStream();
	    		OutputStream tmpOut = mSocket.getOutputStream();
	    		
				if(tmpIn!=null)
					tmpIn.close();
				if(tmpOut!=null)
					tmpOut.close();
				
			    if (mSocket != null) {
			        mSocket.close();
			    }
			    mSocket = null;
				// The socket is closed before the reader is stopped, so a read blocked on it fails
				// and the reader loop can end.
				if(thrrecv!=null){
	    			thrrecv.stop();
	    			thrrecv=null;
	    		}
    		}

        } catch (IOException e) {
			e.printStackTrace();
        }  
        stick=System.currentTimeMillis();
    }

    @Override
    public boolean isConnected() {
	// True only between a successful connectsocket and either an ACL disconnect broadcast or a
	// failed read.
	return mSocket!=null&&!isACL_DISCONNECTED;
	
}

	@Override
	public int available() {
		// available, clear and recv go through thrrecv, which a successful connectsocket creates
		// and disconnect sets to null.
		return thrrecv.available();
	}

	@Override
	public void clear() {
		thrrecv.clear();
	}

	@Override
	public int send(byte[] data, int start, int sendlen) {
		try {
			// Returns sendlen after a full write, or 0 on IOException with the message kept in
			// serror.
			mSocket.getOutputStream().write(data,start,sendlen);
			return sendlen;
		} catch (IOException e) {
			e.printStackTrace();
			serror=e.getMessage();
			return 0;
		}
	}
    @Override
	public int recv(byte[] data, int start, int sendlen) {
		return thrrecv.read(data,start,sendlen);
	}
    	/**
    	 * Shared run flag: start sets it, stop clears it, and the reader loop checks it before
    	 * each read.
    	 */
    	boolean isrecv;
    ConnectedThread thrrecv=null;

    /**
     * Background reader that copies socket bytes, up to 4096 per read, into a concurrent queue one
     * byte at a time; read drains the queue without blocking.
     */
    public class ConnectedThread implements Runnable {
        private Thread thread=null;
        
        private InputStream mmInStream;
        protected BluetoothSocket mmSocket;
        int mRxBytes=0;
        ConcurrentLinkedQueue<Byte> queueData=new ConcurrentLinkedQueue<Byte>();
        /**
         * 0 while the reader loop runs, 1 once it has exited; stop polls it.
         */
        int status=0;
        int readindex=0;
        private ConnectedThread(BluetoothSocket socket) {
            thread=new Thread(this,socket.getRemoteDevice().toString());
               this.mmSocket = socket;
               
        	   InputStream tmpIn = null;

               try {
                   tmpIn = socket.getInputStream();
               } catch (IOException e) {
               }

               mmInStream = tmpIn;
           
        }

        public int  available(){
        	return queueData.size();
        }
        public void  clear(){
        	
			queueData.clear();
        }
        public int  read(byte buf[],int offset,int len){
        	int rt=0;
        	// Stops when len bytes are copied or the queue is empty; for example with 3 queued
        	// bytes, read(buf, 0, 10) returns 3.
        	while(rt<len&&!queueData.isEmpty()){
        		buf[offset+rt]=queueData.poll();
        		rt++;
        	}
        	return rt;
        }

        @Override
        public void run() {
            byte[] buffer= new byte[1024*4];

            // keep reading into the queue while receiving is enabled
            status=0;
            clear();
            while (CommBluetooth.this.isrecv) {
                try {
						   int len =mmInStream.read(buffer,0,1024*4);

		                if (len > 0) { 
			                for (int i = 0; i < len; i++) {
								queueData.add(buffer[i]);
							}
			                Misc.traceHex(TAG, "recv", buffer,  len);
		                }
                } catch (IOException e) {
                   	 // A read failure, such as the socket being closed, marks the link as down for
                   	 // isConnected and ends the loop.
                   	 CommBluetooth.this.isACL_DISCONNECTED=true;
                    break;
                }
            }  
            status=1;
        }

        public void start() {
        	CommBluetooth.this.isrecv = true;
        	thread.start();
        }

        /**
         * Waits up to 100 × 100 ms = 10 s for the loop to finish, then returns whether or not it
         * has.
         */
        public void stop() {
            CommBluetooth.this.isrecv = false;
            int n=100;
            while(status!=1&&n>0){
            	Misc.Sleep(100);
            	n--;
            }
        }
    } 
   
}
