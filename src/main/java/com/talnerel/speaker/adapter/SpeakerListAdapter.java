/*
 * Binds a list of SpeakerInfo to rows of one layout: addAll hands new speakers to the base
 * adapter, and convert fills each row's serial-number, model and status text views from one
 * speaker.
 */
package com.talnerel.speaker.adapter;

import android.content.Context;

import com.talnerel.base.common.widget.recycleview.BaseViewHolder;
import com.talnerel.base.common.widget.recycleview.SingleItemTypeAdapter;
import com.talnerel.speaker.R;
import com.talnerel.speaker.bean.SpeakerInfo;

import java.util.List;

/**
 * One row per bound cloud speaker: serial number, model and status.
 */
public class SpeakerListAdapter extends SingleItemTypeAdapter<SpeakerInfo> {

    public SpeakerListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void addAll(List<SpeakerInfo> speakers) {
        addData(speakers);
    }

    @Override
    protected void convert(BaseViewHolder holder, SpeakerInfo speaker, int position) {
        // The serial number gets an "SN: " prefix; a null sn shows as "SN: null" through string
        // concatenation.
        holder.setText(R.id.tv_speaker_sn, "SN: " + speaker.getSn());
        holder.setText(R.id.tv_speaker_model, speaker.getModel());
        holder.setText(R.id.tv_speaker_status, speaker.getStatus());
    }
}
