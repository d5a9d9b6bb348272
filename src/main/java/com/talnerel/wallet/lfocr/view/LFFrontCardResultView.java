/*
 * Result panel for the front side of an ID card: shows the full and card images, a portrait cut
 * from the card image, and six rows (name, sex, nation, birth date, address, number). Constructors
 * inflate view_front_result and cache its views; showResult sets the images first, then the rows.
 * A null card skips the portrait crop and a null viewData skips the rows; rows accumulate across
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

public class LFFrontCardResultView extends LinearLayout {

    private ImageView cardImage;
    private ImageView fullImage;
    private LinearLayout infoContainer;
    private ImageView portraitImage;

    public LFFrontCardResultView(Context context) {
        super(context);
        initView(context);
    }

    public LFFrontCardResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LFFrontCardResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * valueVisible becomes the value text's enabled state; label and value are set only when the
     * row layout has those views.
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
            View resultView = inflate(context, R.layout.view_front_result, null);
            addView(resultView);
            bindViews();
        }
    }

    /**
     * Expects non-null viewData; showResult checks it before calling.
     */
    private void fillInfo(IDCardViewData viewData, boolean valueVisible) {
        if (infoContainer != null) {
            View name = createInfoRow("姓名", viewData.getStrName(), valueVisible);
            infoContainer.addView(name);
            View sex = createInfoRow("性别", viewData.getStrSex(), valueVisible);
            infoContainer.addView(sex);
            View nation = createInfoRow("民族", viewData.getStrNation(), valueVisible);
            infoContainer.addView(nation);
            View date = createInfoRow("出生", viewData.getStrDate(), valueVisible);
            infoContainer.addView(date);
            View address = createInfoRow("住址", viewData.getStrAddress(), valueVisible);
            infoContainer.addView(address);
            View id = createInfoRow("号码", viewData.getStrID(), valueVisible);
            infoContainer.addView(id);
        }
    }

    /**
     * Must run after the layout is attached; an id missing from it leaves the field null, and
     * showResult's null checks then skip that view.
     */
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
            // The crop starts at 5/8 of the width and 1/7 of the height and spans 1/3 of the width
            // by 3/5 of the height, dividing first: an 856x540 card gives x 535, y 77 and size
            // 285x324, ending at 820 and 401, inside the card.
            Bitmap portrait = Bitmap.createBitmap(card, wCard / 8 * 5, hCard / 7, wCard / 3, hCard / 5 * 3);
            portraitImage.setImageBitmap(portrait);
        }
        if (viewData != null) {
            fillInfo(viewData, valueVisible);
        }
    }
}
