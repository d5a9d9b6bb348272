package com.talnerel.speaker.activity.speaker_list;

import com.talnerel.base.BasePresenter;

/**
 * 显示云音箱的列表
 */

public interface SpeakerListPresenter extends BasePresenter {

    /**
     * Fetches the speaker list and pushes the result to the view.
     */
    void loadSpeakers();

}
