/*
 * Connects RateActivity's annotated view fields to the views of its layout and later releases
 * them. The constructor looks up each id in the given source view and assigns the result to the
 * matching field of the target. unbind forgets the target and sets every one of those fields back
 * to null. ButterKnife.bind(activity) finds this class from the target's class name plus
 * "_ViewBinding" and passes the window's decor view as source.
 */
package com.talnerel.wallet.rate;

import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class RateActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and held until unbind; a null value marks the bindings as already
   * cleared.
   */
  private RateActivity target;

  public RateActivity_ViewBinding(RateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when no view has the id, with the quoted
    // field name in the message. The id lookup searches source depth-first, so if an id appears in
    // several cards the field gets the first match.
    target.tvRateTitle = Utils.findRequiredViewAsType(source, R.id.tv_rate_title, "field 'tvRateTitle'", TextView.class);
    target.tvT0Rate = Utils.findRequiredViewAsType(source, R.id.tv_t0_rate, "field 'tvT0Rate'", TextView.class);
    target.tvT0FastRate = Utils.findRequiredViewAsType(source, R.id.tv_t0_fast_rate, "field 'tvT0FastRate'", TextView.class);
    target.tvT1Rate = Utils.findRequiredViewAsType(source, R.id.tv_t1_rate, "field 'tvT1Rate'", TextView.class);
    target.tvT1FastRate = Utils.findRequiredViewAsType(source, R.id.tv_t1_fast_rate, "field 'tvT1FastRate'", TextView.class);
    target.tvD1Rate = Utils.findRequiredViewAsType(source, R.id.tv_d1_rate, "field 'tvD1Rate'", TextView.class);
    target.tvD1FastRate = Utils.findRequiredViewAsType(source, R.id.tv_d1_fast_rate, "field 'tvD1FastRate'", TextView.class);
    target.tvWebTitle = Utils.findRequiredViewAsType(source, R.id.tv_web_title, "field 'tvWebTitle'", TextView.class);
    // The class argument must match the field's declared type; a view of another class fails the
    // cast and raises IllegalStateException naming the field.
    target.webArrival = Utils.findRequiredViewAsType(source, R.id.web_arrival, "field 'webArrival'", WebView.class);
    target.unionGrid = Utils.findRequiredViewAsType(source, R.id.union_grid, "field 'unionGrid'", GridLayout.class);
    target.tvT01000 = Utils.findRequiredViewAsType(source, R.id.tv_t0_1000, "field 'tvT01000'", TextView.class);
    target.tvT01000ServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_t0_1000_service_fee, "field 'tvT01000ServiceFee'", TextView.class);
    target.tvT01000More = Utils.findRequiredViewAsType(source, R.id.tv_t0_1000_more, "field 'tvT01000More'", TextView.class);
    target.tvT01000MoreServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_t0_1000_more_service_fee, "field 'tvT01000MoreServiceFee'", TextView.class);
    target.tvT11000 = Utils.findRequiredViewAsType(source, R.id.tv_t1_1000, "field 'tvT11000'", TextView.class);
    target.tvT11000More = Utils.findRequiredViewAsType(source, R.id.tv_t1_1000_more, "field 'tvT11000More'", TextView.class);
    target.cvSwipeRate = Utils.findRequiredViewAsType(source, R.id.cv_swipe_rate, "field 'cvSwipeRate'", CardView.class);
    target.cvUnionRate = Utils.findRequiredViewAsType(source, R.id.cv_union_rate, "field 'cvUnionRate'", CardView.class);
    target.cvWebArrival = Utils.findRequiredViewAsType(source, R.id.cv_web_arrival, "field 'cvWebArrival'", CardView.class);
    target.tvT11000ServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_t1_1000_service_fee, "field 'tvT11000ServiceFee'", TextView.class);
    target.tvT11000MoreServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_t1_1000_more_service_fee, "field 'tvT11000MoreServiceFee'", TextView.class);
    target.cvQuickRate = Utils.findRequiredViewAsType(source, R.id.cv_quick_rate, "field 'cvQuickRate'", CardView.class);
    target.tvUnionT0AmountSmall = Utils.findRequiredViewAsType(source, R.id.tv_union_t0_amount_small, "field 'tvUnionT0AmountSmall'", TextView.class);
    target.tvUnionT0AmountHigh = Utils.findRequiredViewAsType(source, R.id.tv_union_t0_amount_high, "field 'tvUnionT0AmountHigh'", TextView.class);
    target.tvUnionT1AmountSmall = Utils.findRequiredViewAsType(source, R.id.tv_union_t1_amount_small, "field 'tvUnionT1AmountSmall'", TextView.class);
    target.tvUnionT1AmountHigh = Utils.findRequiredViewAsType(source, R.id.tv_union_t1_amount_high, "field 'tvUnionT1AmountHigh'", TextView.class);
    target.tvUnionD1AmountSmall = Utils.findRequiredViewAsType(source, R.id.tv_union_d1_amount_small, "field 'tvUnionD1AmountSmall'", TextView.class);
    target.tvUnionD1AmountHigh = Utils.findRequiredViewAsType(source, R.id.tv_union_d1_amount_high, "field 'tvUnionD1AmountHigh'", TextView.class);
    target.tvD11000 = Utils.findRequiredViewAsType(source, R.id.tv_d1_1000, "field 'tvD11000'", TextView.class);
    target.tvD11000More = Utils.findRequiredViewAsType(source, R.id.tv_d1_1000_more, "field 'tvD11000More'", TextView.class);
    target.tvD11000ServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_d1_1000_service_fee, "field 'tvD11000ServiceFee'", TextView.class);
    target.tvD11000MoreServiceFee = Utils.findRequiredViewAsType(source, R.id.tv_d1_1000_more_service_fee, "field 'tvD11000MoreServiceFee'", TextView.class);
    target.cvFaceRate = Utils.findRequiredViewAsType(source, R.id.cv_face_rate, "field 'cvFaceRate'", CardView.class);
    // union_grid_a is bound as a GridLayout, matching the type of cvFaceRateA in RateActivity
    // rather than the CardView type of the other cv fields.
    target.cvFaceRateA = Utils.findRequiredViewAsType(source, R.id.union_grid_a, "field 'cvFaceRateA'", GridLayout.class);
  }

  @Override
  public void unbind() {
    // Copying target into a local lets the method clear the binding's own reference first and
    // still null the activity's fields.
    RateActivity target = this.target;
    // A second call finds target null and throws, so unbind may run at most once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is nulled, so after unbinding the activity holds no view references and
    // any later access to these fields gets null.
    target.tvRateTitle = null;
    target.tvT0Rate = null;
    target.tvT0FastRate = null;
    target.tvT1Rate = null;
    target.tvT1FastRate = null;
    target.tvD1Rate = null;
    target.tvD1FastRate = null;
    target.tvWebTitle = null;
    target.webArrival = null;
    target.unionGrid = null;
    target.tvT01000 = null;
    target.tvT01000ServiceFee = null;
    target.tvT01000More = null;
    target.tvT01000MoreServiceFee = null;
    target.tvT11000 = null;
    target.tvT11000More = null;
    target.cvSwipeRate = null;
    target.cvUnionRate = null;
    target.cvWebArrival = null;
    target.tvT11000ServiceFee = null;
    target.tvT11000MoreServiceFee = null;
    target.cvQuickRate = null;
    target.tvUnionT0AmountSmall = null;
    target.tvUnionT0AmountHigh = null;
    target.tvUnionT1AmountSmall = null;
    target.tvUnionT1AmountHigh = null;
    target.tvUnionD1AmountSmall = null;
    target.tvUnionD1AmountHigh = null;
    target.tvD11000 = null;
    target.tvD11000More = null;
    target.tvD11000ServiceFee = null;
    target.tvD11000MoreServiceFee = null;
    target.cvFaceRate = null;
    target.cvFaceRateA = null;
  }
}
