package com.talnerel.speaker.activity.speaker_list;

import com.talnerel.base.BasePresenter;

/**
 * 显示云音箱的列表
 */

public interface SpeakerListPresenter extends BasePresenter {

    /**
     * Shows the loading indicator and loads the list; called each time the screen comes back.
     */
    void onStart();

    /**
     * Fetches the speaker list and pushes the result to the view.
     */
    void loadSpeakers();

}
