/*
 * Helper-centre menu that sets its title, opens UserHandBookActivity or QuestionAnswerActivity
 * from the matching row and finishes on the back row. Unlike the other screens here, it does not
 * register with ActivityStack. The pages it opens are started without finishing it, so going back
 * returns to this menu.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnerel.wallet.R;

/**
 * 帮助中心
 */
public class HelperCenterActivity extends Activity implements View.OnClickListener{
    /**
     * All three rows are LinearLayouts used as click targets, and their ids are the cases handled
     * in onClick.
     */
    private LinearLayout helper_center_back,user_handbook,question_answer;
    private TextView helper_center_title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helper_center);

        initView();
        initListener();
    }

    private void initView() {
        helper_center_back = (LinearLayout) findViewById(R.id.helper_center_back);
        helper_center_title = (TextView) findViewById(R.id.helper_center_title);
        user_handbook = (LinearLayout) findViewById(R.id.user_handbook);
        question_answer = (LinearLayout)findViewById(R.id.question_answer);
        helper_center_title.setText(getString(R.string.helper_center));
    }
    private void initListener() {
        helper_center_back.setOnClickListener(this);
        user_handbook.setOnClickListener(this);
        question_answer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helper_center_back:
                finish();
                break;
            case R.id.user_handbook:
                // Started with no extras and without finish(), so this menu stays beneath the
                // handbook page.
                Intent intent1 = new Intent(HelperCenterActivity.this,UserHandBookActivity.class);
                startActivity(intent1);
                break;
            case R.id.question_answer:
                Intent intent2 = new Intent(HelperCenterActivity.this,QuestionAnswerActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
