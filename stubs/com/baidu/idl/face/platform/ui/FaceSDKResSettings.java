// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.ui;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sets the face config up for a liveness check (with actions) or a plain detection (none). */
public final class FaceSDKResSettings {
    private static boolean initialized;

    private FaceSDKResSettings() {
    }

    public static void initializeResId() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setFaceConfig(FaceConfig config, boolean withActions) {
        if (config == null) {
            return;
        }
        List<LivenessTypeEnum> actions = withActions
                ? Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadRight)
                : new ArrayList<>();
        config.setLivenessTypeList(actions);
        config.setLivenessRandom(false);
        config.setSound(true);
    }
}
