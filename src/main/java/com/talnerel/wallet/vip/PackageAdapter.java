/*
 * Shows a list of ComBoBean packages as cards, each with a level icon, a styled price and a
 * validity label, and tracks one selected position that highlights its card. Clicking a card
 * records that position, plays a short scale bounce, passes the package to the registered
 * OnPackageClickListener, and rebinds all rows once the bounce ends so the highlight moves. Each
 * view holder sizes its card from the screen width when it is created. When the list holds a
 * single package flagged as the current membership, the card is widened and disabled and the
 * listener is told at once, so the listener must be set before the RecyclerView creates holders.
 */
package com.talnerel.wallet.vip;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.http.entity.vip.ComBoBean;
import com.talnerel.http.entity.vip.ComBoLevel;
import com.talnerel.wallet.R;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
    private List<ComBoBean> packages;
    private Context context;
    /**
     * Index of the highlighted package, or -1 for none; it is only changed by the constructor and
     * by clicks.
     */
    int selectedPosition = -1;
    private OnPackageClickListener clickListener;

    @Override
    public int getItemCount() {
        if (packages == null) {
            return 0;
        } else {
            return packages.size();
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.item_level, viewGroup, false);
        return new PackageViewHolder(mView);
    }

    public PackageAdapter(List<ComBoBean> packages, Context context) {
        this.packages = packages;
        this.context = context;
        // A single package that is already the current membership (flag "Y", case-insensitive)
        // starts with nothing selected; any other list preselects the first package.
        if (packages.size()==1&&"Y".equalsIgnoreCase(packages.get(0).getIsCurrentComBoMember())){
            selectedPosition = -1;
        }else {
            selectedPosition= 0;
        }
    }

    @Override
    public void onBindViewHolder(PackageViewHolder viewHolder, int position) {
        // 套餐数据
        ComBoBean packageBean = this.packages.get(position);
        // A level matching neither ComBoLevel constant leaves the icon unchanged.
        if (ComBoLevel.黄金.toString().equals(packageBean.getLevel())) {
            viewHolder.levelIcon.setImageResource(R.mipmap.icon_gold);
        } else if (ComBoLevel.钻石.toString().equals(packageBean.getLevel())) {
            viewHolder.levelIcon.setImageResource(R.mipmap.icon_diamond);
        }
        String price = packageBean.getUnitPrice().toString() + "元";
        SpannableString priceSpan = new SpannableString(price);
        TextAppearanceSpan priceAppearanceSpan = new TextAppearanceSpan(
                context, R.style.TextViewSecondaryPrice16);
        // The span stops one character short, so the number is styled and the trailing "元" keeps
        // the view's default look.
        priceSpan.setSpan(priceAppearanceSpan, 0, price.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.priceText.setText(priceSpan);

        // With no day count, the first 10 characters of getEffectiveEnd plus a space are shown
        // instead; the span below then covers everything but that space or the "天" suffix.
        String validity =packageBean.getEffective()==null?packageBean.getEffectiveEnd().substring(0,10)+" ":packageBean.getEffective() + "天";
        SpannableString validitySpan = new SpannableString(validity);
        TextAppearanceSpan validityAppearanceSpan = new TextAppearanceSpan(
                context, R.style.TextViewSecondaryPrice13);
        validitySpan.setSpan(validityAppearanceSpan, 0, validity.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.validityText.setText(validitySpan);

        viewHolder.contentLayout.setSelected(selectedPosition == position);

        // The listener captures this bind's position; the highlight is redrawn through
        // notifyDataSetChanged after a click.
        viewHolder.cardView.setOnClickListener(view -> onItemClicked(position, view));
    }

    /**
     * Throws a RuntimeException if no listener was set, after the selection and animation have
     * already started.
     */
    private void onItemClicked(int position, View view) {
        selectedPosition = position;

        playBounceAnimation(view);

        if (clickListener != null) {
            clickListener.onPackageSelected(true,packages.get(selectedPosition));
        } else {
            throw new RuntimeException("未设置adapterOnclickListener");
        }
    }

    /**
     * Scales the view up by 10% and back over 200 ms; rebinding is deferred to the end so the
     * highlight change doesn't interrupt the bounce.
     */
    private void playBounceAnimation(View view) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.1f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.1f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }


    class PackageViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout contentLayout;
        ImageView levelIcon;
        TextView priceText;
        TextView validityText;
        CardView cardView;

        public PackageViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_view);
            contentLayout = itemView.findViewById(R.id.popup_menu_detail);
            priceText = itemView.findViewById(R.id.popup_price);
            validityText = itemView.findViewById(R.id.popup_validity_time);
            levelIcon = itemView.findViewById(R.id.popup_level_icon);
            adjustCardSize();
        }

        /**
         * Called from the constructor, so it runs once per holder rather than on every bind.
         */
        private void adjustCardSize() {
            //cardView宽高重置
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Each card row is half the display width, e.g. 540 px on a 1080 px screen.
            layoutParams.width = windowManager.getDefaultDisplay().getWidth() / 2;
            if (getItemCount() == 1 && "Y".equals(packages.get(0).getIsCurrentComBoMember())){
                // The lone current-membership card is widened by 1.3, e.g. 540 to 702 px, disabled
                // and reported to the listener with isEnable false.
                layoutParams.width = (int) (layoutParams.width * 1.3);
                cardView.setEnabled(false);
                clickListener.onPackageSelected(false,packages.get(0));
            }
            itemView.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams cardViewLayoutParams = (FrameLayout.LayoutParams) cardView.getLayoutParams();
            cardViewLayoutParams.width = layoutParams.width - cardViewLayoutParams.leftMargin - cardViewLayoutParams.rightMargin;
            // The card fills the row minus its horizontal margins at a 15:8 ratio, e.g. 540 px
            // with 10 px margins gives 520 by 277 px.
            cardViewLayoutParams.height = cardViewLayoutParams.width * 8 / 15;
            cardView.setLayoutParams(cardViewLayoutParams);
        }

    }

    public void setOnPackageClickListener(OnPackageClickListener listener){
        this.clickListener = listener;
    }

    /**
     * isEnable is true for user clicks and false for the automatically reported single
     * current-membership package.
     */
    interface OnPackageClickListener{
        void onPackageSelected(boolean isEnable,ComBoBean clickPackageBean);
    }


}
