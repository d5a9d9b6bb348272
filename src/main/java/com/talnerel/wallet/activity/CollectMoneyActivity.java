/*
 * Lets a merchant type a payment amount on an on-screen keypad and start collecting it through the
 * card reader that is currently checked and still bound for the logged-in user and merchant.
 * onResume decides whether such a device exists and sets conn, which gates every keypad key and
 * the collect button. Key handlers build the digit string str1 under length limits and show it
 * behind the money_flag prefix. collectMoney validates the shown text, checks the device
 * activation time and the settlement account status, then asks the service matching the device
 * name prefix to open the reader. That service's callback goes through handler, which opens
 * ToPayActivity with the amount on success or shows a toast on failure.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.service.CheckInterface;
import com.talnerel.wallet.service.ToPayDonglianService;
import com.talnerel.wallet.service.ToPayInterface;
import com.talnerel.wallet.service.ToPayLandiService;
import com.talnerel.wallet.service.ToPayNewlandServiceNew;
import com.talnerel.wallet.service.ToPayTianyuService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.util.List;

/**
 * The entry lives in str1 (the characters after the prefix) and in the text of et. amount carries
 * the validated value from collectMoney to the OPEN_SUCC message, and deviceName is set in
 * toCollecttMoney before toCloseDev reads it.
 */
public class CollectMoneyActivity extends Activity implements View.OnClickListener {
	private Button[] number= new Button[11];
	private Button btnclr,btnpoint;
	private ImageButton btndel;
	private View vi;
	private int c,flag=0;
	private EditText et;
	private String str1="",str2="",strold="";
	private String st="";
	private double b,g=0,f=0;
	private char act = ' ';
	private Pos posObj = new Pos();
	/**
	 * Becomes true only in deviceChoosed and false in notDeviceChoosed; while it is false, onClick
	 * ignores the keypad and the collect button.
	 */
	private boolean conn = false;
	private LinearLayout rl_status_bar,rl_not_choose_status_bar,ll_input_area,ll_not_choose_input_area;
	private LinearLayout chooseADevice;
	private LinearLayout noChooseDevice;
	private TextView statusText;
	private TextView collectMoney;
	private ImageView titleLeft;
	private TextView titleMid;
	private String deviceName;
	private CheckInterface checkInterface;
	private ToPayInterface toPayInterface;
	private ToPayLandiService toPayLandi;
	private ToPayDonglianService toPayDonglian;
	private ToPayTianyuService toPayTianyu;
	private ToPayNewlandServiceNew toCheckNewlandService;
	private String amount=null;
	/**
	 * These are the what codes that handler handles; the pay and check callbacks map their results
	 * onto these three values.
	 */
	public static final int OPEN_SUCC = 100;  //设备连接成功，进入支付界面
	public static final int OPEN_SUCC_TO_CLOSE = 200;  //设备连接成功后关闭设备
	public static final int OPEN_FAIL = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_money);
		initView();
		initKeyBoard();
		//标题
		titleMid.setText(R.string.collect_money_title);
		//点击事件
		initListener();
	}

	private void initView(){
		// Registered here and removed again in onDestroy, so the two calls must stay paired.
		ActivityStack.addActivity(this);
		titleLeft = (ImageView) findViewById(R.id.titlebar1_title_left);
		titleMid = (TextView) findViewById(R.id.titlebar1_title_mid);

		rl_status_bar = (LinearLayout) findViewById(R.id.rl_status_bar);
		rl_not_choose_status_bar = (LinearLayout) findViewById(R.id.rl_not_choose_status_bar);
		ll_input_area = (LinearLayout) findViewById(R.id.ll_input_area);
		ll_not_choose_input_area = (LinearLayout) findViewById(R.id.ll_not_choose_input_area);
		chooseADevice = (LinearLayout) findViewById(R.id.choose_a_device);
		noChooseDevice = (LinearLayout) findViewById(R.id.no_choose_device);

		statusText = (TextView) findViewById(R.id.status_text);

		// Each reader family has its own service, created once per activity; toCollecttMoney picks
		// one by device name prefix.
		toPayLandi = new ToPayLandiService();
		toPayDonglian = new ToPayDonglianService();
		toPayTianyu = new ToPayTianyuService();
		toCheckNewlandService = new ToPayNewlandServiceNew();
		toPayInterface = new MyToPayInterface();
		checkInterface = new MyCheckInterface();
	}
	
	private void initKeyBoard(){
		btndel = (ImageButton)findViewById(R.id.btndel);
		btnclr=(Button)findViewById(R.id.btnclr);
		btnpoint=(Button)findViewById(R.id.btnpoint);
		collectMoney = (TextView) findViewById(R.id.collect_money);
		number[0]=(Button)findViewById(R.id.button0);
		number[1]=(Button)findViewById(R.id.button1);
		number[2]=(Button)findViewById(R.id.button2);
		number[3]=(Button)findViewById(R.id.button3);
		number[4]=(Button)findViewById(R.id.button4);
		number[5]=(Button)findViewById(R.id.button5);
		number[6]=(Button)findViewById(R.id.button6);
		number[7]=(Button)findViewById(R.id.button7);
		number[8]=(Button)findViewById(R.id.button8);
		number[9]=(Button)findViewById(R.id.button9);
		number[10]=(Button)findViewById(R.id.button00);
		
		et = (EditText)findViewById(R.id.input_amount);
		// With strold and str1 empty and act a space, the field starts as a single space, which
		// trims to empty, so deviceChoosed later replaces it with ￥0 and sets a hint.
		et.setText(strold+str1+act);
	}
	
	private void initListener(){
		titleLeft.setOnClickListener(this);
		titleMid.setOnClickListener(this);
		rl_status_bar.setOnClickListener(this);
		rl_not_choose_status_bar.setOnClickListener(this);
		ll_input_area.setOnClickListener(this);
		ll_not_choose_input_area.setOnClickListener(this);


		btndel.setOnClickListener(this);
		btnclr.setOnClickListener(this);
		btnpoint.setOnClickListener(this);
		collectMoney.setOnClickListener(this);
		// All eleven number buttons, including the 00 key, share onClick.
		for (int i = 0; i < number.length; i++) {
			number[i].setOnClickListener(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checked device for the current user and merchant is read again on every resume, so
		// returning from SearchDeviceActivity picks up a newly chosen reader.
		Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		if (chkPos==null) {
			notDeviceChoosed();
		}else {
			String sn = chkPos.getSn();
			chkPos.getDeviceType();
			//检测有没有取消绑定
			boolean isCancelBind = isCancelBind(sn);
			if (isCancelBind) {
				notDeviceChoosed();
			}else {
				deviceChoosed(chkPos.getName());
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Both status bars and the not-chosen input area open device search. titleMid and
		// ll_input_area have listeners but no case here, so clicks on them do nothing.
		switch (v.getId()) {
		case R.id.rl_status_bar:
			Intent intent = new Intent(this,SearchDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_not_choose_status_bar:
			Intent notChooseIntent = new Intent(this,SearchDeviceActivity.class);
			startActivity(notChooseIntent);
			break;
		case R.id.ll_not_choose_input_area:
			Intent in = new Intent(this,SearchDeviceActivity.class);
			startActivity(in);
			break;

		// Each keypad case runs only while conn is true, so the keys do nothing until a bound
		// device is shown.
		case R.id.button7:
			if (conn) {
				click7(v);
			}
			break;
		case R.id.button8:
			if (conn) {
				click8(v);
			}
			break;
		case R.id.button9:
			if (conn) {
				click9(v);
			}
			break;
		case R.id.btndel:
			if (conn) {
				clickdel();
			}
			break;
		case R.id.button4:
			if (conn) {
				click4(v);
			}
			break;
		case R.id.button5:
			if (conn) {
				click5(v);
			}
			break;
		case R.id.button6:
			if (conn) {
				click6(v);
			}
			break;
		case R.id.btnclr:
			if (conn) {
				clickclr();
			}
			break;
		case R.id.button1:
			if (conn) {
				click1(v);
			}
			break;
		case R.id.button2:
			if (conn) {
				click2(v);
			}
			break;
		case R.id.button3:
			if (conn) {
				click3(v);
			}
			break;
		case R.id.button0:
			if (conn) {
				click0(v);
			}
			break;
		case R.id.btnpoint:
			if (conn) {
				clickpoint();
			}
			break;
		case R.id.button00:
			if (conn) {
				click00(v);
			}
			break;
		case R.id.collect_money:
			if (conn) {
				collectMoney();
			}
			break;
		case R.id.titlebar1_title_left:
			finish();
			break;
		}
	}
	/**
	 * The digit handlers share one pattern: exceedscope refuses a key that would break the length
	 * limits, and exceedscope2 swaps a lone "0" for the new digit, so "0" then "5" gives "5"
	 * rather than "05". Pressing 0 on "0" leaves the entry at "0".
	 */
	private void click0(View v){
		if(!exceedscope(str1,"0")){
			boolean pb = exceedscope2(str1,"0",et);
			if (pb) {
				str1 ="0";
			}else{
			// When flag is 1, the current entry moves to strold, str1 restarts from this digit,
			// and flag goes back to 0.
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"0";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				char[] ch1 = str1.toCharArray();
				if (ch1.length==1&&ch1[0]=='0') {
					
				}else{
					str1 = str1+"0";
					et.setText(getString(R.string.money_flag)+str1);
				}
			}
			// vi keeps the view of the last accepted key.
			vi=v;
			}
		}
	}
	private void click1(View v){
		if(!exceedscope(str1,"1")){
			boolean pb = exceedscope2(str1,"1",et);
			if (pb) {
				str1 ="1";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"1";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"1";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click2(View v){
		if(!exceedscope(str1,"2")){
			boolean pb = exceedscope2(str1,"2",et);
			if (pb) {
				str1 ="2";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"2";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"2";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}

		}
	}
	private void click3(View v){
		if(!exceedscope(str1,"3")){
			boolean pb = exceedscope2(str1,"3",et);
			if (pb) {
				str1 ="3";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"3";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"3";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click4(View v){
		if(!exceedscope(str1,"4")){
			boolean pb = exceedscope2(str1,"4",et);
			if (pb) {
				str1 ="4";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"4";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"4";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click5(View v){
		if(!exceedscope(str1,"5")){
			boolean pb = exceedscope2(str1,"5",et);
			if (pb) {
				str1 ="5";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"5";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"5";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click6(View v){
		if(!exceedscope(str1,"6")){
			boolean pb = exceedscope2(str1,"6",et);
			if (pb) {
				str1 ="6";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"6";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"6";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click7(View v){
		if(!exceedscope(str1,"7")){
			boolean pb = exceedscope2(str1,"7",et);
			if (pb) {
				str1 ="7";
			}else{
			if(flag == 1){
				str1 ="";
				str1 = str1+"7";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"7";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click8(View v){
		if(!exceedscope(str1,"8")){
			boolean pb = exceedscope2(str1,"8",et);
			if (pb) {
				str1 ="8";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"8";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"8";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	private void click9(View v){
		if(!exceedscope(str1,"9")){
			boolean pb = exceedscope2(str1,"9",et);
			if (pb) {
				str1 ="9";
			}else{
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"9";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				str1 = str1+"9";
				et.setText(getString(R.string.money_flag)+str1);
			}
			vi=v;
			}
		}
	}
	/**
	 * 00 is refused when the fraction already has two digits, and it is ignored on an empty or "0"
	 * entry, so it cannot add leading zeros. exceedscope also refuses it after one decimal digit,
	 * since 1+2 reaches 3, while "12." takes it: 0+2 is 2, giving "12.00".
	 */
	private void click00(View v){
		if(!exceedscope(str1,"00")){
			if (str1.contains(".")) {
				String pointamount = str1.substring(str1.indexOf(".") + 1, str1.length());
				if(pointamount.length()>=2){
					return;
				}
			}
			if(flag == 1){
				strold= str1;
				str1="";
				str1 = str1+"00";
				et.setText(getString(R.string.money_flag)+str1);
				flag=0;
			}else{
				char[] ch1 = str1.toCharArray();
				if( (ch1.length == 1 && ch1[0]=='0') || ch1.length ==0){
					
				}else{
					str1 = str1+"00";
					et.setText(getString(R.string.money_flag)+str1);
				}
			}
			vi=v;
		}
	}
	/**
	 * Removes the last character; a one-character entry becomes empty, leaving only the prefix on
	 * screen.
	 */
	private void clickdel(){
		if(str1 != ""){
			int length=str1.length();
			if(length>1){
				str1=str1.substring(0,length-1);
			}else{
				str1="";
			}
			et.setText(getString(R.string.money_flag) + str1);
		}
		
	}
	/**
	 * Resets the entry and the numeric fields b, c and g; the display then shows only the prefix.
	 */
	private void clickclr(){
		b = 0;
		c = 0;
		g=0;
		str1 = "";
		et.setText(getString(R.string.money_flag) + str1);
	}
	
	/**
	 * A point on an empty entry becomes "0."; otherwise a point is appended only when str1 has
	 * none. exceedscope exempts "." from the integer-length rule, so "12345678" can still take a
	 * point.
	 */
	private void clickpoint(){
		if(!exceedscope(str1,".")){
			if (str1 == "") {
				str1 = str1+"0.";
				et.setText(getString(R.string.money_flag)+str1);
			} else {
				int x = 0;
				char[] ch1 = str1.toCharArray();
				for (int i = 0; i < ch1.length; i++) {
					if (ch1[i] == '.') {
						x++;
					}
				}
				if (x == 0 ) {
						str1 = str1+".";
						et.setText(getString(R.string.money_flag)+str1);
					}
				}
		}
	}
	
	private void collectMoney(){
		amount = et.getText().toString().trim();
		if ("".equals(amount)) {
			Utils.showToast(this, getString(R.string.input_amount));
			return;
		}
		// Drops the first character of the shown text, the prefix that the key handlers write,
		// leaving just the number.
		amount = amount.substring(1);
		if ("".equals(amount)) {
			Utils.showToast(this, getString(R.string.input_amount));
		}else if(".".equals(amount)){
			Utils.showToast(this, getString(R.string.input_amount));
		}else if (Double.parseDouble(amount)==0) {
			Utils.showToast(this, getString(R.string.input_amount));
		}else {
			//检测激活是否超过7天
			checkValidateIn1Day();
		}
	}

	/**
	 * The activation time of the checked device goes to Utils.exceed7days. When that reports true,
	 * every device for the user and merchant is marked not connected and the user is sent back to
	 * device search instead of paying.
	 */
	private void checkValidateIn1Day() {
		Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		String initialTime = chkPos.getInitialTime();//激活时间
		boolean exceed7days = Utils.exceed7days(initialTime);
		if (exceed7days) {
			posObj.setAllNotConnect(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
			Utils.showToast(this, getString(R.string.open_fail_reopen));
			Intent intent = new Intent(this,SearchDeviceActivity.class);
			startActivity(intent);
		}else {
			String b = SaveInfoUtil.getSettleAccountStatus(this);
			// A settlement status of "00" goes straight to collecting; any other value shows the
			// dialog, which still lets the user continue.
			if ("00".equals(b)) {
				//开始收钱
				toCollecttMoney();
			}else {//其他状态提示绑定结算账户
				showDialog();
			}
		}
	}

	/**
	 * Reads the checked device again and copies its identifier and name into a DevInfo for the
	 * service's check call. The result comes back through toPayInterface and then handler.
	 */
	private void toCollecttMoney() {
		Pos chkPos = posObj.getChkItem(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		deviceName = chkPos.getName();
		DevInfo dInfo = new DevInfo();
		dInfo.setId(chkPos.getIdentifier());
		dInfo.setName(chkPos.getName());
		// M18 and M35 names use toPayLandi, P27 and P84 use toPayDonglian, and TY711 and TY633 use
		// toPayTianyu. A name matching no branch only gets a toast.
		if (chkPos.getName().startsWith("M18")) {
			// The loading bar opened here is closed in handler on OPEN_SUCC or OPEN_FAIL.
			Utils.loadingBar(this,null,0,15);
			toPayLandi.check(this, dInfo, toPayInterface);
		}else if(chkPos.getName().startsWith("M35")){
			Utils.loadingBar(this,null,0,15);
			toPayLandi.check(this, dInfo, toPayInterface);
		}else if(chkPos.getName().startsWith("P27")){
			Utils.loadingBar(this,null,0,15);
			toPayDonglian.check(this, dInfo, toPayInterface);
		}else if(chkPos.getName().startsWith("P84")){
			Utils.loadingBar(this,null,0,15);
			toPayDonglian.check(this, dInfo, toPayInterface);
		}else if(chkPos.getName().startsWith("C-ME15")){
			Utils.loadingBar(this,null,0,15);
		}else if(chkPos.getName().startsWith("TY711")) {
			Utils.loadingBar(this, null, 0, 15);
			toPayTianyu.check(this, dInfo, toPayInterface);
		}else if(chkPos.getName().startsWith("TY633")) {
			Utils.loadingBar(this, null, 0, 15);
			toPayTianyu.check(this, dInfo, toPayInterface);
		}else {
			Utils.showToast(this, getString(R.string.no_support_device));

		}
	}
	private void toCloseDev(){
		if (deviceName.startsWith("C-ME15")) {
		}
	}

	/**
	 * Returns true when appending input would break a limit. An empty str always passes, and
	 * eleven or more characters always fail.
	 */
	private boolean exceedscope(String str,String input){
		boolean exceed = false;
		int inputlength = input.length();
		if(str.length() ==0){
			exceed = false;
		}else{
			if (str.length()>=11) {
				exceed = true;
			}
			if (str.contains(".")) {
				String pointamount = str.substring(str.indexOf(".") + 1, str.length());
				// At most two decimal digits: "12.3" plus "4" gives 1+1=2 and passes, while
				// "12.34" plus "5" gives 3 and is refused.
				if (pointamount.length()+inputlength>=3) {
					exceed = true;
				}
			}else{
				// The integer part stays under 9 characters: "12345678" plus "9" gives 9 and is
				// refused, and "1234567" plus "00" is refused the same way, while "." is exempt.
				if (str.length()+inputlength>=9 && !".".equals(input)) {
					exceed = true;
				}
			}
		}
		return exceed;
	}
	/**
	 * Returns true only when strP is exactly "0". It writes the prefix and inputP into etP itself,
	 * and the caller then sets str1 to the digit.
	 */
	private boolean exceedscope2(String strP,String inputP,EditText etP){
		boolean b = false;
		if ("0".equals(strP)) {
			etP.setText(getString(R.string.money_flag)+inputP);
			b = true;
		}
		return b;
	}
	
	/**
	 * Returns true when the user and merchant have no bound device, or when none of the bound
	 * entries has this SN. A match on any entry makes it false, and duplicate entries change
	 * nothing.
	 */
	private boolean isCancelBind(String sn) {
		boolean isBind = true;//默认都是取消绑定的 包括没有绑定设备的
		BindPos basePosDB = new BindPos();
		List<BindPos> posList = basePosDB.queryBindPosList(this,
				SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
		if (posList.size()==0) {//如果没有绑定设备，也是取消绑定
			return isBind;
		}
		for(BindPos o : posList){
			if (sn.equals(o.getPosSn())) {
				//找到同一个sn 不是取消绑定
				isBind = false;
			}
		}
		return isBind;
	}
	/**
	 * Hides the device row, shows the not-chosen row, greys the input area and turns off the
	 * keypad through conn. Clearing et lets deviceChoosed reset it to ￥0 later.
	 */
	private void notDeviceChoosed() {
		chooseADevice.setVisibility(View.INVISIBLE);
		noChooseDevice.setVisibility(View.VISIBLE);
		ll_not_choose_input_area.setBackgroundResource(R.color.gray);
		conn = false;
		et.setText("");
	}

	/**
	 * Shows the device name and turns on the keypad. Non-empty text in et is kept, so an amount
	 * typed before leaving the screen survives a resume.
	 */
	private void deviceChoosed(String snshow) {
		noChooseDevice.setVisibility(View.INVISIBLE);
		chooseADevice.setVisibility(View.VISIBLE);
		statusText.setText(snshow);
		ll_input_area.setBackgroundResource(R.color.white);
		//初始化et
		String getAmount = et.getText().toString().trim();
		if ("".equals(getAmount)) {
			et.setHint(getString(R.string.please_input_amount));
			et.setText("￥0");
		}
		conn = true;
	}

	private AlertDialog.Builder dialog;
	/**
	 * The builder is kept in dialog and reused, with the title, message and both buttons set again
	 * on every call. ensure continues collecting without a bound settlement account, and goto_bind
	 * opens the settlement account screen instead.
	 */
	private void showDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(getString(R.string.collect_money_title));
		dialog.setMessage(getString(R.string.no_bind_settleaccount_tip));
		dialog.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//开始收钱
				toCollecttMoney();
			}
		});
		dialog.setNegativeButton(getString(R.string.goto_bind), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(CollectMoneyActivity.this,PersonalDataAuthenticationSettleaccountActivity.class);
				startActivity(intent);
			}
		});
		AlertDialog alertDialog  = dialog.create();
		alertDialog.show();
	}

	/**
	 * 打开设备的接口
	 */
	class MyCheckInterface implements CheckInterface {

		/**
		 * Success maps to OPEN_SUCC_TO_CLOSE and failure to OPEN_FAIL, with msg passed along;
		 * closeDev maps to OPEN_SUCC.
		 */
		@Override
		public void check(boolean result, String msg) {
			if (result) {
				UIHelper.sendMsgToHandler(handler, OPEN_SUCC_TO_CLOSE,msg);//连接成功后去关闭设备
			}else{
				UIHelper.sendMsgToHandler(handler, OPEN_FAIL,msg);
			}
		}

		@Override
		public void closeDev() {
			UIHelper.sendMsgToHandler(handler, OPEN_SUCC);
		}
	}

	/**
	 * 刷卡支付的接口
	 */
	class MyToPayInterface implements ToPayInterface {

		/**
		 * Success sends OPEN_SUCC, which leads to the payment screen; failure sends OPEN_FAIL,
		 * with msg passed along in both cases.
		 */
		@Override
		public void check(boolean result,String msg) {
			if (result) {
				UIHelper.sendMsgToHandler(handler, OPEN_SUCC,msg);//连接成功后进入支付界面
			}else{
				UIHelper.sendMsgToHandler(handler, OPEN_FAIL,msg);
			}
		}
		@Override
		public void toPay(boolean result, String code, String msg, ExtendPayBean ePayBean, String cardNo) {

		}

		@Override
		public MyExtra getMyExtra() {
			return null;
		}

		@Override
		public void closeDev() {

		}

		@Override
		public void toPayInputPwdTip(int inputPwdCount) {

		}

	}

	//执行操作
	public Handler handler = new Handler(){
		// A no-argument Handler binds to the looper of the thread that creates it, the main thread
		// for an activity field. So the UI work below runs there, whichever thread posts the
		// message.
		public void handleMessage(Message msg) {
			Pos chkPos;
			switch (msg.what) {
			case OPEN_SUCC://设备连接成功
				Utils.closebar();
				//连接的设备
				chkPos = posObj.getChkItem(CollectMoneyActivity.this, SaveInfoUtil.getUserId(CollectMoneyActivity.this), SaveInfoUtil.getMerchantCode(CollectMoneyActivity.this));
				Intent intent = new Intent(CollectMoneyActivity.this,ToPayActivity.class);
				// amount is the string validated in collectMoney, without the prefix, e.g.
				// "12.50". identifier comes from the checked device as read again here.
				intent.putExtra("amount", amount);
				intent.putExtra("identifier", chkPos.getIdentifier());
				startActivity(intent);
				break;
			case OPEN_SUCC_TO_CLOSE://关闭设备
				// toCloseDev reads deviceName, so this message relies on toCollecttMoney having
				// run first.
				toCloseDev();
				break;
			case OPEN_FAIL://打开失败
				Utils.closebar();
				// On failure the loading bar closes and the user stays on this screen with the
				// amount still shown.
				Utils.showToast(CollectMoneyActivity.this,getString(R.string.open_fail_check));
				break;
			default:
				break;
			}
		}
	};

}
