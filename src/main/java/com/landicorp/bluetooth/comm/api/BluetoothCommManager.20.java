package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale") public class BluetoothCommManager extends CommunicationManagerBase
{  
	/**
	 * 打开蓝牙连接
	 * @param blueToothDeviceAddress  蓝牙设备地址
	 * @param pinCode 蓝牙“setpin”号，输入pincode，可自动配对，并且连接蓝牙设备
	 * @param callback 数据接收回调，用于接收蓝牙数据，给程序使用
	 * @param mode 数据业务模式，MASTERSLAVE单工模式，DUPLEX双工模式
	 * @return  0:成功  -1:蓝牙地址不合法  -2:手动配对已超时，蓝牙可能打不开   -3:模式错误或打开时超时
	 */
	@Override
	public int openDeviceWithSetpin(String blueToothDeviceAddress,String pinCode, CommunicationCallBack callback, 
			CommunicationMode mode)
	{  
		// Both the monitor and openLock are held for the whole open. Every return path below must
		// call openLock.unlock() first, or the next open blocks forever.
		synchronized(this) {
			openLock.lock();

			// Opening an already open link is a no-op that reports success. No state below is
			// reset in that case.
			if (connected2) {
				openLock.unlock();
				return 0;
			}

			CommLog.d("BluetoothCommManager","openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
			CommLog.d("BluetoothCommManager", "mac="+blueToothDeviceAddress);
			// The mode is checked before any state changes, so a bad mode returns -3 and leaves
			// the previous session's fields as they were.
			if(mode==CommunicationMode.MODE_DUPLEX)
			{
				this.commMode=1;
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
			}
			else if(mode==CommunicationMode.MODE_MASTERSLAVE)
			{
				this.commMode=0;
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
			}
			else
			{
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode error");
				openLock.unlock();
				return -3;
			}
			openInProgress = true;
			
			// 如果正在搜索，停止搜索
			CommunicationManagerBase.stopSearchDevices();
			
			// From here to the buffer reset, the state of the previous attempt is cleared so stale
			// flags cannot end this open early.
			connected3 = true;
			this.pinCode = pinCode;
			
			this.macAddress = blueToothDeviceAddress;
			this.callback = callback;
			userBreak = false;
	
			// 开始打开连接
			this.retryCount = 0;
			this.connectAttempts = 0;
			bondState = -1;
			this.bondFailed = false;
			// A fresh pairing condition is made for each open. It is set back to null once the
			// pairing wait ends.
			this.pairCondition = new ConditionVariable();
			this.bondAttempts = 0;	
			breakOpen = false;
			connectAborted=false;
			pairing=false;
			dataLock = new ReentrantLock();
			closing2 = false;
			connectFailed = false;
			aborted = false;
			breakRequested = false;
			bondState2 = 0;
			pairResult = -1;
			resetFlag = false;
	
			if (scanTimeoutTimer != null)
			{
				CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--5");
				scanTimeoutTimer.cancel();
				scanTimeoutTimer = null;
			}
			
			// The parser goes back to STX and both byte buffers are emptied under bufferLock, so
			// no half frame from an earlier link is carried over.
			synchronized (bufferLock) 
			{
				frameState = FrameField.STX;
				receiveBuffer.clear();
				sendBuffer.clear();	
				frameParser2 = new FrameBuffer();
				
				checksum = 0;
			}
	
			// The address is checked only after the resets above. An invalid address returns
			// RESULT_ERROR (-1), and no receiver or thread has been started yet.
			if (!BluetoothAdapter.checkBluetoothAddress(blueToothDeviceAddress))
			{
				CommLog.e("BluetoothCommManager", "bluetooth device is not legal,"+blueToothDeviceAddress);
				openLock.unlock();
				return RESULT_ERROR;
			}
	
			bluetoothAdapter = defaultAdapter;
			BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(blueToothDeviceAddress);
			this.remoteDevice = remoteDevice;
			connectedDevice = remoteDevice;
			
			// 蓝牙模块没开启，先打开它
			if (!bluetoothAdapter.isEnabled())	// 蓝牙沒開啓
			{
				CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");				
				// The caller's thread blocks on enableCondition below, so the adapter state
				// receiver runs on this separate looper.
				HandlerThread mEnableAdapterThread = new HandlerThread("BluetoothOPThread");			
				mEnableAdapterThread.start();
				Handler mEnableHandler = new Handler(mEnableAdapterThread.getLooper());
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// 注册 Receiver: bluetoothAdapterStateReceiver
	             IntentFilter adapterStateFilter = new IntentFilter(
	                     BluetoothAdapter.ACTION_STATE_CHANGED);                
	             
	             try 
	             {	             
	            	 // The receiver is registered before enable() is called, so the state change
	            	 // cannot arrive before anyone is listening.
	            	 appContext.registerReceiver(adapterStateReceiver,
	                         adapterStateFilter, null,mEnableHandler);
	             }catch (IllegalStateException ise)
	             {
	 	   		  	ise.printStackTrace();	
	 	   		  	CommLog.e("BluetoothCommManager", "IllegalStateException--1-4-");
	 	   		  	mEnableAdapterThread.quit();
	 	   		  	openLock.unlock();
	 	   		  	return RESULT_FAILED;
	 	   	   }
	             catch(Exception e)
	             {
	            	 e.printStackTrace();
	            	 CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--11--");	            	 
	     	   		 mEnableAdapterThread.quit();  
	     	   		 openLock.unlock();
	     	   		return RESULT_FAILED;
	             }
	           
	            
				// 打开蓝牙
				boolean mbOpen = bluetoothAdapter.enable();	
				
				// If enable() is refused, the receiver and its thread are released before
				// returning -2.
				if (!mbOpen)
				{
	            	 CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");	            	 
					try 
					{
						appContext.unregisterReceiver(adapterStateReceiver);
					}catch(IllegalArgumentException e)
					{
						CommLog.d("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e)
					{
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--33--");
					}
	     	   		
					mEnableAdapterThread.quit();

					openLock.unlock();
					return RESULT_FAILED;
				}
				else
				{
					// 等待真正打开
					enableCondition.block(10*1000);	
					// Closing resets the condition so a later block() waits again instead of
					// passing at once.
					enableCondition.close();
					try 
					{
						appContext.unregisterReceiver(adapterStateReceiver);
					}catch(IllegalArgumentException e)
					{
						CommLog.d("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e)
					{
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--34--");
					}
					mEnableAdapterThread.quit();

					if (!bondSucceeded)
					{
						openLock.unlock();
						return RESULT_FAILED;
					}
				}
			}

			// 取消搜索
			if (bluetoothAdapter.isDiscovering())
			{
				CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
				bluetoothAdapter.cancelDiscovery();
			}
			
			// 注册Broadcast，用于接收配对请求
			broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());              
	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
	    	intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	    	// Maximum priority lets this receiver see the pairing request before other receivers
	    	// of the ordered broadcast.
	    	intentFilter.setPriority(Integer.MAX_VALUE);
	    	
	    	try 
	    	{
	    		appContext.registerReceiver(pairingReceiver,
	    				intentFilter, null, broadcastHandler);
	    	} catch (IllegalStateException ise) {
	    		ise.printStackTrace();
	    		CommLog.e("BluetoothCommManager", "IllegalStateException--2-4-");
	    		broadcastThread.quit();
	    		openLock.unlock();
	       		return RESULT_FAILED;
	    	} 
	    	catch(Exception e) { 		
	    		e.printStackTrace();  
	    		CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--12--");  
	    		broadcastThread.quit();
	    		openLock.unlock();
	       		return RESULT_FAILED;	            	 
	    	}
			
			closeRequested = false;
			CommLog.d("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
			
			// set up ACL连接状态断开的BroadCastReceiver
			if(!connectReceiverRegistered)
			{
				try 
				{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered=false;
	            } catch (IllegalArgumentException e) {
	           	  CommLog.d("BluetoothCommManager", "Receiver not registered--9--");
	            } 
	            catch(Exception e)
	            {
	           	 CommLog.d("BluetoothCommManager", "--unknown Exception catched--35--");
	            }
				
	            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
	            this.connectBroadcastThread.start();
	            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());              
			
				IntentFilter aclFilter = new IntentFilter();	            
	            aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	            aclFilter.setPriority(Integer.MAX_VALUE);
	            
	            try 
	            {
	            	appContext.registerReceiver(aclReceiver,
	       				aclFilter, null, this.connectBroadcastHandler);
	        	} catch (IllegalStateException ise) {
	        		// The error paths undo the setup in reverse order: the pairing thread and
	        		// receiver first, then the ACL thread.
	        		ise.printStackTrace();
	       		    CommLog.e("BluetoothCommManager", "IllegalStateException--3-4-");
	       		    broadcastThread.quit();

	       		    try 
	       		    {
	       		    	appContext.unregisterReceiver(pairingReceiver);
	       		    } 
	       		    catch (IllegalArgumentException e2) {
	       	            CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
	       	        }  
	       	        catch(Exception e2)
	       	        {
	       	        	CommLog.d("BluetoothCommManager", "--unknown Exception catched--36--");
	       	        }  	       		    
	       		    
	       		    this.connectBroadcastThread.quit();
	       		    openLock.unlock();
	        		return RESULT_FAILED;
	        	} 
	        	catch(Exception e) { 		
	        		e.printStackTrace();  
	        		CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--14--");  
	        		broadcastThread.quit();
	                try 
	                {
	                   appContext.unregisterReceiver(pairingReceiver);
	                } 
	                catch (IllegalArgumentException e2) {
	                CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
	                }  
	                catch(Exception e2)
	                {
	                	CommLog.d("BluetoothCommManager", "--unknown Exception catched--36--");
	                } 
	        		this.connectBroadcastThread.quit();
	        		openLock.unlock();
	           		return RESULT_FAILED;
	        	}
	        	connectReceiverRegistered = true;
			}
			
			setupSucceeded = false;
			this.connectThread = new SetupConnectionThread(remoteDevice);
			
			// 如果已搜索设备，停止搜索
			CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
			bluetoothAdapter.cancelDiscovery();

			// create bond
			boolean blockInfo=false;
			CommLog.d("BluetoothCommManager", "phone model="+Build.MODEL);

			// A value of 0 skips pairing and connects at once. The field starts at -1.
			if(this.pairingDisabled==0)
			{
				CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);
			}
			else 						
			if (remoteDevice.getBondState()==BluetoothDevice.BOND_NONE )
			{
				this.bondedLastTime = false;
				try 
				{ 
					boolean ret= BondUtils.createBond(
				    		remoteDevice.getClass(), remoteDevice);
					if(!ret)
					{
						CommLog.e("BluetoothCommManager","ClsUtils.createBond fail.");
						connectThread.setDaemon(true);
						connectThread.start();				                
					}
					else
					{
						CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
						// 等待配对结果，最多40秒					
						blockInfo = pairCondition.block(40 * 1000);	
						
						pairCondition.close();
						pairCondition=null;
						if(remoteDevice.getBondState()==BluetoothDevice.BOND_BONDED)
						{
							connectThread.setDaemon(true);
							connectThread.start();
						}
						else
						{	
							CommLog.log("BluetoothCommManager", "pairing="+this.pairing+",block ret="+blockInfo+",creabBondCount="+bondAttempts);

							// The condition was never signalled and no pairing was in progress.
							// The connect is still tried, with pairResult set to 0.
							if (!this.pairing && !blockInfo)
							{
								pairResult = 0;
								connectThread.setDaemon(true);
								connectThread.start();
							}
							else
							{
								// The open fails while pairing is still running or fewer than 6
								// bond attempts were made. From 6 attempts on, the connect is
								// tried anyway.
								if(this.pairing || this.bondAttempts<6)
								{
									broadcastThread.quit();
									try 
									{
										appContext.unregisterReceiver(pairingReceiver);
									} 
									catch (IllegalArgumentException e2) 
									{
										CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
						           }  
						           catch(Exception e2)
						           {
						           		CommLog.d("BluetoothCommManager", "--unknown Exception catched--37--");
						           }
									 						
									if(this.connectBroadcastThread!=null)
									{
										this.connectBroadcastThread.quit();
										this.connectBroadcastThread=null;
									}
									else
									{
										CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
									}
									
									try 
									{
										appContext.unregisterReceiver(aclReceiver);
										connectReceiverRegistered=false;
									} catch (IllegalArgumentException e) {
							       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
									} 
									catch(Exception e)
									{
							       	 	CommLog.d("BluetoothCommManager", "--unknown Exception catched--38--");
									}
									
									// The state drops to STATE_NONE before the setup thread is
									// cancelled, so the open is no longer reported as in progress.
									setCurrentState(STATE_NONE);
									if(this.connectThread!=null)
									{
										this.connectThread.cancelSetup();
										SetupConnectionThread thread_temp=this.connectThread;
										try{
											thread_temp.interrupt();
										}catch(Exception ex)
										{
											CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
										}
										this.connectThread=null;
									}
									
									try 
									{
										Thread.sleep(100);
									} catch (InterruptedException e1) 
									{
										e1.printStackTrace();
									}
									CommLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
									openLock.unlock();
									return RESULT_FAILED;		
								}
								pairResult = 0;
								connectThread.setDaemon(true);
								connectThread.start();
							}
						}
					}				    	
					setCurrentState(1);										    			        				   
				} 
				catch (Exception e) 
				{	
					e.printStackTrace();

					CommLog.e("BluetoothCommManager",	"Exception e--ClsUtils.createBond fail.");
					// A createBond exception does not fail the open when the setup thread exists.
					// The connect goes ahead without pairing.
					if(this.connectThread!=null)
					{
						connectThread.setDaemon(true);
						connectThread.start();	
						setCurrentState(1);
					}	
					else
					{
						CommLog.e("BluetoothCommManager","mSetupConnectionThread=null--4--");
						broadcastThread.quit();
						 
						try 
						{
							appContext.unregisterReceiver(pairingReceiver);
						} 
						catch (IllegalArgumentException e2) 
						{
							CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
			            }  
			            catch(Exception e2)
			            {
			            	CommLog.d("BluetoothCommManager", "--unknown Exception catched--37--");
			            }
						
						if(this.connectBroadcastThread!=null)
						{
							this.connectBroadcastThread.quit();
							this.connectBroadcastThread=null;
						}
						else
						{
							CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
						}
						
						try 
						{
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered=false;
						} catch (IllegalArgumentException e2) {
				       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
						} 
						catch(Exception e2)
						{
				       	 	 CommLog.d("BluetoothCommManager", "--unknown Exception catched--38--");
						}
						
						setCurrentState(STATE_NONE);
						if(this.connectThread!=null)
						{
							this.connectThread.cancelSetup();
							SetupConnectionThread thread_temp=this.connectThread;
							try{
								thread_temp.interrupt();
							}catch(Exception ex)
							{
								CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
							}
							this.connectThread=null;
						}
						
						try
						{
							Thread.sleep(100);
						}
						catch(InterruptedException e1)
						{
							e1.printStackTrace();
						}
						CommLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return RESULT_FAILED;
					}				                   
				}
			}
			else
			{
				this.bondedLastTime = true;
				CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
				connectThread.setDaemon(true);
				connectThread.start();	
				setCurrentState(1);
			}
					
			long startTime=System.currentTimeMillis();		
			// Waits up to 60 s for the setup thread to finish, whether it succeeds or fails.
			connectCondition.block(60*1000);
			
			connectCondition.close();
			
			long expireTime=System.currentTimeMillis() - startTime;
			// From here on the pairing receiver is released on every path, whether the connect
			// succeeded or not.
			this.noDelay = false;
			
			broadcastThread.quit();
			try 
			{
				appContext.unregisterReceiver(pairingReceiver);
			}catch(IllegalArgumentException e)
			{
				CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
        	}
        	catch(Exception e)
        	{
            	CommLog.d("BluetoothCommManager", "--unknown Exception catched--39--");
        	}


			// The failure cleanup mirrors the error paths above: the ACL receiver and thread go
			// first, then the setup thread is cancelled.
			if (!this.setupSucceeded)
			{
				CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+this.setupSucceeded);
	            
				// 释放broadcast线程
				if(this.connectBroadcastThread!=null)
				{
					this.connectBroadcastThread.quit();
					this.connectBroadcastThread=null;
				}
				else
				{
					CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
				}
				
				
				try 
				{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered=false;
				} catch (IllegalArgumentException e) {
		       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
				}
				catch(Exception e)
				{
		       	 	CommLog.d("BluetoothCommManager", "--unknown Exception catched--40--");
				}
				
	            this.connectFailed = true;
				setCurrentState(STATE_NONE);

	            // 释放setup线程
				if(this.connectThread != null)
				{
		            // cancelSetup runs on a helper thread and is waited for at most 10 s, so a
		            // hanging cancel cannot hold openLock for good.
		            new Thread() {
			    		@Override
			    		public void run()
			    		{			    			
			    		    connectThread.cancelSetup();
			    			timeoutCondition.open();
			    		}
		            }.start();
		            
		            timeoutCondition.block(10 * 1000);
					this.timeoutCondition.close();
					
					SetupConnectionThread thread_temp=this.connectThread;
					try{
						thread_temp.interrupt();
					}catch(Exception ex)
					{
						CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
					}
					this.connectThread=null;					
				}
				
				try 
				{
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}	
				
				CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
				openLock.unlock();

				// A wait of more than 59 s counts as a connect timeout. For example, 60000 ms
				// elapsed returns -3, while a failure reported after 3000 ms returns -2.
				if(expireTime>59000)
					return -3;
					
				return RESULT_FAILED;
			}
			
			
			
			// A break requested during setup is honoured only after the link is up. All resources
			// are then released through closeResourceInner.
			if (this.breakOpen)
			{
				CommLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
				this.closeResourceInner();
				this.openLock.unlock();
				return RESULT_FAILED;
			}
			
			// 已连接上，启动CtrThread和UnpackThread
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			// The control and unpack threads are started before connected2 is set, so the early
			// return at the top only reports a link whose threads are running.
			this.ctrlThread = new CtrlThread();
			this.ctrlThread.start();
			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			this.unpackThread = new UnpackDataThread();
			this.unpackThread.start();
			
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// 设定连接标志
			connected2 = true;
			closing = false;
			
			// 设定状态：已连接
			setCurrentState(STATE_CONNECTED);		
			
			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			
			openLock.unlock();
			return 0;
		}
	}
	
    private static BluetoothDevice connectedDevice=null;

    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    
    // State machine state
    public static final int STATE_NONE = 0;       // we're doing nothing
    public static final int STATE_CONNECTED = 2;  // now connected to a remote device 
    
    /**
     * -1 is returned only for an invalid address. Most other failures return -2, and a mode error
     * or a 60 s connect timeout returns -3.
     */
    public static final int RESULT_ERROR=-1;   // 操作错误
    public static final int RESULT_FAILED=-2;   // 操作失败
    
   
    private static Context appContext=null;
    /**
     * This flag is static, so it is shared by all instances. It mirrors whether aclReceiver is
     * currently registered with appContext.
     */
    private static boolean connectReceiverRegistered=false;

    private static boolean connectAborted=false;
    private static boolean closing2=false;
    private static boolean noDelay = false;

    private Lock openLock = null;
    private Lock dataLock = null;
    private boolean connected2 = false;
    private boolean closing = false;
    private boolean setupSucceeded = false;

    private ConditionVariable connectCondition = null;
    private ConditionVariable pairCondition = null;
    
    private CommunicationCallBack callback = null;
    private BluetoothAdapter bluetoothAdapter = null;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler =null;
    private boolean connectFailed = false;
    private boolean bondedLastTime = false;
    private boolean aborted = false;
    private boolean openInProgress = false;
    private int bondState;
    private Object bufferLock;
    private boolean breakOpen;
    private boolean pairing;
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> sendBuffer;
    private boolean breakRequested = false;
    /**
     * 0 makes the open skip pairing and connect directly.
     */
    private short pairingDisabled = -1;
    private short pairResult = -1;
    private SetupConnectionThread connectThread;
    private CtrlThread ctrlThread = null;
    private UnpackDataThread unpackThread = null;
	private ConditionVariable timeoutCondition = null;
	private int retryCount = 0;
	/**
	 * This pin is replaced by the pinCode argument on each open.
	 */
	private String pinCode = "0000";
	private boolean connected3 = false;
	private String macAddress = null;
	private boolean userBreak = false;
	private int connectAttempts = 0;
	private boolean closeRequested = false;
	private int commMode=-1;
	private boolean bondFailed = false;
	private BluetoothDevice remoteDevice = null;
	private int bondAttempts = 0;

	private com.landicorp.bluetooth.comm.api.FrameBuffer frameParser2;
	private int bondState2 = 0;
	private boolean resetFlag = false;
	private boolean bondSucceeded;
	private ConditionVariable enableCondition;
	private Timer scanTimeoutTimer = null;

	private BluetoothAdapter defaultAdapter;

	private final BroadcastReceiver adapterStateReceiver;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver;

	private FrameField frameState;
	private byte checksum;
	
	private enum OpenState
	{
		NOTSTART,
		START,
		FINISHED
	}
	
	/**
	 * These are the receive parser states in the order the fields appear in a frame. The frame
	 * number and length are two bytes each, high byte first, and the LRC byte comes before ETX.
	 */
	private enum FrameField
	{
		STX,
		FRAMETYPE,
		FRAMENUMBER_HI,
		FRAMENUMBER_LO,
		FRAMELENGTH_HI,
		FRAMELENGTH_LO,
		FRAMEDATA,
		FRAMELRC,
		FRAMEETX
	}
	
	private enum DownloadEvent
	{
		DOWNLOAD_START,			// 开始
		DOWNLOAD_END,			// 结束
		DOWNLOAD_SEND_OK,		// 发送数据帧成功
		DOWNLOAD_RECEIVE,		// 收到下载数据应答
		DOWNLOAD_TIMEOUT, 		// 对端机无应答
		DOWNLOAD_ERROR
	}
	
	private boolean calibrateStopped;
	
	@Override
	public void stopCalibrate()
	{
		CommLog.d("BluetoothCommManager", "stopCalibrate()");
		// This only sets the flag and does not wait for calibration to stop.
		this.calibrateStopped = true;
	}

	

	public interface ResultCallback 
	{
		void onResult(int result);
	}
	
}
