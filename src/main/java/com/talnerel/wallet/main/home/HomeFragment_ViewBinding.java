/*
 * Binds ten HomeFragment fields to views found under the fragment's root view: the toolbar and its
 * title, the head menu, the function grid, a CarouselView, the content container, a marquee text
 * view, the root layout, the close icon and the carousel wrapper. No click listeners are attached
 * here. The unbind method only sets the same ten fields to null.
 */
package com.talnerel.wallet.main.home;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.MarqueeTextView;
import com.synnapps.carouselview.CarouselView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Each lookup throws if the id is missing from the layout or the view is not of the requested
   * class, and names the field in the message. A layout change that drops one of these ids
   * therefore fails at bind time rather than later as a null field.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mCommonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mCommonToolbar'", Toolbar.class);
    target.mCommonToolbarTitleTv = Utils.findRequiredViewAsType(source, R.id.common_toolbar_title_tv, "field 'mCommonToolbarTitleTv'", TextView.class);
    target.ll_head_menu = Utils.findRequiredViewAsType(source, R.id.ll_head_menu, "field 'll_head_menu'", LinearLayout.class);
    target.mGvFunction = Utils.findRequiredViewAsType(source, R.id.gv_function, "field 'mGvFunction'", GridView.class);
    // The field named mViewFlipper receives the CarouselView from view_flipper, while
    // mCarouselView below receives the MarqueeTextView from tv_carousel.
    target.mViewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'mViewFlipper'", CarouselView.class);
    target.mLlContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
    target.mCarouselView = Utils.findRequiredViewAsType(source, R.id.tv_carousel, "field 'mCarouselView'", MarqueeTextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ConstraintLayout.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mcarouselWholeView = Utils.findRequiredViewAsType(source, R.id.ll_carousel, "field 'mcarouselWholeView'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Clearing the target first makes any second call fail here instead of setting the fields to
    // null again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonToolbar = null;
    target.mCommonToolbarTitleTv = null;
    target.ll_head_menu = null;
    target.mGvFunction = null;
    target.mViewFlipper = null;
    target.mLlContent = null;
    target.mCarouselView = null;
    target.rootView = null;
    target.mIvClose = null;
    target.mcarouselWholeView = null;
  }
}
