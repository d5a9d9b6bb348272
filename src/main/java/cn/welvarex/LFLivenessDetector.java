/*
 * Runs an on-device liveness check over camera frames. Each call to detectLiveness, once a
 * listener is set and the scan has not timed out, decodes a frame to a bitmap and runs the face
 * model on a 160x160 copy. It then filters the frame by face score, face count, eye spacing,
 * framing and brightness, runs the 64x64 head-pose model and applies a check for the first motion
 * in the list. A passed motion is removed and the listener is told the next one, while a failure
 * goes to detectFail with an error code. Passing frames are mirrored, blur-scored and collected in
 * resultArrayList; when no motions remain, they go to the listener and the first image is posted
 * to a remote hack-detection service. Buffers, output arrays, blink latches and the timer are
 * shared instance state, so setLfDetectProgressListener and initDetection must precede
 * detectLiveness.
 */
package cn.welvarex;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import cn.welvarex.liveness.bean.FrameImage;
import cn.welvarex.liveness.bean.LFLivenessHackResult;
import cn.welvarex.liveness.bean.LFLivenessImageResult;
import cn.welvarex.liveness.enums.LFLivenessComplexity;
import cn.welvarex.liveness.enums.LFLivenessDetectorError;
import cn.welvarex.liveness.enums.LFLivenessMotion;
import cn.welvarex.liveness.enums.LFLivenessOutputType;
import cn.welvarex.liveness.listener.LFDetectProgressListener;
import cn.welvarex.liveness.listener.LFNetworkCallback;
import cn.welvarex.liveness.transformation.AffineJNI;
import cn.welvarex.liveness.utils.LFBitmapUtils;
import cn.welvarex.liveness.utils.LogDebug;
import cn.welvarex.liveness.utils.Util;
import cn.welvarex.liveness.utils.net.LFHttpRequestUtils;
import cn.welvarex.liveness.utils.net.LFLivenessHackParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

import org.tensorflow.liteliveness.c;

/**
 * One instance holds three loaded models and the state of one liveness session, and every call
 * reuses the same buffers and output arrays, so calls for two frames must not overlap.
 */
public class LFLivenessDetector implements ILivenessDetector {

    private static final String TAG = LFLivenessDetector.class.getSimpleName();
    private static final int DIM_BATCH_SIZE = 1;
    /**
     * The face model input is 160x160 pixels with 3 float channels; at 4 bytes per float the
     * buffer in initFaceModel is 160*160*3*4 = 307200 bytes.
     */
    private static final int DIM_IMG_SIZE_Y = 160;
    private static final int DIM_IMG_SIZE_X = 160;
    /**
     * The head-pose and eye models share a 64x64 input, giving buffers of 64*64*3*4 = 49152 bytes.
     */
    private static final int DIM_IMG_SIZE_X_64 = 64;
    private static final int DIM_IMG_SIZE_Y_64 = 64;
    private static final int DIM_PIXEL_SIZE = 3;
    /**
     * Face input channels are mapped by (v - 127.5) / 127.5, so 0 becomes -1.0, 255 becomes 1.0
     * and 128 becomes about 0.0039.
     */
    private static final float IMAGE_MEAN = 127.5f;
    private static final float IMAGE_STD = 127.5f;
    /**
     * With mean 0 and std 1 the pose and eye inputs keep raw channel values from 0.0 to 255.0.
     */
    private static final float POSE_IMAGE_MEAN = 0.f;
    private static final float POSE_IMAGE_STD = 1.f;

    private LFDetectProgressListener mLfDetectProgressListener;
    private boolean isDebug;
    /**
     * Pending motions in order; index 0 is the motion being checked, and a passed motion is
     * removed from this list, which after initDetection is the caller's own list object.
     */
    private ArrayList<LFLivenessMotion> mMotionList;
    private Context mContext;
    private LFLivenessOutputType mOutputType;

    /**
     * Frames kept for the final callback and upload: each successful frame of an action motion,
     * plus at most one NO_POSE frame.
     */
    private ArrayList<LFLivenessImageResult> resultArrayList;
    /**
     * Blur score of every frame passed to saveResult, in order; isPeaceful reads only its last
     * four entries and initDetection clears it.
     */
    private ArrayList<Double> blurScoreList;
    private c mTfLiveFaceLite;
    private c mTfLivePoseLite;
    private c mTfLiveEyeLite;

    /**
     * Direct buffers in native byte order holding the normalized RGB floats given to the models;
     * each is rewound and fully refilled on every use.
     */
    private ByteBuffer mImgData;
    private ByteBuffer mImgDataPose = null;
    private ByteBuffer mImgDataEyes = null;

    private float BLUR_THRESHOLD;
    // 默认亮度上下阈值
    private static final int BRIGHT_LOW_THRESHOLD = 40;
    private static final int BRIGHT_HIGH_THRESHOLD = 250;

    /**
     * Scan timeout in seconds; zero or less turns the timeout off in isScanTimeOut.
     */
    private int mTimeout = -1;
    /**
     * Start of the current motion's time window in milliseconds, reset by initDetection and after
     * each passed motion.
     */
    private long mStartDetectTime = 0;
    private LFLivenessComplexity mComplexity;

    /**
     * Scratch pixel arrays sized to the resized bitmaps (160*160 and 64*64 ints) that getPixels
     * fills.
     */
    private int[] mIntValues  = new int[DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y];
    private int[] mIntValuesPose  = new int[DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64];
    private int[] mIntValuesEyes = new int[DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64];


    /**
     * Face-model output arrays for 1080 entries, registered in mOutputs under indexes 0 to 3 and
     * read by precessDetections after each run.
     */
    private float[] mBoxes;
    private float[] mKeyPoints;
    private float[] mClasses;
    private float[] mAnchors;

    /**
     * Row [0][0] feeds the shake check and row [0][1] the nod check, and both feed the
     * facing-the-screen gates.
     */
    private float [][]mPoses = null;
    /**
     * Read as [0][0] open score and [0][1] closed score, as the strings built in detectEyes label
     * them.
     */
    private float [][]mEyes = null;
    /**
     * Latches that stay set across frames until initDetection clears them; a blink passes once
     * both have been set, in either order.
     */
    private boolean mOpenEyes = false;
    private boolean mCloseEyes = false;

    /**
     * Result object for the frame in progress, replaced at the start of each detectLiveness call
     * and filled by the checks, showErrorTip and saveResult.
     */
    private LFLivenessImageResult currentFrame;
    /**
     * Bitmap decoded in the current detectLiveness call, used by saveResult when the frame it
     * receives has no data.
     */
    private Bitmap mFrameBitmap;
    /**
     * Area of the face box as a fraction of the frame, reset to 0 per frame, so failures reported
     * before the box is measured pass 0 to the listener.
     */
    private float mFaceProportion = 0;
    private HashMap<Integer, Object> mOutputs = new HashMap<>();
    private HashMap<Integer, Object> mOutputsPose = new HashMap<>();
    private HashMap<Integer, Object> mOutputsEyes = new HashMap<>();

    /**
     * Accepted eye spacing in dp, inclusive at both ends; these fields are static, so values set
     * by one constructor stay in effect for instances built later.
     */
    private static int EYE_LOW_DISTANCE = 70;
    private static int EYE_HIGH_DISTANCE = 140;

    /**
     * Copies the options, where eye distances of 0 or less leave the current limits as they are,
     * then loads the face, pose and eye models in that order; an asset that cannot be opened makes
     * the constructor throw IllegalArgumentException.
     */
    public LFLivenessDetector(DetectorOptions options) {
        resultArrayList = new ArrayList<>();
        blurScoreList = new ArrayList<>();

        mContext = options.getContext();
        mMotionList = options.getMotions();
        mComplexity = options.getComplexity();
        mTimeout = options.getTimeout();
        mOutputType = options.getOutputType();
        isDebug = options.isDebug();
        BLUR_THRESHOLD = options.getBlurThreshold();
        if (options.getEyeLowDistance() > 0) {
            EYE_LOW_DISTANCE = options.getEyeLowDistance();
        }
        if (options.getEyeHighDistance() > 0) {
            EYE_HIGH_DISTANCE = options.getEyeHighDistance();
        }
        initFaceModel();
        initPoseModel();
        initEyeModel();
    }

    private void initFaceModel(){
        // A null return means the asset could not be opened or mapped, and it is turned into an
        // exception so the face model field is never left unset after construction.
        MappedByteBuffer model = loadModelFile(mContext, "live_face.model");
        if(model == null){
            throw new IllegalArgumentException("人脸模型初始化失败");
        }
        /**
         * type 1 live_face
         * type 2 live_head_pose
         * type 3 live_eye_pose
         */
        mTfLiveFaceLite = new c(model, 1);

        // Output sizes: 1080 boxes of 2 floats, 1080 key-point sets of 21 floats, 1080
        // single-float classes and 1080 anchors of 2 floats; the same arrays are kept for every
        // frame.
        mBoxes = new float[1080 * 2];
        mKeyPoints = new float[1080 * 21];
        mClasses = new float[1080];
        mAnchors = new float[1080 * 2];

        mOutputs.put(0, mBoxes);
        mOutputs.put(1, mKeyPoints);
        mOutputs.put(2, mClasses);
        mOutputs.put(3, mAnchors);

        // Input buffer of 1*1*160*160*3*4 = 307200 bytes, in native order.
        mImgData = ByteBuffer.allocateDirect(1 * DIM_BATCH_SIZE * DIM_IMG_SIZE_X * DIM_IMG_SIZE_Y * DIM_PIXEL_SIZE * 4);
        mImgData.order(ByteOrder.nativeOrder());
    }

    private void initPoseModel(){
        MappedByteBuffer model = loadModelFile(mContext, "live_head_pose.model");
        if(model == null){
            throw new IllegalArgumentException("姿态模型初始化失败");
        }
        // One row of three floats for the batch size of 1.
        mPoses = new float [DIM_BATCH_SIZE][3];
        mOutputsPose.put(0, mPoses);
        mTfLivePoseLite = new c(model, 2);
        mImgDataPose = ByteBuffer.allocateDirect(1 * DIM_BATCH_SIZE * DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64 * DIM_PIXEL_SIZE * 4);
        mImgDataPose.order(ByteOrder.nativeOrder());
    }

    private void initEyeModel() {
        MappedByteBuffer model = loadModelFile(mContext, "live_eye_pose.model");
        if(model == null){
            throw new IllegalArgumentException("眨眼模型初始化失败");
        }
        mTfLiveEyeLite = new c(model, 3);
        // One row of two floats, read as open and closed scores by the eye checks.
        mEyes = new float [DIM_BATCH_SIZE][2];
        mOutputsEyes.put(0, mEyes);
        mImgDataEyes = ByteBuffer.allocateDirect(1 * DIM_BATCH_SIZE * DIM_IMG_SIZE_X_64 * DIM_IMG_SIZE_Y_64 * DIM_PIXEL_SIZE * 4);
        mImgDataEyes.order(ByteOrder.nativeOrder());
    }



    /**
     * Reports whether the last four blur scores are steady: their population standard deviation
     * must be below 0.5. While four or fewer scores are stored, the result is false. Example: 10,
     * 10.5, 10, 10.5 has mean 10.25 and each squared deviation 0.0625, so the deviation is
     * sqrt(0.0625) = 0.25 and the result is true.
     */
    private boolean isPeaceful() {
        boolean isOut = false;
        if (blurScoreList.size() > 4) {
            int len = blurScoreList.size();
            double x1 = blurScoreList.get(len - 4);
            double x2 = blurScoreList.get(len - 3);
            double x3 = blurScoreList.get(len - 2);
            double x4 = blurScoreList.get(len - 1);
            double avg = (x4 + x3 + x2 + x1) / 4;
            double st = Math.sqrt((Math.pow(avg - x1,2) + (Math.pow(avg - x4,2) + Math.pow(avg - x3,2) + Math.pow(avg - x2,2))) / 4);
            if (st < 0.5) {
                isOut = true;
            } else {
                isOut = false;
            }
        }
        return isOut;
    }
    /**
     *  将bitmap转为模型需要输入的参数
     * @param bitmap
     */
    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        // Returns without writing once close has released the buffer. The bitmap must already be
        // 160x160, since getPixels fills mIntValues in row order and the loops read exactly 25600
        // pixels.
        if (mImgData == null) {
            return;
        }
        // Rewinding sets the write position back to 0, so each frame overwrites the previous input
        // instead of running past the buffer's capacity.
        mImgData.rewind();
        bitmap.getPixels(mIntValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Convert the image to floating point.
        int pixel = 0;
        for (int i = 0; i < DIM_IMG_SIZE_X; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y; ++j) {
                final int val = mIntValues[pixel++];
                // Shifts by 16, 8 and 0 pick the red, green and blue bytes of the ARGB int, and
                // alpha is dropped.
                mImgData.putFloat((((val >> 16) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                mImgData.putFloat((((val >> 8) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
                mImgData.putFloat((((val) & 0xFF) - IMAGE_MEAN) / IMAGE_STD);
            }
        }
    }

    private void convertBitmapToByteBufferGesture(Bitmap bitmap) {
        // Same layout as convertBitmapToByteBuffer for the 64x64 head-pose input, with values left
        // unscaled since mean and std are 0 and 1.
        if (mImgDataPose == null) {
            return;
        }
        mImgDataPose.rewind();
        bitmap.getPixels(mIntValuesPose, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Convert the image to floating point.
        int pixel = 0;
        for (int i = 0; i < DIM_IMG_SIZE_X_64; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y_64; ++j) {
                final int val = mIntValuesPose[pixel++];
                mImgDataPose.putFloat((((val >> 16) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
                mImgDataPose.putFloat((((val >> 8) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
                mImgDataPose.putFloat((((val) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
            }
        }
    }

    private void convertBitmapToByteBufferEye(Bitmap bitmap) {
        // Fills the shared eye input; detectEyes and detectNoPose call it twice per frame, once
        // per crop, so each run of the eye model sees only the latest crop.
        if (mImgDataEyes == null) {
            return;
        }
        mImgDataEyes.rewind();
        bitmap.getPixels(mIntValuesEyes, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Convert the image to floating point.
        int pixel = 0;
        for (int i = 0; i < DIM_IMG_SIZE_X_64; ++i) {
            for (int j = 0; j < DIM_IMG_SIZE_Y_64; ++j) {
                final int val = mIntValuesEyes[pixel++];
                mImgDataEyes.putFloat((((val >> 16) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
                mImgDataEyes.putFloat((((val >> 8) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
                mImgDataEyes.putFloat((((val) & 0xFF) - POSE_IMAGE_MEAN) / POSE_IMAGE_STD);
            }
        }
    }

    /**
     * 加载离线模型
     * @param context
     * @param modelPath
     * @return
     */
    private MappedByteBuffer loadModelFile(Context context, String modelPath){
        // Maps the asset's byte range read-only, starting at its start offset and running for its
        // declared length; any IOException yields null, which the init methods turn into
        // IllegalArgumentException.
        try {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(modelPath);
            FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            FileChannel fileChannel = inputStream.getChannel();
            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            MappedByteBuffer modelFile = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
            byte[] buffer = new byte[modelFile.remaining()];
            modelFile.get(buffer, 0, buffer.length);
            return modelFile;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 判断人脸是否完整在屏幕内
     * @param landmarks
     * @return
     */
    private boolean faceInRect(float[] landmarks) {
        // Needs at least the 49 floats of one face record, and the six entries checked must each
        // lie within [0.02, 0.95]. Otherwise the face counts as partly outside the frame: an entry
        // of 0.97 fails, 0.5 passes.
        if (landmarks == null || landmarks.length < 49) {
            return false;
        } else if (landmarks[19] < 0.02f || landmarks[19] > 0.95f) {
            return false;
        } else if (landmarks[20] < 0.02f || landmarks[20] > 0.95f) {
            return false;
        } else if (landmarks[25] < 0.02f || landmarks[25] > 0.95f) {
            return false;
        } else if (landmarks[26] < 0.02f || landmarks[26] > 0.95f) {
            return false;
        } else if (landmarks[37] < 0.02f || landmarks[37] > 0.95f) {
            return false;
        } else if (landmarks[38] < 0.02f || landmarks[38] > 0.95f) {
            return false;
        }
        return true;
    }

    /**
     * Converts the bitmap to bytes and scores it natively; saveResultCircle keeps the frame with
     * the lower score.
     */
    private double getBlurScore(Bitmap bitmap) {
        byte[] local = LFBitmapUtils.getByteArrayByBitmap(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return AffineJNI.blurDetection(local, w, h);
    }

    /**
     * 按3:4的比例从中间裁剪头像，并缩放到480x640
     *
     * @param bitmap 原始bitmap
     * @return 裁剪后的bitmap，裁剪失败时返回原始bitmap
     */
    private Bitmap getFaceBitmap(Bitmap bitmap) {
        // Crops a centered band whose height is 4/3 of the width, then resizes to 480x640.
        // Example: 720x1280 gives proH 960 and offsetY 160, so rows 160 to 1119 are kept. A frame
        // shorter than 4/3 of its width makes offsetY negative and createBitmap throw, and the
        // catch returns the uncropped bitmap; a null bitmap returns null.
        Bitmap temp = null;
        try {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int proH = (int) (4.0 / 3 * width);
                int offsetY = (height - proH) / 2;
                temp = Bitmap.createBitmap(bitmap, 0, offsetY, width, proH);
                temp = LFBitmapUtils.getResizedBitmap(temp, 480, 640);
            }
        } catch (Exception e) {
            temp = bitmap;
        }
        return temp;
    }

    /**
     * 使用本地模型检测当前帧
     * @param frameImage
     * @param bitmap
     * @param motion
     * @return
     */
    private boolean detectWithLocalModel(FrameImage frameImage, Bitmap bitmap, LFLivenessMotion motion) {
        // Every early return goes through showErrorTip, which reports detectFail and returns
        // false; only preDetect can return true.
        boolean isDetect = false;
        if (mTfLiveFaceLite == null) {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.SDK_INIT_ERROR);
            return isDetect;
        }
        // The full-size bitmap is kept for preDetect, which crops the face and eyes at full
        // resolution; only the model input is shrunk to 160x160.
        Bitmap mBitmap = LFBitmapUtils.getResizedBitmap(bitmap, DIM_IMG_SIZE_X, DIM_IMG_SIZE_Y);
        convertBitmapToByteBuffer(mBitmap);
        mTfLiveFaceLite.a(new Object[]{mImgData}, mOutputs);
        float scoreStart = 0.99f;
        float scoreMin = 0.2f;
        int inputSize = 540;
        // precessDetections turns the four output arrays into one flat array with 49 values per
        // face, which faceNum below relies on.
        float[] results = AffineJNI.precessDetections(2, inputSize, scoreMin, mBoxes, mKeyPoints, mClasses, mAnchors);
        // The negated comparison also rejects NaN, so any score not above 0.99 is reported as
        // NO_FACE; scoreMin 0.2 is used only by the native call.
        if (!(results[1] > scoreStart)) {
            // face score
            isDetect = showErrorTip(motion, LFLivenessDetectorError.NO_FACE);
            return isDetect;
        }
        // Example: 98 floats mean two faces. A second face fails NO_POSE outright, while other
        // motions report detectInterrupt(1) and keep checking with the first record.
        int faceNum = results.length / 49;
        if (faceNum > 1 && motion == LFLivenessMotion.NO_POSE) {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.MORE_THAN_ONE_FACE);
            return isDetect;
        }else if(faceNum > 1 && motion != LFLivenessMotion.NO_POSE){
            mLfDetectProgressListener.detectInterrupt(1);
        }
        // The result must have four values, used later as frame fractions: pose[0] and pose[2]
        // along the width, pose[1] and pose[3] along the height.
        float[] pose = AffineJNI.headPoseEstimationProcess(results, 1);
        if(pose == null || pose.length != 4){
            // bbox
            isDetect = showErrorTip(motion, LFLivenessDetectorError.NO_FACE);
            return isDetect;
        }
        // 更新人脸占屏幕的比例
        mFaceProportion = (pose[2] - pose[0]) * (pose[3] - pose[1]);
        // The gap between the two averages is a fraction of the frame, scaled by the screen width
        // in dp; a gap of 0.25 on a 360 dp wide screen gives 90, inside the default 70 to 140.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int dpiWidth = Util.px2dip(mContext, screenWidth);
        float leftEye = (results[19] + results[21] + results[39]) / 3f;
        float rightEye = (results[23] + results[25] + results[41]) / 3f;
        float differ = (rightEye - leftEye) * dpiWidth;
       if(differ > EYE_HIGH_DISTANCE){
            isDetect = showErrorTip(motion, LFLivenessDetectorError.LARGE_EYE_SPACING);
            return isDetect;
        }
        if(differ < EYE_LOW_DISTANCE){
            isDetect = showErrorTip(motion, LFLivenessDetectorError.SMALL_EYE_SPACING);
            return isDetect;
        }

        // Checked after eye spacing, so a face that is both cut off and at a wrong distance
        // reports the spacing error.
        if(!faceInRect(results)){
            isDetect = showErrorTip(motion, LFLivenessDetectorError.PART_OF_FACE);
            return isDetect;
        }
        isDetect = preDetect(frameImage, bitmap, motion, results, pose);
        return isDetect;
    }

    private boolean preDetect(FrameImage frameImage, Bitmap bitmap, LFLivenessMotion motion, float[] results, float[] pose) {
        // The pose values are fractions of the frame, so they are scaled by the full bitmap size.
        // Example: 480x640 with pose [0.25, 0.2, 0.75, 0.6] crops at x 120, y 128, 240 wide and
        // 256 high.
        int faceWidth = bitmap.getWidth();
        int faceHeight = bitmap.getHeight();
        float leftWidth = pose[2] * faceWidth - pose[0] * faceWidth;
        float bottomHeight = pose[3] * faceHeight - pose[1] * faceHeight;
        Bitmap brightBitmap = Bitmap.createBitmap(bitmap, (int)(pose[0]*faceWidth), (int)(pose[1] * faceHeight), (int)leftWidth, (int)bottomHeight);
        // Brightness is measured on the face crop only and must lie within 40 to 250 inclusive for
        // the frame to go on.
        long bright = LFBitmapUtils.getBrightScore(LFBitmapUtils.getByteArrayByBitmap(brightBitmap), brightBitmap.getWidth(), brightBitmap.getHeight());
        boolean isDetect = false;
        if (bright < BRIGHT_LOW_THRESHOLD) {// 光线太暗
            isDetect = showErrorTip(motion, LFLivenessDetectorError.BACKGROUND_TOO_DARK);
            return isDetect;
        }
        if (bright > BRIGHT_HIGH_THRESHOLD) {// 光线太亮
            isDetect = showErrorTip(motion, LFLivenessDetectorError.BACKGROUND_TOO_BRIGHT);
            return isDetect;
        }
        // The face crop, not the whole frame, is resized to 64x64 as the head-pose input;
        // mOutputsPose holds mPoses, which every branch below reads after this run.
        Bitmap mBitmap = LFBitmapUtils.getResizedBitmap(brightBitmap, DIM_IMG_SIZE_X_64, DIM_IMG_SIZE_Y_64);
        convertBitmapToByteBufferGesture(mBitmap);
        mTfLivePoseLite.a(new Object[]{mImgDataPose}, mOutputsPose);

        // Motions other than these five return false without calling the listener.
        switch (motion) {
            case BLINK:
                isDetect = detectEyes(frameImage, bitmap, results, motion);
                break;
            case OPEN_MOUTH:
                isDetect = detectOpenMouth(frameImage, motion, results);
                break;
            case NOD_HEAD:
                isDetect = detectNodHead(frameImage, motion);
                break;
            case NO_POSE:
                isDetect = detectNoPose(frameImage, results, bitmap, motion);
                break;
            case SHAKE_HEAD:
                isDetect = detectShakeHead(frameImage, motion);
                break;
            default:
                break;
        }
        return isDetect;
    }

    /**
     * Facing-the-screen gate: mPoses[0][0] must lie within [-7, 23] and mPoses[0][1] within [-20,
     * 10], both ends inclusive, before any eye crop is made.
     */
    private boolean detectEyes(FrameImage frameImage, Bitmap bitmap, float[] results, LFLivenessMotion motion) {
        boolean isDetect;
        if (Math.abs(mPoses[0][0] - 8) > 15
                || Math.abs(mPoses[0][1] + 5) > 15) {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.FACING_THE_SCREEN_ERROR);
            return isDetect;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Crop size from face-record entries: the width is 1.2 times a horizontal gap and the
        // height 1.6 times a vertical gap, both in pixels, centered on entries 39 and 40. On a
        // 480-wide frame a gap of 0.1 gives L = 57.6, truncated to 57 pixels.
        double L = (results[11] - results[7]) * bitmapWidth * 1.2;
        double U = (results[40] - results[10]) * bitmapHeight * 1.6;

        int X = (int) (bitmapWidth * results[39] - L / 2);
        int Y = (int) (bitmapHeight * results[40] - U / 2);
        Bitmap tmp = Bitmap.createBitmap(bitmap, X, Y, (int) L, (int) U);
        Bitmap eyeBmp = LFBitmapUtils.getResizedBitmap(tmp, 64, 64);

        convertBitmapToByteBufferEye(eyeBmp);
        mTfLiveEyeLite.a(new Object[]{mImgDataEyes}, mOutputsEyes);

        // && binds tighter than ||, so this reads (open latched and the first crop's open score
        // above the threshold) or (closed latched and its closed score above it); such a frame is
        // reported as BLINK_ERROR before the second crop, with the latches unchanged.
        if (mOpenEyes && (mEyes[0][0] > mComplexity.getBlinkValue())
                || (mCloseEyes && (mEyes[0][1] > mComplexity.getBlinkValue()))) {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.BLINK_ERROR);
            return isDetect;
        }

        // The eye model output is tied to the single mEyes array, so the first crop's scores are
        // copied out before the second run, after which mEyes is read again for the second crop.
        float[][] imgsLeft = new float[mEyes.length][mEyes[0].length];
        for (int k = 0; k < mEyes.length; k++) {
            System.arraycopy(mEyes[k], 0, imgsLeft[k], 0, mEyes[k].length);
        }
        currentFrame.setLeftEye("开：" + imgsLeft[0][0] + "|闭：" + imgsLeft[0][1]);
        double Ltmp = (results[17] - results[13]) * bitmapWidth * 1.2;
        double Utmp = (results[42] - results[16]) * bitmapHeight * 1.6;

        int Xtmp = (int) (bitmapWidth * results[41] - Ltmp / 2);
        int Ytmp = (int) (bitmapHeight * results[42] - Utmp / 2);
        Bitmap tmpBmp = Bitmap.createBitmap(bitmap, Xtmp, Ytmp, (int) Ltmp, (int) Utmp);
        Bitmap eyeBmpTmp = LFBitmapUtils.getResizedBitmap(tmpBmp, 64, 64);
        convertBitmapToByteBufferEye(eyeBmpTmp);
        mTfLiveEyeLite.a(new Object[]{mImgDataEyes}, mOutputsEyes);

        currentFrame.setRightEye("开：" + mEyes[0][0] + "|闭：" + mEyes[0][1]);
        // A state latches only when both crops exceed getBlinkValue in the same frame; one frame
        // can set both latches if all four scores are above it.
        if ((mEyes[0][1] > mComplexity.getBlinkValue()) && (imgsLeft[0][1] > mComplexity.getBlinkValue())) {
            mCloseEyes = true;
        }
        if ((mEyes[0][0] > mComplexity.getBlinkValue()) && (imgsLeft[0][0] > mComplexity.getBlinkValue())) {
            mOpenEyes = true;
        }
        // Success needs both latches, possibly set in different frames; saveResult keeps the frame
        // because setActionSuccess is called first.
        if(mOpenEyes && mCloseEyes){
            currentFrame.setActionSuccess(true);
            saveResult(frameImage, motion);
            isDetect = true;
        }else{
            isDetect = showErrorTip(motion, LFLivenessDetectorError.BLINK_ERROR);
        }
        return isDetect;
    }

    /**
     * Same gate as detectEyes but with strict bounds, so a first value of exactly -7 or 23 fails
     * here. The frame passes only with the mouth not open, both eye crops scoring open above
     * getBlinkValue and steady recent blur scores.
     */
    private boolean detectNoPose(FrameImage frameImage, float[] results, Bitmap bitmap, LFLivenessMotion motion) {
        boolean isDetect;
        if (Math.abs(mPoses[0][0] - 8) < 15
                && Math.abs(mPoses[0][1] + 5) < 15) {
            // Entries 7 to 48 of the face record, 42 floats, go to the mouth measure, whose degree
            // is compared with the blink threshold from mComplexity.
            float[] keyPoints = new float[42];
            System.arraycopy(results, 7, keyPoints, 0, keyPoints.length);
            boolean isOpenMouth = AffineJNI.getOpenMouthDegrees(keyPoints) > mComplexity.getBlinkValue();
            if(isOpenMouth){
                isDetect = showErrorTip(motion, LFLivenessDetectorError.FACING_THE_SCREEN_ERROR);
                return isDetect;
            }

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            double L = (results[11] - results[7]) * bitmapWidth * 1.2;
            double U = (results[40] - results[10]) * bitmapHeight * 1.6;

            int X = (int) (bitmapWidth * results[39] - L / 2);
            int Y = (int) (bitmapHeight * results[40] - U / 2);

            Bitmap tmp = Bitmap.createBitmap(bitmap, X, Y, (int) L, (int) U);
            Bitmap eyeBmp = LFBitmapUtils.getResizedBitmap(tmp, 64, 64);

            convertBitmapToByteBufferEye(eyeBmp);
            mTfLiveEyeLite.a(new Object[]{mImgDataEyes}, mOutputsEyes);
            // The first crop's open score must exceed the threshold before the second crop is
            // built.
            if(mEyes[0][0] <= mComplexity.getBlinkValue()){
                isDetect = showErrorTip(motion, LFLivenessDetectorError.BLINK_FACING_THE_SCREEN_ERROR);
                return isDetect;
            }
            double Ltmp = (results[17] - results[13]) * bitmapWidth * 1.2;
            double Utmp = (results[42] - results[16]) * bitmapHeight * 1.6;

            int Xtmp = (int) (bitmapWidth * results[41] - Ltmp / 2);
            int Ytmp = (int) (bitmapHeight * results[42] - Utmp / 2);
            Bitmap tmpBmp = Bitmap.createBitmap(bitmap, Xtmp, Ytmp, (int) Ltmp, (int) Utmp);
            Bitmap eyeBmpTmp = LFBitmapUtils.getResizedBitmap(tmpBmp, 64, 64);

            convertBitmapToByteBufferEye(eyeBmpTmp);
            mTfLiveEyeLite.a(new Object[]{mImgDataEyes}, mOutputsEyes);
            if(mEyes[0][0] > mComplexity.getBlinkValue()){
                // isPeaceful runs before saveResult adds this frame's blur score, so the
                // steadiness test covers only frames saved earlier; the frame is saved whether or
                // not the test passes.
                boolean isPeaceful = isPeaceful();
                currentFrame.setRightEye(String.valueOf(mEyes[0][0]));
                saveResult(frameImage, motion);
                if (isPeaceful) {
                    isDetect = true;
                } else {
                    isDetect = showErrorTip(motion, LFLivenessDetectorError.SHAKE_MOBILE);
                }
            }else{
                isDetect = showErrorTip(motion, LFLivenessDetectorError.BLINK_FACING_THE_SCREEN_ERROR);
            }
        }else{
            isDetect = showErrorTip(motion, LFLivenessDetectorError.FACING_THE_SCREEN_ERROR);
        }
        return isDetect;
    }

    private boolean detectShakeHead(FrameImage frameImage, LFLivenessMotion motion) {
        boolean isDetect;
        // Passes the pose row and the shake threshold to the native check; the value recorded on
        // currentFrame is mPoses[0][0].
        boolean isShakeHead = AffineJNI.newShakeHeadDetection(mPoses[0], mComplexity.getShakeHeadValue());
        currentFrame.setShakeValue(mPoses[0][0] + "阈值：" + mComplexity.getShakeHeadValue());
        if (isShakeHead) {
            currentFrame.setActionSuccess(true);
            saveResult(frameImage, motion);
            isDetect = true;
        } else {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.SHAKE_HEAD_ERROR);
        }
        return isDetect;
    }

    private boolean detectNodHead(FrameImage frameImage, LFLivenessMotion motion) {
        boolean isDetect;
        // Same shape as detectShakeHead, with the nod threshold and mPoses[0][1] recorded.
        boolean isNodHead = AffineJNI.newNodHeadDetection(mPoses[0], mComplexity.getNodHeadValue());
        currentFrame.setNodValue(mPoses[0][1] + "阈值：" + mComplexity.getNodHeadValue());
        if (isNodHead) {
            currentFrame.setActionSuccess(true);
            saveResult(frameImage, motion);
            isDetect = true;
        } else {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.NOD_HEAD_ERROR);
        }
        return isDetect;
    }

    private boolean detectOpenMouth(FrameImage frameImage, LFLivenessMotion motion, float[] results) {
        boolean isDetect;
        // Copies entries 7 to 48 of the face record; unlike detectNoPose, the threshold here is
        // getMouthValue and the native call decides the pass.
        float[] keyPoints = new float[42];
        System.arraycopy(results, 7, keyPoints, 0, keyPoints.length);
        boolean isOpenMouth = AffineJNI.newOpenMouthDetection(keyPoints, mComplexity.getMouthValue());
        currentFrame.setMouthValue(isOpenMouth + "阈值：" + mComplexity.getMouthValue());
        if (isOpenMouth) {
            currentFrame.setActionSuccess(true);
            saveResult(frameImage, motion);
            isDetect = true;
        } else {
            isDetect = showErrorTip(motion, LFLivenessDetectorError.OPEN_MOUTH_ERROR);
        }

        return isDetect;
    }


    /**
     * Drops the buffers and result lists and closes the three model objects. The listener is
     * cleared, so a later detectLiveness call returns at once before touching the released fields.
     */
    @Override
    public void close() {
        mBoxes = null;
        mKeyPoints = null;
        mClasses = null;
        mAnchors = null;
        mPoses = null;
        mImgData = null;
        mImgDataPose = null;
        mIntValues = null;
        mIntValuesPose = null;
        resultArrayList.clear();
        blurScoreList.clear();
        mLfDetectProgressListener = null;

        mTfLiveFaceLite.close();
        mTfLiveFaceLite = null;

        mTfLiveEyeLite.close();
        mTfLiveEyeLite = null;

        mTfLivePoseLite.close();
        mTfLivePoseLite = null;
    }

    /**
     * Each call starts a fresh currentFrame; with no listener nothing else happens, and once the
     * current motion's window exceeds the timeout only detectTimeout is called. frameImage is
     * decoded directly, while originalImage is first passed through rotateYUV420Degree270; a call
     * with neither image returns silently.
     */
    @Override
    public void detectLiveness(FrameImage frameImage, FrameImage originalImage) {
        currentFrame = new LFLivenessImageResult();
        mFaceProportion = 0;
        if (mLfDetectProgressListener != null) {
            if (isScanTimeOut()) {
                mLfDetectProgressListener.detectTimeout();
                return;
            }else{
                Bitmap bitmap;
                if (frameImage != null && frameImage.getImage() != null) {
                    bitmap = LFBitmapUtils.NV21ToRGBABitmap(frameImage.getImage(), frameImage.getHeight(), frameImage.getWidth());
                } else if (originalImage != null && originalImage.getImage() != null) {
                    byte[] rawData = LFBitmapUtils.rotateYUV420Degree270(originalImage.getImage(), originalImage.getWidth(), originalImage.getHeight());
                    bitmap = LFBitmapUtils.NV21ToRGBABitmap(rawData, originalImage.getHeight(), originalImage.getWidth());
                } else {
                    return;
                }
                mFrameBitmap = bitmap;
                LFLivenessMotion currentMotion = mMotionList.get(0);

                // originalImage, not frameImage, is what reaches saveResult through
                // detectWithLocalModel.
                boolean isSuccess = detectWithLocalModel(originalImage, bitmap, currentMotion);
                // 如果已经检测成功，则移除并继续返回下一个动作
                if (isSuccess) {
                    mMotionList.remove(0);
                    mStartDetectTime = System.currentTimeMillis();
                    // After the last motion the listener gets livenessFinishAndStartHackRequest
                    // from postHackRequest instead of detectSuccess.
                    if(mMotionList.isEmpty()){
                        postHackRequest();
                    }else{
                        currentMotion = mMotionList.get(0);
                        mLfDetectProgressListener.detectSuccess(currentMotion, mFaceProportion);
                    }
                }
            }
        }

    }


    /**
     * Must follow setLfDetectProgressListener, since it calls detectStart on the listener straight
     * away, and the list must not be empty. Clearing the latches, stored frames and blur scores
     * and restarting the timer keeps a new session from carrying over those fields from the
     * previous one.
     */
    @Override
    public void initDetection(ArrayList<LFLivenessMotion> livenessMotionList) {
        mMotionList = livenessMotionList;
        mOpenEyes = false;
        mCloseEyes = false;
        mStartDetectTime = System.currentTimeMillis();
        resultArrayList.clear();
        blurScoreList.clear();
        // 开始监测动作前，调用检测开始
        mLfDetectProgressListener.detectStart(mMotionList.get(0));
    }

    @Override
    public void setDebug(boolean debug) {
        this.isDebug = debug;
    }

    @Override
    public void setLfDetectProgressListener(LFDetectProgressListener onDetectListener) {
        this.mLfDetectProgressListener = onDetectListener;
    }

    /**
     * 保存当前帧的检测结果
     * @param frameImage
     * @param motion
     */
    private void saveResult(FrameImage frameImage, LFLivenessMotion motion) {
        // A frame with data is passed through rotateYUV420Degree270 and decoded here; otherwise
        // the bitmap already decoded in detectLiveness is reused.
        Bitmap bitmap;
        if (frameImage != null && frameImage.getImage() != null) {
            byte[] rotated = LFBitmapUtils.rotateYUV420Degree270(frameImage.getImage(), frameImage.getWidth(), frameImage.getHeight());
            bitmap = LFBitmapUtils.NV21ToRGBABitmap(rotated, frameImage.getHeight(), frameImage.getWidth());
        } else {
            bitmap = mFrameBitmap;
        }
        // The blur score is taken before mirroring and stored both in blurScoreList for isPeaceful
        // and on the frame for saveResultCircle.
        double blurScore = getBlurScore(bitmap);
        blurScoreList.add(blurScore);

        // 水平镜像翻转
        Matrix m = new Matrix();
        // Scale -1 on x flips the image horizontally; both stored images come from this mirrored
        // bitmap, the proto image as the 480x640 crop and the image at full size.
        m.setScale(-1, 1);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        currentFrame.setProtoImage(LFBitmapUtils.getBytesByBitmap(getFaceBitmap(bitmap)));
        currentFrame.setImage(LFBitmapUtils.getBytesByBitmap(bitmap));
        currentFrame.setMotion(motion);
        currentFrame.setBlurScore(blurScore);

        // The four action motions keep each successful frame, NO_POSE keeps the one frame with the
        // lowest blur score, and any other motion stores nothing in the list.
        switch (motion) {
            case BLINK:
            case NOD_HEAD:
            case OPEN_MOUTH:
            case SHAKE_HEAD:
                saveResultSuccess();
                break;
            case NO_POSE:
                saveResultCircle();
                break;
            default:
                return;
        }
    }

    /**
     * 保存动作成功的帧
     */
    private void saveResultSuccess() {
        // The action checks set success before calling saveResult, so on those paths the frame is
        // added.
        if (currentFrame.isActionSuccess()) {
            resultArrayList.add(currentFrame);
        }
    }

    /**
     * 动作：无动作
     * 保存模糊度分数最低的一帧
     */
    private void saveResultCircle() {
        // Uses the last frame whose motion matches. A lower blur score replaces it at the same
        // index, while an equal or higher one is dropped: with 3.2 stored, a new 2.8 swaps in and
        // a new 3.5 leaves the old frame.
        int index = -1;
        // 查找相同动作已保存的帧
        for (int i = 0; i < resultArrayList.size(); i++) {
            if (resultArrayList.get(i).getMotion() == currentFrame.getMotion()) {
                index = i;
            }
        }
        if (index == -1) {
            resultArrayList.add(currentFrame);
        } else {
            LFLivenessImageResult tempSaverItem = resultArrayList.get(index);
            if(tempSaverItem.getBlurScore() > currentFrame.getBlurScore()){
                resultArrayList.remove(tempSaverItem);
                resultArrayList.add(index, currentFrame);
            }
        }
    }

    /**
     * 回调检测失败并记录错误提示
     * @param livenessMotion 动作
     * @param livenessDetectorError  错误类型
     * @return 始终为false
     */
    private boolean showErrorTip(LFLivenessMotion livenessMotion, LFLivenessDetectorError livenessDetectorError) {

        // The listener is set here because detectLiveness runs the checks only when one exists.
        // The current mFaceProportion is reported, still 0 when the failure came before the face
        // box was measured; returning false lets callers pass the result straight on.
        mLfDetectProgressListener.detectFail(livenessMotion, livenessDetectorError, mFaceProportion);
        currentFrame.setErrorTip(livenessDetectorError.getValue() + "-" + livenessDetectorError.getErrorTip());
        return false;
    }

    private boolean isScanTimeOut() {
        // Example: mTimeout 10 ends the scan once more than 10000 ms have passed since
        // mStartDetectTime; 0 or less never ends it.
        if(mTimeout > 0 && System.currentTimeMillis() - mStartDetectTime > mTimeout * 1000){
            return true;
        }
        return false;
    }

    /**
     * 采集保存结束后，统一上传
     */
    private void postHackRequest() {
        // With no stored frames nothing is reported or sent. SINGLE_IMAGE passes only the first
        // stored frame to the listener, and any other type passes all of them.
        if (resultArrayList.size() == 0) {
            return;
        }
        final LFLivenessImageResult[] result;
        if (LFLivenessOutputType.SINGLE_IMAGE.equals(mOutputType)) {
            result = new LFLivenessImageResult[1];
            result[0] = resultArrayList.get(0);
        } else {
            result = resultArrayList.toArray(new LFLivenessImageResult[]{});
        }

        if (mLfDetectProgressListener != null) {
            mLfDetectProgressListener.livenessFinishAndStartHackRequest(result);
        }
        // Only the first stored frame's full mirrored image is uploaded, whatever the output type.
        byte[] imageData = resultArrayList.get(0).getImage();
        String url = LFHttpRequestUtils.getHost() + "/sdk/hackness/selfie_hack_detect";
        // Each callback path ends in one call to hackLiveFail or hackLiveSuccess, skipped if the
        // listener has since been cleared, for example by close.
        LFNetworkCallback liveCallback= (new LFNetworkCallback(){
            @Override
            public void completed(String responseBody) {
                LogDebug.d("request success：" + responseBody);
                // An empty body fails with a fixed message; an unparsable body fails with another,
                // and a status other than "OK" fails with the status itself.
                if(TextUtils.isEmpty(responseBody)){
                    if (mLfDetectProgressListener != null) {
                        mLfDetectProgressListener.hackLiveFail(result, "请求失败");
                    }
                    return;
                }
                LFLivenessHackResult hackResult = LFLivenessHackParser.getLivenessHackResultFromJsonStr(responseBody);
                if (hackResult == null) {
                    if (mLfDetectProgressListener != null) {
                        mLfDetectProgressListener.hackLiveFail(result, "数据解析失败");
                    }
                } else if (!"OK".equals(hackResult.getStatus())) {
                    if (mLfDetectProgressListener != null) {
                        mLfDetectProgressListener.hackLiveFail(result, hackResult.getStatus());
                    }
                } else if (mLfDetectProgressListener != null) {
                    mLfDetectProgressListener.hackLiveSuccess(result, hackResult);
                }
            }

            @Override
            public void failed(int httpStatusCode, String message) {
                // HTTP or transport errors forward the message to the listener along with the same
                // result array.
                LogDebug.d("request error：httpStatusCode：" + httpStatusCode + "  " + message);
                if (mLfDetectProgressListener != null) {
                    mLfDetectProgressListener.hackLiveFail(result, message);
                }
            }
        });
        // The app id and secret come from static fields of LFLivenessSDK.
        LFHttpRequestUtils.postDecodeData(url, LFLivenessSDK.mAppId, LFLivenessSDK.mAppSecret, imageData, liveCallback);
    }
}
