/*
 * Wraps a Bluetooth SDK behind the manage interface. init enables the adapter, loads the phone's
 * model configs, applies caller parameters and optionally starts a scan; connect then hands a
 * found device to the SDK and waits for the link flag; transCommand sends data and persists
 * per-device counts. Most state is static in BlueToothConfig and BlueToothUtil: the handler
 * callbacks write these flags and the polling loops here read them. init must run first, since it
 * sets the context, adapter, handler and utility object that every other method uses.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Toast;

import com.cylalix.bluetooth.manage.abs.BlueToothConnHandler;
import com.cylalix.bluetooth.manage.inter.BlueToothManageInterface;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetooth.manage.util.BtConfigBean;
import com.cylalix.bluetooth.manage.util.ReflectUtils;
import com.cylalix.bluetooth.manage.util.XmlUtil;
import com.cylalix.bluetooth.util.ConfigUtils;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.bluetoothsdk.connect.ConnectConfigs;
import com.cylalix.bluetoothsdk.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BlueToothManage<T, V, D> implements
		BlueToothManageInterface<Boolean, Context, Object> {
	private static final String TAG = "BlueToothManage";
	private static final String RECORDER = "BT_SDK_CONFIGS";
	/**
	 * Static, so it is shared across instances; initParams unregisters the previous instance's
	 * receiver before replacing it.
	 */
	private static BlueToothUtil utils;
	private BluetoothAdapter adapter = null;
	private Context mContext = null;
	/**
	 * Filled from XmlUtil in init, replaced by downloadNetParams, and searched by
	 * setConnFromConfig.
	 */
	private List<BtConfigBean> configList = null;
	private MyBlueToothHandler mHandler = null;
	private static final String TRANSCOMMAND_STATISTICS = "TRANSCOMMAND_STATISTICS";
	/**
	 * Zero means the stored counts have not been loaded yet; connect resets it so the next
	 * transCommand reloads counts for the newly connected address.
	 */
	private int transCount = 0;
	private int successCount = 0;

	/**
	 * Counters are reset only after a successful connect, so a failed attempt keeps the previous
	 * device's counts.
	 */
	@Override
	public boolean connect(Object o) {
		boolean ret = false;
		ret = cDevice(o);
		if (ret == true) {
			transCount = 0;
		}
		return ret;
	}

	@Override
	public Boolean init(Context context, Object... params) {
		this.adapter = BluetoothAdapter.getDefaultAdapter();
		this.mContext = context;
		// Resetting to 0 makes parameter index 1 in initParams replace the type outright, unless a
		// matching config entry already set a nonzero type first.
		BlueToothConfig.setBtConnType(0);
		boolean ret = openBlueTooth();
		if (!ret) {
			return ret;
		}
		// 获取当前手机配置
		configList = XmlUtil.getCurrentModelList(mContext);
		// 初始化蓝牙参数
		initParams(params);
		// Without scanning, init reports success as soon as the adapter is on and the parameters
		// are applied.
		if (!BlueToothConfig.isInitWithBTScan()) {
			ret = true;
		} else {
			ret = startDiscovery();
		}
		return ret;
	}

	/**
	 * 进入编程状态
	 */
	@Override
	public byte[] powerOn() {
		try {
			byte[] recv = new byte[300];
			// Sends command code 1; the reply length is used to copy into an exact-size array. A
			// negative length or one over 300 throws, which is caught and yields null.
			int revLen = BlueToothApi.transCommand(1, recv);
			byte[] ret = new byte[revLen];
			System.arraycopy(recv, 0, ret, 0, revLen);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 退出编程状态
	 */
	@Override
	public boolean powerOff() {
		try {
			boolean flag = false;
			byte[] recv = new byte[300];
			BlueToothApi.transCommand(0, recv);
			// Only the first reply byte decides the result; the returned length is ignored.
			if (recv[0] == (byte) 0x81) {
				flag = true;
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 设置设备参数
	 */
	@Override
	public boolean setDeviceParam() {
		try {
			byte[] recv = new byte[300];
			// Reports true whenever no exception is thrown, whatever the reply holds.
			BlueToothApi.transCommand(2, recv);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 取消操作
	 */
	@Override
	public boolean cancel() {
		boolean result = false;
		BlueToothApi.cancel();
		// Spins for about 1000 ms after the SDK cancel before reading the reply.
		long t = SystemClock.elapsedRealtime();
		while ((SystemClock.elapsedRealtime() - t) <= 1000) {

		}
		byte[] recv = new byte[300];
		// Reads with no request data and a 3000 timeout; success needs exactly 10 (0x0a) bytes and
		// a hex string of "81" for the first byte.
		int size = BlueToothApi.transCommand(null, 0, recv, 3000, true);
		if (size == 0x0a && Utils.bytesToHexString(recv, 1).equals("81")) {
			result = true;
		}
		return result;
	}

	/**
	 * 断开连接
	 */
	@Override
	public boolean disConnect() {
		boolean flag = false;
		// When not marked connected there is nothing to close, so it reports success at once.
		if (BlueToothConfig.BT_CONN_STATE) {
			try {
				this.utils.closeBluetoothConnection();
				long t = SystemClock.elapsedRealtime();
				// Polls for up to 30 s until the ACL flag clears; on timeout the connected state
				// stays true.
				while ((SystemClock.elapsedRealtime() - t) <= 30000) {
					if (!BlueToothUtil.ACL_BT_CONN_STATE) {
						flag = true;
						break;
					}
				}
				// 断开成功则设置蓝牙为未连接状态
				BlueToothConfig.BT_CONN_STATE = !flag;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The dialog is closed even if closing the connection throws.
				this.utils.closeProgressDialog();
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 获取是否已连接蓝牙
	 */
	@Override
	public boolean isConnected() {
		return BlueToothConfig.BT_CONN_STATE;
	}


	/**
	 * 发命令到蓝牙设备，并统计发送总数及成功数
	 */
	@Override
	public int transCommand(byte[] reqData, int offset, byte[] resData,
			long timeout) {
		int ret = BlueToothApi.transCommand(reqData, offset, resData, timeout,
				false);
		// The stored counts are loaded lazily on the first command after a connect.
		if (transCount == 0) {
			try {
				String addr = BlueToothConfig.currentBtAddress;
				int conn = BlueToothConfig.getBtConnType();
				// The file name joins the prefix, the current address and the connection type, so
				// each device and connection type keeps separate counts.
				SharedPreferences sPreferences = mContext
						.getSharedPreferences(TRANSCOMMAND_STATISTICS + addr
								+ conn, 0);
				transCount = sPreferences.getInt("total", 0);
				successCount = sPreferences.getInt("success", 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A success counts only while fewer than 200 commands have been recorded. transCount keeps
		// rising past 200, but saving stops: calls 5, 10 … 200 write both values, and later calls
		// write nothing.
		if (ret > 0 && transCount < 200) {
			successCount++;
		}
		transCount++;
		if (transCount <= 200 && (transCount % 5) == 0) {
			try {
				String addr = BlueToothConfig.currentBtAddress;
				int conn = BlueToothConfig.getBtConnType();
				SharedPreferences sPreferences = mContext
						.getSharedPreferences(TRANSCOMMAND_STATISTICS + addr
								+ conn, 0);
				SharedPreferences.Editor editor = sPreferences.edit();
				editor.putInt("total", transCount);
				editor.putInt("success", successCount);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 连接蓝牙设备
	 */
	private boolean cDevice(Object target) {
		boolean isConn = false;
		// A target that is not a BluetoothDevice throws ClassCastException here, and nothing in
		// this method catches it.
		BluetoothDevice device = (BluetoothDevice) target;
		BlueToothConfig.currentBtAddress = device.getAddress();
		System.out.println("targetDevice:btName = " + device.getName()
				+ "  btAddress = " + device.getAddress());
		isConn = BlueToothApi.connectDevice(device, BlueToothConfig
				.getBtConnType());
		if (isConn) {
			mHandler.obtainMessage(2)
					.sendToTarget();
			long t = SystemClock.elapsedRealtime();
			boolean flag = false;
			// Even when the SDK reports a connection, it waits up to 8 s for the ACL flag before
			// trusting it.
			while (true) {
				if ((SystemClock.elapsedRealtime() - t) > 1000 * 8) {
					break;
				}
				if (BlueToothUtil.ACL_BT_CONN_STATE) {
					flag = true;
					break;
				}
			}
			isConn = flag;
			BlueToothConfig.BT_CONN_STATE = isConn;
			if (!isConn) {
				mHandler.obtainMessage(3)
						.sendToTarget();
			}
			// Discovery is cancelled after every attempt, whether it succeeded or failed.
			BlueToothConfig.cancelDiscovery();
		} else {
			mHandler.obtainMessage(3)
					.sendToTarget();
			BlueToothConfig.BT_CONN_STATE = isConn;
			BlueToothConfig.cancelDiscovery();
		}
		return isConn;
	}

	/**
	 * 解析所有的配置
	 */
	private List<BtConfigBean> getAllConfigs(InputStream inputStream) {
		// Reads only direct "mobile" children of the root into beans and returns null when parsing
		// fails.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			try {
				// 禁止DOCTYPE声明，防止外部实体注入
				factory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				// 解析器不支持该特性时忽略
			}
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(inputStream);
			Element element = doc.getDocumentElement();
			NodeList childNodes = element.getChildNodes();
			BtConfigBean bean = null;
			List<BtConfigBean> cacheAllConfig = new ArrayList<BtConfigBean>();
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				String nodeName = item.getNodeName();
				if (nodeName != null && nodeName.equals("mobile")) {
					NodeList items = item.getChildNodes();
					bean = new BtConfigBean();
					// The model attribute is optional; without it the bean's model stays unset.
					Node modelNode = item.getAttributes().getNamedItem("model");
					if (modelNode != null) {
						bean.setModel(modelNode.getNodeValue());
					}
					for (int j = 0; j < items.getLength(); j++) {
						Node stepNode = items.item(j);
						String name = stepNode.getNodeName();
						// Whitespace text nodes are skipped, and any element other than the three
						// known tags is ignored.
						if (!name.equals("#text")) {
							if (name.equals("deviceType")) {
								bean.setDeviceType(getChildValue(stepNode));
							} else if (name.equals("factory")) {
								bean.setFactory(getChildValue(stepNode));
							} else if (name.equals("connType")) {
								bean.setConnType(getChildValue(stepNode));
							}
						}
					}
					cacheAllConfig.add(bean);
				}
			}
			return cacheAllConfig;
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取子节点值
	 */
	private String getChildValue(Node np) {
		// Returns the first text child with every space removed (tabs and newlines stay), e.g. "
		// pn h5 " becomes "pnh5"; returns null when there is no text child.
		NodeList childNodes = np.getChildNodes();
		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				final Node item = childNodes.item(i);
				if ("#text".equals(item.getNodeName())) {
					String removeWidth = item.getNodeValue();
					String value = removeWidth.replace(" ", "");
					return value;
				}
			}
		}
		return null;
	}

	/**
	 * Parameter layout: index 1 is the connection type, 2 the device type, 3 the dialog flag, 4
	 * the toast flag and 5 a Boolean scan flag; index 0 is not read. An exception stops the
	 * remaining parsing, but the handler and utility setup below still runs.
	 */
	private boolean initParams(Object[] config) {
		try {
			// The device type is applied first, so a type found in the config list can then be
			// merged with index 1.
			if (config != null && config.length > 2) {
				if (config[2] != null) {
					String pn = config[2].toString();
					BlueToothConfig.setTargetDeviceType(pn);
					// 如果存在配置文件，根据配置设置连接方式
					if (configList != null && configList.size() > 0) {
						setConnFromConfig(config[2].toString());
					}
				}
			}
			if (config != null && config.length > 1) {
				if (config[1] != null) {
					int currentConfig = BlueToothConfig.getBtConnType();
					if(currentConfig!= 0){
						// 低4位为连接方式，高位为通道；传入为0的部分沿用当前配置
						int currentConn = (currentConfig & 0x0f);
						int currentChannel = (currentConfig >> 4);
						// Example: a current value of 0x2C (channel 2, connection 12) and a passed
						// value of 3 give newConn 3 and newChannel 0, so channel 2 is kept and the
						// result is (2<<4)+3 = 0x23.
						int newConfig = Integer.parseInt(config[1].toString());
						int newConn = (newConfig & 0x0f);
						int newChannel = (newConfig >> 4);
						int returnConn = newConn != 0 ? newConn : currentConn;
						int returnChannel = newChannel != 0 ? newChannel
								: currentChannel;
						currentConfig = (returnChannel << 4) + returnConn;
						BlueToothConfig.setBtConnType(currentConfig);
					}else{
						BlueToothConfig.setBtConnType(Integer
								.parseInt(config[1].toString()));
					}
				}
			}
			// 设置是否弹出对话框
			if (config != null && config.length > 3) {
				if (config[3] != null) {
					BlueToothConfig.setDialogVisibleConfig(Integer
							.parseInt(config[3].toString()));
				}
			}
			// 设置是否弹出Toast消息提示
			if (config != null && config.length > 4) {
				if (config[4] != null) {
					BlueToothConfig.setToastVisibleConfig(Integer
							.parseInt(config[4].toString()));
				}
			}
			// 设置初始化时是否蓝牙扫描
			if (config != null && config.length > 5) {
				if (config[5] != null) {
					// A non-Boolean value at index 5 is ignored, leaving the scan setting
					// unchanged.
					if (config[5] instanceof Boolean) {
						BlueToothConfig
								.setInitWithBTScan((Boolean) config[5]);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A fresh handler and utility are created on each init; the old receiver is unregistered
		// first so that only one stays registered.
		mHandler = new MyBlueToothHandler();
		if (utils != null) {
			utils.unRegisteReceiver();
		}
		utils = new BlueToothUtil(this, mContext, mHandler);
		// 停止连接，发现及清空显示设备列表数据
		BlueToothApi.disconnectDevice();
		BlueToothConfig.cancelDiscovery();
		BlueToothUtil.items.clear();
		return true;
	}

	/**
	 * 重写连接处理器
	 */
	class MyBlueToothHandler extends BlueToothConnHandler {

		@Override
		public void onBlueToothDevice_Found(final BluetoothDevice device) {
			// Each found device is added to the shared map, and the whole list is shown again.
			BlueToothConfig.addDevice(device);
			// 更新设备列表
			utils.listDevice(mContext, BlueToothConfig.getDeviceMap(), this);
		}

		@Override
		public void onBlueToothDevice_Connecting() {
			// Progress dialogs appear only when the dialog flag from initParams allows them.
			if (BlueToothConfig.isDialogVisible()) {
				utils.showProgressDialog("\u6b63\u5728\u8fde\u63a5\u8bbe\u5907 ...");
			}
		}

		@Override
		public void onBlueToothDevice_Disconnecting() {
			if (BlueToothConfig.isDialogVisible()) {
				utils.showProgressDialog("\u6b63\u5728\u65ad\u5f00\u8bbe\u5907 ...");
			}
		}

		@Override
		public void onBlueToothDevice_ConnectSuccess() {
			if (BlueToothConfig.isDialogVisible()) {
				utils.closeProgressDialog();
			}
			if (BlueToothConfig.isToastVisible()) {
				Toast.makeText(mContext, "\u84dd\u7259\u8fde\u63a5\u6210\u529f", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onBlueToothDevice_CloseBluetooth() {
			closeBlueTooth();
		}

		@Override
		public void onBlueToothDevice_ConnectFail() {
			if (BlueToothConfig.isDialogVisible()) {
				utils.closeProgressDialog();
			}
			if (BlueToothConfig.isToastVisible()) {
				Toast.makeText(mContext, "\u84dd\u7259\u8fde\u63a5\u5931\u8d25", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onBlueToothDevice_Disconnect() {
			// Clears the connected flag that disConnect and isConnected rely on.
			BlueToothConfig.BT_CONN_STATE = false;
			if (BlueToothConfig.isDialogVisible()) {
				utils.closeProgressDialog();
			}
			if (BlueToothConfig.isToastVisible()) {
				Toast.makeText(mContext, "\u84dd\u7259\u8fde\u63a5\u65ad\u5f00", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 取消发现设备
	 */
	public boolean cancelDiscovery() {
		return BlueToothConfig.cancelDiscovery();
	}

	/**
	 * 开始发现设备
	 */
	public boolean startDiscovery() {
		return BlueToothConfig.startDiscovery();
	}

	/*
	 * 设置连接配置列表,参数configData格式为xml（如下所示）
	 * 如：<mobile model="wuli3"><deviceType>pn_h5shb</deviceType>
	 * <factory>htc</factory><connType>12</connType></mobile>
	 */
	public boolean downloadNetParams(String configData) {
		// Needs a prior init for the context. Returns true only when the cache directory check
		// passes and the list is written.
		if (mContext == null) {
			return false;
		}
		try {
			if (configData != null && configData.trim().length() != 0) {
				// Wrapping lets several bare "mobile" fragments parse as one document.
				String temp = "<allConfigs>" + configData + "</allConfigs>";
				InputStream inputStream = new ByteArrayInputStream(temp
						.getBytes());
				List<BtConfigBean> configList = getAllConfigs(inputStream);
				// When parsing fails, the old list is kept and is still cached below.
				if (configList != null) {
					this.configList = configList;
				}
			} else {
				return false;
			}
			boolean isCheckedSdCard = ConfigUtils.isCheckedDir(mContext);
			if (isCheckedSdCard) {
				ConfigUtils.cacheConfig(mContext, this.configList,
						"mobileConfigs");
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/*
	 * 检查本机配置中是否存在指定设备类型的参数
	 */
	public boolean checkBTParamsExistingState(String deviceType) {
		try {
			if (mContext == null) {
				return false;
			}
			// Reads the stored list again instead of using configList, so entries added by
			// downloadNetParams count only once they are stored. A null entry ends the search with
			// false.
			List<BtConfigBean> list = XmlUtil.getCurrentModelList(mContext);
			if(list == null || list.size() == 0){
				return false;
			}
			for(int i=0; i<list.size(); i++){
				BtConfigBean btConfigBean = list.get(i);
				if(btConfigBean == null){
					return false;
				}
				String btDeviceType = btConfigBean.getDeviceType();
				if(btDeviceType != null && btDeviceType.equalsIgnoreCase(deviceType)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/*
	 * 设置是否禁止多种连接方式
	 */
	public void forbidMultiConnectTypes(boolean isForbid) {
		ConnectConfigs.setFORBID_MUTI_CONNTYPES(isForbid);
	}

	/*
	 * 根据设备类型获取连接方式
	 */
	private void setConnFromConfig(String deviceType) {
		try {
			// The first entry that matches or is "*" wins, so a "*" placed earlier shadows later
			// exact matches. connType is parsed as hex, e.g. "12" gives 0x12: channel 1,
			// connection 2.
			for (int i = 0; i < configList.size(); i++) {
				if (deviceType != null
						&& deviceType.equals(configList.get(i).getDeviceType())) {
					BlueToothConfig.setBtConnType(Integer.parseInt(configList
							.get(i).getConnType(), 16));
					break;
				}
				if(configList.get(i).getDeviceType().equals("*")){
					BlueToothConfig.setBtConnType(Integer.parseInt(configList
							.get(i).getConnType(), 16));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开启蓝牙
	 */
	private boolean openBlueTooth() {
		boolean isOpen = true;
		// If the adapter is already on, it returns true at once; otherwise it spins up to 8 s
		// waiting for it to turn on.
		if (!adapter.isEnabled()) {
			adapter.enable();
			long t = SystemClock.elapsedRealtime();
			boolean flag = true;
			while (true) {
				if ((SystemClock.elapsedRealtime() - t) > 1000 * 8) {
					flag = false;
					break;
				}
				if (adapter.isEnabled()) {
					break;
				}
			}
			isOpen = flag;
			if (!isOpen) {
				return false;
			}
		}

		return isOpen;
	}

	/**
	 * 关闭蓝牙
	 */
	public boolean closeBlueTooth() {
		// 取消查找设备
		BlueToothUtil.cancelDiscovery();
		// Depends on init having set the adapter; returns the result of the disable request.
		return adapter.disable();
	}

	@Override
	public Object callMethod(Object[] params) {
		// Expects exactly four entries: a String, a target object, an argument array and a
		// parameter type array. Any other shape, or any reflection exception, yields null.
		if (params == null || params.length != 4) {
			return null;
		}
		Object result = null;
		try {
			result = ReflectUtils.callMethod((String) params[0], params[1],
					(Object[]) params[2], (Class[]) params[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
