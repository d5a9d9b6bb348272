/*
 * Shows the home screen's app shortcuts, with at most HomeAppConfig.displayLimit cells. When
 * HomeAppConfig.getHomeApps(context) holds more entries than that limit, the last cell becomes a
 * "more apps" entry in place of the app at that index. Otherwise each cell is bound from apps
 * through bindAppItem, which also decides whether to show a corner mark image. getItemCount counts
 * the apps field, but the overflow test reads getHomeApps(context). Taps report the cell index to
 * the OnItemClickListener.
 */
package com.talnerel.wallet.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.entity.AppBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.main.AppVisibilityChecker;
import com.talnerel.wallet.main.HomeAppConfig;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.FunListViewHolder> {

    private Context context;
    private List<AppBean> apps;
    private OnItemClickListener clickListener;

    private void onItemClicked(int i, View view) {
        clickListener.onItemClick(i);
    }

    @Override
    public void onBindViewHolder(FunListViewHolder funListViewHolder, int i) {
        AppBean appBean = apps.get(i);
        if (appBean != null) {
            // For example, with a limit of 8 and 10 home apps, indices 0 to 6 bind their apps and
            // index 7 becomes the "more apps" cell. With 8 or fewer home apps, every cell binds
            // its app.
            if (i < HomeAppConfig.displayLimit - 1
                    || HomeAppConfig.getHomeApps(context).size() <= HomeAppConfig.displayLimit) {
                bindAppItem(getApp(i), funListViewHolder);
            } else {
                // 应用数超出时，最后一格显示“更多应用”入口
                ImageLoader.loadResource(context, R.mipmap.more_app_icon, funListViewHolder.iconView);
                funListViewHolder.titleText.setText("更多应用");
                // The mark is hidden so that a recycled cell does not keep the corner mark of an
                // app it showed before.
                funListViewHolder.cornerMarkView.setVisibility(View.GONE);
            }
        }
        funListViewHolder.itemView.setOnClickListener(view -> onItemClicked(i, view));
    }

    private void bindAppItem(AppBean appBean, FunListViewHolder viewHolder) {
        if (appBean != null) {
            // An app with page_type "20" uses the bundled icon_more_app image instead of its
            // image_path URL.
            if ("20".equals(appBean.getPage_type())) {
                ImageLoader.loadResource(context, R.mipmap.icon_more_app, viewHolder.iconView);
            } else {
                ImageLoader.loadUrl(context, appBean.getImage_path(), viewHolder.iconView);
            }
            viewHolder.titleText.setText(appBean.getTitle());
            // The mark needs a non-empty corner_mark_image_path. With corner_mark_show "01", it
            // also needs a non-empty page_type and AppVisibilityChecker.isVisible for the app's
            // id; with "02", it shows without further checks. Any other value leaves the mark's
            // visibility as it was.
            if (!TextUtils.isEmpty(appBean.getCorner_mark_image_path()) && (
                    (!TextUtils.isEmpty(appBean.getCorner_mark_show()) && "01".equals(appBean.getCorner_mark_show())) ?
                            (!TextUtils.isEmpty(appBean.getPage_type()) && AppVisibilityChecker.isVisible(context, appBean.getIdStrValue()))
                            : (!TextUtils.isEmpty(appBean.getCorner_mark_show()) && "02".equals(appBean.getCorner_mark_show())))) {
                viewHolder.cornerMarkView.setVisibility(View.VISIBLE);
                ImageLoader.loadUrl(context, appBean.getCorner_mark_image_path(), viewHolder.cornerMarkView);
            }
            viewHolder.titleText.setText(appBean.getTitle());
        }
    }

    /**
     * Reads the shared list directly, so an index outside it throws like List.get.
     */
    public AppBean getApp(int index) {
        return apps.get(index);
    }

    @Override
    public FunListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout is inflated without a parent, so the root layout parameters of
        // home_app_item_follow_style are not applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.home_app_item_follow_style, null);
        return new FunListViewHolder(v);
    }

    public class FunListViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView iconView;
        ImageView cornerMarkView;

        public FunListViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.name);
            // In accessibility mode, the title is set to 20 sp, because setTextSize with a single
            // argument uses scaled pixels.
            if (UserInfoUtils.isAccessibility()) {
                titleText.setTextSize(20);
            }
            iconView = itemView.findViewById(R.id.icon);
            cornerMarkView = itemView.findViewById(R.id.iv_corner_mark);
        }
    }

    public HomeAdapter(Context context, List<AppBean> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, with a limit of 8, five apps give 5 cells and twelve apps give 8 cells.
        int size = apps.size();
        int limit = HomeAppConfig.displayLimit;
        if (size < limit) {
            return apps.size();
        }
        return limit;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
