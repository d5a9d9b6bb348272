/*
 * Shows the credit-card screen for a user with no bound card. It sets the shared title bar's text,
 * then sends the left icon back to PersonalCenterActivity and the right label on to
 * BindCreditCardActivity. Each route starts the next screen and then finishes this one, so it is
 * not left underneath. The activity registers with ActivityStack while its views are set up and
 * removes itself in onDestroy, keeping the two calls paired.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnerel.wallet.R;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;

/**
 * 未绑定信用卡
 */
public class CreditCardNotBindActivity extends Activity implements View.OnClickListener{

    private TextView tv_title,tv_function;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_card_not_bind);

        initView();
    }

    private void initView() {
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.credit_card_manage));

        // The title bar's right-hand view serves as the bind-card button, so its text is set here
        // and onClick handles its id.
        tv_function = (TextView) findViewById(R.id.title_right);
        tv_function.setText(getString(R.string.bind_card));

        iv_back = (ImageView) findViewById(R.id.title_left);

        tv_function.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.title_left:
                // Back opens PersonalCenterActivity explicitly instead of only finishing, then
                // finishes so this screen is not returned to.
                Intent toPCActivity = new Intent(CreditCardNotBindActivity.this,PersonalCenterActivity.class);
                startActivity(toPCActivity);
                finish();
                break;
            //绑定银行卡
            case R.id.title_right:
                Intent toBindCardActivity = new Intent(CreditCardNotBindActivity.this,BindCreditCardActivity.class);
                startActivity(toBindCardActivity);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

}
