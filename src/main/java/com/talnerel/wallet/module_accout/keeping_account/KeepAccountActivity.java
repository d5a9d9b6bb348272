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

  @BindView(2131362021)
  Button mBtnSaveAccount;
  @BindView(2131362223)
  AmoutMoneyEditText mEtAmount;
  @BindView(2131363464)
  ExtendItemView mPayType;
  @BindView(2131362050)
  ExtendItemView mCategory;
  @BindView(R.id.time)
  ExtendItemView mTime;
  @BindView(2131361961)
  TextView mBtnAddr;
  @BindView(2131362222)
  EditText mEtAddress;
  @BindView(2131363243)
  LinearLayout mLlAddr;
  @BindView(2131362005)
  TextView mBtnNote;
  @BindView(2131363287)
  LinearLayout mLlNote;
  @BindView(2131362247)
  EditText mEtNote;
  @BindView(2131362581)
  ImageView mIvClearNote;
  @BindView(2131362544)
  ImageView mIvClearAddr;
  @BindView(2131364235)
  TextView mTvTotalAmout;
  @BindView(2131363948)
  TextView mTvAccountExpandIncome;
  @BindView(2131364122)
  TextView mTvMonth;
  @BindView(2131363242)
  LinearLayout mLlAccountInfo;
  @BindView(2131363947)
  TextView mTvAccountDetail;
  /**
   * payType is "INCOME", "SPENDING" or empty, and null until first chosen. time holds yyyy-MM-dd
   * HH:mm once picked. Both return to empty after a save.
   */
  private String payType, time;
  KeepAccountPresenter presenter;
  /**
   * The latest month summary, passed on by the detail link. It is cleared on save until
   * loadMonthAccount answers again.
   */
  private MonthAccountItem monthAccount;

  @Override
  protected int getLayoutId() {
    return 2131558494;
  }

  @Override
  protected void initView(View contentView) {
    setTitleText("记账本");
    setBackEnabled(true);
    // Calendar.MONTH counts from zero, so one is added: January gives 0 + 1 = 1.
    mTvMonth.setText(getString(2131886703, String.valueOf(DateUtils2.getCalendarField(Calendar.MONTH)+1)));
  }

  @Override
  @OnClick({2131363947, 2131363464, 2131362050, 2131363883, 2131362544, 2131362005, 2131363287, 2131362021, 2131362581, 2131361961})
  public void onClick(View view) {
    switch (view.getId()) {
      case 2131363464:
        showPayTypeDialog();
        break;
      case 2131362050:
        // Categories are loaded per payType, so a type has to be picked first.
        if(TextUtils.isEmpty(payType)) {
          showMessage("请选择类别");
          break;
        }
        presenter.loadMccTypes(true, payType);
        break;
      case 2131362544:
        mEtAddress.setText("");
        mLlAddr.setVisibility(View.GONE);
        mBtnAddr.setVisibility(View.VISIBLE);
        break;
      case R.id.time:
        showTimePicker();
        break;
      case 2131362005:
        mBtnNote.setVisibility(View.GONE);
        mLlNote.setVisibility(View.VISIBLE);
        break;
      case 2131361961:
        mBtnAddr.setVisibility(View.GONE);
        mLlAddr.setVisibility(View.VISIBLE);
        break;
      case 2131362581:
        mEtNote.setText("");
        mLlNote.setVisibility(View.GONE);
        mBtnNote.setVisibility(View.VISIBLE);
        break;
      case 2131362021:
        // The field texts are sent as typed, together with payType and time, which may still be
        // empty or null.
        presenter.saveAccount(mEtAmount.getText().toString(), payType,
            mEtAddress.getText().toString(), mEtNote.getText().toString(),time);
        break;
      case 2131363947:
        Intent intent = new Intent(this, MonthAccountListActivity.class);
        intent.putExtra("monthAccount", monthAccount);
        startActivity(intent);
        break;
    }
  }

  private void showTimePicker() {
    com.bigkoo.pickerview.builder.TimePickerBuilder pvTime = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, view) -> onTimeSelected(date, view));
    pvTime.setType(new boolean[]{true,true,true,true,true,false});
    pvTime.setLabel("","","","","","");
    pvTime.isDialog(true);
    pvTime.setTitleText("");
    pvTime.setBgColor(mContext.getResources().getColor(android.R.color.white));
    pvTime.setLineSpacingMultiplier(2);
    com.bigkoo.pickerview.view.TimePickerView resultTime = pvTime.build();
    Dialog mDialog = resultTime.getDialog();
    // Only when a dialog is returned is its content stretched to full width and pinned to the
    // bottom with a light dim.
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
        dialogWindow.setWindowAnimations(2131952374);//修改动画样式
        dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
        dialogWindow.setDimAmount(0.1f);
      }
    }
    resultTime.show();
  }

  private void onTimeSelected(Date date, View view) {
    LogUtils.debug("pvTime", "onTimeSelect");
    mTime.setmValue(formatDate(date));
    time = formatDate(date);
  }

  /**
   * Minute precision: a pick at 14:05 gives "yyyy-MM-dd 14:05". The same string is shown in mTime
   * and kept in time.
   */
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
    presenter = new KeepAccountPresenterImpl(this, this);
    presenter.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Released here to match its creation in onCreate.
    presenter.destroy();
  }

  private void showPayTypeDialog() {
    AccountTypeDialog.TypeDialogBuilder builder = new AccountTypeDialog.TypeDialogBuilder(this);
    builder.setOnTypeSelectListener(new AccountTypeDialog.TypeOptionListener() {
      @Override
      public void onIncomeSelected() {
        // Picking the current type again changes nothing, so the chosen category stays. Switching
        // types clears the category, because categories belong to one type.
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
    resetForm();
    presenter.loadMonthAccounts();
  }

  @Override
  public void showSelectedMccType(MccType selectedType) {
    // A null selection or one with no name keeps the previous label.
    if (selectedType != null && !TextUtils.isEmpty(selectedType.getDictName())) {
      mCategory.setmValue(selectedType.getDictName());
    }
  }

  @Override
  public void showMccTypes(List<MccType> mccTypes) {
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
    // A summary without week data leaves the header unchanged but is still stored for the detail
    // link.
    if (monthAccount == null || monthAccount.getWeekData() == null) {
      return;
    }
    mTvTotalAmout.setText(monthAccount.getTotalBalance());
    mTvAccountExpandIncome.setText(getString(2131886704, AmountFormatter.formatAmount(monthAccount.getSpendingSum()), AmountFormatter.formatAmount(monthAccount
        .getIncomeSum())));
  }

  /**
   * Returns the form to its starting state: fields emptied, address and note rows collapsed back
   * to their buttons, and the month summary dropped.
   */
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
    monthAccount = null;
    // Set to empty rather than null; TextUtils.isEmpty treats both alike, so the category still
    // asks for a new type.
    payType = "";
    time = "";
  }
}
