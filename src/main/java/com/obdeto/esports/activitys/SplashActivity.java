/*
 * Runs at launch: it gets storage, camera, audio and network permissions through PermissionHelper,
 * then asks the server for the latest version and either opens MainActivity or offers an update.
 * Download progress and version state are kept in SpUtils preferences (Downloading_version,
 * Downloaded_version, the offsets and is_force_upload), so a later launch can resume or install a
 * package left at downloadDir/apkName. The okdownload task reports into progressDialog, its
 * completion hands the file to installApk, and onStop cancels the work and saves progress. A
 * status of "1" marks a forced update: every closing path then finishes without opening main.
 */
package com.obdeto.esports.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.entity.AppCheckVersionResult;
import com.obdeto.esports.network.RetrofitClient;
import com.obdeto.esports.util.SpUtils;
import com.obdeto.esports.util.StatusBarHelper;
import com.obdeto.esports.util.ToastUtils;
import com.obdeto.esports.view.CommonDialog;
import com.obdeto.esports.view.DownloadDialog;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.orhanobut.logger.Logger;

import java.io.File;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Description：启动activity
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Version dialog built in checkAppVersion; startDownload and the download listener enable,
     * disable and update it, so it must be assigned before any download starts.
     */
    DownloadDialog progressDialog;

    /**
     * Checked again at the start of checkAppVersion; these are the same five permissions
     * PermissionHelper requests.
     */
    private static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Fixed file name, so the check, the download, the installer and clearDownloadState all refer
     * to the one file at downloadDir/apkName; only one pending package can exist.
     */
    private final String apkName = "smgj_new.apk";
     String downloadDir;
    /**
     * Subscription to the version request, disposed in onStop so its result is not delivered after
     * the activity stops.
     */
    Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.of(this)
                //设置状态栏颜色
                .setStatusBarStyle(false, getResources().getColor(R
                        .color.color_splash_bg)).apply();
        // From Android 10 the package goes under the app's own external Documents directory;
        // earlier versions use a folder on shared external storage, which needs the storage
        // permissions requested next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10
            File externalFilesDir = App.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File file = new File(externalFilesDir + "/download");
            downloadDir = file.getPath();
        } else {
            downloadDir = Environment.getExternalStorageDirectory() + "/com.obdeto.esports" + File.separatorChar + "download";
        }
        // All further work starts here: the version check runs only once permissions are granted,
        // either directly or from the permission result callback.
        PermissionHelper.requestPermissionsFor(this);
    }

    /**
     * Created once and reused, so repeated denials do not stack dialogs.
     */
    private CommonDialog permissionDialog;

    /**
     * 检测新版本
     */
    @SuppressLint("StaticFieldLeak")
    protected final void checkAppVersion() {
        // Guards calls that arrive without a full grant by restarting the permission flow instead
        // of checking. Otherwise the request runs on the io scheduler and its callbacks on the
        // main thread, so the dialogs and navigation below can touch views.
        if (!PermissionUtils.hasSelfPermissions(this, permissions)) {
            PermissionHelper.requestPermissionsFor(this);
            return;
        }
        RetrofitClient.getService().checkAppVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<AppCheckVersionResult>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull AppCheckVersionResult result) {
                        Logger.i("版本检测结果：" + result.toString());
                        // Any code other than "1000" skips the update logic and opens the main
                        // screen.
                        if ("1000".equals(result.getCode())) {
                            try {
                                // Compared against 7 throughout: a server version below 7 wipes
                                // saved download state, above 7 offers an update, and 7 or below
                                // goes straight to main.
                                final int returnVersion = Integer.parseInt(result.getVersion());  //接口返回的版本号
                                if (7 > returnVersion) {
                                    clearDownloadState();
                                }
                                SpUtils spUtils = SpUtils.getInstance(App.getInstance());
                                String forceUpload = result.getStatus();
                                // Stored so goMainIfNotForceUpload, which has no access to this
                                // result, can tell later whether "1" was returned.
                                spUtils.put("is_force_upload", forceUpload);
                                final int downloadedVersionCode = Integer.parseInt((String) spUtils.get("Downloaded_version", "0"));  //已经下载好（没安装）的版本号
                                // A package already downloaded for this version or a newer one is
                                // offered for install instead of being downloaded again. Example:
                                // server version 9, saved Downloaded_version 9 and the file
                                // present give the install dialog; if the file is missing, state
                                // is cleared and the update path below runs.
                                if (downloadedVersionCode > 7 && downloadedVersionCode >= returnVersion) {
                                    String apkPath = downloadDir + "/" + apkName;
                                    File apkFile = new File(apkPath);
                                    if (apkFile.exists()) {
                                        DownloadDialog.ProgressDialogBuilder builder = new DownloadDialog.ProgressDialogBuilder(SplashActivity.this);
                                        builder.setMessage("新版本已下载完成，请安装。");
                                        // The file is already complete, so the progress bar is
                                        // hidden.
                                        DownloadDialog.getProgressView(builder.dialog).setVisibility(View.GONE);
                                        // Closing finishes the splash and opens main only when the
                                        // status is not "1".
                                        builder.setCloseListener(() -> skipToMainIfNotForced(forceUpload)).
                                                setUpdateButton(R.string.text_install, () -> {
                                                    installDownloadedApk(apkPath);
                                                }).dialog.show();
                                        return;
                                    } else {
                                        clearDownloadState();
                                    }
                                }
                                if (7 < returnVersion) { //app版本小于后台返回的最新版本
                                    // Resuming is offered only when the interrupted download was
                                    // for at least this version and its partial file still exists.
                                    // Example: with server version 9, a Downloading_version of 8
                                    // clears state and keeps the Download button; a
                                    // Downloading_version of 9 with the file present shows the
                                    // saved offset out of the saved length, plus a Continue
                                    // button.
                                    int downloadingVersionCode = Integer.parseInt((String) spUtils.get("Downloading_version", "0"));
                                    DownloadDialog.ProgressDialogBuilder builder = new DownloadDialog.ProgressDialogBuilder(SplashActivity.this);
                                    builder.setMessage("发现新版本").setUpdateButton(R.string.text_download, () -> startDownload(result));
                                    if (downloadingVersionCode < returnVersion) {
                                        clearDownloadState();
                                    } else {
                                        String downloadApkPath = downloadDir + "/" + apkName;
                                        File downloadApkFile = new File(downloadApkPath);
                                        if (!downloadApkFile.exists()) { //下载的时候APK删除了
                                            clearDownloadState();
                                        } else {
                                            long downloaded_total_length = (long) spUtils.get("download_total_length", 0l);
                                            long downloaded_total_offset = (long) spUtils.get("downloaded_total_offset", 0l);
                                            DownloadDialog.getProgressView(builder.dialog).setMax(downloaded_total_length);
                                            DownloadDialog.getProgressView(builder.dialog).setProgress(downloaded_total_offset);
                                            builder.setUpdateButton(R.string.text_continue, () -> continueDownload(result));
                                        }
                                    }
                                    // Assigned before the dialog is shown, and the button lambdas
                                    // run only on click, so startDownload and continueDownload
                                    // find progressDialog set.
                                    progressDialog = builder.setCloseListener(() -> finishIfNotForced(forceUpload)).dialog;
                                    progressDialog.show();
                                } else {
                                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                    SplashActivity.this.finish();
                                    // No newer version exists, so any leftover package or saved
                                    // progress is removed.
                                    clearDownloadState();
                                }
                            } catch (NumberFormatException e) {
                                //自动跳转至main,并finish当前activity
                                Logger.e(e, "版本号转换异常");
                                // A version string that is not an integer, whether from the server
                                // or from preferences, skips the update check entirely.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                SplashActivity.this.finish();
                            }
                        } else {
                            Intent intents = new Intent(SplashActivity.this, MainActivity.class);
                            startActivity(intents);
                            SplashActivity.this.finish();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        //自动跳转至main,并finish当前activity
                        Logger.e(e, "版本检测异常");
                        // A failed request does not block startup; the user goes to main.
                        Intent intents = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intents);
                        SplashActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Same rule as finishIfNotForced: a forced status of "1" only finishes the splash; otherwise
     * main is opened first.
     */
    private void skipToMainIfNotForced(String forceUpload) {
        if (!"1".equals(forceUpload)) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        SplashActivity.this.finish();
    }

    private void installDownloadedApk(String apkPath) {
        installApk(SplashActivity.this, apkPath);
    }

    /**
     * Disables the button so repeated taps cannot start a second task before the listener's
     * started callback runs.
     */
    private void startDownload(AppCheckVersionResult result) {
        progressDialog.setButtonEnabled(false);
        startDownloadTask(result);
    }

    /**
     * Builds the same task as a fresh download; the saved offsets only fed the progress bar shown
     * before this call.
     */
    private void continueDownload(AppCheckVersionResult result) {
        progressDialog.setButtonEnabled(false);
        startDownloadTask(result);
    }

    private void finishIfNotForced(String forceUpload) {
        if (!"1".equals(forceUpload)) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        SplashActivity.this.finish();
    }

    /** 清除本地保存的下载信息和已经下载好的安装包 */
    final void clearDownloadState() {
        // Resets every preference the version check reads, so the next check sees no pending or
        // finished download, then deletes the package file.
        SpUtils spUtils = SpUtils.getInstance(App.getInstance());
        spUtils.put("Downloaded_version", "0");
        spUtils.put("Downloading_version", "0");
        spUtils.put("downloaded_total_offset", 0);
        spUtils.put("download_total_length", 0);

        String apkPath = downloadDir + "/" + apkName;
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            boolean delete = apkFile.delete();
            Logger.i("删除已安装的APK: " + delete);
        }
    }

    /**
     * Null until a download is requested; onStop and onBackPressed treat null as no download.
     */
    private DownloadTask downloadTask;

    @SuppressLint("StaticFieldLeak")
    private void startDownloadTask(AppCheckVersionResult result) {
        // A fixed file name, with no name taken from the response, keeps the file at
        // downloadDir/apkName, where the check and the installer look for it. The task uses one
        // connection and pre-allocates the length, and a completed file is fetched again rather
        // than passed. Callbacks come on the UI thread at most every 50 ms, so the listener can
        // update progressDialog directly.
        DownloadTask.Builder builder = new DownloadTask.Builder(result.getUrl(), new File(downloadDir));
        builder.setFilename(apkName);
        builder.setPassIfAlreadyCompleted(false);
        builder.setPreAllocateLength(true);
        builder.setConnectionCount(1);
        builder.setFilenameFromResponse(Boolean.FALSE);
        builder.setAutoCallbackToUIThread(true);
        builder.setMinIntervalMillisCallbackProcess(50);
        builder.setPriority(1000);
        downloadTask = builder.build();
        attachDownloadListener(result);
    }

    private void attachDownloadListener(AppCheckVersionResult result) {
        // Records Downloading_version on start and Downloaded_version on completion;
        // checkAppVersion reads these keys on the next launch to offer Continue or Install.
        downloadTask.enqueue(new DownloadListener3() {
            @Override
            public void started(@NonNull DownloadTask task) {
                Logger.i("开始下载");
                progressDialog.setButtonEnabled(false);
                final String downloadVersion = result.getVersion();
                SpUtils.getInstance(App.getInstance()).put("Downloading_version", downloadVersion);   //记录下载的最新版本代码
            }

            @Override
            public void error(@NonNull DownloadTask task, @NonNull Exception realCause) {
                downloadTask.cancel();
                Logger.e(realCause, "下载异常");
                CommonDialog.Builder builder = new CommonDialog.Builder(SplashActivity.this);
                CommonDialog.getCancelButton(builder.dialog).setVisibility(View.VISIBLE);
                CommonDialog.getCancelButton(builder.dialog).setOnClickListener(v -> builder.dialog.dismiss());
                // Retry re-enqueues the same task object with a new listener rather than building
                // a new task.
                builder.setOtherButton(R.string.text_retry, () -> attachDownloadListener(result)).dialog.show();
            }

            @Override
            public void completed(@NonNull DownloadTask task) {
                String downloadVersion = result.getVersion();
                Logger.i("下载完成，版本号：" + downloadVersion);
                progressDialog.setButtonEnabled(true);
                progressDialog.dismiss();
                ToastUtils.showCenter("下载完成");
                // Moves the version from downloading to downloaded and zeroes the offsets, so if
                // installing is abandoned, the next launch offers Install instead of downloading
                // again.
                SpUtils spUtils = SpUtils.getInstance(App.getInstance());
                spUtils.put("Downloaded_version", downloadVersion);
                spUtils.put("Downloading_version", "0");
                spUtils.put("downloaded_total_offset", 0l);
                spUtils.put("download_total_length", 0l);
                String downloadApkPath = downloadDir + "/" + apkName;
                // Starts installation right away; if installs from unknown sources are not
                // allowed, this shows the settings prompt instead.
                installApk(SplashActivity.this, downloadApkPath);
            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                Logger.w("下载重试:" + cause.name());
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                Logger.i("连接成功(blockCount：" + blockCount + " \ncurrentOffset:" + currentOffset + " \ntotalLength:" + totalLength + ")");
                // The connection's total length sets the bar's range, and currentOffset sets its
                // starting point.
                progressDialog.progressBar.setMax(totalLength);
                progressDialog.setProgress(currentOffset);
            }

            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                progressDialog.setProgress(currentOffset);
            }

            @Override
            public void canceled(@NonNull DownloadTask task) {
                Logger.i("取消下载");
            }

            @Override
            public void warn(@NonNull DownloadTask task) {
                Logger.w("下载warn  task：" + task.toString());
            }
        });
    }

   /**
    * Proceeds immediately, so no rationale is shown before the system dialog appears again.
    */
   static void proceedPermissionRequest(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Called when permissions are refused but may still be asked for again; the splash closes with
     * a short notice.
     */
    final void onPermissionDenied() {
        finish();
        Toast.makeText(SplashActivity.this, "权限拒绝", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the refusal is permanent; the only ways out are app settings or closing the
     * splash.
     */
    final void showPermissionDialog() {
        if (permissionDialog == null) {
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            CommonDialog.getCloseView(builder.dialog).setVisibility(View.GONE);
            CommonDialog.getTitleView(builder.dialog).setVisibility(View.VISIBLE);
            permissionDialog = builder.setTitle(R.string.text_notice)
                    .setMessage(R.string.string_request_permission)
                    .setOtherButton(R.string.open_permission, () -> openAppSettings())
                    .setCancelListener(() -> dismissAndFinish()).dialog;
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * Opens this app's details page in system settings, where permissions can be granted by hand,
     * and finishes, so the flow starts again on the next launch.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
        SplashActivity.this.finish();
    }

    private void dismissAndFinish() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result; PermissionHelper acts only on request code 0.
        PermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }


    /**
     * 安装 APK 文件
     *
     * @param context-记得传activity的实例
     */
    private void installApk(final Context context, String path) {
        // On Android 8 and later the app itself needs permission to install packages. Without it,
        // a dialog offers the settings screen, and onActivityResult tries again when the user
        // returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0+ 判断是否允许应用安存
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle(R.string.text_notice)
                        .setMessage(R.string.string_install_unknow_app_tips)
                        .setCancelListener(() -> goMainIfNotForceUpload());
                CommonDialog.DialogClickListener settingsListener = () -> openUnknownSourcesSettings();
                CommonDialog.getConfirmButton(builder.dialog).setVisibility(View.VISIBLE);
                CommonDialog.getConfirmButton(builder.dialog).setOnClickListener(v -> {
                    builder.dialog.dismiss();
                    settingsListener.onClick();
                });
                builder.dialog.show();
                return;
            }
            Logger.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Logger.i("安装路径==" + path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file URI cannot be handed to another app, so a FileProvider content
            // URI is used with a temporary read grant; the authority must match the provider
            // declared for this package.
            Uri apkUri = FileProvider.getUriForFile(context, "com.obdeto.esports.fileprovider", file);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Older versions accept the plain file URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 如果不强制升级就跳转main,finish。反之仅仅finish
     */
    private void goMainIfNotForceUpload() {
        // Reads the flag saved by checkAppVersion, because this path can be reached from the
        // download callback or the settings return, where the result is no longer available.
        String forceFlag = (String) SpUtils.getInstance(App.getInstance()).get("is_force_upload", "");
        if (!"1".equals(forceFlag)) {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        SplashActivity.this.finish();
    }

    private void openUnknownSourcesSettings() {
        Uri packageURI = Uri.parse("package:com.obdeto.esports");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // Request code 10086 is matched in onActivityResult.
        startActivityForResult(intent, 10086);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: installApk rechecks the permission itself and shows the
        // prompt again if it is still missing.
        if (requestCode == 10086) {
            Logger.i("设置了安装未知应用后的回调");
            installApk(SplashActivity.this, downloadDir + "/" + apkName);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping ends both the version request and any download, then saves the download's
        // offset and total length so the next version check can show partial progress next to
        // Continue.
        if (disposable != null) {
            disposable.dispose();
        }
        if (downloadTask != null) {
            downloadTask.cancel();
            //保存断点信息
            BreakpointInfo info = downloadTask.getInfo();
            long currentOffset = info.getTotalOffset();
            long totalLength = info.getTotalLength();
            SpUtils spUtils = SpUtils.getInstance(this);
            spUtils.put("downloaded_total_offset", currentOffset);
            spUtils.put("download_total_length", totalLength);
        }
    }

    @Override
    public void onBackPressed() {
        if (downloadTask != null) {
            // Only a running download asks for confirmation. Exit takes the default back behaviour
            // through defaultBackPress, and the cancel button, relabelled Continue, just closes
            // the dialog.
            if (StatusUtil.getStatus(downloadTask) == StatusUtil.Status.RUNNING) {
                CommonDialog.Builder builder = new CommonDialog.Builder(SplashActivity.this).setTitle(R.string.text_notice)
                        .setMessage(R.string.string_downloading_tips)
                        .setOtherButton(R.string.text_exit, () -> defaultBackPress());
                CommonDialog.getCancelButton(builder.dialog).setVisibility(View.VISIBLE);
                CommonDialog.getCancelButton(builder.dialog).setText(R.string.text_continue);
                CommonDialog.getCancelButton(builder.dialog).setOnClickListener(v -> builder.dialog.dismiss());
                builder.dialog.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Reaches the superclass behaviour without going through the confirmation override.
     */
    private void defaultBackPress() {
        super.onBackPressed();
    }


}
