/*
 * Fetches the speaker list from SpeakerRepository and pushes the outcome to SpeakerListView,
 * switching the refresh indicator on and off around each load. The constructor binds to the view
 * by calling setPresenter, so the activity only has to construct it. Each request is kept through
 * addDisposable and disposed in onDestroy.
 */
package com.talnerel.speaker.activity.speaker_list;

import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.speaker.bean.SpeakerInfo;
import com.talnerel.speaker.model.SpeakerRepository;

import java.util.List;

/**
 * 显示云音箱的列表
 */

public class SpeakerListPresenterImpl extends BasePresenterImpl
        implements SpeakerListPresenter {

    private static final String TAG = "g";

    private final SpeakerListView view;
    private final SpeakerRepository repository = new SpeakerRepository();

    public SpeakerListPresenterImpl(SpeakerListView view) {
        super(view);
        // Checked before the view is stored and before setPresenter is called on it.
        checkNotNull(view);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void onStart() {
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
        clearDisposables();
    }

    /**
     * Asks the server for the merchant's speakers. Each view call is posted through runOnUiThread,
     * so this can run from any thread. The loading indicator is hidden before the list changes; a
     * failed request clears the list.
     */
    @Override
    public void loadSpeakers() {
        LogUtils.info(TAG, "------ 开始获取云音箱列表 ------");
        addDisposable(repository.loadSpeakers(new SpeakerRepository.Callback<List<SpeakerInfo>>() {
            @Override
            public void onSuccess(List<SpeakerInfo> speakers) {
                runOnUiThread(() -> hideLoading());

                // An empty result clears the list instead of showing it, which keeps the
                // activity's speakers field null.
                if (speakers.isEmpty()) {
                    runOnUiThread(() -> clearList());
                } else {
                    runOnUiThread(() -> showList(speakers));
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.error(TAG, "获取云音箱列表失败: " + msg);
                // A failed request hides the spinner and clears the list.
                runOnUiThread(() -> hideLoading());
                runOnUiThread(() -> clearList());
            }
        }));
    }
}
