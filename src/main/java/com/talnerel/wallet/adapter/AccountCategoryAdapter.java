/*
 * Shows a list of MccType categories as rows with an icon and a name, and reports taps on them.
 * onBindViewHolder takes the icon from the item's image path through ImageLoader. When that path
 * is empty, it instead looks up a mipmap named after the lowercased dict id in this app's package.
 * A tap on a row posts an Event with code 2 carrying that category on the default EventBus, then
 * passes the row's position to the position listener.
 */
package com.talnerel.wallet.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.http.entity.account.MccType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;
import com.talnerel.wallet.imageload.ImageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AccountCategoryAdapter extends RecyclerView.Adapter<AccountCategoryAdapter.ViewHolder> {

    private Context context;

    private List<MccType> mccTypes;


    private final Resources resources;
    private final String packageName;
    private PositionSelectListener itemClickListener;

    /**
     * The list is kept by reference, not copied, and must be non-null because getItemCount calls
     * size() on it. Its elements are read back as MccType. Resources and the package name are
     * fetched once here for the identifier lookups done while binding.
     */
    public AccountCategoryAdapter(Context context, List mccTypes) {
        this.context = context;
        this.mccTypes = mccTypes;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {

        final MccType mccType = mccTypes.get(i);

        if(!TextUtils.isEmpty(mccType.getImagePath())){
            ImageLoader.loadImage(context,mccType.getImagePath(),holder.mIvIcon);
        }else {
            // Example: dict id "FOOD" looks up mipmap "food". getIdentifier returns 0 when no such
            // resource exists, and then the icon view is not touched on this bind.
            @SuppressLint("DiscouragedApi") int drawable = resources.getIdentifier(mccType.getDictId().toLowerCase(), "mipmap", packageName);
            if (drawable != 0) {
                holder.mIvIcon.setImageResource(drawable);
            }
        }
        holder.mTvCategoryName.setText(mccType.getDictName());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_account_category, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setItemClickListener(PositionSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    //记账类型
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.iv_icon)
        ImageView mIvIcon;
        @BindView(R.id.tv_category_name)
        TextView mTvCategoryName;

        public ViewHolder(View itemView) {
            super(itemView);

            // The whole row is the click target, so a tap anywhere on it reaches onClick.
            itemView.setOnClickListener(this);
            // The Unbinder is stored in the adapter-wide field, so each new holder replaces the
            // one stored by the previous holder.
            unbinder = ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View v) {

            //发送EventBus事件
            EventBus.getDefault().post(new Event<MccType>(2,mccTypes.get(getAdapterPosition())));

            //通知条目点击监听器
            itemClickListener.onPositionSelected(getAdapterPosition());
        }
    }


    private Unbinder unbinder;

    /**
     * Releases the bindings of whichever holder stored its Unbinder last. Does nothing if no
     * holder has been created yet.
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public int getItemCount() {
        return mccTypes.size();
    }
}
