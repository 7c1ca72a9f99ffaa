/*
 * Runs a verification flow of ID number entry, face capture on another screen and an unlock
 * request. The user types or dictates an ID number, which onClick checks locally before navigating
 * to the face-live screen. When the fragment resumes with a face image in the activity-scoped
 * FaceImageViewModel, it submits an encrypted unlock request through submitUnlock. The server's
 * code selects the outcome: success, a name-entry mode that reuses the input box and resubmits, a
 * confirm dialog that resubmits with another status, or a failure message. Speech recognition is
 * set up on a background thread in onCreate, handed to a dialog activity on demand and released in
 * onDestroy.
 */
package com.obdeto.esports.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.baidu.speech.core.BDSSDKLoader;
import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.bdaudio.asr.BaiduAsrManager;
import com.obdeto.esports.bdaudio.asr.listener.AsrEventListener;
import com.obdeto.esports.bdaudio.asr.listener.AsrListenerAdapter;
import com.obdeto.esports.bdaudio.asr.listener.AsrParams;
import com.obdeto.esports.bdaudio.view.AsrDialogParams;
import com.obdeto.esports.bdaudio.view.BaiduASRDigitalDialog;
import com.obdeto.esports.entity.AppCheckFaceReq;
import com.obdeto.esports.entity.AppCheckFaceResult;
import com.obdeto.esports.network.RetrofitClient;
import com.obdeto.esports.crypto.DesEncryptor;
import com.obdeto.esports.util.IdCardChecker;
import com.obdeto.esports.util.SpUtils;
import com.obdeto.esports.util.TextUtil;
import com.obdeto.esports.util.ToastUtils;
import com.obdeto.esports.view.CardNumberWatcher;
import com.obdeto.esports.view.CommonDialog;
import com.obdeto.esports.view.CommonDialog$Builder$4;
import com.obdeto.esports.viewmodel.FaceImageViewModel;
import com.obdeto.esports.viewmodel.UnlockViewModel;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VerificationFragment extends BaseStepFragment implements View.OnClickListener {

    /**
     * Device info from the navigation arguments, passed through unchanged as the request's params.
     */
    private String params;
    LinearLayout inputLayout;
    LinearLayout unlockingLayout;
    ProgressBar progressBar;
    TextView unlockTipText;
    EditText idCardInput;
    ImageView unlockStatusIcon;
    TextView faceLiveResult;
    ImageView voiceInputIcon;
    /**
     * Set when the server asks for a name; the input box then holds a name instead of an ID
     * number, and onResume stops submitting on its own.
     */
    boolean nameMode = false;
    /**
     * Holds the ID number last entered or restored from SpUtils; every request sends it, name-mode
     * requests included.
     */
    String idCardNumber;
    TextView inputTitle;
    /**
     * Cached confirm dialog for code 300; its continue action sets this back to null so the next
     * 300 reply builds a new one.
     */
    CommonDialog failDialog;
    TextWatcher idCardWatcher;
    /**
     * Becomes true on the first server reply so that returning to this screen does not send the
     * request again.
     */
    boolean faceCheckDone = false;
    private TextView idCardTips;
    private Button nextButton;

    // Asr Fields
    BaiduAsrManager asrManager;
    AsrParams asrListener;
    String asrTempDir;
    /**
     * When the arguments ask for it, onCreate jumps straight to the face-live screen and then
     * clears this flag.
     */
    private boolean needsNavigation;

    private UnlockViewModel viewModel;

    @Override
    protected final View createContentView() {
        View contentView = View.inflate(App.getContext(), R.layout.verification_fragment, null);
        inputLayout = contentView.findViewById(R.id.ll_input);
        unlockingLayout = contentView.findViewById(R.id.ll_unlocking);
        unlockStatusIcon = contentView.findViewById(R.id.iv_unlock_status);
        faceLiveResult = contentView.findViewById(R.id.tv_face_live_result);
        progressBar = contentView.findViewById(R.id.pb_unlocking);
        unlockTipText = contentView.findViewById(R.id.tv_unlock_tip);
        idCardInput = contentView.findViewById(R.id.et_idcard);
        // Starts with capital-letter input for the ID number; name mode later switches to plain
        // text.
        idCardInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // The watcher is kept so that name mode can detach it before names are typed.
        idCardWatcher = CardNumberWatcher.attach(idCardInput);
        // 回显
        SpUtils spUtils = SpUtils.getInstance(App.getContext());
        // The saved ID is restored only when none is held yet; the success branch of submitUnlock
        // writes the value read here.
        if(TextUtils.isEmpty(idCardNumber)){
            String string = (String)spUtils.get("Card_ID", "");
            if(!TextUtils.isEmpty(string)){
                idCardInput.setText(string);
                idCardNumber=string;
            }
        }
        voiceInputIcon = contentView.findViewById(R.id.iv_voice_input);
        voiceInputIcon.setVisibility(View.VISIBLE);
        voiceInputIcon.setOnClickListener(this);
        idCardTips = contentView.findViewById(R.id.tv_idcard_input_tips);
        inputTitle = contentView.findViewById(R.id.tv_input_title);
        nextButton = contentView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化asr
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                AsrEventListener listener = new AsrEventListener();
                asrManager = new BaiduAsrManager(App.getContext(), listener);
                asrListener = new AsrParams();
                asrListener.addListener(new AsrEventListener());
                // Setup stops here if the static flag is false at this point; the exception is
                // only logged.
                if (!BaiduAsrManager.initialized) {
                    throw new RuntimeException("release() was called");
                }
                asrManager.eventListener = new AsrListenerAdapter(asrListener);
                asrManager.asr.registerListener(asrManager.eventListener);
                // Below Android 10 the temp directory sits under the shared external storage root;
                // from Android 10 on it goes under the app's own documents directory.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    asrTempDir = Environment.getExternalStorageDirectory() + "/com.obdeto.esports" + File.separatorChar + "baiduASR";
                } else {
                    File baseDir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    asrTempDir = new File(baseDir + "/baiduASR").getPath();
                }
                boolean succ = BDSSDKLoader.makeDir(asrTempDir);
                if (!succ) {
                    // Falls back once to an app-specific directory; if that also fails, setup
                    // aborts with the exception below.
                    asrTempDir = getActivity().getExternalFilesDir("baiduASR").getAbsolutePath();
                    succ = BDSSDKLoader.makeDir(asrTempDir);
                }
                if (!succ) {
                    throw new RuntimeException("创建临时目录失败 :" + asrTempDir);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Logger.e(e, "初始化语音识别异常"))
                .onErrorComplete()
                .subscribe();
        disposables.add(disposable);
        Bundle arguments = getArguments();
        // Without arguments, params stays null and needsNavigation stays false.
        if(arguments!=null){
            VerificationFragmentArgs args = VerificationFragmentArgs.fromBundle(arguments);
            params = args.getDeviceInfo();
            needsNavigation = args.getCheckLocalCardid();
        }
        // Navigation starts directly from onCreate, and the flag is cleared right after so
        // onResume runs its normal checks when the user comes back.
        if(needsNavigation){
            NavDirections directions = new ActionOnlyNavDirections(R.id.action_verificationFragment_to_faceLiveFragment);
            NavController navController = NavHostFragment.findNavController(this);
            NavOptions options = new NavOptions.Builder()
                    .setEnterAnim(R.anim.slide_in_right)
                    .setExitAnim(R.anim.slide_out_left)
                    .setPopEnterAnim(R.anim.slide_in_left)
                    .setPopExitAnim(R.anim.slide_out_right)
                    .build();
            navController.navigate(directions, options);
            needsNavigation = false;
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(UnlockViewModel.class);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Skips everything while a jump to the face-live screen is still flagged.
        if (needsNavigation) {
            return;
        }
        // After a server reply the screen keeps showing that reply instead of asking again.
        if (faceCheckDone) {
            return;
        }
        // The image comes from the activity-scoped model, so it survives the trip to the face-live
        // screen and back; onDestroy clears it.
        FaceImageViewModel faceImageViewModel = new ViewModelProvider(requireActivity()).get(FaceImageViewModel.class);
        String image = faceImageViewModel.imageString;
        // No image yet means the user still has to enter an ID, so step 1 and the input box are
        // shown.
        if (TextUtil.isEmpty(image)) {
            setStep(1);
            inputLayout.setVisibility(View.VISIBLE);
            unlockingLayout.setVisibility(View.GONE);
        } else {
            // In name mode nothing is sent here; the request waits for the user to press next.
            if (!nameMode) {
                setStep(2);
                inputLayout.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.VISIBLE);
                unlockStatusIcon.setVisibility(View.INVISIBLE);
                faceLiveResult.setVisibility(View.INVISIBLE);
                unlockTipText.setText("正在请求解锁，请稍后...");
                progressBar.setVisibility(View.VISIBLE);
                AppCheckFaceReq appCheckFaceReq = new AppCheckFaceReq();
                appCheckFaceReq.setParams(params);
                // If no ID is held, the saved value is used; it may be empty if none was ever
                // saved.
                if(TextUtils.isEmpty(idCardNumber)){
                    // 回显。
                    SpUtils spUtils = SpUtils.getInstance(App.getContext());
                    String string = (String)spUtils.get("Card_ID", "");
                    idCardNumber=string;
                }
                appCheckFaceReq.setIdCard(idCardNumber);
                appCheckFaceReq.setName("");
                appCheckFaceReq.setPics(image);
                // The automatic request uses status 2; name submissions and the continue action of
                // the code 300 dialog use status 1.
                appCheckFaceReq.setStatus(2);
                submitUnlock(appCheckFaceReq);
            }
        }
    }

    private void submitUnlock(AppCheckFaceReq appCheckFaceReq) {
        Gson gson = new Gson();
        // The request is serialized to JSON and DES-encrypted before it is sent as a single
        // parameter. An exception thrown while encrypting or building the call lands in the catch
        // below, not in onError.
        String paramsJson = gson.toJson(appCheckFaceReq);
        Logger.i("解锁请求 ===>  params:"+appCheckFaceReq.getParams()+",idCard:"+appCheckFaceReq.getIdCard()+",name:"+appCheckFaceReq.getName()+",pic<length>:"+appCheckFaceReq.getPics().length());
        try {
            String encryptParam = DesEncryptor.encrypt(paramsJson);
            RetrofitClient.getService().checkAppFace(encryptParam)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<AppCheckFaceResult>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Adding the subscription lets onDetach cancel a request that is still
                            // in flight.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(AppCheckFaceResult appCheckFaceResult) {
                            Logger.i("请求解锁结果：" + appCheckFaceResult.toString());
                            // Every reply first leaves name mode, so only a new 605 turns it back
                            // on, and marks the check as done for onResume.
                            nameMode = false;
                            faceCheckDone = true;
                            progressBar.setVisibility(View.INVISIBLE);
                            String code = appCheckFaceResult.getCode();
                            // Code 605 switches the input box to name entry: the ID text is
                            // cleared, input becomes plain text and the ID formatting watcher is
                            // removed so it does not reformat names.
                            if ("605".equals(code)) {
                                // 姓名模式
                                nameMode = true;
                                inputLayout.setVisibility(View.VISIBLE);
                                unlockingLayout.setVisibility(View.GONE);
                                inputTitle.setText("请输入姓名");
                                voiceInputIcon.setVisibility(View.GONE);
                                idCardInput.getText().clear();
                                idCardInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                if (idCardWatcher != null) {
                                    idCardInput.removeTextChangedListener(idCardWatcher);
                                }
                            } else if ("100".equals(code)) {
                                // 请求成功
                                SpUtils spUtils = SpUtils.getInstance(App.getContext());
                                spUtils.put("Card_ID",idCardNumber);
                                setStep(3);
                                unlockTipText.setText("发送解锁请求成功！");
                                unlockTipText.setTextColor(Color.GREEN);
                                unlockStatusIcon.setVisibility(View.VISIBLE);
                                unlockStatusIcon.setImageResource(R.drawable.success_face);
                                faceLiveResult.setVisibility(View.VISIBLE);
                                faceLiveResult.setText("解锁成功");
                                unlockTipText.setVisibility(View.INVISIBLE);

                            } else {
                                // 失败原因
                                String msg = appCheckFaceResult.getMsg();
                                // Code 300 asks the user to confirm: cancel shows the failure
                                // state, while continue resends the same request with status 1.
                                if ("300".equals(code)) {
                                    if(failDialog==null){
                                        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity())
                                                .setMessage(msg)
                                                .setTitle(R.string.text_notice);
                                        CommonDialog.DialogClickListener cancelListener = new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick() {
                                                failDialog.cancel();
                                                // 结束
                                                unlockStatusIcon.setVisibility(View.VISIBLE);
                                                unlockStatusIcon.setImageResource(R.drawable.fail_face);
                                                faceLiveResult.setVisibility(View.VISIBLE);
                                                faceLiveResult.setTextColor(Color.RED);
                                                faceLiveResult.setText("解锁失败");
                                                unlockTipText.setVisibility(View.GONE);
                                            }
                                        };
                                        CommonDialog.getCancelButton(builder.dialog).setVisibility(View.VISIBLE);
                                        CommonDialog.getCancelButton(builder.dialog).setText(R.string.text_cancel);
                                        // The cancel button gets its click handler by wrapping
                                        // cancelListener with this builder in
                                        // CommonDialog$Builder$4.
                                        CommonDialog.getCancelButton(builder.dialog).setOnClickListener(new CommonDialog$Builder$4(builder, cancelListener));
                                        builder = builder.setOtherButton(R.string.text_continue, new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClick() {
                                                // Clearing the cache first means a second 300 reply
                                                // builds a new dialog around the resent request.
                                                failDialog = null;
                                                appCheckFaceReq.setStatus(1);
                                                submitUnlock(appCheckFaceReq);
                                            }
                                        });
                                        CommonDialog.getHeadImage(builder.dialog).setVisibility(View.GONE);
                                        CommonDialog.getTitleView(builder.dialog).setVisibility(View.GONE);
                                        failDialog = builder.dialog;
                                    }
                                    // When failDialog already exists, it is shown as it was built,
                                    // with the message and continue action of the request it was
                                    // created for.
                                    failDialog.show();
                                } else {
                                    // Any other code shows the failure icon and the server message
                                    // in red; 102 also shows a toast.
                                    unlockStatusIcon.setVisibility(View.VISIBLE);
                                    unlockStatusIcon.setImageResource(R.drawable.fail_face);
                                    faceLiveResult.setVisibility(View.VISIBLE);
                                    faceLiveResult.setTextColor(Color.RED);
                                    faceLiveResult.setText("解锁失败");
                                    unlockTipText.setVisibility(View.VISIBLE);
                                    if ("102".equals(code)) {
                                        ToastUtils.show("请清空历史");
                                    }
                                    unlockTipText.setText(msg);
                                    unlockTipText.setTextColor(Color.RED);
                                }

                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or server errors only update the tip text. faceCheckDone
                            // stays false, so resuming the screen sends the request again.
                            progressBar.setVisibility(View.INVISIBLE);
                            unlockTipText.setText("请求解锁异常，请检查服务器和网络连接！");
                            unlockTipText.setTextColor(Color.RED);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            Logger.e(e, "请求解锁异常");
            // As in onError, faceCheckDone stays false here, so the request is retried on the next
            // resume.
            progressBar.setVisibility(View.INVISIBLE);
            unlockTipText.setText("请求解锁异常！");
            unlockTipText.setTextColor(Color.RED);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // hide soft
        IBinder windowToken = view.getWindowToken();
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (viewId == R.id.btn_next) {
            if (nameMode) {
                // 姓名模式
                String name = idCardInput.getText().toString().replaceAll(" ", "");
                if (TextUtil.isEmpty(name)) {
                    idCardTips.setText("请输入姓名！");
                    return;
                }
                inputLayout.setVisibility(View.GONE);
                unlockingLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                FaceImageViewModel faceImageViewModel = new ViewModelProvider(requireActivity()).get(FaceImageViewModel.class);
                String image = faceImageViewModel.imageString;
                AppCheckFaceReq body = new AppCheckFaceReq();
                body.setParams(params);
                // The name request reuses the ID number held from the earlier step together with
                // the same face image.
                body.setIdCard(idCardNumber);
                body.setName(name);
                body.setPics(image);
                body.setStatus(1);
                submitUnlock(body);
            } else {
                // 检查本地合法性
                String inputText = idCardInput.getText().toString().replaceAll(" ", "").toUpperCase();
                idCardNumber = inputText;
                // 校验卡号。
                if (TextUtil.isEmpty(inputText)) {
                    idCardTips.setText("请输入身份证号！");
                    return;
                }
                IdCardChecker idChecker = new IdCardChecker();
                boolean passed = true;
                // Only an 18-character input can pass; every other length, 15 included, is
                // rejected.
                if (inputText.length() != 15 && inputText.length() == 18) {
                    // 前17位为数字，第18位为校验码
                    String digitPart = inputText.substring(0, 17);
                    String checkCode = inputText.substring(17, 18);
                    // The first 17 characters must all be digits, otherwise the check fails.
                    if (digitPart != null && !"".equals(digitPart) && digitPart.matches("^[0-9]*$")) {
                        char[] chars = digitPart.toCharArray();
                        if (chars != null) {
                            digitPart.length();
                            int length = chars.length;
                            int[] digits = new int[length];
                            for (int i = 0; i < chars.length; i++) {
                                digits[i] = Integer.parseInt(String.valueOf(chars[i]));
                            }
                            // 加权求和
                            int sum;
                            // Each digit is multiplied by the IdCardChecker weight at the same
                            // index and the products are summed; if the weight table's length
                            // differs from 17, the sum stays 0.
                            if (idChecker.weights.length != length) {
                                sum = 0;
                            } else {
                                sum = 0;
                                for (int i = 0; i < length; i++) {
                                    for (int j = 0; j < idChecker.weights.length; j++) {
                                        if (i == j) {
                                            sum += digits[i] * idChecker.weights[j];
                                        }
                                    }
                                }
                            }
                            String expectedCode = null;
                            // The remainder picks the expected check character. For example a sum
                            // of 57 gives 57 % 11 = 2, so the last character must be x, and a sum
                            // of 66 gives 0, so it must be 1.
                            switch (sum % 11) {
                                case 0:
                                    expectedCode = "1";
                                    break;
                                case 1:
                                    expectedCode = "0";
                                    break;
                                case 2:
                                    expectedCode = "x";
                                    break;
                                case 3:
                                    expectedCode = "9";
                                    break;
                                case 4:
                                    expectedCode = "8";
                                    break;
                                case 5:
                                    expectedCode = "7";
                                    break;
                                case 6:
                                    expectedCode = "6";
                                    break;
                                case 7:
                                    expectedCode = "5";
                                    break;
                                case 8:
                                    expectedCode = "4";
                                    break;
                                case 9:
                                    expectedCode = "3";
                                    break;
                                case 10:
                                    expectedCode = "2";
                                    break;
                                default:
                                    break;
                            }
                            // The comparison ignores case, so the uppercased input's X matches the
                            // lowercase x expected here.
                            if (expectedCode == null || !checkCode.equalsIgnoreCase(expectedCode)) {
                                passed = false;
                            }
                        }
                    } else {
                        passed = false;
                    }
                } else {
                    passed = false;
                }
                if (!passed) {
                    idCardTips.setText("身份证号码有误，请查证后输入！");
                    return;
                }
                // 下一页面。
                NavDirections directions = new ActionOnlyNavDirections(R.id.action_verificationFragment_to_faceLiveFragment);
                NavController navController = NavHostFragment.findNavController(this);
                NavOptions options = new NavOptions.Builder()
                        .setEnterAnim(R.anim.slide_in_right)
                        .setExitAnim(R.anim.slide_out_left)
                        .setPopEnterAnim(R.anim.slide_in_left)
                        .setPopExitAnim(R.anim.slide_out_right)
                        .build();
                navController.navigate(directions, options);
            }

        } else if (viewId == R.id.iv_voice_input) {
            //语音输入
            idCardInput.getText().clear();
            Map<String, Object> asrParams = new HashMap<>();
            asrParams.put("sound_start", R.raw.bdspeech_recognition_start);
            asrParams.put("sound_end", R.raw.bdspeech_speech_end);
            asrParams.put("sound_success", R.raw.bdspeech_recognition_success);
            asrParams.put("sound_error", R.raw.bdspeech_recognition_error);
            asrParams.put("sound_cancel", R.raw.bdspeech_recognition_cancel);
            asrParams.put("accept-audio-data", false);

            // The dialog activity gets the manager, listener and sound settings through a static
            // setter rather than the intent, so they must be set before it starts; request code 2
            // ties its reply to onActivityResult.
            BaiduASRDigitalDialog.setParams(new AsrDialogParams(asrManager, asrListener, asrParams));
            Intent intent = new Intent(getActivity(), BaiduASRDigitalDialog.class);
            startActivityForResult(intent, 2);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BaiduAsrManager manager = this.asrManager;
        // Release runs only if ASR setup got as far as creating the recognizer. It cancels
        // recognition, unloads the keyword model when the static flag marks it loaded, unregisters
        // the listener and clears the static initialized flag.
        if (manager != null && manager.asr != null) {
            // 释放语音识别
            manager.cancel();
            if (BaiduAsrManager.kwsLoaded) {
                manager.asr.send("asr.kws.unload", null, null, 0, 0);
                BaiduAsrManager.kwsLoaded = false;
            }
            manager.asr.unregisterListener(manager.eventListener);
            manager.asr = null;
            BaiduAsrManager.initialized = false;
        }
        FaceImageViewModel faceImageViewModel = new ViewModelProvider(requireActivity()).get(FaceImageViewModel.class);
        // Clearing the shared image means the next visit to this screen starts again at step 1.
        faceImageViewModel.imageString = null;
    }

    // Asr
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // 语音识别窗口传回的结果
            String result = "";
            // A cancelled dialog or an empty result list writes an empty string, which clears the
            // box; otherwise the first candidate is used.
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    result += results.get(0);
                }
            }
            idCardInput.setText(result);
        }
    }
}
