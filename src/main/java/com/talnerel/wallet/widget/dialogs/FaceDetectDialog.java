/*
 * Shows a dialog with a camera preview in which a liveness SDK captures the user's face.
 * onCreateView inflates the layout and adjusts the host window; onActivityCreated builds the
 * preview surface and overlay, initialises the SDK and creates the presenter. The presenter's
 * listener posts a captured picture on EventBus, or opens a retry/cancel controller on failure.
 * onResume chooses what to do from roundView's status, and in its last branch opens the camera on
 * the stored surface holder and starts verification. onStop releases the presenter and the SDK and
 * resets isFirstResume and sdkReleased, so the next such resume re-initialises the SDK before
 * reopening the camera.
 */
package com.talnerel.wallet.widget.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.talnerel.liveness.controller.FaceDetectController;
import com.talnerel.liveness.detect.LivenessDetector;
import com.talnerel.liveness.presenter.LivenessPresenter;
import com.talnerel.liveness.util.LivenessReleaser;
import com.talnerel.liveness.util.LivenessSdk;
import com.talnerel.liveness.view.FaceDetectRoundView;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.Event;

import org.greenrobot.eventbus.EventBus;

public class FaceDetectDialog extends AppCompatDialogFragment {
    private String logTag = this.getClass().getName();

    private View rootView;

    private LivenessPresenter presenter;

    private FaceDetectRoundView roundView;

    private ImageView previewImage;
    private ImageView closeButton;

    private SurfaceHolder previewHolder;

    private FaceDetectController faceController;
    /**
     * Assigned only here, so every onStop also releases the SDK and sets sdkReleased.
     */
    private boolean releaseOnStop = true;
    /**
     * Lets onResume open the camera once per visible period; onStop sets it back to true after
     * releasing the presenter.
     */
    private boolean isFirstResume = true;
    /**
     * True after onStop has called LivenessReleaser.release(), until the SDK is initialised again.
     */
    private boolean sdkReleased = false;

    public FaceDetectDialog() {
        super();
    }

    private String getResourceString(int resourceId){
        return getActivity().getResources().getString(resourceId);
    }

    /**
     * Returns true while a controller is already showing or the activity is finishing, which turns
     * startDetection into a no-op instead of stacking a second controller or showing one on a
     * closing activity.
     */
    private boolean isBusy(){
        if(faceController != null && faceController.isShowing())
            return true;
        return getActivity().isFinishing();
    }

    @Override
    @Nullable
    public final View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        prepareView(savedInstanceState);
        rootView = inflater.inflate(R.layout.dialog_face_detect, container, false);
        // Brightness and keep-screen-on go to the host activity's window, not the dialog's own;
        // screenBrightness is a fraction from 0 to 1.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.screenBrightness = 0.7843138F;
        getActivity().getWindow().setAttributes(params);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return rootView;
    }

    private void prepareView(Bundle savedInstanceState){
    }

    /**
     * Sizes the SurfaceView and the overlay ImageView identically, from the full display size
     * times SURFACE_RATIO cast to int (fractions truncated), and centres both in the camera frame
     * so a shown bitmap covers exactly the live preview.
     */
    private void initViews(View view) {
        DisplayMetrics dm;
        {
            dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        FrameLayout surfaceFrameLayout = (FrameLayout) view.findViewById(R.id.camera_surface);

        roundView = (FaceDetectRoundView) view.findViewById(R.id.detect_round_view);
        roundView.setViewMode(FaceDetectRoundView.ViewMode.MODE_DIALOG);

        SurfaceView preview =  new SurfaceView(getActivity());
        preview.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(screenWidth * FaceDetectRoundView.SURFACE_RATIO),
                (int)(screenHeight * FaceDetectRoundView.SURFACE_RATIO),
                Gravity.CENTER));
        surfaceFrameLayout.addView(preview);

        // Added after the surface, so the FrameLayout draws it on top; it stays GONE until
        // showPreview gets a bitmap.
        previewImage = new ImageView(getActivity());
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(
                (int)(screenWidth * FaceDetectRoundView.SURFACE_RATIO),
                (int)(screenHeight * FaceDetectRoundView.SURFACE_RATIO),
                Gravity.CENTER));
        surfaceFrameLayout.addView(previewImage);
        previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage.setVisibility(View.GONE);

        // The presenter receives this holder in onResume when the camera is opened.
        previewHolder = preview.getHolder();

        closeButton = view.findViewById(R.id.iv_close);
    }

    private void bindListeners(){
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void setupLayout(){
    }

    private void prepareData() {
    }

    private void prepareListeners() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView, where rootView is only just assigned; roundView
        // and previewHolder must exist before onResume reads them.
        initViews(rootView);
        bindListeners();
        setupLayout();
        prepareData();
        prepareListeners();
        // The SDK is initialised before the presenter is built on top of it.
        LivenessSdk.init(getActivity());
        // The captured face goes to the face-pay screen as event 5, as the Baidu dialog sends it.
        presenter = new LivenessPresenter(getActivity(), new LivenessDetector.Listener() {
            @Override
            public void onFaceCaptured(byte[] picture) {
                EventBus.getDefault().post(new Event<byte[]>(5, picture));
            }

            @Override
            public void onFailed(String message) {
                // The detector's message becomes the controller's tip text; if a controller is
                // already showing, isBusy drops this failure.
                startDetection(message, null);
            }
        });
    }

    public static FaceDetectDialog newInstance(Bundle bundle){
        FaceDetectDialog fragment = new FaceDetectDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Status 1 leaves everything as is, status 0 stops the presenter and shows the detection
        // controller, and any other status starts verification and opens the camera.
        if (roundView.getCurrentStatus() == 1) {
            //不做事儿
        } else if (roundView.getCurrentStatus() == 0) {
            showPreview(null, false);

            //重新开始探测
            startDetection(getResourceString(R.string.face_detect_tips_detection), null);
        } else {
            // Posted to roundView, so startVerify runs on the UI thread after this resume call
            // returns rather than inside it.
            roundView.post(this::startVerify);

            if (isFirstResume) {
                isFirstResume = false;
                // Re-initialises the SDK that onStop released before the camera is opened on it.
                if (sdkReleased) {
                    sdkReleased = false;
                    LivenessSdk.init(getActivity());
                }
                presenter.openCamera(previewHolder);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the dialog to 85% of display width and 67% of height, truncated; a 1080x2340
        // display gives 918x1567.
        getDialog().getWindow().setLayout((int)(dm.widthPixels *0.85), (int)(dm.heightPixels *0.67));  //重设Dialog大小
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops and releases the presenter first, then marks the next resume as a first one so the
        // camera is reopened.
        releaseDetector();
        isFirstResume = true;
        if(releaseOnStop){
            LivenessReleaser.release();
            sdkReleased = true;
        }
    }

    /**
     * Builds a fresh controller each time: cancel closes it and the whole dialog, retry closes
     * only the controller. Both callers pass a null expression.
     */
    private void startDetection(String tips, String expression) {
        if(this.isBusy())
            return;
        faceController = new FaceDetectController(getActivity());
        faceController.init();
        faceController.setOnCancelListener(this::onCancelClick);
        faceController.setOnRetryListener(this::onRetryClick);

        faceController.setExpression(expression);
        faceController.setTips(tips);
        faceController.show();
    }

    private void releaseDetector() {
        // presenter stays null until onActivityCreated has run.
        if (presenter != null) {
            presenter.setRunning(false);
            presenter.release();
        }
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    private void onCancelClick(View view) {
        faceController.dismiss();
        this.dismiss();
    }

    private void onRetryClick(View view) {
        faceController.dismiss();
    }

    /**
     * With no bitmap the presenter is stopped, with stopDetection passed on; with a bitmap the
     * overlay shows it over the live surface.
     */
    private void showPreview(Bitmap image, boolean stopDetection){
        if (image == null) {
            presenter.stop(stopDetection);
        } else {
            previewImage.setImageBitmap(image);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private void requestVerify(){
        presenter.verify();
    }

    /**
     * Public entry point that forwards through requestVerify to the presenter's verify.
     */
    public void startVerify(){
        requestVerify();
    }
}
