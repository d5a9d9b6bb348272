/*
 * Quick result panel for the front of an ID card: shows the full and card images, a portrait cut
 * from the card, and only two rows, name and number. Each row can carry an image cropped from the
 * card at the rectangle viewData reports, with the name crop on the left of its row and the number
 * crop on the right. showResult sets the images first, then builds rows only when viewData is
 * non-null; rows accumulate across calls.
 */
package com.talnerel.wallet.lfocr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.wallet.lfocr.viewmodel.IDCardViewData;

public class LFFrontQuickCardResultView extends LinearLayout {
    private ImageView cardImage;
    private ImageView fullImage;
    private LinearLayout infoContainer;
    private ImageView portraitImage;

    public LFFrontQuickCardResultView(Context context) {
        super(context);
        initView(context);
    }

    public LFFrontQuickCardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LFFrontQuickCardResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Uses item_info_content_code; each side image is made visible and set only when both its view
     * and its bitmap exist, otherwise the layout's own visibility stays.
     */
    private View createInfoRow(String key, String value, Bitmap leftImage, Bitmap rightImage, boolean valueVisible) {
        View view = inflate(getContext(), R.layout.item_info_content_code, null);
        TextView label = view.findViewById(R.id.info_label);
        TextView content = view.findViewById(R.id.info_content);
        ImageView imgLeft = view.findViewById(R.id.info_img_left);
        ImageView imgRight = view.findViewById(R.id.info_img_right);
        content.setEnabled(valueVisible);
        if (label != null) {
            label.setText(key);
        }
        if (content != null) {
            content.setText(value);
        }
        if (imgLeft != null && leftImage != null) {
            imgLeft.setVisibility(View.VISIBLE);
            imgLeft.setImageBitmap(leftImage);
        }
        if (imgRight != null && rightImage != null) {
            imgRight.setVisibility(View.VISIBLE);
            imgRight.setImageBitmap(rightImage);
        }
        return view;
    }

    private void initView(Context context) {
        if (context != null) {
            View resultView = inflate(context, R.layout.view_front_result, null);
            addView(resultView);
            bindViews();
        }
    }

    private void fillInfo(IDCardViewData viewData, Bitmap card, boolean valueVisible) {
        if (infoContainer != null) {
            Bitmap imgName = null;
            Bitmap imgID = null;
            // Without a card image both crops stay null and the rows show text only.
            if (card != null) {
                Rect rectName = viewData.getImgName();
                Rect rectID = viewData.getImgID();
                //保证取的图片在有效的区域
                if (rectName != null && rectName.right < card.getWidth() && rectName.bottom < card.getHeight()) {
                    imgName = Bitmap.createBitmap(card, rectName.left, rectName.top, rectName.right - rectName.left, rectName.bottom - rectName.top);
                }
                if (rectID != null && rectID.right < card.getWidth() && rectID.bottom < card.getHeight()) {
                    imgID = Bitmap.createBitmap(card, rectID.left, rectID.top, rectID.right - rectID.left, rectID.bottom - rectID.top);
                }
            }
            View name = createInfoRow("姓名", viewData.getStrName(), imgName, null, valueVisible);
            infoContainer.addView(name);
            View id = createInfoRow("号码", viewData.getStrID(), null, imgID, valueVisible);
            infoContainer.addView(id);
        }
    }

    private void bindViews() {
        cardImage = (ImageView) findViewById(R.id.info_card_img);
        fullImage = (ImageView) findViewById(R.id.info_full_image);
        portraitImage = (ImageView) findViewById(R.id.info_portrait_img);
        infoContainer = (LinearLayout) findViewById(R.id.ll_info_container);
    }

    public void showResult(IDCardViewData viewData, boolean valueVisible, Bitmap full, Bitmap card) {
        if (fullImage != null) {
            fullImage.setImageBitmap(full);
        }
        if (cardImage != null) {
            cardImage.setImageBitmap(card);
        }
        if (portraitImage != null && card != null) {
            //有效区域：x5/8,y1/7,占据w1/3,h3/5
            int hCard = card.getHeight();
            int wCard = card.getWidth();
            // Same fixed portrait region as the full front view: from 5/8 of the width and 1/7 of
            // the height, sized 1/3 of the width by 3/5 of the height, each divided first.
            Bitmap portrait = Bitmap.createBitmap(card, wCard / 8 * 5, hCard / 7, wCard / 3, hCard / 5 * 3);
            portraitImage.setImageBitmap(portrait);
        }
        if (viewData != null) {
            fillInfo(viewData, card, valueVisible);
        }
    }
}
