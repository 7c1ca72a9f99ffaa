/*
 * Runs an action-based liveness check with the CloudwalkSDK. onCreate initialises the SDK and a
 * sound pool on background threads and picks a random action order. createContentView and
 * onViewCreated size a 4:3 camera preview and open the camera, and onPreviewFrame feeds each frame
 * to the SDK. SDK callbacks arrive through detectInfo, detectReady and detectLivess, which post
 * numbered messages to FaceLiveHandler so prompts, sounds and the next cwStartLivess run on the
 * main thread. The counter completedActions picks the next prompt; when it equals actionCount, the
 * best face is Base64-encoded into the activity's FaceImageViewModel and the fragment navigates
 * up.
 */
package com.obdeto.esports.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import cn.cloudwalk.CloudwalkSDK;
import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;
import cn.cloudwalk.jni.FaceInfo;

import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.camera.CameraPreview;
import com.obdeto.esports.util.CameraUtils;
import com.obdeto.esports.util.DimenUtils;
import com.obdeto.esports.util.ToastUtils;
import com.obdeto.esports.viewmodel.FaceImageViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Acts as the SDK's face-info and liveness callback, the preview's frame callback and a navigation
 * listener, so one instance ties camera frames, detection results and the tip UI together.
 */
public class FaceLiveFragment extends BaseStepFragment implements NavController.OnDestinationChangedListener, FaceInfoCallback, LivessCallBack, CameraPreview.PreviewCallback {
    /**
     * Static so the static handler can set tip text; it is reassigned each time createContentView
     * inflates a layout.
     */
    private static TextSwitcher tipsSwitcher;
    private CameraPreview cameraPreview;
    /**
     * Plays one stream at a time; it is built on an io thread in onCreate and set to null after
     * release in onDestroyView, so every play call checks it for null first.
     */
    public SoundPool soundPool;
    /**
     * Maps SDK codes, both action codes and tip codes, to loaded sound ids; detectInfo and the
     * handler look up the incoming code here.
     */
    public Map<Integer, Integer> soundIds;
    /**
     * Created, given its callbacks and initialised on an io thread in onCreate; preview frames and
     * handler messages call into it afterwards.
     */
    CloudwalkSDK sdk;
    /**
     * 目标动作序列
     */
    public List<Integer> actionSequence;
    /**
     * 需要完成动作数
     */
    int actionCount = 3;
    /**
     * 已完成动作数
     */
    int completedActions;
    /**
     * 上一次显示提示的时间
     */
    private static long lastDetectTimeMillis;
    /**
     * 上一次检测code
     */
    private static int lastActionCode;
    /**
     * Read in createContentView, passed to the preview and used to choose the landscape or
     * portrait preview size.
     */
    private int orientation;
    /**
     * Front-facing when CameraUtils reports a front camera, otherwise back; onViewCreated opens
     * this id.
     */
    private int cameraId;
    /**
     * Kept so onDestroy can remove the listener that onCreate adds.
     */
    private NavController navController;
    /**
     * Built with the no-argument Handler constructor in onCreate, so it runs on that thread's
     * looper; every SDK callback reaches the UI through it, and onResume and onDestroy clear its
     * queue.
     */
    private FaceLiveHandler handler;

    /**
     * The sound plays only when the code differs from the previous one, so a run such as 2, 2, 2
     * plays its sound once; the code is still forwarded every time as message 102, where the
     * handler throttles the text.
     */
    @Override
    public void detectInfo(int code) {
        // Codes that arrive before onCreate has created the handler are dropped, sound included.
        if (handler != null) {
            // lastActionCode is static, so this comparison also spans earlier instances of this
            // fragment.
            if (lastActionCode != code) {
                if (soundPool != null) {
                    Integer soundId = soundIds.get(code);
                    // Codes with no entry in soundIds play nothing.
                    if (soundId != null) {
                        //method arg: soundID, leftVolume, rightVolume, priority, loop, rate
                        soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                }
                lastActionCode = code;
            }
            // Message.obtain reuses a pooled message; what 102 selects the tip branch and arg1
            // carries the code.
            Message message = Message.obtain();
            message.arg1 = code;
            message.what = 102;
            handler.sendMessage(message);
        }
    }

    /**
     * On the first call completedActions goes from 0 to 1, detection stops, and message 101 makes
     * the handler prompt actionSequence index 0, so this callback is what starts the action
     * sequence.
     */
    @Override
    public void detectReady() {
        // Increments are made under the class-wide lock, the same lock every counting branch of
        // detectLivess uses.
        synchronized (FaceLiveFragment.class) {
            completedActions++;
        }
        // Detection is stopped before the step message, so the handler begins the next action with
        // a fresh cwStartLivess.
        sdk.cwStopLivess();
        sendStepMessage();
    }

    @Override
    public void OnActionNotStandard(int i) {

    }

    @Override
    public void detectFaceInfo(FaceInfo[] faceInfos, int i) {

    }

    /**
     * Stops detection on every result. Codes 600 through 605 each count one completed action and
     * post message 101, while any other code only stops detection with no step message. The byte
     * array is not read.
     */
    @Override
    public void detectLivess(int i, byte[] bytes) {
        sdk.cwStopLivess();
        switch (i) {
            case 600:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            case 601:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            case 602:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            case 603:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            case 604:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            case 605:
                synchronized (FaceLiveFragment.class) {
                    completedActions++;
                }
                sendStepMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public void detectFinished() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navController = NavHostFragment.findNavController(this);
        //设置DestinationChanged监听器
        navController.addOnDestinationChangedListener(this);
        // SDK creation, callback registration and cwInit run on an io thread; the returned code is
        // handled on the main thread.
        disposables.add(Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            sdk = new CloudwalkSDK();
            //注册简单属性检测回调
            sdk.cwFaceInfoCallback(this);
            //注册活体检测回调
            sdk.cwLivessInfoCallback(this);
            int ret = sdk.cwInit(App.getInstance(), "YOUR_CLOUDWALK_LICENSE");
            emitter.onNext(ret);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Only an init result of 0 sets live detection, resets the liveness target and sets
            // the stage flag; any other result leaves the SDK unconfigured.
            if ((int) result == 0) {
                sdk.setWorkType(CloudwalkSDK.DetectType.LIVE_DETECT);
                //归零一下
                sdk.cwResetLivenessTarget();
                sdk.setStageflag(1);
            }
        }));
        App app = App.getInstance();
        // Sounds load on an io thread with no observeOn; detectInfo and the handler check
        // soundPool for null, so plays before loading finishes are skipped.
        disposables.add(Observable.create((ObservableOnSubscribe<Void>) emitter -> {
            soundIds = new HashMap<>();
            // One simultaneous stream on the music stream type; the third argument is this
            // constructor's source-quality value.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i1, int i2) {
                }
            });
            //开始检测提示语
            soundIds.put(103, soundPool.load(app, R.raw.facelive_start_tip, 1));
            //张嘴
            soundIds.put(1005, soundPool.load(app, R.raw.mouth, 1));
            //抬头
            soundIds.put(1002, soundPool.load(app, R.raw.head_up, 1));
            //点头
            soundIds.put(1003, soundPool.load(app, R.raw.head_down, 1));
            //向左摇头
            soundIds.put(1000, soundPool.load(app, R.raw.head_left, 1));
            //向右摇头
            soundIds.put(1001, soundPool.load(app, R.raw.head_right, 1));
            //眨眼
            soundIds.put(1004, soundPool.load(app, R.raw.eye, 1));
            //太远
            soundIds.put(2, soundPool.load(app, R.raw.too_far, 1));
            //离镜头太近
            soundIds.put(3, soundPool.load(app, R.raw.too_close, 1));
            //面对镜头
            soundIds.put(4, soundPool.load(app, R.raw.not_frontal, 1));
            // 头部稳定
            soundIds.put(5, soundPool.load(app, R.raw.not_stable, 1));
            // 环境太暗
            soundIds.put(6, soundPool.load(app, R.raw.too_dark, 1));
            // 环境太亮
            soundIds.put(7, soundPool.load(app, R.raw.too_bright, 1));
            // 面部居中 面对镜头
            soundIds.put(8, soundPool.load(app, R.raw.not_center, 1));
            // Codes 10 and 15 share the glasses sound, while the handler shows different tip
            // strings for them.
            soundIds.put(10, soundPool.load(app, R.raw.tip_glass, 1));
            soundIds.put(15, soundPool.load(app, R.raw.tip_glass, 1));
            //未检测到人脸
            soundIds.put(20002, soundPool.load(app, R.raw.no_face, 1));
        }).subscribeOn(Schedulers.io()).subscribe());
        //初始化目标动作序列
        List<Integer> actions = new ArrayList<>();
        // Candidate pool: two head-turn codes, 1000 and 1001, and two mouth or eye codes, 1005 and
        // 1004; prompts exist for 1002 and 1003 but they are not in the pool.
        actions.add(1005);
        actions.add(1000);
        actions.add(1001);
        actions.add(1004);

        // The mix of action groups is enforced only for counts from 2 to 4; other counts take the
        // first actionCount items of a single shuffle.
        if (1 < actionCount && actionCount <= 4) {
            boolean hasHead = false;
            if (actions.contains(1000) || actions.contains(1001)) {
                hasHead = true;
            }
            boolean hasEye = false;
            if (actions.contains(1005) || actions.contains(1004)) {
                hasEye = true;
            }
            // With the pool above both flags are true, so this branch runs. Any 3 of the 4 codes
            // must include one from each pair, so with actionCount 3 the loop ends after its first
            // shuffle: for example [1001, 1000, 1005, 1004] gives [1001, 1000, 1005], which has
            // 1001 and 1005.
            if (hasHead && hasEye) {
                //保证序列中同时包含转头动作和张嘴/眨眼动作
                boolean b = false;
                while (!b) {
                    Collections.shuffle(actions);
                    // The sublist is copied into a CopyOnWriteArrayList, so a later shuffle of
                    // actions does not change the chosen sequence.
                    actionSequence = new CopyOnWriteArrayList<>(actions.subList(0, actionCount));
                    b = (actionSequence.contains(1000) || actionSequence.contains(1001)) && (actionSequence.contains(1005) || actionSequence.contains(1004));
                }
            } else if (hasHead) {
                //保证序列中包含转头动作
                boolean b = false;
                while (!b) {
                    Collections.shuffle(actions);
                    actionSequence = new CopyOnWriteArrayList<>(actions.subList(0, actionCount));
                    b = actionSequence.contains(1000) || actionSequence.contains(1001);
                }
            } else if (hasEye) {
                //保证序列中包含张嘴或眨眼动作
                boolean b = false;
                while (!b) {
                    Collections.shuffle(actions);
                    actionSequence = new CopyOnWriteArrayList<>(actions.subList(0, actionCount));
                    b = actionSequence.contains(1005) || actionSequence.contains(1004);
                }
            } else {
                Collections.shuffle(actions);
                actionSequence = new CopyOnWriteArrayList<>(actions.subList(0, actionCount));
            }
        } else {
            Collections.shuffle(actions);
            actionSequence = new CopyOnWriteArrayList<>(actions.subList(0, actionCount));
        }

        // Created last, after the sequence exists; detectInfo drops any code received before this
        // line runs.
        handler = new FaceLiveHandler(FaceLiveFragment.this);
    }

    @Override
    protected View createContentView() {
        View alignFaceView = View.inflate(App.getInstance(), R.layout.layout_fragment_facelive, null);
        tipsSwitcher = alignFaceView.findViewById(R.id.ts_tips);
        // The switcher calls this factory for each of its child views, giving each 18sp orange
        // centred text.
        tipsSwitcher.setFactory(() -> {
            TextView textView = new TextView(App.getInstance());
            textView.setTextSize(18);
            textView.setTextColor(Color.parseColor("#FF9600"));
            textView.setGravity(Gravity.CENTER);
            return textView;
        });
        // The starting tip is set without animation; later tips go through setText.
        tipsSwitcher.setCurrentText(getString(R.string.face_live_tips));
        DisplayMetrics metrics = new DisplayMetrics();
        // Full display metrics; widthPixels feeds the portrait size and heightPixels the landscape
        // size.
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        cameraPreview = alignFaceView.findViewById(R.id.preview);
        orientation = requireContext().getResources().getConfiguration().orientation;
        cameraPreview.setScreenOrientation(orientation);
        // The preview sends each frame to onPreviewFrame.
        cameraPreview.setCWPreviewCallback(this);
        //设置默认前置
        if (CameraUtils.hasFrontCamera()) {
            cameraPreview.setCaremaId(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraPreview.setCaremaId(Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        // Landscape: the preview fills the window height below the status bar with a 640:480
        // width, e.g. 1080 − 63 = 1017 px high gives 1017 × 640 / 480 = 1356 px wide by integer
        // division, aligned to the parent's left.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int windowHeight = metrics.heightPixels - DimenUtils.getStatusBarHeight(App.getInstance());
            int defaultWidth = windowHeight * 640 / 480;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(defaultWidth, windowHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cameraPreview.setLayoutParams(layoutParams);
        } else {
            if (requireContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                boolean hasMenuKey = ViewConfiguration.get(App.getInstance()).hasPermanentMenuKey();
                boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                boolean hasNavigationBar = !(hasMenuKey || hasBackKey);
                if (hasNavigationBar) {
                    Resources resources = requireActivity().getResources();
                    int resourceId = resources.getIdentifier("navigation_bar_height",
                            "dimen", "android");
                    //获取NavigationBar的高度
                    resources.getDimensionPixelSize(resourceId);
                }
                // Portrait: the preview spans the screen width with a 480:640 height, e.g. 1080 px
                // wide gives 1080 × 640 / 480 = 1440 px high.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * 1.0 * 640 / 480));
                cameraPreview.setLayoutParams(layoutParams);
            }
        }
        return alignFaceView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setStep(2);
        // Camera.open runs on a computation thread and the preview starts on the main thread once
        // the camera is assigned; no camera is opened when the preview already holds one.
        if (cameraPreview != null) {
            //在后台线程打开相机，完成后回到主线程
            disposables.add(cameraPreview.camera == null ? Observable.create((ObservableOnSubscribe<Camera>) emitter -> {
                //获取Camera实例
                emitter.onNext(Camera.open(cameraId));
            }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(camera -> {
                        cameraPreview.camera = camera;
                        cameraPreview.startPreview();
                    }) : null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops pending step and tip messages and delayed cwStartLivess calls before frames flow
        // again.
        handler.removeCallbacksAndMessages(null);
        // Frames reach the SDK only between onResume and onPause.
        cameraPreview.setPushFrame(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        cameraPreview.setPushFrame(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The preview is stopped before the camera is released, and the field is nulled so
        // onViewCreated opens a new camera if the view is recreated.
        if (cameraPreview != null && cameraPreview.camera != null) {
            cameraPreview.stopPreview();
            cameraPreview.camera.release();
            cameraPreview.camera = null;
        }
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
        // clear disposes the current subscriptions but keeps the container usable, so
        // onViewCreated can add to it if the view is recreated; onDestroy disposes it for good.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Forwards every preview frame with its size, orientation and type while pushing is enabled.
     */
    @Override
    public void onPreviewFrame(byte[] frame, int width, int height, int orientation, int type) {
        sdk.cwPushFrame(frame, width, height, 5, orientation, type);
    }

    /**
     * Message 101 tells the handler to prompt the next action or, once enough actions are counted,
     * finish.
     */
    private void sendStepMessage() {
        handler.sendEmptyMessage(101);
    }


    /**
     * Holds the fragment weakly so queued messages do not keep a destroyed fragment alive; it
     * handles message 101 for steps and message 102 for tips.
     */
    public static final class FaceLiveHandler extends Handler {
        private final WeakReference<FaceLiveFragment> fragmentRef;

        /**
         * Constructor
         *
         * @param fragment the outer class to hold as WeakReference
         */
        public FaceLiveHandler(FaceLiveFragment fragment) {
            // WeakReference to the outer class's instance.
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceLiveFragment fragment = fragmentRef.get();
            // Messages arriving after the fragment has been collected are dropped.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case 101:
                    // With actionCount 3 the flow ends on the third increment: detectReady makes 1
                    // and prompts index 0, the next counted result makes 2 and prompts index 1,
                    // and the one after makes 3, which reaches this branch.
                    if (fragment.actionCount == fragment.completedActions) {
                        if (fragment.cameraPreview != null) {
                            // Frames stop first, so no new frame reaches the SDK after the flow
                            // ends.
                            fragment.cameraPreview.setPushFrame(false);
                        }
                        // The clipped best face is preferred; the original best face is the
                        // fallback when it is null or empty.
                        byte[] bytes = fragment.sdk.cwGetClipedBestFace();
                        if (bytes == null || bytes.length <= 0) {
                            bytes = fragment.sdk.cwGetOriBestFace();
                        }
                        if (bytes != null && bytes.length > 0) {
                            String image = Base64.encodeToString(bytes, Base64.DEFAULT);
                            // The activity scope lets other fragments of the same activity read
                            // the image after navigateUp.
                            FaceImageViewModel faceImageViewModel = new ViewModelProvider(fragment.requireActivity()).get(FaceImageViewModel.class);
                            faceImageViewModel.imageString = image;
                            NavController navController = NavHostFragment.findNavController(fragment);
                            navController.navigateUp();
                        } else {
                            // When neither image is available the flow restarts at the first
                            // action: frames resume and completedActions is set to 1, so index 0
                            // is prompted again.
                            ToastUtils.show("未获取到人脸信息，请重新检测");
                            fragment.cameraPreview.setPushFrame(true);
                            fragment.completedActions = 1;
                            int action = fragment.actionSequence.get(fragment.completedActions - 1);
                            String prompt = "";
                            switch (action) {
                                case 1005:
                                    prompt = "请张一张嘴";
                                    break;
                                case 1000:
                                    prompt = "请向左缓慢转头";
                                    break;
                                case 1001:
                                    prompt = "请向右缓慢转头";
                                    break;
                                case 1004:
                                    prompt = "请眨一眨眼";
                                    break;
                                case 1002:
                                    prompt = "请抬一抬头";
                                    break;
                                case 1003:
                                    prompt = "请点一点头";
                                    break;
                                default:
                                    break;
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            // Step label prefix: one marker when completedActions is 1 and another
                            // for every later step.
                            if (fragment.completedActions == 1) {
                                stringBuilder.append("\u2776").append(":");
                            } else {
                                stringBuilder.append("\u2777").append(":");
                            }
                            stringBuilder.append(prompt);
                            tipsSwitcher.setText(stringBuilder.toString());
                            if (fragment.soundPool != null) {
                                fragment.soundPool.play(fragment.soundIds.get(action), 1f, 1f, 0, 0, 1f);
                            }
                            // Detection of the prompted action starts 100 ms after the prompt;
                            // only the four pooled action codes have a start call.
                            switch (action) {
                                case 1005:
                                    fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1005), 100);
                                    break;
                                case 1000:
                                    fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1000), 100);
                                    break;
                                case 1001:
                                    fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1001), 100);
                                    break;
                                case 1004:
                                    fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1004), 100);
                                    break;
                            }
                        }
                    } else {
                        // A count of n prompts actionSequence index n - 1, e.g. completedActions 2
                        // prompts index 1.
                        int action = fragment.actionSequence.get(fragment.completedActions - 1);
                        String prompt = "";
                        switch (action) {
                            case 1005:
                                prompt = "请张一张嘴";
                                break;
                            case 1000:
                                prompt = "请向左缓慢转头";
                                break;
                            case 1001:
                                prompt = "请向右缓慢转头";
                                break;
                            case 1004:
                                prompt = "请眨一眨眼";
                                break;
                            case 1002:
                                prompt = "请抬一抬头";
                                break;
                            case 1003:
                                prompt = "请点一点头";
                                break;
                            default:
                                break;
                        }
                        // Same label, sound and delayed start as the retry path above, but without
                        // touching frames or the counter.
                        StringBuilder stringBuilder = new StringBuilder();
                        if (fragment.completedActions == 1) {
                            stringBuilder.append("\u2776").append(":");
                        } else {
                            stringBuilder.append("\u2777").append(":");
                        }
                        stringBuilder.append(prompt);
                        tipsSwitcher.setText(stringBuilder.toString());
                        if (fragment.soundPool != null) {
                            fragment.soundPool.play(fragment.soundIds.get(action), 1f, 1f, 0, 0, 1f);
                        }
                        switch (action) {
                            case 1005:
                                fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1005), 100);
                                break;
                            case 1000:
                                fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1000), 100);
                                break;
                            case 1001:
                                fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1001), 100);
                                break;
                            case 1004:
                                fragment.handler.postDelayed(() -> fragment.sdk.cwStartLivess(1004), 100);
                                break;
                        }
                    }
                    break;
                case 102:
                    int code = msg.arg1;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Code 0 is ignored until some tip has been shown, since lastDetectTimeMillis
                    // is still 0 then.
                    if (code == 0 && lastDetectTimeMillis == 0) {
                        break;
                    }
                    // Tips change at most once per second: after a tip at 5000 ms, a code at 5600
                    // ms is dropped and one at 6100 ms is shown. The timestamp is static and is
                    // updated even for codes with no case, which then hold off tips for the next
                    // second.
                    if (currentTimeMillis - lastDetectTimeMillis > 1000) {
                        lastDetectTimeMillis = currentTimeMillis;
                        switch (code) {
                            case 0:
                                // Codes 0 and 8 show the same not-centred text.
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_not_center));
                                break;
                            case 2:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_too_far));
                                break;
                            case 3:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_too_close));
                                break;
                            case 4:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_not_frontal));
                                break;
                            case 5:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_not_stable));
                                break;
                            case 6:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_too_dark));
                                break;
                            case 7:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_too_bright));
                                break;
                            case 8:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_not_center));
                                break;
                            case 10:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_face_shield));
                                break;
                            case 15:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_glass));
                                break;
                            case 20002:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facelive_tip_no_face));
                                break;
                            // 20007 has a tip string but no entry in soundIds, so detectInfo plays
                            // nothing for it.
                            case 20007:
                                tipsSwitcher.setText(App.getInstance().getResources().getString(R.string.facedectfail_appid));
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 当导航目的地发生改变时回调
     */
    @Override
    public void onDestinationChanged(@NonNull NavController navController, @NonNull NavDestination destination, @Nullable Bundle arguments) {
        // Only logs the current destination; no fragment state changes here.
        Log.d("!!!!!!", "onDestinationChanged: " + navController.getCurrentDestination());
    }

    /**
     * Releases the SDK, disposes pending work when any remains, and detaches the listener that was
     * added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing queued messages and delayed runnables before cwDestory keeps a pending
        // cwStartLivess from reaching the destroyed SDK.
        handler.removeCallbacksAndMessages(null);
        if (sdk != null) {
            sdk.cwDestory();
        }
        if (disposables.size() > 0) {
            // Unlike the clear in onDestroyView, dispose also disposes anything added to the
            // container afterwards.
            disposables.dispose();
        }
        //移除导航监听
        if (navController != null) {
            navController.removeOnDestinationChangedListener(this);
        }
    }
}
