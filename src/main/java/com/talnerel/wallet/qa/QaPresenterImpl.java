/*
 * Loads the Q&A texts on a new thread each time loadData runs and reports back through a Handler
 * on the main looper. The worker settles on an error text, a list, or nothing. The posted runnable
 * then hides loading and shows one of three things: a toast followed by the empty state, the empty
 * state alone, or the list.
 */
package com.talnerel.wallet.qa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.List;

/**
 * Asks the server for the merchant's questions and answers (ServerInterface.getQaDetail, flag
 * questionAndAnswer; mobileData: a JSON array of texts) on a worker thread and hands the outcome to
 * the view on the main thread.
 */
public class QaPresenterImpl implements QaPresenter {

    private final Context context;
    private final QaView view;
    /**
     * Bound to the main looper, so the view calls made from the posted runnable run on the UI
     * thread whichever thread built the presenter.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public QaPresenterImpl(Context context, QaView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadData() {
        view.showLoading();
        new Thread() {
            @Override
            public void run() {
                String error = null;
                List<String> list = null;
                try {
                    String result = ServerInterface.getQaDetail(context, Utils.getBaseUrl(context),
                            SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context),
                            SaveInfoUtil.getMerchantCode(context));
                    HttpClientBean bean = result == null ? null : Utils.getGson().fromJson(result, HttpClientBean.class);
                    // Only code "00" counts as success. For example, code "01" with msg "busy"
                    // shows "busy", while a missing msg or a null answer shows server_error.
                    if (bean != null && "00".equals(bean.getCode())) {
                        // An empty mobileData yields a null list, which the UI step turns into the
                        // empty state rather than an error.
                        list = TextUtils.isEmpty(bean.getMobileData()) ? null : JSON.parseArray(bean.getMobileData(), String.class);
                    } else {
                        error = bean == null || TextUtils.isEmpty(bean.getMsg()) ? context.getString(R.string.server_error) : bean.getMsg();
                    }
                } catch (Exception e) {
                    // Any exception, from the network or from JSON parsing (including a malformed
                    // mobileData array), ends as the generic server_error.
                    error = context.getString(R.string.server_error);
                }
                // Copied into finals because the anonymous runnable can only capture effectively
                // final locals, and error and list are reassigned above.
                final String failure = error;
                final List<String> questions = list;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoading();
                        if (failure != null) {
                            view.showToast(failure);
                            view.showEmpty();
                        } else if (questions == null || questions.isEmpty()) {
                            view.showEmpty();
                        } else {
                            view.showQuestions(questions);
                        }
                    }
                });
            }
        }.start();
    }
}
