/*
 * Shows a bank card scan result. It takes the card data and the crop and original image bytes out
 * of KeyValueCache, removing them, decodes the bytes into Bitmaps and passes the card to
 * BankCardParser. On a successful parse it shows the view data on the UI thread and puts the card
 * number, bank name and crop bitmap back into the cache. On a failed parse or missing card it
 * shows a toast and closes. onCreate must run initParser and readIntentData before initViews,
 * because initViews uses both the parser and the card.
 */
package com.talnerel.wallet.lfocr.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.idl.face.platform.ui.R;
import com.welvarex.ocr.bankcard.BankCard;
import com.talnerel.base.util.LogUtils;
import com.talnerel.wallet.scan.parser.BankCardParser;
import com.talnerel.wallet.scan.config.BankCardScanConfig;
import com.talnerel.wallet.lfocr.view.LFBankCardResultView;
import com.talnerel.wallet.lfocr.viewmodel.LFBankCardViewData;

import app.device.util.KeyValueCache;

/**
 * 银行卡扫描结果展示界面
 */

public class LFScanBackCardResultActivity extends Activity {
    private LFBankCardResultView resultView;
    private ImageView backButton;

    private BankCardParser parser; //解析类
    private BankCard bankCard; // 银行卡数据结果
    private Bitmap originalBankImage; // 原始图
    private Bitmap cropBankImage; // 需要显示的裁剪后银行卡正面图
    TextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_bank_card_result);

        //初始化解析类
        initParser();
        // 获取扫描后的获取的信息
        readIntentData();
        //初始化界面
        initViews();
    }


    /**
     * 初始化View
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.lf_button_back);
        resultView = (LFBankCardResultView) findViewById(R.id.lf_bankcard_result_page);
        doneButton =(TextView) findViewById(R.id.lf_bankcard_result_tv_done);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns RESULT_OK; the back button closes without setting a result, so the
                // caller sees Activity.RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        //设置返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //解析扫描结果，并显示在界面上
        if (bankCard != null) {
            // The callback thread is not fixed here, so both showBankCardResult and showMessage
            // post their UI work through runOnUiThread.
            parser.parse(bankCard, new BankCardParser.ParseCallback() {
                @Override
                public void onSuccess(LFBankCardViewData viewData) {
                    showBankCardResult(viewData);

                    LogUtils.debug("LFBankCardViewData","LFBankCardViewData=="+viewData.toString());
                    //将获取到的银行卡号、银行名称和裁剪图放入KeyValueCache
                    KeyValueCache.getInstance().put("key_card_num",viewData.getNumber());
                    KeyValueCache.getInstance().put("key_bank_name",viewData.getBankName());
                    KeyValueCache.getInstance().put("key_card_image",cropBankImage);
                }

                @Override
                public void fail(String ex) {
                    showMessage("解析数据失败");
                    finish();
                }
            });
        } else {
            // With no card data there is nothing to parse, so the screen closes right after
            // posting the toast.
            showMessage("解析数据失败");
            finish();
        }
    }


    /**
     * 初始化解析类
     */
    private void initParser() {
        parser = new BankCardParser();
    }

    /**
     * 从intent中获取扫描完后的获取信息
     */
    private void readIntentData() {
        // The Intent is only null-checked here; every value actually comes from the cache.
        if (getIntent() != null) {
            //获取扫描的数据
            bankCard = (BankCard) takeCachedValue("key_card_data");

            //裁剪银行卡的图片byte
            byte[] cropBytes = (byte[]) takeCachedValue("key_crop_bank_image");
            //原始图byte
            byte[] originalBytes = (byte[]) takeCachedValue("key_original_bank_image");

            //解析图片以显示在界面上
            if (cropBytes != null) {
                // decodeByteArray returns null for bytes it cannot decode, which leaves the bitmap
                // null for the result view.
                cropBankImage = BitmapFactory.decodeByteArray(cropBytes, 0, cropBytes.length);
            }
            if (originalBytes != null) {
                originalBankImage = BitmapFactory.decodeByteArray(originalBytes,0, originalBytes.length);
            }
        }
    }


    /**
     * 获取保存在{@link KeyValueCache}中的值
     *
     * @param key 键值
     * @return 缓存的数据
     */
    private Object takeCachedValue(String key) {
        // Removing the key after reading means the card and images can be consumed only once per
        // scan.
        Object retValue = KeyValueCache.getInstance().get(key);
        KeyValueCache.getInstance().remove(key);
        return retValue;
    }


    /**
     * 更新识别结果到页面
     *
     * @param viewData 待展示的视图数据
     */
    private void showBankCardResult(final LFBankCardViewData viewData) {
        LFScanBackCardResultActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the input-number setting each time a result is shown, so a changed setting
                // takes effect without a restart.
                boolean isInputNumberEnabled = BankCardScanConfig.isInputNumberEnabled(LFScanBackCardResultActivity.this);
                resultView.showResult(viewData, isInputNumberEnabled,cropBankImage, originalBankImage);
            }
        });
    }

    /**
     * 展示Toast信息
     *
     * @param message 待展示的信息
     */
    private void showMessage(final String message) {
        LFScanBackCardResultActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LFScanBackCardResultActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
