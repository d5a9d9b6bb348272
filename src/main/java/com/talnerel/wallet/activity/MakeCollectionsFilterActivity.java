/*
 * Lets the user pick a start and end date for filtering records and hands the pair back to the
 * screen that opened it. The dates arrive as startTime and endTime extras and are shown in the two
 * date fields; tapping a field opens a date dialog on it. On query, checkInfo copies the shown
 * text into the fields and onClick validates it. Only a filled, correctly ordered pair is returned
 * through setResult before the activity finishes.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.Utils;

/**
 * 按条件查询界面
 */

public class MakeCollectionsFilterActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private LinearLayout ll_start_date;
    private LinearLayout ll_end_date;
    private Button btn_query;

    /**
     * Hold the incoming dates until the query button is pressed, then the text currently shown;
     * they seed the dialogs and are what is sent back.
     */
    private String startTime;//开始日期
    private String endTime;//结束日期


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_collections_filter);
        initView();
        initListener();
    }

    private void initView() {
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.title_mid);
        tv_title.setText(getString(R.string.query_option));

        iv_back = (ImageView) findViewById(R.id.title_left);
        tv_start_date = (TextView) findViewById(R.id.tv_start_date);
        tv_end_date = (TextView) findViewById(R.id.tv_end_date);
        ll_start_date = (LinearLayout) findViewById(R.id.ll_start_date);
        ll_end_date = (LinearLayout) findViewById(R.id.ll_end_date);
        btn_query = (Button) findViewById(R.id.btn_query);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        // A missing extra gives null, which shows as an empty field; a query then reads "" and
        // gets the must-choose-date toast.
        tv_start_date.setText(startTime);
        tv_end_date.setText(endTime);
    }

    private void initListener() {
        ll_start_date.setOnClickListener(this);
        ll_end_date.setOnClickListener(this);
        btn_query.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * 验证日期正确性
     */
    private void checkInfo() {
        // This copies the displayed text into startTime and endTime. The empty and order checks in
        // onClick depend on that copy. Its early returns only skip the second prompt; onClick stops
        // itself when a date still shows its prompt.
        startTime = tv_start_date.getText().toString();
        endTime = tv_end_date.getText().toString();
        if ((getString(R.string.clicked_start_date)).equals(startTime)) {
            Utils.showToast(MakeCollectionsFilterActivity.this, getString(R.string.clicked_start_date));
            return;
        }
        if ((getString(R.string.clicked_end_date)).equals(endTime)) {
            Utils.showToast(MakeCollectionsFilterActivity.this, getString(R.string.clicked_end_date));
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_start_date:
                // The dialog gets the TextView whose text checkInfo later reads, plus the last
                // copied value, which is the original extra until the first query press.
                Utils.showDateDialog(MakeCollectionsFilterActivity.this, tv_start_date, startTime);
                break;
            case R.id.ll_end_date:
                Utils.showDateDialog(MakeCollectionsFilterActivity.this, tv_end_date, endTime);
                break;
            case R.id.btn_query:
                checkInfo();
                // checkInfo has already shown the toast for whichever date still holds its prompt
                // text, so this only stops the query without a second message.
                if (getString(R.string.clicked_start_date).equals(startTime)
                        || getString(R.string.clicked_end_date).equals(endTime)) {
                    return;
                }
                // Reached only when neither date shows its prompt; an empty field still lands
                // here, for example when the screen opened without the extras.
                if (startTime == null || "".equals(startTime) || endTime == null || "".equals(endTime)) {
                    Utils.showToast(MakeCollectionsFilterActivity.this, getString(R.string.must_choose_date));
                } else {
                    //判断结束日期大于起始日期
                    boolean isLater = Utils.compareDateSmall(endTime, startTime);
                    if (!isLater) {
                        Utils.showToast(MakeCollectionsFilterActivity.this, getString(R.string.endtime_morethan_starttime));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("startTime", startTime);
                        intent.putExtra("endTime", endTime);
                        // The same extra keys used to read the dates in initView carry the chosen
                        // pair back with this result code.
                        setResult(20160829, intent);
                        finish();
                    }
                }
                break;
            case R.id.title_left:// 左上角退出按钮
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(MakeCollectionsFilterActivity.this);
    }
}
