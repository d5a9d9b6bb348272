/*
 * Contract the presenter uses to toggle the loading indicator and to show or clear the speaker
 * list.
 */
package com.talnerel.speaker.activity.speaker_list;

import com.talnerel.base.BaseView2;
import com.talnerel.speaker.bean.SpeakerInfo;

import java.util.List;

/**
 * 显示云音箱的列表
 */
public interface SpeakerListView extends BaseView2<SpeakerListPresenter> {

    void showSpeakerList(List<SpeakerInfo> speakers);

    void setLoading(boolean loading);

    void clearSpeakerList();



}
