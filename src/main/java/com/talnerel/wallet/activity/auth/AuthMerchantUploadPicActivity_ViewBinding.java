/*
 * Binds the views of an inflated layout to fields of AuthMerchantUploadPicActivity and sends taps
 * on nine of them to the activity's onClick. The constructor finds each view under source by id,
 * casts it to the field's type and assigns it to target. For the clickable ones it also keeps the
 * view in a private field and attaches a DebouncingOnClickListener. unbind reverses all of this
 * and works only once, because a null target marks the binding as cleared.
 */
package com.talnerel.wallet.activity.auth;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class AuthMerchantUploadPicActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind, and is null afterwards, which is how unbind
   * rejects a second call.
   */
  private AuthMerchantUploadPicActivity target;

  /**
   * Each view field below keeps a view that got a click listener, so unbind can remove the
   * listener without looking the view up again.
   */
  private View view2131363895;

  private View view2131364073;

  private View view2131361999;

  private View view2131364090;

  private View view2131364089;

  private View view2131364091;

  private View view2131364092;

  private View view2131362441;

  private View view2131362434;

  /**
   * Must run on the UI thread once source contains the activity's layout. A missing id or a view
   * of the wrong class makes Utils throw, and the message names the field. Assignments made before
   * that point stay on the activity.
   */
  @UiThread
  public AuthMerchantUploadPicActivity_ViewBinding(final AuthMerchantUploadPicActivity target,
      View source) {
    this.target = target;

    View view;
    // The raw View is fetched first because it is needed three times: for the cast field, for the
    // listener and for the kept reference.
    view = Utils.findRequiredView(source, R.id.title_left_res_0x7e09003f, "field 'mTitleLeft' and method 'onClick'");
    target.mTitleLeft = Utils.castView(view, R.id.title_left_res_0x7e09003f, "field 'mTitleLeft'", ImageView.class);
    view2131363895 = view;
    // Every listener passes the tapped view to the same onClick, so that method has to tell the
    // sources apart by view id. The debouncing base class drops clicks that follow too closely.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are fetched and cast in one step and are not kept here, so
    // unbind only has to null the activity's field.
    target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'mTitleMid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_error_info, "field 'mTvErrorInfo' and method 'onClick'");
    target.mTvErrorInfo = Utils.castView(view, R.id.tv_error_info, "field 'mTvErrorInfo'", TextView.class);
    view2131364073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_res_0x7e090022, "field 'mBtnNextAddBankCard' and method 'onClick'");
    target.mBtnNextAddBankCard = Utils.castView(view, R.id.btn_next_res_0x7e090022, "field 'mBtnNextAddBankCard'", Button.class);
    view2131361999 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_id_front_up, "field 'mTvIdFrontUp' and method 'onClick'");
    target.mTvIdFrontUp = Utils.castView(view, R.id.tv_id_front_up, "field 'mTvIdFrontUp'", TextView.class);
    view2131364090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvIdFrontPic = Utils.findRequiredViewAsType(source, R.id.iv_id_front_pic, "field 'mIvIdFrontPic'", ImageView.class);
    target.mRlIdFront = Utils.findRequiredViewAsType(source, R.id.rl_id_front, "field 'mRlIdFront'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_id_back_up, "field 'mTvIdBackUp' and method 'onClick'");
    target.mTvIdBackUp = Utils.castView(view, R.id.tv_id_back_up, "field 'mTvIdBackUp'", TextView.class);
    view2131364089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvIdBackPic = Utils.findRequiredViewAsType(source, R.id.iv_id_back_pic, "field 'mIvIdBackPic'", ImageView.class);
    // mRlIdBack is bound as a plain View with no cast, unlike the FrameLayout containers around
    // the other pictures.
    target.mRlIdBack = Utils.findRequiredView(source, R.id.rl_id_back, "field 'mRlIdBack'");
    view = Utils.findRequiredView(source, R.id.tv_id_hand_up, "field 'mTvIdHandUp' and method 'onClick'");
    target.mTvIdHandUp = Utils.castView(view, R.id.tv_id_hand_up, "field 'mTvIdHandUp'", TextView.class);
    view2131364091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvIdHandPic = Utils.findRequiredViewAsType(source, R.id.iv_id_hand_pic, "field 'mIvIdHandPic'", ImageView.class);
    target.mRlIdHand = Utils.findRequiredViewAsType(source, R.id.rl_id_hand, "field 'mRlIdHand'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_id_settle_up, "field 'mTvIdSettleUp' and method 'onClick'");
    target.mTvIdSettleUp = Utils.castView(view, R.id.tv_id_settle_up, "field 'mTvIdSettleUp'", TextView.class);
    view2131364092 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIvIdSettlePic = Utils.findRequiredViewAsType(source, R.id.iv_id_settle_pic, "field 'mIvIdSettlePic'", ImageView.class);
    target.mRlSettleFront = Utils.findRequiredViewAsType(source, R.id.rl_settle_front, "field 'mRlSettleFront'", FrameLayout.class);
    // Both date text views also route to onClick, alongside the upload labels, the error text and
    // the next button.
    view = Utils.findRequiredView(source, R.id.id_card_date_start, "field 'signDateTv' and method 'onClick'");
    target.signDateTv = Utils.castView(view, R.id.id_card_date_start, "field 'signDateTv'", TextView.class);
    view2131362441 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.id_card_date_end, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = Utils.castView(view, R.id.id_card_date_end, "field 'expiryDateTv'", TextView.class);
    view2131362434 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These two are kept as plain View, so no cast can fail for them. The checkbox is the only
    // CheckBox cast.
    target.id_date_end = Utils.findRequiredView(source, R.id.id_date_end, "field 'id_date_end'");
    target.id_id_card_date_ly = Utils.findRequiredView(source, R.id.id_id_card_date_ly, "field 'id_id_card_date_ly'");
    target.longtermCheckBox = Utils.findRequiredViewAsType(source, R.id.id_card_longterm, "field 'longtermCheckBox'", CheckBox.class);
  }

  /**
   * Call once, when the activity is finished with its views. A second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    AuthMerchantUploadPicActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the stored target here is what makes any later call fail the check above.
    this.target = null;

    // After this, any code in the activity that reads these fields gets null.
    target.mTitleLeft = null;
    target.mTitleMid = null;
    target.mTvErrorInfo = null;
    target.mBtnNextAddBankCard = null;
    target.mTvIdFrontUp = null;
    target.mIvIdFrontPic = null;
    target.mRlIdFront = null;
    target.mTvIdBackUp = null;
    target.mIvIdBackPic = null;
    target.mRlIdBack = null;
    target.mTvIdHandUp = null;
    target.mIvIdHandPic = null;
    target.mRlIdHand = null;
    target.mTvIdSettleUp = null;
    target.mIvIdSettlePic = null;
    target.mRlSettleFront = null;
    target.signDateTv = null;
    target.expiryDateTv = null;
    target.id_date_end = null;
    target.id_id_card_date_ly = null;
    target.longtermCheckBox = null;

    // Removing each listener drops the reference that the anonymous listener holds back to the
    // activity. Nulling the field then releases this binding's own hold on the view.
    view2131363895.setOnClickListener(null);
    view2131363895 = null;
    view2131364073.setOnClickListener(null);
    view2131364073 = null;
    view2131361999.setOnClickListener(null);
    view2131361999 = null;
    view2131364090.setOnClickListener(null);
    view2131364090 = null;
    view2131364089.setOnClickListener(null);
    view2131364089 = null;
    view2131364091.setOnClickListener(null);
    view2131364091 = null;
    view2131364092.setOnClickListener(null);
    view2131364092 = null;
    view2131362441.setOnClickListener(null);
    view2131362441 = null;
    view2131362434.setOnClickListener(null);
    view2131362434 = null;
  }
}
