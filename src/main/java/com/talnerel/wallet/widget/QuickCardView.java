/*
 * A FrameLayout that shows one card face, fills it from a CardBean and tints it by bank.
 * Construction inflates the layout and caches its child views, so setCardInfo can run any time
 * afterwards. setCardInfo stores the bean, and getBg then reads that bean to pick the background
 * colour. Getters expose the action label and delete icon, and a Handler can be stored and read
 * back.
 */
package com.talnerel.wallet.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.CardBean;
import com.talnerel.wallet.util.BankUtils;
import com.talnerel.base.util.common.DensityUtils;
import com.talnerel.wallet.util.Utils;

/**
 * 快捷支付卡列表的卡的卡面布局View
 */
public class QuickCardView extends FrameLayout {
    /**
     * Set by setCardInfo; getBg reads it, so getBg must only run after a bean is stored.
     */
    private CardBean cardBean;
    private Handler handler;
    private CircleImageView iv_bank_logo;//银行logo
    private ImageView iv_del;//删除图标
    private RelativeLayout rootView;
    private TextView tv_act;//激活/重新激活
    private TextView tv_bank_name;//银行名字
    private TextView tv_card_num;//银行卡号
    /**
     * Every constructor ends here, so initView runs once per instance.
     */
    public QuickCardView(Context context, AttributeSet attrs, int defStyle){
	super(context, attrs, defStyle);
	initView(context);
    }

    public QuickCardView(Context context, AttributeSet attrs){
	this(context, attrs, 0);
    }
    public QuickCardView(Context context){
	this(context,null);
    }

    private void initView(Context context){
    	// Inflated without a parent and then added as the only child, so the inflater does not
    	// apply the root's layout params.
    	rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_quick_card, null);
    	tv_bank_name = (TextView) rootView.findViewById(R.id.tv_bank_name);
    	tv_card_num = (TextView) rootView.findViewById(R.id.tv_card_num);
    	tv_act = (TextView) rootView.findViewById(R.id.tv_act);
    	iv_bank_logo = (CircleImageView) rootView.findViewById(R.id.iv_bank_logo);
    	iv_del = (ImageView) rootView.findViewById(R.id.iv_del);
    	addView(rootView);
    }
   

	/** @return the tv_act */
	public TextView getTv_act() {
		return tv_act;
	}

	/** @return the iv_del */
	public ImageView getIv_del() {
		return iv_del;
	}

	/** @return the handler */
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
     * 显示这个卡的信息
     */
	@SuppressLint("NewApi")
    public void setCardInfo(CardBean cardBean){
	this.cardBean=cardBean;
	tv_bank_name.setText(BankUtils.getBankName(cardBean.getBankCode()));
	tv_card_num.setText(Utils.formateAndHideCreditCardNo(cardBean.getCreditCard()));
	// Status "0" shows the rebind label; any other value, null included, shows the pay label.
	if("0".equals(cardBean.getStatus())){//未激活
		tv_act.setText(R.string.quick_card_rebind);
	}else{
		tv_act.setText(R.string.quick_pay);
	}
	iv_bank_logo.setImageResource(BankUtils.getBankSmallIconRes(cardBean.getBankCode()));
	// A new drawable is built on every call, so each card gets its own background.
	rootView.setBackground(getBg());
    }



	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * 给rootView 设置背景，颜色和银行对应起来。
	 */
	private GradientDrawable getBg(){
		GradientDrawable drawable =new GradientDrawable();
		// Corners are rounded by 10 dp, converted to pixels for the screen density.
		drawable.setCornerRadius(DensityUtils.dpToPx(10));
		// The bank code maps to a colour resource id, which is resolved to a colour here.
		drawable.setColor(getResources().getColor(BankUtils.getBankIconRes(cardBean.getBankCode())));
		return drawable;
	}

}
