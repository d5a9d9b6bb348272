/*
 * Screen for recording or editing one income or spending entry. initView reads an AccountItem and
 * an action code from the intent and prefills the form; onCreate then creates the presenter,
 * starts it and seeds its category. Every click goes through onClick. The type dialog sets
 * spendingType and resets the category. The category row asks the presenter for the categories of
 * that type, the time picker writes dateTime, and save calls update or add. The presenter answers
 * through the view methods, and both success paths post an event and close the screen.
 */
package com.talnerel.wallet.module_accout.account_edit;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.entity.account.AccountItem;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.widget.AmoutMoneyEditText;
import com.talnerel.wallet.widget.ExtendItemView;
import com.talnerel.wallet.widget.dialogs.AccountCategoryDialog;
import com.talnerel.wallet.widget.dialogs.AccountTypeDialog;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 记一笔账
 */

public class AccountEditActivity extends BaseTitleActivity implements AccountEditView {

    @BindView(R.id.et_amount)
    AmoutMoneyEditText mEtAmount;
    @BindView(R.id.category)
    ExtendItemView mCategory;
    @BindView(R.id.time)
    ExtendItemView mTime;
    @BindView(R.id.et_address)
    EditText mEtAddress;
    @BindView(R.id.et_note)
    EditText mEtNote;
    @BindView(R.id.iv_clear_addr)
    ImageView mIvClearAddr;
    @BindView(R.id.iv_clear_note)
    ImageView mIvClearNote;
    @BindView(R.id.btn_add_address)
    TextView mBtnAddAddress;
    @BindView(R.id.btn_note)
    TextView mBtnNote;
    @BindView(R.id.ll_note)
    LinearLayout mLlNote;
    @BindView(R.id.ll_address)
    LinearLayout mLlAddress;
    @BindView(R.id.ll_account_info)
    LinearLayout mLlAccountInfo;
    @BindView(R.id.btn_save_account)
    Button mBtnSaveAccount;
    @BindView(R.id.pay_type)
    ExtendItemView mPayType;
    /**
     * Assigned in onCreate through setPresenter, before start() is called on it.
     */
    AccountEditPresenter presenter;
    //1编辑, 2新增
    private int action;

    /**
     * Holds SPENDING or INCOME once known, or null. Category lookup is refused while it is empty,
     * and it is sent as the entry type on save.
     */
    private String spendingType;
    /**
     * Minute-precision text in the yyyy-MM-dd HH:mm pattern, taken from the entry's create time or
     * from the picker and sent on save. It stays null if neither has supplied one.
     */
    private String dateTime;
    /**
     * Entry passed in the intent under accountItem; null when none was given.
     */
    private AccountItem accountItem;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_edit;
    }


    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View root) {
        setTitleText("我要记账");
        setBackVisible(true);

        accountItem = (AccountItem) getIntent().getSerializableExtra("accountItem");
        // Falls back to 1, edit mode, when the intent carries no action extra.
        action = getIntent().getIntExtra("action",1);
        // With no entry to prefill, the form keeps its layout defaults and spendingType and
        // dateTime stay null.
        if (accountItem == null) {
            return;
        }
        // The millis create time is formatted twice with the same pattern: once for the label and
        // once for the value that is saved.
        mTime.setmValue(DateUtils2.formatMillis(accountItem.getCreateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        dateTime = DateUtils2.formatMillis(accountItem.getCreateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm"));
        mCategory.setmValue(accountItem.getDictName());

        spendingType = accountItem.getSpendingType();
        // A type other than these two leaves the pay type label unset, while spendingType still
        // keeps the raw value.
        if ("SPENDING".equals(accountItem.getSpendingType())) {
            mPayType.setmValue("支出");
        } else if ("INCOME".equals(accountItem.getSpendingType())) {
            mPayType.setmValue("收入");
        }

        // The numeric amount is turned into a string and passed through the shared amount
        // formatter before display.
        mEtAmount.setText(AmountFormatter.formatAmount(String.valueOf(accountItem.getAmount())));
        // An empty address hides the address row and shows its add button; a present one does the
        // reverse. The note block below follows the same rule.
        if (TextUtils.isEmpty(accountItem.getAddress())) {
            mLlAddress.setVisibility(View.GONE);
            mBtnAddAddress.setVisibility(View.VISIBLE);
            mEtAddress.setText("");
        } else {
            mLlAddress.setVisibility(View.VISIBLE);
            mBtnAddAddress.setVisibility(View.GONE);
            mEtAddress.setText(accountItem.getAddress());
        }
        if (TextUtils.isEmpty(accountItem.getRemark())) {
            mLlNote.setVisibility(View.GONE);
            mBtnNote.setVisibility(View.VISIBLE);
            mEtNote.setText("");
        } else {
            mLlNote.setVisibility(View.VISIBLE);
            mBtnNote.setVisibility(View.GONE);
            mEtNote.setText(accountItem.getRemark());
        }

    }

    /**
     * One handler for all bound clickable views, wired up by the generated binding. Each case
     * either opens a picker, calls the presenter or swaps a row with its add button.
     */
    @Override
    @OnClick({R.id.pay_type, R.id.category, R.id.time, R.id.iv_clear_addr,
            R.id.iv_clear_note, R.id.btn_note, R.id.btn_add_address,
            R.id.ll_note,R.id.btn_save_account})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_type:
                showAccountTypeDialog();
                break;
            case R.id.category:
                // Categories depend on the spending type, so the lookup is blocked with a toast
                // until a type is chosen.
                if (TextUtils.isEmpty(spendingType)){
                    showMessage("请选择类别");
                    return;
                }
                // Passes true as the presenter's showDialog argument for this fetch.
                presenter.fetchCategories(true, spendingType);
                break;
            case R.id.time:
                showTimePicker();
                break;
            case R.id.btn_save_account:
            // Edit mode sends the existing entry id with the form values, and add mode sends the
            // same values without an id. Any other action value does nothing.
            if (action==1){
                presenter.updateAccount(String.valueOf(accountItem.getId()),mEtAmount.getText().toString(), spendingType, mEtAddress.getText().toString(),mEtNote.getText().toString(),dateTime);
            }else if (action==2){
                presenter.addAccount(mEtAmount.getText().toString(), spendingType, mEtAddress.getText().toString(),mEtNote.getText().toString(),dateTime);
            }
                break;
            case R.id.iv_clear_addr:
                // Clearing empties the text as well as hiding the row, so a hidden address is
                // saved as an empty string, not stale text.
                mEtAddress.setText("");
                mLlAddress.setVisibility(View.GONE);
                mBtnAddAddress.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_clear_note:
                mEtNote.setText("");
                mLlNote.setVisibility(View.GONE);
                mBtnNote.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_note:
                // Revealing the note or address row keeps whatever text the input already holds.
                mLlNote.setVisibility(View.VISIBLE);
                mBtnNote.setVisibility(View.GONE);
                break;
            case R.id.btn_add_address:
                mLlAddress.setVisibility(View.VISIBLE);
                mBtnAddAddress.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Once the presenter exists, an accountItem already filled in has its category id and name
     * wrapped into an MccType and handed to the presenter as the current category.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new AccountEditPresenterImpl(this, this));
        presenter.start();
        if (accountItem != null) {
            MccType mccType = new MccType();
            mccType.setDictId(accountItem.getDictId());
            mccType.setDictName(accountItem.getDictName());
            presenter.setCategory(mccType);
        }
    }

    /**
     * Called when the spending type changes, so a category picked for the other type is dropped
     * from both the presenter and the label.
     */
    private void resetCategory(){
        presenter.resetCategory();
        mCategory.setmValue("");
    }
    /**
     * The label and the saved value come from the same formatting, so they always match.
     */
    private void onTimeSelected(Date date, View v) {
        LogUtils.debug("pvTime", "onTimeSelect");
        mTime.setmValue(formatDate(date));
        dateTime = formatDate(date);
    }


    private String formatDate(Date date) {
        LogUtils.info("getTime()", "choice date millis: " + date.getTime());
        // Seconds are dropped: a picked time of 9:05:42 becomes 09:05 on the chosen day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time = format.format(date);
        return time;
    }

    private void showTimePicker() {
        TimePickerBuilder pvTime;

        pvTime = new TimePickerBuilder(this, (date, v) -> {
            onTimeSelected(date, v);

        });
        //时间选择器
        pvTime.setType(new boolean[]{true, true, true, true, true, false});
        // The six-flag type above shows year through minute and hides seconds, matching
        // formatDate. The empty strings remove each column's unit label.
        pvTime.setLabel("", "", "", "", "", "");
        pvTime.isDialog(true);
        pvTime.setTitleText("");
        pvTime.setBgColor(mContext.getResources().getColor(android.R.color.white));
        pvTime.setLineSpacingMultiplier(2.0f);
        TimePickerView timePicker = pvTime.build();

        // When the picker runs as a dialog, its content is stretched to full width at the bottom,
        // with a slide animation and a light dim behind it.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.1f);
            }
        }
        timePicker.show();
    }

    /**
     * Keeps the previous label when the category is null or has no name.
     */
    @Override
    public void showCategory(MccType category) {
        if (category != null && !TextUtils.isEmpty(category.getDictName())) {
            mCategory.setmValue(category.getDictName());
        }
    }

    @Override
    public void onUpdateSuccess() {
        // Both success paths post the same Event with code 3 on the default bus and then close the
        // screen.
        EventBus.getDefault().post(new Event<>(3));
        finish();
    }

    @Override
    public void showMessage(String msg) {
        MessageUtils.showToast(this, msg);
    }

    @Override
    public void showLoading(String msg) {
        // The message argument is ignored; the overlay is shown with fixed arguments.
        LoadingUtils.showLoading(mContext, null, 0, 10);

    }

    @Override
    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void showCategoryList(List<MccType> categories) {
        // Logs the size of the list, then builds a fresh category dialog each time a list arrives.
        LogUtils.debug("MccType", "size==" + categories.size());
        AccountCategoryDialog categoryDialog = new AccountCategoryDialog(AccountEditActivity.this);
        categoryDialog.setMccList(categories);
        categoryDialog.showMccDialog();
    }


    @Override
    public void onAddSuccess() {
        EventBus.getDefault().post(new Event<>(3));
        finish();
    }

    public void setPresenter(AccountEditPresenter presenter) {
        this.presenter=presenter;
    }

    /**
     * 支出，收入选择框
     */
    private void showAccountTypeDialog(){
        // Option one selects income and option two spending. Choosing the current type again
        // changes nothing, while switching updates the label and spendingType and clears the
        // category.
        AccountTypeDialog.TypeDialogBuilder accountTypeDialog=new AccountTypeDialog.TypeDialogBuilder(this);
        accountTypeDialog.setListener(new AccountTypeDialog.TypeOptionListener() {
            @Override
            public void onOptionOne() {

                if (!"INCOME".equals(spendingType)) {
                    mPayType.setmValue("收入");
                    spendingType = "INCOME";
                    resetCategory();
                }

            }

            @Override
            public void onOptionTwo() {
                if (!"SPENDING".equals(spendingType)) {
                    mPayType.setmValue("支出");
                    spendingType = "SPENDING";
                    resetCategory();
                }
            }
        });
        accountTypeDialog.showDialog();
    }
}
