/*
 * Shared activity constants: intent extra keys for the bank code, camera mode, record tab and
 * quick-trade data, plus request, result and outcome codes.
 */
package com.talnerel.wallet.activity;

public interface ActivityConstans {
		
		/**扫卡失败，超过次数*/
		int CAPTURE_OUT_OF_COUNT = -3;

		
	    String BANK_CODE_KEY = "bank_code";
	    String CAMERA_FLAG_KEY = "camera_flag";
	    /** 标签@征信录卡*/
	    String CAMERA_FLAG_CREDIT = "camera_credit";
	    /** 标签@扫描信用卡*/
	    String CAMERA_FLAG_CREDIT_MANAGER = "camera_credit_manager";
	    /** 标签@快捷交易录卡*/
	    String CAMERA_FLAG_QUICK = "camera_quick";
	    String RECORD_TAB_KEY = "tab";
	    /** 标签@快捷交易录卡bean*/
	    String QUICK_TRADE_BEAN_KEY = "quick_trade_bean";
	    /** 标签@快捷交易录卡金额*/
	    String AMOUNT_KEY = "amount";
	    /** 标签@快捷交易录卡StatusBean*/
	    String STATUS_KEY = "statusBean";
	    /** 标签@快捷交易录卡CarBean*/
	    String CAR_BEAN_KEY = "carBean";
	    /** 标签@快捷交易录卡CarNum*/
	    String CAR_NUM_KEY = "carNum";
	    /**
	     * Codes 201 to 205 are distinct consecutive values, so the quick add-card and quick-trade
	     * requests and results never collide with each other.
	     */
	    int QUICK_ADD_CARD_REQUESTCODE = 201;
	    /** 标签@快捷交易录卡request加卡成功*/
	    int QUICK_ADD_CARD_SUCCESS_REQUESTCODE = 202;
	    int QUICK_TRADE_REQUESTCODE = 203;
	    int QUICK_TRADE_RESULTCODE_SUCC = 204;
	    int QUICK_TRADE_RESULTCODE_FAIL = 205;
	    /**快捷业务：绑定失败（Result）*/
	    int RESULT_TYPE_BIND_FAIL = -1;
	    /**快捷交易：结算失败（Result）*/
	    int RESULT_TYPE_SETTLT_FAIL = -2;
	    /**
	     * Quick-trade outcomes 3, 4 and 5 stay apart from the negative failure types -1 and -2 and
	     * from the capture limit of -3.
	     */
	    int RESULT_TYPE_QUICK_SUCC = 3;
	    int RESULT_TYPE_QUICK_ING = 4;
	    int RESULT_TYPE_QUICK_FAIL = 5;
	    
	    String ACTION_QUICK_BIND = "bind_success";
		String QR_TRADE_RECORD_KEY = "qr_trade";

}
