package com.talnerel.speaker.activity.speaker_list;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.speaker.bean.SpeakerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示云音箱的列表
 */

public class SpeakerListPresenterImpl extends BasePresenterImpl
        implements SpeakerListPresenter {

    private static final String TAG = "g";

    private final SpeakerListView view;

    public SpeakerListPresenterImpl(SpeakerListView view) {
        super(view);
        checkNotNull(view);
        this.view = view;
    }

    @Override
    public void onStart() {
        // Shows the refresh indicator before loading starts.
        runOnUiThread(() -> showLoading());
        loadSpeakers();
    }

    private void showLoading() {
        view.setLoading(true);
    }

    private void hideLoading() {
        view.setLoading(false);
    }

    private void clearList() {
        view.clearSpeakerList();
    }

    private void showList(List list) {
        view.showSpeakerList(list);
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Builds a fixed list of two entries, with SNs "2017235210000" and "2017235210001". Each view
     * call is posted through runOnUiThread, so this can run from any thread. The loading indicator
     * is hidden before the list changes.
     */
    @Override
    public void loadSpeakers() {
        LogUtils.info(TAG, "------ 开始获取云音箱列表 ------");
        List<SpeakerInfo> speakers = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            SpeakerInfo speakerInfo = new SpeakerInfo();
            speakerInfo.setSn("201723521000" + i);
            speakerInfo.setModel("M60-A");
            speakerInfo.setStatus("可使用");
            speakers.add(speakerInfo);
        }
        runOnUiThread(() -> hideLoading());

        if (speakers.isEmpty()) {
            runOnUiThread(() -> clearList());
        } else {
            runOnUiThread(() -> showList(speakers));
        }
    }
}
