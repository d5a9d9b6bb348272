// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform;

import android.graphics.Rect;
import android.util.Base64;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import standin.face.TestFace;

/**
 * Hands out the face config and the strategies that look at camera frames. A detection finds the
 * stand-in person's face in a frame; a liveness check asks for each configured action in turn, one
 * frame each, and ends with the best pictures. Without a face, both report no face until the
 * config's detection time runs out.
 */
public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private final FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public ILivenessStrategy getLivenessStrategyModule(ILivenessViewCallback viewCallback) {
        return new Liveness(viewCallback);
    }

    public IDetectStrategy getDetectStrategyModule() {
        return new Detect();
    }

    /** The capture as the SDK hands it over: picture maps keyed "kind_index_clarity". */
    static HashMap<String, ImageInfo> pictures(String kind, byte[] frame) {
        HashMap<String, ImageInfo> map = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            byte[] picture = TestFace.capture(frame == null ? null : shift(frame, i));
            float clarity = 0.9f - i * 0.05f;
            map.put(String.format(Locale.US, "%s_%d_%.2f", kind, i, clarity),
                    new ImageInfo(Base64.encodeToString(picture, Base64.NO_WRAP), clarity));
        }
        return map;
    }

    private static byte[] shift(byte[] frame, int by) {
        byte[] out = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            out[i] = (byte) (frame[i] + by);
        }
        return out;
    }

    private abstract static class Timed {
        long started;
        int degree;

        boolean timedOut() {
            long now = System.currentTimeMillis();
            if (started == 0) {
                started = now;
            }
            return now - started > INSTANCE.faceConfig.getTimeDetectModule();
        }

        public void setPreviewDegree(int degree) {
            this.degree = degree;
        }

        public void reset() {
            started = 0;
        }
    }

    private static final class Detect extends Timed implements IDetectStrategy {
        private IDetectStrategyCallback callback;
        private boolean done;

        @Override
        public void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void detectStrategy(byte[] frame) {
            if (done || callback == null) {
                return;
            }
            if (!TestFace.present()) {
                boolean out = timedOut();
                done = out;
                callback.onDetectCompletion(out ? FaceStatusNewEnum.DetectRemindCodeTimeout
                        : FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, out ? "检测超时" : "请将脸移入取景框", null, null);
                return;
            }
            done = true;
            callback.onDetectCompletion(FaceStatusNewEnum.OK, "非常好", pictures("crop", frame), pictures("src", frame));
        }

        @Override
        public void reset() {
            super.reset();
            done = false;
        }
    }

    private static final class Liveness extends Timed implements ILivenessStrategy {
        private final ILivenessViewCallback view;
        private ILivenessStrategyCallback callback;
        private List<LivenessTypeEnum> actions = new ArrayList<>();
        private int next;
        private boolean done;
        private boolean sound;

        Liveness(ILivenessViewCallback view) {
            this.view = view;
        }

        @Override
        public void setLivenessStrategySoundEnable(boolean enable) {
            sound = enable;
        }

        @Override
        public void setLivenessStrategyConfig(List<LivenessTypeEnum> types, Rect previewRect, Rect detectRect,
                                              ILivenessStrategyCallback callback) {
            this.actions = types == null ? new ArrayList<>() : new ArrayList<>(types);
            this.callback = callback;
        }

        @Override
        public void livenessStrategy(byte[] frame) {
            if (done || callback == null) {
                return;
            }
            if (!TestFace.present()) {
                boolean out = timedOut();
                done = out;
                callback.onLivenessCompletion(out ? FaceStatusNewEnum.DetectRemindCodeTimeout
                        : FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, out ? "检测超时" : "请将脸移入取景框", null, null, next);
                return;
            }
            if (next < actions.size()) {
                LivenessTypeEnum action = actions.get(next++);
                if (view != null) {
                    view.setCurrentLiveType(action);
                }
                callback.onLivenessCompletion(status(action), prompt(action), null, null, next);
                return;
            }
            done = true;
            if (view != null) {
                view.animStop();
            }
            callback.onLivenessCompletion(FaceStatusNewEnum.OK, "非常好", pictures("crop", frame), pictures("src", frame), next);
        }

        @Override
        public void reset() {
            super.reset();
            next = 0;
            done = false;
            if (view != null) {
                view.viewReset();
            }
        }

        private static FaceStatusNewEnum status(LivenessTypeEnum action) {
            switch (action) {
                case Eye:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveEye;
                case Mouth:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveMouth;
                case HeadUp:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLivePitchUp;
                case HeadDown:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLivePitchDown;
                case HeadLeft:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYawLeft;
                case HeadRight:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYawRight;
                default:
                    return FaceStatusNewEnum.FaceLivenessActionTypeLiveYaw;
            }
        }

        private static String prompt(LivenessTypeEnum action) {
            switch (action) {
                case Eye:
                    return "眨眨眼";
                case Mouth:
                    return "张张嘴";
                case HeadUp:
                    return "缓慢抬头";
                case HeadDown:
                    return "缓慢低头";
                case HeadLeft:
                    return "向左缓慢转头";
                case HeadRight:
                    return "向右缓慢转头";
                default:
                    return "摇摇头";
            }
        }
    }
}
