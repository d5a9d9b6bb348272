/*
 * Abstract base for list fragments that show a RecyclerView inside a SmartRefreshLayout, with an
 * empty-state view. initViews finds the three views, and initData asks the subclass for an adapter
 * over dataList. initData then hands dataHandler and its two codes to bindHandler, which is empty
 * here for subclasses to use. A message with code 100 and a Collection appends that collection to
 * dataList and then calls loadData(loadMore); code 101 shows its String as a toast. Every message
 * first ends the refresh and load-more animations.
 */
package com.talnerel.wallet.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.base.fragment.BaseFragment;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.wallet.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecycleFragment<T> extends BaseFragment {

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    private TextView emptyView;

    /**
     * Starts at 1 and is never changed in this class; subclasses read it through getPageIndex.
     */
    private int pageIndex = 1;

    /**
     * The same list object is passed to createAdapter, so items appended by dataHandler are
     * visible to that adapter.
     */
    private List<T> dataList = new ArrayList<>();

    /**
     * Passed to loadData after each successful result; subclasses set it with setLoadMore.
     */
    private boolean loadMore = false;

    protected void setLoadMore(boolean loadMore){
        this.loadMore= loadMore;
    }

    protected List<T> getDataList(){
        return dataList;
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        emptyView = rootView.findViewById(R.id.empty_view);
    }


    protected abstract RecyclerView.Adapter createAdapter(RecyclerView rv, List<T> dataList);


    protected void bindHandler(Handler handler, int success, int error){

    }

    @Override
    protected void initData() {
        super.initData();
        // The returned adapter is discarded here, so the subclass's createAdapter must attach it
        // to rv itself.
        createAdapter(recyclerView, dataList);

        // 100 and 101 are the success and error codes dataHandler handles; a subclass that sends
        // data should use them.
        bindHandler(dataHandler, 100, 101);
    }

    /**
     * Created with no explicit Looper, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    protected Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Called before the switch, so any message, even one with an unknown code, stops both
            // spinners.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();

            switch (msg.what){
                case 100:
                    if(msg.obj instanceof Collection){
                        // Checked before addAll: the empty view shows only when no data was held
                        // and the new batch is empty too. For example, an empty page after 10
                        // items keeps it hidden.
                        emptyView.setVisibility(dataList.isEmpty() && ((Collection<?>) msg.obj).isEmpty() ? View.VISIBLE : View.GONE);
                        dataList.addAll((Collection<? extends T>) msg.obj);
                        loadData(loadMore);
                    }
                    break;
                // 错误提示
                case 101:
                    // obj is cast to String, so 101 messages must carry a String or null.
                    MessageUtils.showToast(getActivity(), (String) msg.obj);
            }
        }
    };

    public int getPageIndex() {
        return pageIndex;
    }

    protected abstract void loadData(boolean loadMore);

    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler;
    }
}
