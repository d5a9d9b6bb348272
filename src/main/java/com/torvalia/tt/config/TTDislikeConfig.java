/*
 * Lets an integrator customize the dislike flow of ads. An implementer of onConfigAdDislike fills
 * an AdDislikeBuilder with a custom dialog and an activity-plus-callback pair, and AdDislike
 * copies those values when it is built. The show action is attached to AdDislike separately after
 * construction, and showDislikeDialog hands off to it. DislikeInteractionCallback receives show,
 * cancel and selection events.
 */
package com.torvalia.tt.config;

import android.app.Activity;

import com.torvalia.adsdk.lib.component.PtgDislikeDialogAbstract;
import com.torvalia.adsdk.lib.config.PtgConfig;

import java.lang.ref.WeakReference;

public interface TTDislikeConfig extends PtgConfig {
    void onConfigAdDislike(AdDislikeBuilder builder);

    public static class AdDislike {
        /**
         * Held weakly so this object does not keep the activity alive. getInteractionActivity
         * yields null if no activity was set or if it has been collected.
         */
        private final WeakReference<Activity> interactionActivity;
        private final DislikeInteractionCallback interactionCallback;
        private final PtgDislikeDialogAbstract customDialog;
        /**
         * Not final, because it is attached later through setSupportDislikeDialogAction; until
         * then showDislikeDialog does nothing.
         */
        private ShowDislikeAction action;

        public AdDislike(AdDislikeBuilder builder) {
            this.interactionActivity = builder.activity;
            this.customDialog = builder.customDialog;
            this.interactionCallback = builder.interactionCallback;
        }

        public PtgDislikeDialogAbstract getCustomDialog() {
            return this.customDialog;
        }

        public Activity getInteractionActivity() {
            return this.interactionActivity == null ? null : this.interactionActivity.get();
        }

        public DislikeInteractionCallback getInteractionCallback() {
            return this.interactionCallback;
        }

        public void setSupportDislikeDialogAction(ShowDislikeAction showDislikeAction) {
            this.action = showDislikeAction;
        }

        /**
         * Returns true only when an action was registered and invoked, so on false a caller knows
         * no dialog was shown.
         */
        public boolean showDislikeDialog() {
            if (this.action != null) {
                this.action.showDislikeDialog();
                return true;
            } else {
                return false;
            }
        }
    }

    public interface ShowDislikeAction {
        void showDislikeDialog();
    }

    public static class AdDislikeBuilder {
        private WeakReference<Activity> activity;
        private PtgDislikeDialogAbstract customDialog;
        private DislikeInteractionCallback interactionCallback;

        public AdDislikeBuilder() {
        }

        public AdDislikeBuilder setCustomDialog(PtgDislikeDialogAbstract dialog) {
            this.customDialog = dialog;
            return this;
        }

        /**
         * Activity and callback are always set together, and the activity is wrapped in a new
         * WeakReference here.
         */
        public AdDislikeBuilder setInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
            this.activity = new WeakReference<>(activity);
            this.interactionCallback = callback;
            return this;
        }
    }

    public interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value, boolean enforce);

        void onShow();
    }
}
