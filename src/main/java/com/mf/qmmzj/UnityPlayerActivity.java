/*
 * Hosts a UnityPlayer as the activity's whole content view and passes lifecycle, memory,
 * configuration, focus, key and motion events on to it, while wiring analytics, an HMS connection
 * and game login, and two kinds of ads around it. onCreate sets the static act reference, builds a
 * non-cancelable dialog whose container receives native ad views, preloads a reward ad and then
 * reaches ad() either at once or through the permission callback. ad() may start a repeating timer
 * whose task hops to the UI thread and calls loadAd(). A loaded native ad fills nativeAdContainer
 * and shows the dialog. The preloaded rewardAd is shown on demand by the public game-facing
 * methods, and each showing starts the next preload.
 */
package com.mf.qmmzj;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.NativeAdLoader;
import com.huawei.openalliance.ad.inter.RewardAdLoader;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.huawei.openalliance.ad.inter.listeners.NativeAdListener;
import com.huawei.openalliance.ad.inter.listeners.RewardAdListener;
import com.igame.bh.qmmzj.huawei.R;
import com.r.k.d.q;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class UnityPlayerActivity extends Activity {

    public String TAG = "zzz";
    /**
     * Assigned in onCreate, so it points at the most recently created instance; the timer task, ad
     * listeners and public entry points all use it to reach the UI thread.
     */
    public static UnityPlayerActivity act;
    /**
     * Static and created in onCreate; addNativeAdView shows it, and onResume or the null-view
     * branch of addNativeAdView hides it.
     */
    public static AlertDialog dialog;

    protected UnityPlayer mUnityPlayer;
    /**
     * Returns its argument unchanged, including null when the intent has no "unity" extra;
     * onCreate writes the result back into the intent before the player is built.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content view is set, which is why it comes
        // ahead of setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before any callback is registered, because the timer task and ad listeners reach the
        // activity through act.
        act = this;
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        // The player is the whole content view and takes focus so that key events reach it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY","huawei",UMConfigure.DEVICE_TYPE_PHONE,null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);

        // Both HMS result codes are ignored, so a failed connect or update check has no visible
        // effect here.
        HMSAgent.connect(act, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
            }
        });
        HMSAgent.checkUpdate(act, new CheckUpdateHandler() {
            @Override
            public void onResult(int rst) {
            }
        });

        login();

        //创建插屏窗口
        AlertDialog.Builder nativeAdDialog = new AlertDialog.Builder(this);
        View dialogLayout = View.inflate(this, R.layout.activity_native_interstitial, null);
        dialog = nativeAdDialog.create();
        dialog.setView(dialogLayout);
        dialog.setCancelable(false);

        // Must be assigned before any native ad load completes, since addNativeAdView and
        // createNativeView both write into this container.
        nativeAdContainer = dialogLayout.findViewById(R.id.native_interstitial_ad_container);

        // Preloads so that rewardAd may already be set when an unlock method is first called.
        loadVideoAd();
        // Three paths lead to ad(): on API 26 and up, a rationale-flagged or already granted
        // permission calls it at once, while a fresh request with code 1 reaches it through
        // onRequestPermissionsResult; below API 26 it is called directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (act.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    //拒绝授予权限
                    Log.e("aaaa", "用户彻底拒绝授予权限");
                    ad();
                    Log.e("开关","111==========");
                } else {
                    //权限未被授予
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    Log.e("aaaa", " 用户未彻底拒绝授予权限");
                }
            } else {
                Log.e("aaaa", "已授权...");
                ad();
                Log.e("开关","222==========");
                //已被授予权限
            }
        } else {
            Log.e("aaaa", "版本<=8.0");
            ad();
            Log.e("开关","333==========");
        }
    }

    //创建定时运行
    private final Timer timer = new Timer();
    /**
     * Passes this activity twice plus two fixed strings to q.t, then starts the repeating
     * native-ad timer only if q.Control() returns nonzero.
     */
    public void ad() {
        q.t(this, this, "590740", "2028");

        //判断是否开启定时器
        if (q.Control()!=0){
            //启动定时器
            timer.schedule(new TimerTask() {
                //在定时器线程中切换回主线程
                @Override
                public void run() {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (q.time_Contorl() == 1) {
                                loadAd();
                            } else if (q.time_Contorl() == 2) {
                                //受限制，什么也不做
                                Log.e("受限制的", "=========");
                            }
                        }
                    });
                }
                //设置初始延时（第一次过多久再展示），固定间隔时间(频繁的时间)
            }, 15000L, q.endsaShow() * 1000);
        }

    }

    /**
     * Returns false on the first DENIED entry; an empty array, as delivered for a cancelled
     * request, yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    //授权回调
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches call ad(), so the timer setup runs whether or not the permission was
        // granted; only the log line differs.
        if (requestCode == 1 && hasAllPermissionsGranted(grantResults)) {
            ad();
            Log.e("aaaa", "监听已授权...");
        } else{
            ad();
            Log.e("aaaa", "监听未授权...");
        }
    }
    //加载激励视频广告
    public String videoAdId="YOUR_REWARD_AD_ID";
    /**
     * Null until a load delivers a non-empty list and again from the start of each reload; the
     * unlock and game-end methods test it before showing.
     */
    public IRewardAd rewardAd;
    private RewardAdLoader rewardAdLoader;
    /**
     * Clearing rewardAd first means callers see null, and get the no-ad toast, until the new
     * load's callback stores an ad.
     */
    public void loadVideoAd() {
        rewardAd = null;
        //启用开发者自定义激励内容
        HiAd.getInstance(this).enableUserInfo(true);
        rewardAdLoader = new RewardAdLoader(this, new String[]{videoAdId});
        rewardAdLoader.setListener(new RewardAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<IRewardAd>> map) {
                if (!checkAdMap(map)) {
                    Log.e(TAG, "RewardAdListener.onAdsLoaded, ad.size:" + (map == null ? null : map.size()));
                    return;
                }
                // map.get returns null when the slot key is absent; addRewardAdView treats that
                // like an empty list.
                addRewardAdView(map.get(videoAdId));
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.e(TAG, "RewardAdListener.onAdFailed, errorCode:" + errorCode);
            }
        });
        rewardAdLoader.loadAds(4,false);
    }

    /**
     * Keeps only the first ad of the list; an expired or invalid ad is still stored, just not
     * muted.
     */
    private void addRewardAdView(List<IRewardAd> rewardAdList) {
        if (rewardAdList == null || rewardAdList.isEmpty()) {
            Log.d(TAG, "addRewardAdView, rewardAdList is empty");
            return;
        }

        Log.d(TAG, "addRewardAdView, ad.id:" + videoAdId + ", ad.size:" + rewardAdList.size());
        rewardAd = rewardAdList.get(0);
        if (rewardAd == null) {
            return;
        }
        if (!rewardAd.isExpired() && rewardAd.isValid()) {
            rewardAd.setMute(true);
        }
    }

    //开启定时器加载原生广告
    static INativeAd nativeAd;

    public LinearLayout nativeAdContainer;
    public String curNativeAdId="YOUR_NATIVE_AD_ID";

    /**
     * Threshold in milliseconds used by isFastClick.
     */
    private static final long CLICK_INTERVAL = 500L;//设置点击间距阈值

    private static long mLastClickTime;

    /**
     * 防止快速重复点击
     *
     * @return 点击间隔比阈值小返回true,反之返回false
     */
    protected static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - mLastClickTime) < CLICK_INTERVAL) {
            //点击间隔比阈值小返回true
            return true;
        }
        //反之更新时间，返回false
        mLastClickTime = System.currentTimeMillis();
        return false;
    }
    /**
     * Builds a fresh loader on each call and keeps no reference to it; the loaded result reaches
     * the dialog through addNativeAdView.
     */
    private void loadAd() {

        //创建原生广告加载器实例
        //启用开发者自定义激励内容
        HiAd.getInstance(this).enableUserInfo(true);
        NativeAdLoader loader = new NativeAdLoader(this, new String[]{curNativeAdId});
        //设置视频类素材的广告，优先获取视频素材。
        //开发者应根据广告内容添加展示布局。
        loader.enableDirectReturnVideoAd(true);
        //设置广告监听器，加载到广告后会被回调。
        loader.setListener(new NativeAdListener() {
            @Override
            public void onAdsLoaded(Map<String, List<INativeAd>> map) {
                if (!checkAdMap(map)) {
                    Log.e(TAG, "NativeAdListener.onAdsLoaded, ad.size:" + (map == null ? null : map.size()));
                    return;
                }

                addNativeAdView(map.get(curNativeAdId));
            }

            @Override
            public void onAdFailed(int errorCode) {
                Log.e(TAG, "NativeAdListener.onAdFailed, errorCode:" + errorCode);
            }
        });
        //加载广告。
        loader.loadAds(4, false);
    }

    /**
     * Shared by both loaders; rejects results that arrive after the activity started finishing, so
     * no views of a closing activity are touched, and rejects null or empty maps.
     */
    private boolean checkAdMap(Map<String, ?> map) {
        if (isDestroyed() || isFinishing()) {
            Log.e(TAG, "checkAdMap failed, activity.isDestoryed:" + isDestroyed() + ", activity.isFinishing:" + isFinishing());
            return false;
        }

        if (map == null || map.isEmpty()) {
            Log.e(TAG, "checkAdMap failed, ad.size:" + (map == null ? null : map.size()));
            return false;
        }
        return true;
    }

    private void addNativeAdView(List<INativeAd> nativeAdList) {
        if (nativeAdList == null || nativeAdList.isEmpty()) {
            Log.d(TAG, "addNativeAdView, nativeAdList is empty");
            return;
        }

        INativeAd ad = nativeAdList.get(0);
        // nativeAd is set before the image check, so it can hold an ad that is never shown.
        // onResume only tests it for non-null.
        nativeAd = ad;
        Log.d(TAG, "addNativeAdView, ad.id:" + curNativeAdId + ", ad.size:" + (nativeAdList == null ? 0 : nativeAdList.size()));
        // An ad with no image infos is never rendered, because the view factory builds an
        // image-based layout.
        if (ad == null || ad.getImageInfos() == null || ad.getImageInfos().isEmpty()) {
            Log.e(TAG, "nativeAd == null || nativeAd.getImageInfos() == null ||");
            return;
        }

        View adRootView = createNativeView(ad);
        Log.d(TAG,"添加view0-----");

        // A null view means an unsupported creative type, so the dialog is dismissed rather than
        // shown empty.
        if (adRootView != null) {
            Log.e(TAG,"adRootView不为空");
            // Clearing first keeps only one ad view in the container across repeated timer loads.
            nativeAdContainer.removeAllViews();
            Log.d(TAG,"添加view1-----"+adRootView);
            nativeAdContainer.addView(adRootView);
            dialog.show();
        }else{
            Log.e(TAG,"adRootView为空");
            dialog.dismiss();
        }
    }

    private View createNativeView(INativeAd ad) {
        // Only creative types 3 and 103 produce a view; any other type returns null.
        if (ad.getCreativeType() == 103||ad.getCreativeType() == 3) {
            Log.e(TAG,"进入/大图文广告，103：应用下载类，需要有下载按钮");
            return  NativeViewFactory.createBigImgAdView(ad,nativeAdContainer);
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes later getIntent calls return this intent before the player receives it.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    /**
     * Without a loaded ad, this shows a toast on the UI thread and starts a new load, and the game
     * receives nothing; with one, it shows the ad and the game hears back only through onRewarded.
     */
    public void UnlockAirplane() {
        if (rewardAd == null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ToastUtil().showToast(act,"暂无广告资源");
                }
            });
            loadVideoAd();
        } else {
            // Until onAdShown's reload clears rewardAd, a second call reuses the same ad object.
            rewardAd.show(this, new IRewardAdStatusListener() {
                @Override
                public void onRewarded() {
                    //应用下发奖励
                    Log.i(TAG, "激励广告任务完成，发放奖励");
                    // Sends method "UnlockAirplane" with an empty argument to the Unity object
                    // "Canvas"; closing early reaches onAdClosed instead and sends nothing.
                    UnityPlayer.UnitySendMessage("Canvas", "UnlockAirplane", "");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShown() {
                    //预加载下一条激励广告
                    loadVideoAd();
                }

                @Override
                public void onAdClosed() {
                    //应用不发放奖励
                    Log.i(TAG, "激励广告任务未完成，不发放奖励");
                }

                @Override
                public void onAdCompleted() {

                }

                @Override
                public void onAdError(int i, int i1) {

                }
            });
        }


        // Logged on both paths, whether or not an ad was shown.
        Log.e(TAG, "UnlockAirplane: ");
    }


    /**
     * Same flow as UnlockAirplane; only the Unity method name in onRewarded differs.
     */
    public void UnlockLv() {
        if (rewardAd == null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new ToastUtil().showToast(act,"暂无广告资源");
                }
            });
            loadVideoAd();
        } else {
            rewardAd.show(this, new IRewardAdStatusListener() {
                @Override
                public void onRewarded() {
                    //应用下发奖励
                    Log.i(TAG, "激励广告任务完成，发放奖励");
                    UnityPlayer.UnitySendMessage("Canvas", "UnlockLv", "");
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdShown() {
                    //预加载下一条激励广告
                    loadVideoAd();
                }

                @Override
                public void onAdClosed() {
                    //应用不发放奖励
                    Log.i(TAG, "激励广告任务未完成，不发放奖励");
                }

                @Override
                public void onAdCompleted() {

                }

                @Override
                public void onAdError(int i, int i1) {

                }
            });
        }


        Log.e(TAG, "UnlockLv: ");
    }

    /**
     * Loads a native ad straight away on the UI thread, without the q.Control() and
     * q.time_Contorl() checks that ad() and GameWin apply.
     */
    public void Btn_Pause(){
        Log.e(TAG, "Btn_Pause: ");
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }
    //游戏赢了
    public void GameWin(){
        Log.e(TAG, "GameWin: ");

        //取得控制全屏广告状态
        if (q.Control()!=0) {
            //因为频率控制的是定时器，这里也需要获取状态（如果为2就不弹了）
            if (q.time_Contorl() == 1) {
                //切回主线程
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("全屏开启", "=========");
                        //获取激励接口的开关
                        if (Integer.parseInt(q.ad_full()) == 1) {
                            if (rewardAd != null) {
                                rewardAd.show(act, new IRewardAdStatusListener() {
                                    @Override
                                    public void onAdShown() {
                                        loadVideoAd();
                                    }

                                    @Override
                                    public void onRewarded() {
                                        Log.i(TAG, "激励广告任务完成，发放奖励");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        Log.i(TAG, "激励广告任务未完成，不发放奖励");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }

                                    @Override
                                    public void onAdCompleted() {

                                    }

                                    @Override
                                    public void onAdError(int i, int i1) {

                                    }
                                });
                            }
                        } else if (Integer.parseInt(q.ad_full()) == 2) {
                            Log.e("全屏关闭", "===========");
                        }
                    }
                });

            }
        }
    }


    /**
     * Identical to GameWin apart from the log tag.
     */
    public void GameLose() {
        Log.e(TAG, "GameLose: ");

        //取得控制全屏广告状态
        if (q.Control()!=0) {
            //因为频率控制的是定时器，这里也需要获取状态（如果为2就不弹了）
            if (q.time_Contorl() == 1) {
                //切回主线程
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("全屏开启", "=========");
                        //获取激励接口的开关
                        if (Integer.parseInt(q.ad_full()) == 1) {
                            if (rewardAd != null) {
                                rewardAd.show(act, new IRewardAdStatusListener() {
                                    @Override
                                    public void onAdShown() {
                                        loadVideoAd();
                                    }

                                    @Override
                                    public void onRewarded() {
                                        Log.i(TAG, "激励广告任务完成，发放奖励");
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        Log.i(TAG, "激励广告任务未完成，不发放奖励");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                    }

                                    @Override
                                    public void onAdCompleted() {

                                    }

                                    @Override
                                    public void onAdError(int i, int i1) {

                                    }
                                });
                            }
                        } else if (Integer.parseInt(q.ad_full()) == 2) {
                            Log.e("全屏关闭", "===========");
                        }
                    }
                });

            }
        }
    }

    /**
     * finish() leads to onDestroy, which cancels the ad timer and destroys the player.
     */
    public void ExitGame() {
        finish();
    }
    public void StartGame(){
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }



    /**
     * onChange calls login again, so an account switch triggers a new login with the same handler;
     * a successful result only writes a log line.
     */
    public void login() {
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int rst, GameUserData gameUserData) {
                if (rst == 0 && gameUserData != null) {

                    Log.e("log", "cuowu::" + rst);
                }
            }

            @Override
            public void onChange() {
                // 华为帐号登录切换时重新登录
                login();
            }
        }, 1);
    }

    @Override protected void onDestroy ()
    {
        // Cancelling the timer first stops further tasks from posting loadAd to an activity whose
        // player is being destroyed.
        timer.cancel();
        mUnityPlayer.destroy();
        super.onDestroy();
    }

    // onPause()/onResume()是Android生命周期中重要的一环， 在游戏退后台/重新回到前台的时候对应调用

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();

        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);

        HMSAgent.Game.hideFloatWindow(this);//隐藏礼包悬浮按钮

    }

    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();

        MobclickAgent.onResume(this);
        HMSAgent.Game.showFloatWindow(UnityPlayerActivity.this);//显示礼包悬浮按钮
        // Closes any native ad dialog left open when the activity returns to the foreground;
        // nativeAd is never reset, so this runs on every resume once it has been set to a non-null
        // ad.
        if (nativeAd != null && nativeAdContainer != null) {
            dialog.dismiss();
            nativeAdContainer.removeAllViews();
        }
    }

    @Override protected void onStart()
    {
        super.onStart();
        // onStart and onStop forward to the player's start and stop, matching the pause and resume
        // pairing above.
        mUnityPlayer.start();
    }

    @Override protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }


    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded; every other trim level goes to the
        // framework alone.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player; all others take normal dispatch, which
        // reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The player's return value decides whether the key counts as handled, so keys it does not
        // consume skip the activity's default handling.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touch and generic motion events are passed to the player, and its result is returned as
        // whether they were consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
}
