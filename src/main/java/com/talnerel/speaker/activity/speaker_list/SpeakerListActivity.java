/*
 * Shows the user's cloud speakers in a pull-to-refresh list, with entries to activate a new
 * speaker and to move on to network setup. onCreate constructs SpeakerListPresenterImpl, whose
 * constructor registers itself through setPresenter. onResume calls presenter.onStart and a swipe
 * calls loadSpeakers, so the presenter must exist before either happens. The presenter drives this
 * view back through setLoading, showSpeakerList and clearSpeakerList, and the stored speakers list
 * decides whether the submit button may proceed.
 */
package com.talnerel.speaker.activity.speaker_list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.speaker.R;
import com.talnerel.speaker.activity.active.ActiveSpeakerActivity;
import com.talnerel.speaker.activity.distribute_network.DistributeNetworkActivity;
import com.talnerel.speaker.adapter.SpeakerListAdapter;
import com.talnerel.speaker.bean.SpeakerInfo;

import java.util.List;

public class SpeakerListActivity extends BaseWithPermissionActivity implements SwipeRefreshLayout.OnRefreshListener, SpeakerListView
        , View.OnClickListener {

    /**
     * ========================================控件定义==========================================
     */
    TextView titleView;

    /**
     * ============================================数据定义======================================
     */
    private SpeakerListPresenter presenter;
    /**
     * Filled by showSpeakerList. The layout manager is attached later, when the first list
     * arrives.
     */
    private SpeakerListAdapter speakerAdapter;
    /**
     * Same reference the presenter passed to showSpeakerList. It is null before the first
     * non-empty load and after clearSpeakerList or onDestroy.
     */
    private List<SpeakerInfo> speakers;

    BaseRecycleView recyclerView;
    SwipeRefreshLayout refreshLayout;

    public static Intent newIntent(Context context) {
        return new Intent(context, SpeakerListActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_speaker_list;
    }

    @Override
    protected void setupViews() {
        titleView = (TextView) findViewById(R.id.title_text);
        recyclerView = (BaseRecycleView) findViewById(R.id.brv_speaker_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        titleView.setText(R.string.my_cloud_speaker);
        // The adapter is created with the per-speaker item layout; rows come only from addAll in
        // showSpeakerList.
        speakerAdapter = new SpeakerListAdapter(context, R.layout.cloud_speaker_item);
        recyclerView.setAdapter(speakerAdapter);

    }

    @Override
    protected void setupListeners() {
        refreshLayout.setOnRefreshListener(this);

        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.tv_active_new_speaker).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void setLoading(boolean loading) {
        refreshLayout.setRefreshing(loading);
    }

    @Override
    public void clearSpeakerList() {
        // Empties the stored list in place and then drops the reference, so the submit button sees
        // no speakers. The adapter is cleared and redrawn in every case.
        if (speakers != null && !speakers.isEmpty()) {
            speakers.clear();
            speakers = null;
        }
        speakerAdapter.clear();
        speakerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSpeakerList(List<SpeakerInfo> speakers) {
        // A new LinearLayoutManager is attached and applied on every call, not once in setupViews.
        recyclerView.withLayoutManager(new LinearLayoutManager(context));
        recyclerView.setFixedSize(true);
        recyclerView.apply();
        this.speakers = speakers;
        speakerAdapter.clear();
        speakerAdapter.addAll(speakers);
        speakerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(SpeakerListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            finish();
        } else if (id == R.id.tv_active_new_speaker) {
            startActivity(ActiveSpeakerActivity.newIntent(context));
        } else if (id == R.id.btn_submit) {
            // Network setup is allowed only when at least one speaker is shown. Before the first
            // load, or after an empty or failed load, a toast is shown and nothing starts.
            if (speakers == null || speakers.isEmpty()) {
                showToast("请先绑定音箱");
                return;
            }
            startActivity(DistributeNetworkActivity.newIntent(context));
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadSpeakers();
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions) {

    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is not stored here because the constructor assigns itself through
        // setPresenter.
        new SpeakerListPresenterImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen comes back to the front.
        presenter.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (speakers != null && !speakers.isEmpty()) {
            speakers.clear();
            speakers = null;
        }
        // Lets the presenter dispose of any request still in flight.
        presenter.onDestroy();
    }



}
