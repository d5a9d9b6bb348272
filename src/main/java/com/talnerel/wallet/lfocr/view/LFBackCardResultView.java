/*
 * Result panel for the back side of an ID card: shows the full and card images plus
 * issuing-authority and validity rows. Constructors inflate the shared front-result layout, cache
 * its child views and hide its portrait slot; showResult then sets the images and appends the info
 * rows. Each showResult call adds two more rows to the container and keeps any rows from earlier
 * calls.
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
import com.talnerel.wallet.lfocr.viewmodel.IDCardViewData;

public class LFBackCardResultView extends LinearLayout {

    private ImageView cardImage;
    private ImageView fullImage;
    private LinearLayout infoContainer;

    public LFBackCardResultView(Context context) {
        super(context);
        initView(context);
    }

    public LFBackCardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LFBackCardResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds one label/value row from item_info_content; valueVisible is applied as the value
     * text's enabled state.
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
            // Inflated without a parent and then added, so the layout is attached as this view's
            // child before the lookups run.
            View resultView = inflate(context, R.layout.view_front_result, null);
            addView(resultView);
            // Must follow addView: the lookups search this view's children and would find nothing
            // before the layout is attached.
            bindViews();
        }
    }

    private void fillInfo(IDCardViewData viewData, boolean valueVisible) {
        if (infoContainer != null && viewData != null) {
            View authority = createInfoRow("签发机关", viewData.getStrAuthority(), valueVisible);
            infoContainer.addView(authority);
            View validity = createInfoRow("有效期限", viewData.getStrValidity(), valueVisible);
            infoContainer.addView(validity);
        }
    }

    private void bindViews() {
        cardImage = findViewById(R.id.info_card_img);
        fullImage = findViewById(R.id.info_full_image);
        ImageView portrait = findViewById(R.id.info_portrait_img);
        infoContainer = (LinearLayout) findViewById(R.id.ll_info_container);
        // The back side has no portrait, so the shared layout's portrait slot is taken out of
        // layout.
        portrait.setVisibility(View.GONE);
    }

    public void showResult(IDCardViewData viewData, boolean valueVisible, Bitmap full, Bitmap card) {
        if (fullImage != null) {
            fullImage.setImageBitmap(full);
        }
        if (cardImage != null) {
            cardImage.setImageBitmap(card);
        }
        fillInfo(viewData, valueVisible);
    }
}
