/*
 * Result panel for a bank card: shows the card image, a strip image of the card number below it,
 * and five info rows (number, bank name, bank identification code, card name, card type).
 * Constructors inflate view_bank_card_result and cache its views; showResult sets both images,
 * sizes the number strip once layout has run, and appends the rows. Rows accumulate across
 * repeated showResult calls.
 */
package com.talnerel.wallet.lfocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.lfocr.viewmodel.LFBankCardViewData;

public class LFBankCardResultView extends LinearLayout {

    private ImageView cardImage;
    private ImageView cardNumberImage;
    private LinearLayout infoContainer;

    public LFBankCardResultView(Context context) {
        super(context);
        initView(context);
    }

    public LFBankCardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LFBankCardResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * valueVisible becomes the value text's enabled state; label and value are set only when the
     * row layout provides those views.
     */
    private View createInfoRow(String key, String value, boolean valueVisible) {
        View view = inflate(getContext(), R.layout.item_info_content, null);
        TextView label = view.findViewById(R.id.info_label);
        TextView content = view.findViewById(R.id.info_content);
        content.setEnabled(valueVisible);
        if (label != null) {
            label.setText(key);
        }
        if (content != null) {
            content.setText(value);
        }
        return view;
    }

    private void initView(Context context) {
        if (context != null) {
            View resultView = inflate(context, R.layout.view_bank_card_result, null);
            addView(resultView);
            bindViews();
        }
    }

    private void fillInfo(LFBankCardViewData viewData, boolean valueVisible) {
        if (infoContainer != null && viewData != null) {
            View number = createInfoRow("银行卡号", viewData.getNumber(), valueVisible);
            infoContainer.addView(number);
            View bankName = createInfoRow("发卡行名称", viewData.getBankName(), valueVisible);
            infoContainer.addView(bankName);
            View bankIdentify = createInfoRow("发卡行标识代码", viewData.getBankIdentificationNumber(), valueVisible);
            infoContainer.addView(bankIdentify);
            View cardName = createInfoRow("卡片名称", viewData.getCardName(), valueVisible);
            infoContainer.addView(cardName);
            View cardType = createInfoRow("卡片类型", viewData.getCardType(), valueVisible);
            infoContainer.addView(cardType);
        }
    }

    private void bindViews() {
        cardImage = (ImageView) findViewById(R.id.info_card_img);
        cardNumberImage = (ImageView) findViewById(R.id.info_number_img);
        infoContainer = (LinearLayout) findViewById(R.id.ll_info_container);
    }


    /**
     * 将dp转换为px，用于控件在代码中的定位
     */
    public int dpToPx(float dpValue) {
        // densityDpi / 160 is integer division, so the factor is a whole number: 480 dpi gives 3
        // and 420 dpi gives 2; the int cast then truncates the product.
        final float scale = getResources().getDisplayMetrics().densityDpi / 160;//屏幕密度
        return (int) (dpValue * scale);
    }


    public void showResult(LFBankCardViewData viewData, boolean valueVisible, final Bitmap cardBitmap, final Bitmap cardNumberBitmap) {
        if (cardImage != null) {
            cardImage.setImageBitmap(cardBitmap);
        }
        if (cardNumberImage != null) {
            final int cardWidth = cardBitmap.getWidth();
            final int cardHeight = cardBitmap.getHeight();
            final int width = cardNumberBitmap.getWidth();
            final int height = cardNumberBitmap.getHeight();
            // Posted so it runs after layout, when cardImage reports its real height; reading
            // getHeight() right away could return 0.
            cardNumberImage.post(new Runnable() {
                @Override
                public void run() {
                    //卡号图高度 = 卡面显示图高 * 卡片宽高比 * 卡号图高宽比
                    final int cardShowHeight = cardImage.getHeight();//获取卡面显示图高
                    // Integer math left to right: shown height 300, card 856x540 and strip 800x100
                    // give 300*856/540 = 475, the shown card width, then 475*100/800 = 59.
                    int nHeight = cardShowHeight * cardWidth / cardHeight * height / width;
                    // Full width with the computed height, and a 2dp top gap from dpToPx.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, nHeight);
                    params.setMargins(0, dpToPx(2), 0, 0);
                    cardNumberImage.setLayoutParams(params);
                }
            });
            //显示
            cardNumberImage.setImageBitmap(cardNumberBitmap);
        }
        fillInfo(viewData, valueVisible);
    }
}
