/*
 * Drives a card reader attached through the audio jack. One stereo channel plays a power tone
 * (PowerSignalPlayer), the other channel carries encoded commands (AudioSignalEncoder), and a
 * DataRecorder thread captures input whose decoded strings return through onParseData and
 * onReadData. Audio settings (power frequency and channel, two command signal levels, sample rate,
 * filter amplitude) and the readable/writable flags live in DeviceSettings. test() searches for
 * working settings, powerOn applies them, and powerOff saves them once the reader is readable.
 * Synchronized methods plus the _startingFlag spin serialize start and stop, and _cancelFlag lets
 * powerOff abort wait loops that are already running.
 */
package com.symevan;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.symevan.emv.EMVListener;
import com.symevan.emv.EMVParam;
import com.symevan.emv.EMVResponse;
import com.symevan.enums.PayCompany;
import com.symevan.env.EnvBeans;
import com.symevan.env.EnvParameters;
import com.symevan.env.EnvPojo;
import com.symevan.env.EnvTester;
import com.symevan.env.EnvTesterFactory;
import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;
import com.symevan.utils.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *         刷卡控制器
 */
public class SwipeHandler {
	/**
	 * setMode accepts only these two values. writeCipherCode switches to MODE_IC_CARD by itself
	 * when the trimmed command equals commandCodeLowerT.
	 */
	public static final int MODE_MAG_CARD = 0x01;
	public static final int MODE_IC_CARD = 0x02;

	private static final String TAG = "SwipeHandler";

	/**
	 * This stream is set up on connect and at every power-on, and reset on disconnect.
	 */
	public static final int STREAM_TYPE = AudioManager.STREAM_MUSIC;

	/**
	 * Raw list of SwipeListener. addSwipeListener keeps the entries unique, and every event loop
	 * casts each element to SwipeListener.
	 */
	private List _listeners = new ArrayList();

	private int _mode = MODE_MAG_CARD;
	
	private boolean _isConnected = false;
	private boolean _isPowerOn = false;

	/**
	 * Volatile because powerOff sets it before taking the monitor. The polling loops in
	 * delayReadable, delayWritable and the power-on startup wait read it to stop early.
	 */
	private volatile boolean _cancelFlag = false;
	
	/**
	 * When true, the no-argument powerOn starts without a command encoder (it passes !isReadonly()
	 * as w), and the probe accepts readability alone.
	 */
	private boolean _readonly = false;

	/**
	 * Hand-made lock between off() and the start section of the seven-argument powerOn. Each spins
	 * until it is false, sets it, and clears it when done.
	 */
	private boolean _startingFlag = false;

	private boolean _debug = false;
	private boolean _highSpeed = false;
	/**
	 * When false, isConnected() always returns true, so every connection guard in this class
	 * passes.
	 */
	private boolean _checkConnection = true;

	private DataRecorder _dataRecord;
	
	Context _context;
	private AppContext _app;

	private PowerSignalPlayer _power;
	private AudioSignalEncoder _command;

	private HeadsetReceiver _receiver;
	
	private DeviceSettings _env;
	
	/**
	 * getDataWithCipherCode sends up to _retryCount + 1 times. For example, the default of 1
	 * allows two sends.
	 */
	private int _retryCount = 1;
	/**
	 * Seconds. getDataWithCipherCode polls in 20 ms steps up to _timeout * 1000 ms, so the default
	 * of 5 waits at most 5000 ms per send.
	 */
	private int _timeout = 5;
	/**
	 * Set by onParseData for every string that is not an IC insert/remove event, and polled by
	 * getDataWithCipherCode.
	 */
	private String _lastResponse = null;

	/**
	 * The four track fields are filled by onParseData, which resets all of them to "" before each
	 * non-null parse.
	 */
	private String _pan = "";
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	
	/**
	 * Suffix markers. onParseData treats a string ending with _magP as hex-encoded track text and
	 * a string ending with _magE as length-prefixed fields.
	 */
	private String _magP = "3f 4d 41 47 50 00 00 00 00 00 00 00 00";
	private String _magE = "3f 4d 41 47 45 00 00 00 00 00 00 00 00";

	private boolean _isUpload = true;

	public SwipeHandler(Context context) {
		_context = context;

		// Subclasses whose simple name starts with BleHandler or SppHandler skip AppContext
		// creation, so _app stays null for them. DeviceSettings is created in every case.
		String cls = getClass().getSimpleName();

		if (!cls.startsWith("BleHandler") && !cls.startsWith("SppHandler"))
			_app = new AppContext(context, this);

		_env = new DeviceSettings(context);
	}
	
	/**
	 * Rejects null or empty codes. writeCipherCode calls this before any state check, so a bad
	 * code throws even when the device is disconnected or powered off.
	 */
	private void checkCipherCode(String code) {
		if (code == null || "".equals(code))
			throw new IllegalArgumentException("The cipher code must be not null.");
	}

	/**
	 * Busy-waits up to 1000 ms as a settling pause between steps. It ends early once the device is
	 * disconnected or powered off.
	 */
	private void delay() {
		long start = System.currentTimeMillis();

		while (true) {
			if (!isConnected() || !isPowerOn())
				break;
			long millis = System.currentTimeMillis() - start;
			if (millis >= 1000)
				break;
		}
	}
	
	/**
	 * Busy-waits up to 1000 ms for isReadable() to become true. It also stops on disconnect,
	 * power-off or cancel, so callers must re-check the flag afterwards.
	 */
	private void delayReadable() {
		long start = System.currentTimeMillis();

		while (true) {
			if (isReadable() || !isConnected() || !isPowerOn() || _cancelFlag)
				break;
			long millis = System.currentTimeMillis() - start;
			if (millis >= 1000)
				break;
		}
	}
	
	/**
	 * Same as delayReadable, but for the writable flag and with a 2000 ms limit.
	 */
	private void delayWritable() {
		long start = System.currentTimeMillis();

		while (true) {
			if (isWritable() || !isConnected() || !isPowerOn() || _cancelFlag)
				break;
			long millis = System.currentTimeMillis() - start;
			if (millis >= 2000)
				break;
		}
	}

	private void initialization() {
		registerReceiver();

		AudioUtils.initAudio(_context);
	}

	/**
	 * Tears down recorder, encoder and power player, in that order. Each worker is told to stop
	 * through its flag, and the method spins until the worker acknowledges before its AudioRecord
	 * or AudioTrack is released. Each step swallows its own exceptions, so one failure does not
	 * block the rest. _isPowerOn is cleared only after all three references are nulled, and
	 * listeners then get onStopped.
	 */
	private synchronized void off() {
		while (_startingFlag);
		_startingFlag = true;

		if (_dataRecord != null) {
			try {
				if (_dataRecord.running) {
					_dataRecord.running = false;

					while (!_dataRecord.stopped);
				}

				try {
					if (_dataRecord.audioRecord != null)
						_dataRecord.audioRecord.release();
				} catch (Exception ex) {}

				_dataRecord.audioRecord = null;

				try {
					if (_dataRecord.decodeWorker != null)
						_dataRecord.decodeWorker.stop();
				} catch (Exception ex) {}

				_dataRecord.decodeWorker = null;

				try {
					if (_dataRecord.filterWorker != null)
						_dataRecord.filterWorker.stop();
				} catch (Exception ex) {}

				_dataRecord.filterWorker = null;
			} catch (Exception ex) {}
		}

		_dataRecord = null;

		if (_command != null) {
			try {
				// Disables the encoder, waits until it reports busy, then clears its queue so
				// commands queued before the stop are not sent after the next start.
				if (_command.enabled) {
					_command.enabled = false;

					while (!_command.busy);

					_command.queue.clear();
				}

				try {
					if (_command.track != null)
						_command.track.release();
				} catch (Exception ex) {}

				_command.track = null;
			} catch (Exception ex) {}
		}

		_command = null;
		
		if (_power != null) {
			try {
				if (_power.running) {
					_power.running = false;

					while (!_power.stopped);
				}

				try {
					if (_power.track != null)
						_power.track.release();
				} catch (Exception ex) {}

				_power.track = null;
			} catch (Exception ex) {}
		}

		_power = null;

		_isPowerOn = false;

		for (Iterator itor = _listeners.iterator(); itor.hasNext();) {
			((SwipeListener) itor.next()).onStopped(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is stopped!"));
		}

		_startingFlag = false;
	}

	/**
	 * Runs once per connection: a repeat call while connected returns at once. Turning the
	 * speakerphone off keeps the audio routed to the jack.
	 */
	private void onConnected() {
		if (_isConnected)
			return;

		_isConnected = true;

		AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

		if (am.isSpeakerphoneOn())
			am.setSpeakerphoneOn(false);

		AudioUtils.setupStream(_context, STREAM_TYPE);

		for (Iterator itor = _listeners.iterator(); itor.hasNext();)
			((SwipeListener) itor.next()).onConnected(new SwipeEvent(this, SwipeEvent.TYPE_CONNECTED, "Device is connected!"));
	}

	/**
	 * Not guarded, so every call resets the stream and powers off before listeners are told.
	 */
	private void onDisconnected() {
		_isConnected = false;

		AudioUtils.resetStream(_context, STREAM_TYPE);

		powerOff();

		for (Iterator itor = _listeners.iterator(); itor.hasNext();)
			((SwipeListener) itor.next()).onDisconnected(new SwipeEvent(this, SwipeEvent.TYPE_DISCONNECTED, "Device is disconnected!"));
	}
	
	/**
	 * One calibration probe for a given power frequency, channel, sample rate and filter
	 * amplitude. Phase one powers on with no encoder and waits for readability. If that fails,
	 * phase two powers on with the first signal pair and sends commandCodeLowerM. Phase three
	 * powers on with each signal pair in turn, sends the E test command and retries it once. It
	 * returns true as soon as both flags are set, otherwise true if either flag is set.
	 */
	private boolean test(int pwf, int pch, int sampleRate, short filterAmp) {
		if (!isConnected())
			return false;

		if (_cancelFlag)
			return false;

		EnvTester env = EnvTesterFactory.getEnvTester();

		short[][] signals = env.getSignals();

		// Clears both flags so that only results from this probe count.
		setReadable(false);
		setWritable(false);

		powerOn(pwf, pch, false, (short) 0, (short) 0, sampleRate, filterAmp);

		delayReadable();

		off();

		delay();

		if (!isReadable() && isConnected()) {
			if (!_cancelFlag) {
				powerOn(pwf, pch, true, signals[0][0], signals[0][1], sampleRate, filterAmp);

				delayReadable();

				if (!isReadable() && isConnected()) {
					writeCipherCode(CommandStrings.commandCodeLowerM);

					delayWritable();
				}

				off();
			}

			if (!isReadable())
				return false;
		}

		// In read-only mode readability is enough, so no signal pairs are tried.
		if (isReadonly() && isReadable())
			return true;
		
		// Each row holds a default signal at index 0 and an other signal at index 1, passed to the
		// encoder as its two command levels.
		for (int i = 0; i < signals.length; i++) {
			short[] sgs = signals[i];

			if (!isConnected())
				return false;

			if (_cancelFlag)
				return false;

			powerOn(pwf, pch, true, sgs[0], sgs[1], sampleRate, filterAmp);

			String data = CommandStrings.commandCodeLowerE + " " + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd";

			writeCipherCode(data);

			delayWritable();

			if (!isWritable() && isConnected() && !_cancelFlag) {
				data = CommandStrings.commandCodeLowerE + " " + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd";

				writeCipherCode(data);

				delayWritable();
			}

			off();

			// For one hard-coded manufacturer and reader-label pair, the first pair's write result
			// is discarded by clearing writable. The extra i++ plus the loop's own increment moves
			// straight from index 0 to index 2.
			if (DeviceUtils.getManufacturer().equalsIgnoreCase("htc") && getReaderVersion() != null && getReaderVersion().startsWith("iMixPay") && i == 0) { 
				setWritable(false);
				
				// skip the next signal pair as well
				i++;

				continue;
			}
			if (isWritable() && isReadable())
				return true;
		}

		// Partial success, where only one of the flags is set, still counts as a pass.
		return isWritable() || isReadable();
	}

	public void addEMVListener(EMVListener listener) {
	}

	/**
	 * A duplicate registration is ignored, so each listener receives each event once.
	 */
	public void addSwipeListener(SwipeListener listener) {
		if (_listeners.contains(listener)) return;

		_listeners.add(listener);
	}

	/**
	 * Writes false for both flags with commit(), which writes synchronously, and mirrors them in
	 * memory. The next no-argument powerOn() then runs test() again.
	 */
	public void clearEnvironment() {
		SharedPreferences.Editor editor = _env.preferences.edit();
		editor.putBoolean("readable", false);
		editor.putBoolean("writable", false);
		editor.commit();

		_env.readable = false;
		_env.writable = false;
	}

	/**
	 * True only while powered and after a probe or calibration has marked the reader readable.
	 */
	public boolean detect() {
		return isPowerOn() && isReadable();
	}

	public int emvProcess(EMVParam param) {
		return -1;
	}

	/**
	 * Sends a command and blocks the caller until onParseData sets _lastResponse or _timeout
	 * seconds pass. A null reply, or one starting with commandCodeLowerZ, commandCodeA or
	 * commandCodeB, counts as failure: the method pauses 20 ms and resends. After the last attempt
	 * it returns whatever _lastResponse holds, which may be null or a failure reply. It returns
	 * null at once if power is off. With retry 1 and timeout 5, the worst case is two sends and
	 * about 10 s.
	 */
	public String getDataWithCipherCode(String cipherCode) {
		int i = _retryCount + 1;

		while (i-- > 0) {
			if (!isPowerOn())
				return null;

			// Cleared before sending so a reply to an earlier command is not taken as this one's.
			_lastResponse = null;

			writeCipherCode(cipherCode);

			int timeout = 0;

			while (_lastResponse == null && cipherCode != null && timeout < _timeout * 1000) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {}

				timeout += 20;
			}

			if (_lastResponse == null || _lastResponse.startsWith(CommandStrings.commandCodeLowerZ) || _lastResponse.startsWith(CommandStrings.commandCodeA) || _lastResponse.startsWith(CommandStrings.commandCodeB)) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {}
			} else {
				return _lastResponse;
			}
		}

		return _lastResponse;
	}

	public short getDefaultCommandSignal() {
		return _env.defaultCommandSignal;
	}

	public short getFilterSignal() {
		return _env.filterSignal;
	}

	public String getICEncryptedField55(PayCompany paycode) {
		return null;
	}
	
	public String getICEncryptedTrack2Data(PayCompany paycode) {
		return null;
	}

	public String getICRandom() {
		return null;
	}

	public String getICTrack1Data() {
		return null;
	}

	public String getICTrack2Data() {
		return null;
	}
	
	public String getIcEffDate() {
		return null;
	}

	public String getIcExpDate() {
		return null;
	}

	public String getIcField55() {
		return null;
	}

	public String getIcPan() {
		return null;
	}

	public String getIcSeq() {
		return null;
	}
	
	/**
	 * Expiry is the four characters after the first '=' in track 2; for example "123456=2512101"
	 * gives "2512". Fewer than four characters after '=' makes substring throw.
	 */
	public String getMagExpDate() {
		if (this._track2.equals("") || this._track2 == null)
			return null;

		if (!this._track2.contains("="))
			return null;

		int i = this._track2.indexOf("=");

		return this._track2.substring(i + 1, i + 5);
	}

	public String getMagPan() {
		return _pan;
	}

	public int getMode() {
		return _mode;
	}

	public short getOtherCommandSignal() {
		return _env.otherCommandSignal;
	}

	public String getPINBlock() {
		return "";
	}

	public int getPowerChannel() {
		return _env.powerChannel;
	}

	public int getPowerFrequency() {
		return _env.powerFrequency;
	}

	/**
	 * The reader label stored in DeviceSettings. The probe compares it against a hard-coded
	 * prefix.
	 */
	public String getReaderVersion() {
		return _env.label;
	}

	public int getRetryCount() {
		return _retryCount;
	}

	public int getSampleRate() {
		return _env.sampleRate;
	}

	public int getTimeout() {
		return _timeout;
	}

	public String getTrack1Data() {
		return _track1;
	}

	public String getTrack2Data() {
		return _track2;
	}

	public String getTrack3Data() {
		return _track3;
	}

	public String getTrackRandom() {
		return null;
	}

	public void icOff() {}

	public boolean isCheckConnection() {
		return _checkConnection;
	}

	/**
	 * With checking disabled this reports connected, whatever the headset state.
	 */
	public boolean isConnected() {
		if (!isCheckConnection())
			return true;

		return _isConnected;
	}

	public boolean isDebug() {
		return _debug;
	}

	public boolean isDownloadEnvironment() {
		return false;
	}

	public boolean isHighSpeed() {
		return _highSpeed;
	}

	public boolean isPowerOn() {
		return _isPowerOn;
	}

	/**
	 * The flag is kept in DeviceSettings, so it persists when _env.save() runs.
	 */
	public boolean isReadable() {
		return _env.readable;
	}

	public boolean isReadonly() {
		return _readonly;
	}

	public boolean isRunning() {
		return false;
	}

	public boolean isUpload() {
		return _isUpload;
	}

	public boolean isUploadEnvironment() {
		return false;
	}

	public boolean isWritable() {
		return _env.writable;
	}

	/**
	 * Stops power before releasing audio, saves settings, then unregisters the receiver installed
	 * by registerReceiver.
	 */
	public void onDestroy() {
		powerOff();

		AudioUtils.releaseAudio(_context);

		_env.save();
		
		_context.unregisterReceiver(this._receiver);
	}

	public void onExceptionData(ErrMsg msg) {}

	/**
	 * Strings starting with commandCodeLowerAe or commandCodeLowerAf are IC insert or remove
	 * notices. They go only to onICDetected and leave _lastResponse untouched. Any other string,
	 * null included, becomes _lastResponse and is sent to onParseData listeners; non-null strings
	 * are first parsed into the track and PAN fields.
	 */
	public void onParseData(String str) {

		if (str!=null&&(str.startsWith(CommandStrings.commandCodeLowerAe) || str.startsWith(CommandStrings.commandCodeLowerAf))) {
			SwipeEvent evt = null;

			if (str.startsWith(CommandStrings.commandCodeLowerAe)) {
				evt = new SwipeEvent(this, SwipeEvent.TYPE_IC_INSERTED, str);
			} else {
				evt = new SwipeEvent(this, SwipeEvent.TYPE_IC_REMOVED, str);
			}

			for (Iterator itor = _listeners.iterator(); itor.hasNext();)
				((SwipeListener) itor.next()).onICDetected(evt);

			return;
		}else{
		
			if(str!=null){
					try {
						this._track1 = "";
						this._track2 = "";
						this._track3 = "";
						this._pan = "";

						// Hex-text format: the bytes before the marker are turned into characters.
						// Track 1 runs from the first 'B' up to the first '?', and the PAN lies
						// between that 'B' and the first '^'. For example "B123^X?;123=45?" gives
						// track1 "B123^X", pan "123" and track2 "123=45". There is no ";99" in it,
						// so track 3 stays empty.
						if (str.endsWith(this._magP)) {
							String track = str.substring(0, str.indexOf(this._magP));

							StringBuffer a = new StringBuffer();

							String[] nstr = track.split(" ");

							for (int i = 0; i < nstr.length; i++){
								a.append((char) Integer.parseInt(nstr[i], 16));
							}

							String z56 = a.toString();

							int n56key = z56.indexOf("B");

							if (n56key >= 0) {
								int n56des = z56.indexOf("?");

								int n5631des = z56.indexOf("^");

								this._track1 = z56.substring(n56key, n56des);

								this._pan = z56.substring(n56key + 1, n5631des);
							}

							int n01key = z56.indexOf(";");

							int n01des = z56.indexOf(";99");

							// Requiring the first ';' to differ from the ";99" position means a
							// string whose first ';' opens track 3 gets no track 2.
							if ((n01key >= 0) && (n01key != n01des)) {
								int n0104des = z56.indexOf("?", n01key);
								this._track2 = z56.substring(n01key + 1, n0104des);
								// The PAN is taken from track 2, up to the first '=' in the whole
								// text, only when track 1 did not supply one.
								if (this._pan.equals("")) {
									int n01041des = z56.indexOf("=");
									this._pan = z56.substring(n01key + 1, n01041des);
								}
							}

							int n9799key = n01des;

							// Track 3 runs from just after the ';' of ";99" to the last '?' in the
							// text.
							if (n9799key >= 0) {
								int n9799des = z56.lastIndexOf("?");
								this._track3 = z56.substring(n9799key + 1, n9799des);
							}

						} else if (str.endsWith(this._magE)) {
							// Length-prefixed format. cs[0] is the track-2 digit count, and the
							// next ceil(count/2) tokens are joined as packed digits. An odd count
							// drops the final pad character. Then come a track-3 count and its
							// tokens, then a PAN byte count followed by that many bytes read as
							// characters. For example "05 12 34 5f 00 03 31 32 33" gives track2
							// "12345", an empty track3 (n41 = 4) and pan "123".
							String track = str.substring(0, str.indexOf(this._magE));

							StringBuffer a = new StringBuffer();

							String[] cs = track.trim().split(" ");

							int n1 = 0;

							int n2 = Integer.parseInt(cs[0], 16);

							if (n2 > 0)
								if (n2 % 2 == 0) {
									for (int i = 1; i <= n2 / 2; i++) {
										a.append(cs[i]);
									}

									this._track2 = a.toString();
									n1 = n2 / 2;
								} else {
									for (int i = 1; i <= (n2 + 1) / 2; i++) {
										a.append(cs[i]);
									}

									this._track2 = a.toString().substring(0, a.toString().length() - 1);
									n1 = n2 / 2 + 1;
								}

							a.setLength(0);

							int n3 = Integer.parseInt(cs[(n1 + 1)], 16);

							if (n3 > 0)
								if (n3 % 2 == 0) {
									for (int j = 1; j <= n3 / 2; j++) {
										a.append(cs[(n1 + 1 + j)]);
									}

									this._track3 = a.toString();
								} else {
									for (int j = 1; j <= (n3 + 1) / 2; j++) {
										a.append(cs[(n1 + 1 + j)]);
									}

									this._track3 = a.toString().substring(0, a.toString().length() - 1);
								}

							a.setLength(0);

							// (n3 + 1) / 2 is the token count of track 3, whether n3 is even or
							// odd. A zero count adds nothing, so n41 points at the track-3 length
							// token.
							int n41 = n1 + 1 + (n3 + 1) / 2;

							int n5 = Integer.parseInt(cs[(n41 + 1)], 16);

							if (n5 > 0) {
								for (int k = 0; k < n5; k++) {
									a.append((char) Integer.parseInt(cs[(n41 + 1 + 1 + k)], 16));
								}

							}

							this._pan = a.toString();
						}
					}catch (Exception e) {
						e.getMessage();
					}
			}

			this._lastResponse = str;

			for (Iterator itor = this._listeners.iterator(); itor.hasNext();)
				((SwipeListener) itor.next()).onParseData(new SwipeEvent(this, SwipeEvent.TYPE_PARSEDATA, str));
		}
	}

	/**
	 * Raw data is forwarded to listeners unchanged, with no parsing or state change.
	 */
	public void onReadData(String str) {
		for (Iterator itor = _listeners.iterator(); itor.hasNext();)
			((SwipeListener) itor.next()).onReadData(new SwipeEvent(this, SwipeEvent.TYPE_READDATA, str));
	}

	/**
	 * The cancel flag is set before waiting for the monitor, so a power-on or probe that holds it
	 * leaves its wait loops sooner. Settings are saved only when readable, so a failed calibration
	 * is not persisted.
	 */
	public void powerOff() {
		_cancelFlag = true;

		synchronized (this) {
			off();

			if (isReadable())
				_env.save();
		}
	}

	/**
	 * Full start. It stops, clears cancel, and runs test() when the stored environment is not
	 * usable. If the reader is still unreadable, it falls back to the tester's first entries. If
	 * it is readable but not writable in normal mode, only the command signals are replaced by the
	 * first pair. It then powers on with the stored values, adding an encoder only when not
	 * read-only.
	 */
	public synchronized void powerOn() {
		powerOff();

		_cancelFlag = false;

		// && binds tighter than ||, so this reads (connected && read-only && !readable) ||
		// (!read-only && !writable). In the second case test() runs without this connection check,
		// but test() returns false itself when disconnected.
		if (isConnected() && isReadonly() && !isReadable() || !isReadonly() && !isWritable()) {
			test();
		}

		if (!isReadable()) {
			EnvTester env = EnvTesterFactory.getEnvTester();

			_env.powerFrequency = env.getPowerHertzs()[0];
			_env.powerChannel = env.getChannels()[0];

			short[][] o = env.getSignals();

			_env.defaultCommandSignal = o[0][0];
			_env.otherCommandSignal = o[0][1];
			_env.sampleRate = env.getSampleRates()[0];
		} else if (!isReadonly() && !isWritable()) { 
			short[][] o = EnvTesterFactory.getEnvTester().getSignals();

			_env.defaultCommandSignal = o[0][0];
			_env.otherCommandSignal = o[0][1];
		}

		if (isConnected() && !_cancelFlag) {
			powerOn(_env.powerFrequency, _env.powerChannel, !isReadonly(), _env.defaultCommandSignal, _env.otherCommandSignal, _env.sampleRate, _env.filterSignal);
		}
		
		// A stream adjustment applied only for one hard-coded device model.
		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustStreamForDevice(_context, AudioManager.STREAM_MUSIC);
		}

		StringBuilder builder = new StringBuilder();
		builder.append(_env.powerFrequency).append(",");
		builder.append(_env.powerChannel).append(",");
		builder.append(!isReadonly()).append(",");
		builder.append(_env.defaultCommandSignal).append(",");
		builder.append(_env.otherCommandSignal).append(",");
		builder.append(_env.sampleRate);

	}

	/**
	 * Equal levels give no two-level command signal, so power-on runs without an encoder;
	 * different levels add one. The filter amplitude is kept from settings.
	 */
	public synchronized void powerOn(int pwf, int pch, short def, short other, int sampleRate) {
		if (def == other) {
			powerOn(pwf, pch, false, def, other, sampleRate, _env.filterSignal);
		} else {
			powerOn(pwf, pch, true, def, other, sampleRate, _env.filterSignal);
		}
	}

	/**
	 * Core start. off() has just cleared _isPowerOn, so within this monitor only a missing
	 * connection returns early. The parameters are written to settings first, so a later powerOff
	 * saves what is actually running. The power tone plays on the chosen channel at 44100 Hz, and
	 * the encoder, when w is true, uses the opposite channel.
	 */
	protected synchronized void powerOn(int powerFreq, int powerChannel, boolean w, short commandSignalA, short commandSignalB, int sampleRate, short filterAmp) {
		_cancelFlag = false;

		off();

		if (!isConnected() || isPowerOn())
			return;

		while (_startingFlag)
			;
		_isPowerOn = true;
		_startingFlag = true;

		_env.powerFrequency = powerFreq;
		_env.powerChannel = powerChannel;
		_env.defaultCommandSignal = commandSignalA;
		_env.otherCommandSignal = commandSignalB;
		_env.sampleRate = sampleRate;
		_env.filterSignal = filterAmp;

		AudioManager am = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);

		if (am.isSpeakerphoneOn())
			am.setSpeakerphoneOn(false);

		AudioUtils.setupStream(_context, STREAM_TYPE);

		// Forced on at 16000 Hz and above; for example 22050 gives true, while 8000 keeps the
		// _highSpeed setting.
		boolean highSpeed = _highSpeed;

		if (!highSpeed)
			if (sampleRate >= 16000) {
				highSpeed = true;
			}

		// A construction failure is swallowed, which can leave _power, _command or _dataRecord
		// null. The null checks below then skip starting those threads.
		try {
			if (powerChannel == AudioUtils.CHANNEL_LEFT) {
				_power = new PowerSignalPlayer(powerFreq, 44100, AudioUtils.CHANNEL_LEFT);

				if (!w) {
					_command = null;
				} else {
					_command = new AudioSignalEncoder(this, 1320, 44100, AudioUtils.CHANNEL_RIGHT, commandSignalA, commandSignalB, highSpeed);
				}
			} else {
				_power = new PowerSignalPlayer(powerFreq, 44100, AudioUtils.CHANNEL_RIGHT);

				if (!w) {
					_command = null;
				} else {
					_command = new AudioSignalEncoder(this, 1320, 44100, AudioUtils.CHANNEL_LEFT, commandSignalA, commandSignalB, highSpeed);
				}
			}
			
			_dataRecord = new DataRecorder(this, sampleRate, filterAmp, "0", 6, highSpeed);

			// The flags are set before the thread starts, so the wait loop below sees started
			// false until the recorder thread sets it.
			if (!_dataRecord.running) {
				_dataRecord.running = true;
				_dataRecord.stopped = false;
				_dataRecord.started = false;

				new Thread(new DataRecordTask(_dataRecord)).start();
			}
		} catch (Exception ex) {}

		// Default wait of 50 ms for the recorder to report started, raised to 1000 ms for a listed
		// set of manufacturer names or SDK 14 and above.
		int timeout = 50;

		String manufacturer = DeviceUtils.getManufacturer();
		int sdk = DeviceUtils.getSDKVersion();

		if ("samsung".equalsIgnoreCase(manufacturer) || "coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || "lenovo".equalsIgnoreCase(manufacturer) || "unknown".equalsIgnoreCase(manufacturer) || sdk >= 14) 
			timeout = 1000;

		long start = System.currentTimeMillis();

		while (isConnected() && _dataRecord != null && !_dataRecord.started) {
			if (_cancelFlag) 
				break;
			long millis = System.currentTimeMillis() - start;

			if (millis >= timeout) {
				break;
			}
		}

		// The power tone starts only after the recorder has started or the wait has timed out.
		if (isConnected() && _power != null && !_power.running) {
			_power.running = true;
			_power.stopped = false;

			new Thread(new PowerSignalTask(_power)).start();
		}

		if (isConnected()) {
			for (Iterator itor = _listeners.iterator(); itor.hasNext();)
				((SwipeListener) itor.next()).onStarted(new SwipeEvent(this, SwipeEvent.TYPE_STARTED, "Desvice is started!"));
		}

		new MemoryJanitorThread(this, _power).start();

		// Released last; off() and the spin above wait on it.
		_startingFlag = false;
		
		if (DeviceUtils.getModel().equals("SM-T111")) {
			AudioUtils.adjustStreamForDevice(_context, AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Uses the tester's first frequency, channel, signal pair and sample rate, always with an
	 * encoder, and keeps the current filter amplitude.
	 */
	public synchronized void powerOnWithDefaultEnvironment() { 
		EnvTester env = EnvTesterFactory.getEnvTester();

		short[][] o = env.getSignals();

		powerOn(env.getPowerHertzs()[0], env.getChannels()[0], true, o[0][0], o[0][1], env.getSampleRates()[0], _env.filterSignal);
	}

	/**
	 * Read-only scan. For each channel it powers on with the first frequency and sample rate, no
	 * encoder and filter 600, then waits up to 1 s for readability. It returns true on the first
	 * channel that becomes readable and always leaves the device off. The found channel stays in
	 * settings but is not saved here.
	 */
	public boolean quickTest() {
		if (!isConnected())
			return false;

		if (isPowerOn())
			powerOff();

		_cancelFlag = false;

		setReadable(false);
		setWritable(false);

		EnvTester env = EnvTesterFactory.getEnvTester();

		int[] sampleRates = env.getSampleRates();

		int[] powers = EnvTesterFactory.getEnvTester().getPowerHertzs();

		int[] channels = EnvTesterFactory.getEnvTester().getChannels();

		for (int j = 0; j < channels.length; j++) {
			powerOn(powers[0], channels[j], false, (short) 0, (short) 0, sampleRates[0], (short) 600);

			delayReadable();

			off();

			if (isReadable()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Listens for headset plug and audio-becoming-noisy broadcasts. onDestroy and
	 * unregisterReceiver later remove this same receiver.
	 */
	public void registerReceiver() {
		_receiver = new HeadsetReceiver(this, (byte) 0);

        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.media.AUDIO_BECOMING_NOISY");

		_context.registerReceiver(_receiver, filter);

	}

	public void removeSwipeListener(SwipeListener listener) {
		_listeners.remove(listener);
	}

	public void setAutoRead(boolean b) {}

	public void setCheckConnection(boolean checkConnection) {
		_checkConnection = checkConnection;
	}

	public void setDebug(boolean debug) {
		_debug = debug;
	}

	public void setDownloadEnvironment(boolean download) {}

	public void setHighSpeed(boolean highSpeed) {
		_highSpeed = highSpeed;
	}

	public void setMode(int mode) {
		if (mode != MODE_MAG_CARD && mode != MODE_IC_CARD)
			throw new IllegalArgumentException("The mode must be SwipeHandler.MODE_MAG_CARD or SwipeHandler.MODE_IC_CARD");

		_mode = mode;
	}

	public void setOnlineGAC(boolean online) {}

	public int setOnlineTransData(EMVResponse response) {
		return 0;
	}

	public void setReadable(boolean readable) {
		_env.readable = readable;
	}

	public void setReaderVersion(String version) {
		_env.label = version;
	}

	public void setReadonly(boolean readonly) {
		_readonly = readonly;
	}

	public void setRetryCount(int retryCount) {
		_retryCount = retryCount;
	}

	public void setTimeout(int secs) {
		_timeout = secs;
	}

	public void setUpload(boolean upload) {
		_isUpload = upload;
	}

	public void setUploadEnvironment(boolean upload) {}

	public void setWritable(boolean writable) {
		_env.writable = writable;
	}

	/**
	 * Calibration tries four sources in order. First, a server config from _app.downloadServer,
	 * used only when its model matches this device ignoring case and the test command makes the
	 * reader writable. Second, the built-in EnvParameters table, accepted without probing. Third,
	 * a sweep of every sample rate, power frequency and channel through the probe. Last, fixed
	 * values for certain manufacturer and model names. Sources two to four report success through
	 * _app.commitServer(1) when upload is on. It returns false if nothing works.
	 */
	public boolean test() {
		if (!isConnected())
			return false;

		if (isPowerOn())
			powerOff();

		String manufacturer = DeviceUtils.getManufacturer();
		String model = DeviceUtils.getModel();
		
		String json = _app.downloadServer();
		
		if((json != null) && (!json.equals(""))){
			
			String configurator = "envs:" + json;
			EnvPojo pojo =  (EnvPojo)JsonUtil.parse(json, EnvPojo.class);
			if(pojo!=null){
				if(model.equalsIgnoreCase(pojo.getModel())){
					setReadable(false);
					setWritable(false);
					
					_env.powerFrequency = pojo.getPowerFreq();
					_env.powerChannel = pojo.getChannel();
					_env.defaultCommandSignal = (short)pojo.getDefaultSignal();
					_env.otherCommandSignal = (short)pojo.getOtherSignal();
					_env.sampleRate = pojo.getSampleRate();
					_env.filterSignal = 600;
					
					// This overload adds an encoder only when the two command signals differ.
					powerOn(_env.powerFrequency, _env.powerChannel, _env.defaultCommandSignal, _env.otherCommandSignal, _env.sampleRate);
					
					delay();

					if ((!isWritable()) && (isConnected())) 
					{
						writeCipherCode(CommandStrings.commandCodeLowerE + " " + "aa aa aa aa bb bb bb bb cc cc cc cc dd dd dd dd");
						delayWritable();
					}					
					
					// Setting both flags before powerOff makes powerOff save these server values,
					// because readable is now true.
					if (isWritable()) {
						
						setReadable(true);
						setWritable(true);
						
						powerOff();
						
						return true;
					}
					
					// On failure the flags stay false, so nothing is saved, and the search moves
					// on to the table.
					powerOff();
				}
			}			
			
		}		
		
		EnvBeans envBeans = EnvParameters.getParameters(manufacturer, model);
		
		if (envBeans.isExist()) {

			_env.powerFrequency = envBeans.getPower();
			_env.powerChannel = envBeans.getChannel();
			_env.defaultCommandSignal = envBeans.getDefaultSingal();
			_env.otherCommandSignal = envBeans.getOtherSingal();
			_env.sampleRate = envBeans.getSampleRate();
			_env.filterSignal = 600;

			// Setting the flags first makes the no-argument powerOn() skip test() and start
			// directly with the table values. The following powerOff then saves them because
			// readable is true.
			setReadable(true);
			setWritable(true);

			powerOn();

			delay();

			powerOff();

			if (isUpload()) {
				_app.commitServer(1);
			}

			return true;
		}

		// Earlier powerOff calls set the cancel flag, and the probe returns false at once while it
		// is set.
		_cancelFlag = false;
		try {
			EnvTester env = EnvTesterFactory.getEnvTester();

			int[] sampleRates = env.getSampleRates();
			int[] powers = EnvTesterFactory.getEnvTester().getPowerHertzs();
			int[] channels = EnvTesterFactory.getEnvTester().getChannels();

			delay();

			for (int i = 0; i < sampleRates.length; i++) {
				// In high-speed mode the first sample rate is skipped.
				if (_highSpeed && i == 0)
				{
					continue;
				}

				for (int trys = 0; trys < powers.length; trys++) {
					for (int j = 0; j < channels.length; j++) {
						if (isConnected()) {
							if (test(powers[trys], channels[j], sampleRates[i], (short) 600)) {
								if (isUpload()) {
									_app.commitServer(1);
								}

								return true;
							}
						} else{
							setReadable(false);
							setWritable(false);

							return false;
						}
					}
				}
			}
		} catch (Exception ex) {}
		
		// For listed manufacturer or model names, the tester's first entries are accepted without
		// any probe.
		if (("coolpad".equalsIgnoreCase(manufacturer) || "yulong".equalsIgnoreCase(manufacturer) || model.toLowerCase().indexOf("coolpad") >= 0 || model.toLowerCase().indexOf("yulong") >= 0)) {
			EnvTester env = EnvTesterFactory.getEnvTester();
			
			_env.powerFrequency = env.getPowerHertzs()[0];
			_env.powerChannel = env.getChannels()[0];
			
			short[][] o = env.getSignals();

			_env.defaultCommandSignal = o[0][0];
			_env.otherCommandSignal = o[0][1];
			_env.sampleRate = env.getSampleRates()[0];
			
			setReadable(true);
			setWritable(true);

			if (isUpload()) {
				_app.commitServer(1);
			}
			
			return true;
		}

		// Fixed values for two model names. 0x7fff and 0x8000 are the extreme positive and
		// negative 16-bit sample values.
		if ("unknown".equalsIgnoreCase(manufacturer) && ("B710".equalsIgnoreCase(model)||"M707-W".equalsIgnoreCase(model))) {
			_env.powerFrequency = 8000;
			_env.powerChannel = AudioUtils.CHANNEL_RIGHT;
			_env.defaultCommandSignal = (short) 0x7fff;
			_env.otherCommandSignal = (short) 0x8000;
			_env.sampleRate = 8000;

			setReadable(true);
			setWritable(true);

			if (isUpload())
				_app.commitServer(1);

			return true;
		}
		
		// Fixed values for one model family, using the left power channel and 22050 Hz.
		if ("huawei".equalsIgnoreCase(manufacturer) && model.toUpperCase().indexOf("Y221") >= 0) {
			_env.powerFrequency = 8000;
			_env.powerChannel = AudioUtils.CHANNEL_LEFT;
			_env.defaultCommandSignal = (short) 0x0000;
			_env.otherCommandSignal = (short) 0x7fff;
			_env.sampleRate = 22050;

			setReadable(true);
			setWritable(true);

			if (isUpload())
				_app.commitServer(1);

			return true;
		}

		return false;
	}

	public boolean testDevice() {
		return test();
	}

	public void unregisterReceiver() {
		_context.unregisterReceiver(_receiver);
	}
	
	/**
	 * Validates the code, then returns silently if disconnected, powered off, or started without
	 * an encoder. The writer thread starts on the first write and is followed by a pause of up to
	 * 1 s. Connection and power are re-checked before sending, because that pause ends early on
	 * disconnect or power-off.
	 */
	public void writeCipherCode(String code) {
		checkCipherCode(code);

		if (!isConnected() || !isPowerOn())
			return;

		if (_command == null)
			return;

		if (!_command.enabled) {
			if (!_command.enabled) {
				_command.enabled = true;
				_command.busy = false;

				new Thread(new CommandWriterTask(_command)).start();
			}

			delay();
		}

		if (getMode() != MODE_IC_CARD && CommandStrings.commandCodeLowerT.equalsIgnoreCase(code.trim())) {
			setMode(MODE_IC_CARD);
		}

		if (isConnected() && isPowerOn() && _command != null)
			_command.sendCommand(code.trim());
	}
}
