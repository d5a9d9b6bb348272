/*
 * Connects an Android phone to an external device over the audio jack and routes command exchanges
 * to the driver matched to that device. All state is static and shared by every instance: the
 * context, the list of per-device MobileConfig entries, and the active AudioAgent. init must run
 * first, because it stores the context and loads the config list that the connect paths search.
 * connect and audioAutoFit read the device's part number (PN) through the default SDK at baud
 * setting 3 and then 0, pick or build a matching config, and create an agent through AgentUtil.
 * transCommand and cancel then act on that agent.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.os.Build;
import android.util.Xml;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.model.SdkBean;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.ConfigUtils;
import com.cylalix.audio.manage.util.MobileCfgHandler;
import com.cylalix.audio.manage.util.ReflectUtils;
import com.cylalix.audio.manage.util.Utils;
import com.cylalix.audio.manage.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * Because every field is static, two AudioManager objects share one connection, and disconnecting
 * through either clears it for both.
 */
public class AudioManager<T, V, D> implements AudioManageInterface<Boolean, Context, Object> {
	
	/**
	 * Active driver. null means nothing is connected; transCommand then returns -11 and the static
	 * setters below do nothing.
	 */
	protected static AudioAgent agent;
	private static AudioAgent becomeAgent;
	protected static Context ctx;
	/**
	 * Assigned by init, audioAutoFit and downloadNetParams, and searched by PN in tryToConnect and
	 * doConnect.
	 */
	protected static List<MobileConfig> configList;
	private static String TAG = AudioManager.class.getSimpleName();
	
	/**
	 * Key under which ConfigUtils caches and reads back the config list.
	 */
	private static String MOBILECONFIGS = "mobileConfigs";
	private static String XMLCONFIGS = "config.xml";
	
	/**
	 * Minimum amplitude handed to the default SDK and to AgentUtil.initDriver unless a measured
	 * value is used.
	 */
	protected static final int defaultAmp = 3000;
	protected static final String TY71623 = "A10071623";
	protected static final String TY71142 = "A100071142";

	/**
	 * Resolves a PN, taken from args[0] or queried from the device, to a config and starts that
	 * driver. A PN with no config gets a generated one that is appended and cached. Returns true
	 * only once an agent is set; any exception yields false.
	 */
	public boolean audioAutoFit(Object... args) {
		String[] pn = null;
		try {
			// The previous agent is released before the default SDK is reconfigured for the query.
			disConnect();
			String PN = null;
			if(args == null || args.length<1) {
				pn = doQueryDevicePN();
				// doQueryDevicePN returns a two-null array rather than null on failure, so the
				// pn[0] check is what detects a failed query.
				if(pn!=null && pn.length==2 && pn[0]!=null && pn[0].trim().length() > 0 ) {
					PN = pn[0];
				}else {
					return false;
				}
			}else {
				if(args.length>=1) {
					// A non-String argument throws ClassCastException, which is caught below and
					// yields false.
					PN = (String) args[0];
					String msg = "传入的PN:"+PN;
				}else {
					return false;
				}
			}
			
			configList = scanConfigs(ctx);
			if(configList!=null )  {
				MobileConfig config = XmlUtil.getCurrentDeviceConfig(configList, PN);
				if(config!=null) {
					
					// The default SDK's audio is released before initDriver opens the matched
					// driver.
					DovilaSDKInterface.uninitAudio();
					agent = AgentUtil.initDriver(config,defaultAmp);
					AgentUtil.setUpMobileConfig(agent);
					
					return true;
				}else {
					// A PN passed in args carries no baud setting, so the device is queried here
					// to get one.
					if(pn==null) {
						pn = doQueryDevicePN();
						if(pn!=null && pn.length==2 && pn[0]!=null && pn[0].trim().length() > 0 ) {
						}else {
							return false;
						}
					}
					// PN is overwritten with the queried value, so the generated config uses the
					// device's own PN and not args[0].
					PN = pn[0];
					// pn[1] is "3" or "0", the baud setting that answered in doQueryDevicePN.
					int baudrate = Integer.valueOf(pn[1]);
					
					DovilaSDKInterface.uninitAudio();
					if(PN!=null && !PN.equals("")) {
						config = generateMobileConfig(PN, baudrate);
					 	if(config!=null) {
					 		// Appending makes later lookups for this PN find the generated entry
					 		// instead of generating it again.
					 		configList.add(config);
					 		
					 		if(ConfigUtils.isCheckedDir(ctx)) {
					 			ConfigUtils.cacheConfig(ctx, configList, MOBILECONFIGS);
							}
					 		
					 		
					 		agent = AgentUtil.initDriver(config,defaultAmp);
					 		AgentUtil.setUpMobileConfig(agent);
					 		return true;
						}
					}else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Tries baud setting 3 and then 0, returning {PN, setting} from the first that yields a
	 * non-blank PN; otherwise returns new String[2], never null.
	 */
	private String[] doQueryDevicePN() {
		DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
		if(DovilaSDKInterface.changeBaudrate(3)) {
			String pn = AgentUtil.queryDeviceInfo();
			if(pn!=null && pn.trim().length()!=0) {
				return new String[] {pn,"3"};
			}
		}
		if(DovilaSDKInterface.changeBaudrate(0)) {
			String pn = AgentUtil.queryDeviceInfo();
			if(pn!=null && pn.trim().length()!=0) {
				return new String[] {pn,"0"};
			}
		}
		return new String[2];
	}
	
	private MobileConfig generateMobileConfig(String deviceType,int Baudrate){
	
		if(configList!=null) {
			
				MobileConfig config = new MobileConfig();
				config.deviceType = deviceType;
				config.factory = Build.MANUFACTURER;
				config.model = Build.MODEL;
				
				config.MinAmplitude = "n";
				
				config.PCMBuffer = "n";
				config.SampleRate = "n";
				config.ResponseDelayFir = "n";
				config.Timeout = "n";
				
				config.PlayDelay = "n";
				config.InitTrackArgs = "n";
				config._support_3675_only = "n";
				
				
				config.MaxAmplitude = "n";
				config.ResponseDelay = "n";
				
				
				config.ResponsePreLength = "n";
				config.PreLength = "n";
				config.EndLength = "n";
				
				config.immediate = "n";
				
				config.setBaudrate(Baudrate);
				

				// Stays false for the six known PNs; only the final else branch turns it on.
				config.setDefaultSDK(false);
				
				
				if(deviceType.equalsIgnoreCase("D20063240")) {
					config.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
				}else if(deviceType.equalsIgnoreCase(TY71623)) {
					config.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
				}else if(deviceType.equalsIgnoreCase("P20071220")) {
					config.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
				}else if(deviceType.equalsIgnoreCase(TY71142)) {
					config.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
				}else if(deviceType.equalsIgnoreCase("D60063314")) {
					config.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
				}else if(deviceType.equalsIgnoreCase("D100")) {
					config.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
					config.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
				}else {
					config.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
					config.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
					config.setDefaultSDK(true);
					config.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
				}
				
				return config;
				
		}
		
		return null;
	}
	
	public static List<MobileConfig> pullParse(InputStream xml) throws Exception {  
		   List<Map<String, String>> persons = new ArrayList<Map<String, String>>();  
		   Map<String, String> person = null;  
		   XmlPullParser pullParser =  Xml.newPullParser();  
		   pullParser.setInput(xml, "utf-8"); //为Pull解释器设置要解析的XML数据  
		   int event = pullParser.getEventType();  
		   while (event != XmlPullParser.END_DOCUMENT) {  
		    switch (event) {  
		  
		    case XmlPullParser.START_DOCUMENT:
		    	break;
		    case XmlPullParser.START_TAG:  
		     
		     if ("mobile".equals(pullParser.getName())) {  
		        person = new HashMap<String, String>(); 
		     }  
		     if (person != null) {
		      if ("Name".equals(pullParser.getName())) {  
		       person.put(pullParser.getName(),pullParser.nextText());  
		      }  
		      if ("PhoneNo".equals(pullParser.getName())) {  
		       person.put(pullParser.getName(),pullParser.nextText());  
		      }  
		     }  
		     break;  
		  
		    case XmlPullParser.END_TAG:  
		     if ("Person".equals(pullParser.getName())) {  
		      persons.add(person);  
		      person = null;  
		     }  
		     break;  
		    }  
		    event = pullParser.next();  
		   }  
		   return null;
		  }  
	
	
	/**
	 * These helpers forward to the active agent and silently do nothing when none is connected.
	 */
	private static void setFileSaveMode(int mode) {
		if(agent!=null) agent.setFileSaveMode(mode);
	}
	
	private static void registerFileUtils(Class<?> clazz) {
		if(agent!=null) agent.registerFileUtils(clazz);
	}
	
	public static void setCmdPrefix(boolean b) {
		if(agent!=null) agent.setCmdPrefix(b);
	}

	
	/**
	 * Needs exactly four elements, passed in order to ReflectUtils.callMethod as a String, an
	 * object, an Object[] and a Class[]. Any other length, or any exception in the call, yields
	 * null.
	 */
	@Override
	public Object callMethod(Object[] args) {
		if(args!=null && args.length == 4) {
			try {
				return ReflectUtils.callMethod((String)args[0], args[1], (Object[]) args[2] , (Class[]) args[3]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			return null;
		}
		return null;
	}

	@Override
	public boolean cancel() {
		if(agent==null)return false;
		try {
			agent.setEnableAmpDecode(false);
			agent.setMaxAmpDecodeTime(0L);
			agent.setTimeOut(0);
			Thread.sleep(200);
			agent.uninitAudio();
			Thread.sleep(500);
			agent.initAudio();
			Thread.sleep(300);
			
			int ret=-1;
			int retryTime = 1;
			byte[] recvBuf = new byte[300];
			byte[] send = {(byte)0xf0,(byte)0xbf,0x00,0x00,0x00};
			// With retryTime at 1, this loop makes a single attempt.
			for(int i=0;i<retryTime;i++) {
				ret =  agent.transCommand(send, send.length, recvBuf, 300L);
				if(ret >= 2) {
					return true;
				}
			}
			
			agent.setCmdPrefix(false);
			ret =  agent.transCommand(send, send.length, recvBuf, 1000L);
			if(ret >= 2) {
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// The prefix is restored to on whether cancel succeeded, failed or threw, undoing the
			// switch-off before the second attempt.
			agent.setCmdPrefix(true);
		}
		return false;
	}
	
	/**
	 * Searches a freshly scanned list and leaves the static configList untouched. Device types are
	 * matched case-insensitively. A null entry ends the search with false even if a later entry
	 * would match.
	 */
	public boolean checkAudioParamsExistingState(String PN) {
		try {
			if(ctx==null) return false;
			
			List<MobileConfig> configList = scanConfigs(ctx);
			if(configList==null || configList.size()==0)return false;
			
			for(int i=0;i<configList.size();i++) {
				MobileConfig config = configList.get(i);
				if(config==null) return false;
				String pn = config.getDeviceType();
				if(pn!=null && pn.equalsIgnoreCase(PN)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public synchronized boolean connect(Object args) {
		Utils.setStreamMusicToMax(ctx);
		disConnect();
		AgentUtil.resetDeviceParams(null);
		return  (args!=null && !args.equals("") ? doConnect(args.toString()) : doConnect(null));
	}

	@Override
	public synchronized boolean disConnect() {
		
		if(agent==null) return true;
		agent.resetParams();
		agent.setAutoCheck(true);
		
		
		boolean ret =  agent.disConnect(ctx);
		if(ret) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			agent = null;
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * The detection path tries baud setting 3 and then 0. For each, it queries the PN and runs a
	 * tested connect; if the test fails, it falls back to XmlUtil's default config for that PN. If
	 * neither setting works, it falls back to the first entry of the config list. An explicit PN
	 * goes straight to tryToConnect with defaultAmp.
	 */
	protected boolean doConnect(String mobileDeviceType) {
	   	
		
		if(mobileDeviceType==null) { //自动查询设备设备型号, 连接设备
			try {
				
				String PN = null;
				
				
				DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
				if(DovilaSDKInterface.changeBaudrate(3)) {
					PN = AgentUtil.queryDeviceInfo();
					// Audio opened by the query must be released before tryToConnect lets
					// initDriver open the matched driver.
					DovilaSDKInterface.uninitAudio();
					// This uses the SDK's current minimum amplitude, not defaultAmp.
					if(tryToConnect(PN, DovilaSDKInterface.getMinAmplitude())) {
						return true;
					}else {
						if(PN!=null && !PN.equals("")) {
							MobileConfig config = XmlUtil.getDefaultDeviceConfig(configList, PN);
							if(config!=null) {
								// This agent is stored without doCommTest, so the fallback
								// succeeds even if the device never answers it.
								AudioAgent defaultAgent = new AudioAgent(config);
								defaultAgent.initDovilaSDK();
								defaultAgent.initAudio();
								agent = defaultAgent;
								return true;
							}
						}
					}
				}
				
				
				if(DovilaSDKInterface.changeBaudrate(0)) {
					PN = AgentUtil.queryDeviceInfo();
					DovilaSDKInterface.uninitAudio();
					
					if(tryToConnect(PN, DovilaSDKInterface.getMinAmplitude())) {
						return true;
					}else {
						if(PN!=null && !PN.equals("")) {
							MobileConfig config = XmlUtil.getDefaultDeviceConfig(configList, PN);
							if(config!=null) {
								AudioAgent defaultAgent = new AudioAgent(config);
								defaultAgent.initDovilaSDK();
								defaultAgent.initAudio();
								agent = defaultAgent;
								return true;
							}
						}
					}
				}
				

				
				// 查询无果,  用默认设备号兼容
				DovilaSDKInterface.uninitAudio();
				// The list must hold at least two entries, and index 0 is used only when it is not
				// flagged as the default SDK.
				if(configList != null && configList.size()>=2) {
					
					MobileConfig config = configList.get(0);
					if(config!=null && !config.isDefaultSDK()) {
						
						AudioAgent firstAgent = AgentUtil.initDriver(config,defaultAmp);
						PN = AgentUtil.queryDeviceInfo(firstAgent);
						
						String tips = "其他驱动查询设备信息:"+PN; 
						tips = "当前驱动的设备信息:"+config.getDeviceType();
						// Example: entry 0 is "D100" but its driver reports TY71623, which has its
						// own config, so that driver is reset and tryToConnect runs for TY71623. A
						// differing PN that has no config keeps entry 0's agent. A null device
						// type throws, which ends in false.
						if(!config.getDeviceType().equals(PN)) {//两种驱动获取到的PN不一致  
							if(PN==null || PN.equals("") || (XmlUtil.getCurrentDeviceConfig(configList,PN)!=null)) {
								
								AgentUtil.resetDeviceParams(firstAgent);
								firstAgent.uninitAudio();
								becomeAgent = firstAgent;
								return tryToConnect(PN, defaultAmp);	
							}
						}
						agent = firstAgent;
						return true;
						
					}else {
						return false;
					}
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Utils.setStreamMusicToMax(ctx);
			return tryToConnect(mobileDeviceType, defaultAmp);
		}
		return false;
	}
	
	
	/**
	 * Returns false for a null or empty PN, a null config list, or a PN with no entry. The local
	 * agent shadows the static field and is published, with its mobile config applied, only if
	 * doCommTest passes.
	 */
	protected boolean tryToConnect(String PN, int amp) {
		boolean ret= false;
		if(PN!=null && !PN.equals("")) {
			AudioAgent agent = null;
			if(configList!=null) {
				MobileConfig config = XmlUtil.getCurrentDeviceConfig(configList, PN);
				if(config!=null) {
					agent = AgentUtil.initDriver(config,amp);
				}else {
					return false;
				}
			}
			
			if(agent!=null) {
				ret = AgentUtil.doCommTest(agent);
				String r = "连接结果:"+ret;
				if(ret) {
					AudioManager.agent = agent;
					AgentUtil.setUpMobileConfig(agent);
				}
				return ret;
			}
			
		}
		return false;
	}

	/**
	 * Wraps the fragment in an allConfigs root so several sibling elements parse as one document;
	 * for example "<x/><y/>" becomes "<allConfigs><x/><y/></allConfigs>". configList is replaced
	 * only when parsing produced a list. True is returned only when the cache directory check
	 * passes.
	 */
	public boolean downloadNetParams(String xmldata) {
		try {
			if(ctx==null) return false;
			
			int orignConfigs = configList!=null ? configList.size() : 0;
			if(xmldata!=null && xmldata.trim().length()!=0) {
				xmldata = "<allConfigs>"+xmldata +"</allConfigs>";
				List<MobileConfig> downloadConfigs = getAllConfigs(new ByteArrayInputStream(xmldata.getBytes()));
				if(downloadConfigs!=null) {
					
					String dn = "总共有"+downloadConfigs.size()+"个配置";
					for(int i=0;i<downloadConfigs.size();i++) {
						dn = "配置"+i+":"+downloadConfigs.get(i);
					}
					configList = downloadConfigs;
				}
				
				if(ConfigUtils.isCheckedDir(ctx)) {
					ConfigUtils.cacheConfig(ctx, downloadConfigs, MOBILECONFIGS);
					return true;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Parses the XML with MobileCfgHandler, then gives each entry whose PN is one of the six known
	 * types its driver and config class names. A config flagged as the default SDK is then
	 * appended. For example, two parsed entries come back as three. Any exception, including a
	 * null device type in an entry, yields null.
	 */
	public List<MobileConfig> getAllConfigs(InputStream config) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();  
			    SAXParser parser = factory.newSAXParser();  
			    XMLReader xmlReader = parser.getXMLReader();  
			    // keep external entities out of the parsed configuration
			    try {
			    	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			    	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    } catch (SAXException ignored) {
			    }
			    MobileCfgHandler handler = new MobileCfgHandler();  
			    xmlReader.setContentHandler(handler);  
			    InputSource is = new InputSource(config);
			    xmlReader.parse(is);  
			    List<MobileConfig> configList = handler.getConfigList();  
			    
			    
			    if(configList!=null) {
			    	int len = configList.size();
				    	for(int i=0;i<len;i++) {
				    		MobileConfig mobileConfig = configList.get(i);
				    		
				    		if(mobileConfig.getDeviceType().equalsIgnoreCase("D20063240")) {
				    			mobileConfig.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
				    			mobileConfig.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
				    			mobileConfig.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
				    			
								}else if(mobileConfig.getDeviceType().equalsIgnoreCase(TY71623)) {	
									mobileConfig.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
						    		mobileConfig.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
								mobileConfig.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
							}else if(mobileConfig.getDeviceType().equalsIgnoreCase("P20071220")) {	
								mobileConfig.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
					    		mobileConfig.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
					    		mobileConfig.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
							}else if(mobileConfig.getDeviceType().equalsIgnoreCase(TY71142)) {
								mobileConfig.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
				    			mobileConfig.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
				    			mobileConfig.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
				    			
				    			
							}else if(mobileConfig.getDeviceType().equalsIgnoreCase("D60063314")) {
								mobileConfig.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
				    			mobileConfig.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
				    			mobileConfig.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
							}else if(mobileConfig.getDeviceType().equalsIgnoreCase("D100")) {
								mobileConfig.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
				    			mobileConfig.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
				    			mobileConfig.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
							}else {
								// Entries with other PNs stay in the list but without class names.
								continue;
							}
						
				    		
				    		
				    		
				    		
				    	}
				    	
				    	// This entry has no device type, so it goes last and PN lookups compare
				    	// against the real entries first.
				    	MobileConfig defaultConfig = new MobileConfig();
				    	
				    	defaultConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
		    			defaultConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
		    			defaultConfig.setDefaultSDK(true);
		    			defaultConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
		    			
				    	configList.add(defaultConfig);
			    }
			    return configList;
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		return null;
	}


	@Override
	public Boolean init(Context ctx, Object... obj) {
		AudioManager.ctx = ctx;
		configList = scanConfigs(ctx);
		if(configList!=null) {
			String dn = "总共有"+configList.size()+"个配置";
			for(int i=0;i<configList.size();i++) {
				dn = "配置"+i+":"+configList.get(i);
			}
		}
		return true;
	}



	/**
	 * Puts the default SDK into a known idle state: disconnected, amplitude decoding off, 3000
	 * timeout, prefix on, audio released. False is returned only if a step throws.
	 */
	public boolean initAudioResource() {
		try {
			Utils.setStreamMusicToMax(ctx);
			disConnect();
			DovilaSDKInterface.setEnableAmpDecode(false);
			DovilaSDKInterface.setTimeOut(3000);
			DovilaSDKInterface.setCmdPrefix(true);
			DovilaSDKInterface.uninitAudio();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public synchronized int transCommand(byte[] send, int len, byte[] recv, long timeout) {
		return agent!=null ? agent.transCommand(send, len, recv, timeout) : -11;
	}


	/**
	 * Prefers the list cached under MOBILECONFIGS. Otherwise it builds one from the bundled SDK
	 * XML, adds the default entry and caches it when the directory check passes. Callers decide
	 * whether the result replaces the static configList.
	 */
	private List<MobileConfig> scanConfigs(Context ctx) {
		List<MobileConfig> configList = null;
		Object obj = ConfigUtils.readConfig(ctx, MOBILECONFIGS);
		if(obj!=null){
			configList = (List<MobileConfig>) obj;
		}else {
			List<SdkBean> sdkConfig = XmlUtil.getSDKConfig(ctx);
			configList = XmlUtil.getMobileConfigs(ctx, sdkConfig);
			XmlUtil.addDefaultConfig(ctx,sdkConfig,configList);
			
			if(ConfigUtils.isCheckedDir(ctx)) {
	 			ConfigUtils.cacheConfig(ctx, configList, MOBILECONFIGS);
			}
		}
		
		return configList;
	}

}
