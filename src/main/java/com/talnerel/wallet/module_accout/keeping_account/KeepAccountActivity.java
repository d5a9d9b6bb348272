/*
 * A bookkeeping form that also shows the current month's balance summary. The user enters an
 * amount, chooses income or spending, a category and a time, and adds an optional address and
 * note, then saves through KeepAccountPresenter. onCreate creates and starts the presenter, and
 * onDestroy destroys it. payType and time hold choices made in dialogs, while the chosen category
 * is kept by the presenter. After a save, onAccountSaved clears the form and reloads the month
 * summary, whose MonthAccountItem is passed on to the month list screen.
 */
package com.talnerel.wallet.module_accout.keeping_account;

import android.app.Dialog;
import android.content.Intent;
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

import com.talnerel.base.activity.BaseTitleActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.utils.DateUtils2;
import com.talnerel.http.entity.account.MccType;
import com.talnerel.http.entity.account.MonthAccountItem;
import com.talnerel.wallet.R;
import com.talnerel.wallet.module_accout.month_list.MonthAccountListActivity;
import com.talnerel.wallet.util.AmountFormatter;
import com.talnerel.wallet.widget.AmoutMoneyEditText;
import com.talnerel.wallet.widget.ExtendItemView;
import com.talnerel.wallet.widget.dialogs.AccountCategoryDialog;
import com.talnerel.wallet.widget.dialogs.AccountTypeDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @desc 记账本
 */
public class KeepAccountActivity extends BaseTitleActivity implements KeepAccountView {

  @BindView(R.id.btn_save_account)
  Button mBtnSaveAccount;
  @BindView(R.id.et_amount)
  AmoutMoneyEditText mEtAmount;
  @BindView(R.id.pay_type)
  ExtendItemView mPayType;
  @BindView(R.id.category)
  ExtendItemView mCategory;
  @BindView(R.id.time)
  ExtendItemView mTime;
  @BindView(R.id.btn_addr)
  TextView mBtnAddr;
  @BindView(R.id.et_address)
  EditText mEtAddress;
  @BindView(R.id.ll_addr)
  LinearLayout mLlAddr;
  @BindView(R.id.btn_note)
  TextView mBtnNote;
  @BindView(R.id.ll_note)
  LinearLayout mLlNote;
  @BindView(R.id.et_note)
  EditText mEtNote;
  @BindView(R.id.iv_note_clear)
  ImageView mIvClearNote;
  @BindView(R.id.iv_clear_addr)
  ImageView mIvClearAddr;
  @BindView(R.id.tv_total_amout)
  TextView mTvTotalAmout;
  @BindView(R.id.tv_account_expand_income)
  TextView mTvAccountExpandIncome;
  @BindView(R.id.tv_month)
  TextView mTvMonth;
  @BindView(R.id.ll_account_info)
  LinearLayout mLlAccountInfo;
  @BindView(R.id.tv_account_detail)
  TextView mTvAccountDetail;
  /**
   * payType is "INCOME", "SPENDING" or empty. time is a "yyyy-MM-dd HH:mm" string, null before any
   * pick and empty after a reset.
   */
  private String payType, time;
  KeepAccountPresenter presenter;
  private MonthAccountItem monthAccount;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_keep_account;
  }

  @Override
  protected void initView(View contentView) {
    setTitleText("记账本");
    setBackEnabled(true);
    // Calendar.MONTH counts from zero, so one is added. A MONTH value of 0 is shown as "1".
    mTvMonth.setText(getString(R.string.month_balance, String.valueOf(DateUtils2.getCalendarField(Calendar.MONTH)+1)));
  }

  @Override
  @OnClick({R.id.tv_account_detail, R.id.pay_type, R.id.category, R.id.time, R.id.iv_clear_addr, R.id.btn_note, R.id.ll_note, R.id.btn_save_account, R.id.iv_note_clear, R.id.btn_addr})
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.pay_type:
        showPayTypeDialog();
        break;
      case R.id.category:
        // Categories are loaded per pay type, so a type must be chosen first.
        if(TextUtils.isEmpty(payType)) {
          showMessage("请选择类别");
          break;
        }
        presenter.loadMccTypes(true, payType);
        break;
      case R.id.iv_clear_addr:
        // The text is cleared as well as hidden, because saving reads mEtAddress whatever its
        // visibility.
        mEtAddress.setText("");
        mLlAddr.setVisibility(View.GONE);
        mBtnAddr.setVisibility(View.VISIBLE);
        break;
      case R.id.time:
        showTimePicker();
        break;
      case R.id.btn_note:
        mBtnNote.setVisibility(View.GONE);
        mLlNote.setVisibility(View.VISIBLE);
        break;
      case R.id.btn_addr:
        mBtnAddr.setVisibility(View.GONE);
        mLlAddr.setVisibility(View.VISIBLE);
        break;
      case R.id.iv_note_clear:
        // The note is cleared for the same reason: saving reads mEtNote even when it is hidden.
        mEtNote.setText("");
        mLlNote.setVisibility(View.GONE);
        mBtnNote.setVisibility(View.VISIBLE);
        break;
      case R.id.btn_save_account:
        // payType and time may still be null or empty here.
        presenter.saveAccount(mEtAmount.getText().toString(), payType,
            mEtAddress.getText().toString(), mEtNote.getText().toString(),time);
        break;
      case R.id.tv_account_detail:
        Intent intent = new Intent(this, MonthAccountListActivity.class);
        // monthAccount may be null before the first summary arrives, and again after resetForm
        // until the reload answers.
        intent.putExtra("monthAccount", monthAccount);
        startActivity(intent);
        break;
    }
  }

  private void showTimePicker() {
    com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, view) -> onTimeSelected(date, view));
    // Turns on the year, month, day, hour and minute columns and turns off seconds, which matches
    // the format used by formatDate.
    pvTime.setType(new boolean[]{true,true,true,true,true,false});
    pvTime.setLabel("","","","","","");
    pvTime.isDialog(true);
    pvTime.setTitleText("");
    pvTime.setBgColor(mContext.getResources().getColor(android.R.color.white));
    pvTime.setLineSpacingMultiplier(2);
    com.bigkoo.pickerview.view.TimePickerView resultTime = pvTime.build();
    Dialog mDialog = resultTime.getDialog();
    // When the picker has a dialog, its container is stretched full-width and pinned to the
    // bottom.
    if (mDialog != null) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT,
          Gravity.BOTTOM);
      params.leftMargin = 0;
      params.rightMargin = 0;
      resultTime.getDialogContainerLayout().setLayoutParams(params);
      Window dialogWindow = mDialog.getWindow();
      if (dialogWindow != null) {
        dialogWindow.setWindowAnimations(R.style.picker_view_scale_anim);//修改动画样式
        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        dialogWindow.setDimAmount(0.1f);
      }
    }
    resultTime.show();
  }

  private void onTimeSelected(Date date, View view) {
    LogUtils.debug("pvTime", "onTimeSelect");
    mTime.setmValue(formatDate(date));
    // Both the label and the saved value use the same "yyyy-MM-dd HH:mm" form.
    time = formatDate(date);
  }

  private String formatDate(Date date) {
    LogUtils.debug("getTime()", "choice date millis: " + date.getTime());
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    return sdf.format(date);
  }

  @Override
  protected void initListener() {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created after super.onCreate. The click handlers and onDestroy depend on it.
    presenter = new KeepAccountPresenterImpl(this, this);
    presenter.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    presenter.destroy();
  }

  private void showPayTypeDialog() {
    AccountTypeDialog.TypeDialogBuilder builder = new AccountTypeDialog.TypeDialogBuilder(this);
    builder.setOnTypeSelectListener(new AccountTypeDialog.TypeOptionListener() {
      @Override
      public void onIncomeSelected() {
        // The category is cleared only when the type actually changes, because categories belong
        // to a type. Picking the same type again keeps the current category.
        if(!"INCOME".equals(payType)){
          mPayType.setmValue("收入");
          payType = "INCOME";
          resetCategory();
        }
      }

      @Override
      public void onSpendingSelected() {
        if(!"SPENDING".equals(payType)) {
          mPayType.setmValue("支出");
          payType = "SPENDING";
          resetCategory();
        }
      }
    });
    builder.show();
  }

  private void resetCategory() {
    presenter.clearSelectedMccType();
    mCategory.setmValue("");
  }

  @Override
  public void showLoading(String str) {
    LoadingUtils.showLoading(mContext, null, 0, 15);
  }

  @Override
  public void hideLoading() {
    LoadingUtils.dismissLoading();
  }

  @Override
  public void onAccountSaved() {
    // The form is cleared before the reload, so the summary refresh arrives on an empty form.
    resetForm();
    presenter.loadMonthAccounts();
  }

  @Override
  public void showSelectedMccType(MccType selectedType) {
    // A null type or a blank name leaves the current label as it is.
    if (selectedType != null && !TextUtils.isEmpty(selectedType.getDictName())) {
      mCategory.setmValue(selectedType.getDictName());
    }
  }

  @Override
  public void showMccTypes(List<MccType> mccTypes) {
    // mccTypes must be non-null, since size() is called on it.
    LogUtils.debug("MccType","size=="+ mccTypes.size());
    AccountCategoryDialog chooseDialog = new AccountCategoryDialog(this);
    chooseDialog.setData(mccTypes);
    chooseDialog.showDialog();
  }

  @Override
  public void showMessage(String msg) {
    MessageUtils.showToast(this,msg);
  }

  @Override
  public void showMonthAccount(MonthAccountItem monthAccount) {
    this.monthAccount = monthAccount;
    // The item is stored even when it is null or lacks week data. In that case the header keeps
    // its previous text.
    if (monthAccount == null || monthAccount.getWeekData() == null) {
      return;
    }
    mTvTotalAmout.setText(monthAccount.getTotalBalance());
    mTvAccountExpandIncome.setText(getString(R.string.month_speend_income, AmountFormatter.formatAmount(monthAccount.getSpendingSum()), AmountFormatter.formatAmount(monthAccount
        .getIncomeSum())));
  }

  private void resetForm() {
    mEtAmount.setText("");
    mPayType.setmValue("");
    resetCategory();
    mTime.setmValue("");
    mEtAddress.setText("");
    mLlAddr.setVisibility(View.GONE);
    mBtnAddr.setVisibility(View.VISIBLE);
    mEtNote.setText("");
    mLlNote.setVisibility(View.GONE);
    mBtnNote.setVisibility(View.VISIBLE);
    // The summary stays null until the reload started in onAccountSaved returns.
    monthAccount = null;
    payType = "";
    time = "";
  }
}
