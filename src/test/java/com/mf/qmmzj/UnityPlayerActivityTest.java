/*
 * Robolectric tests that drive UnityPlayerActivity against the stubs. Each test sets the stub ad
 * fill and switches, launches the activity, and calls the methods the game calls. It then checks
 * the outcome through log messages under the stubs' tags ("Unity", "HMSAgent", "q"), the static
 * dialog, the activity's fields and the latest toast. The stubs keep their state in static fields,
 * so offline() resets it before every test.
 */
package com.mf.qmmzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.openalliance.ad.inter.HiAd;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.IRewardAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.inter.listeners.IRewardAdStatusListener;
import com.igame.bh.qmmzj.huawei.R;
import com.r.k.d.q;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Must equal the slot ids the activity passes to its loaders, because HiAd.serve looks ads up
     * by id; any other string gives no fill.
     */
    private static final String REWARD_SLOT = "YOUR_REWARD_AD_ID";
    private static final String NATIVE_SLOT = "YOUR_NATIVE_AD_ID";

    /**
     * Fake reward ad. It records setMute and keeps the status listener from show, so a test can
     * fire onRewarded, onAdShown and the rest by hand.
     */
    static class RewardAd implements IRewardAd {
        boolean expired;
        boolean muted;
        IRewardAdStatusListener shown;

        public boolean isExpired() { return expired; }
        public boolean isValid() { return true; }
        public void setMute(boolean mute) { muted = mute; }
        public void show(Activity activity, IRewardAdStatusListener listener) { shown = listener; }
    }

    /**
     * Fake native ad with a chosen creative type and image URLs; it counts triggerClick calls
     * instead of opening anything.
     */
    static class NativeAd implements INativeAd {
        final int type;
        final List<ImageInfo> images = new ArrayList<>();
        int clicks;

        /**
         * Passing no URLs gives an empty image list, the case where the activity must show
         * nothing.
         */
        NativeAd(int type, String... imageUrls) {
            this.type = type;
            for (String url : imageUrls) {
                images.add(new ImageInfo(url));
            }
        }

        public int getCreativeType() { return type; }
        public String getTitle() { return "title"; }
        public List<ImageInfo> getImageInfos() { return images; }
        public void triggerClick(android.content.Context context) { clicks++; }
    }

    /**
     * Turns every switch off (Control 0, so no ad timer), removes both slots' fill and signs no
     * user in.
     */
    @Before
    public void offline() {
        q.setSwitches(0, 0, 0, "0");
        HiAd.fill(REWARD_SLOT, null);
        HiAd.fill(NATIVE_SLOT, null);
        HMSAgent.Game.setSignedIn(null);
    }

    /**
     * setup() takes the activity through create, start, postCreate and resume and makes it
     * visible.
     */
    private static ActivityController<UnityPlayerActivity> launch() {
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static void fillNative(INativeAd ad) {
        HiAd.fill(NATIVE_SLOT, Collections.singletonList(ad));
    }

    private static void fillReward(IRewardAd ad) {
        HiAd.fill(REWARD_SLOT, Collections.singletonList(ad));
    }

    /**
     * Keeps only the stub's "UnitySendMessage object.method(arg)" lines, that is, the messages
     * that reached the game.
     */
    private static List<String> sentToUnity() {
        List<String> sent = new ArrayList<>();
        for (String message : log("Unity")) {
            if (message.startsWith("UnitySendMessage")) {
                sent.add(message);
            }
        }
        return sent;
    }

    /**
     * Sleeps until atMillis of wall-clock time after startMillis, then runs what the main looper
     * has queued. For example, with start 1000, at 16000 and now 3500, it sleeps 13500 ms; a
     * moment already past gives 0.
     */
    private static void idleAt(long startMillis, long atMillis) throws InterruptedException {
        Thread.sleep(Math.max(0, startMillis + atMillis - System.nanoTime() / 1000000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With a reward fill at launch, the ad is loaded during setup and muted.
     */
    @Test
    public void launchSetsUpPlayerSdksDialogAndRewardAd() {
        RewardAd reward = new RewardAd();
        fillReward(reward);
        UnityPlayerActivity act = launch().get();

        assertTrue(((android.view.ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertSame(MobclickAgent.PageMode.LEGACY_MANUAL, UMConfigure.AUTO_ACTIVITY_PAGE_COLLECTION);
        assertTrue(log("HMSAgent").containsAll(Arrays.asList("connect", "checkUpdate", "login 1")));
        assertEquals(R.id.native_interstitial_ad_container, act.nativeAdContainer.getId());
        assertFalse(UnityPlayerActivity.dialog.isShowing());
        assertSame(reward, act.rewardAd);
        assertTrue(reward.muted);
        // The activity asks for a permission with request code 1.
        assertEquals(1, shadowOf(act).getLastRequestedPermission().requestCode);
        // No q.t entry yet: the switch service starts only after the permission answer.
        assertTrue(log("q").isEmpty());
    }

    /**
     * Each of the four ways a permission check can end logs exactly one q.t call.
     */
    @Test
    public void everyPermissionBranchStartsTheAdSchedule() {
        UnityPlayerActivity asked = launch().get();
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // A denied answer and a granted answer give one call each.
        assertEquals(2, log("q").size());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // With the rationale flag set, a launch calls q.t at once, without waiting for an answer.
        launch();
        assertEquals(3, log("q").size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        // Four entries, all with the same app id and channel.
        assertEquals(Arrays.asList("t 590740 2028", "t 590740 2028", "t 590740 2028", "t 590740 2028"), log("q"));
    }

    @Test
    public void signInAndAccountChangeLogInAgain() {
        HMSAgent.Game.setSignedIn(new GameUserData());
        launch();
        // The third HMSAgent entry follows connect and checkUpdate; a signed-in user logs
        // "cuowu::0" under the tag "log".
        assertEquals(Collections.singletonList("login 1"), log("HMSAgent").subList(2, 3));
        assertEquals(Collections.singletonList("cuowu::0"), log("log"));

        HMSAgent.Game.changeAccount();
        // onChange on the last login handler makes the activity log in a second time.
        assertEquals(2, Collections.frequency(log("HMSAgent"), "login 1"));
    }

    /**
     * ad() runs in two activities, and the first is destroyed; at 16 s only the live activity's
     * timer has logged under the given tag, and with timeControl 2 no dialog opens.
     */
    @Test
    public void timerLoadsNativeAdOnlyWhileTimeControlIsOne() throws Exception {
        fillNative(new NativeAd(3, "file:///none.png"));
        q.setSwitches(1, 2, 3600, "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<UnityPlayerActivity> destroyed = launch();
        destroyed.get().ad();
        destroyed.pause().stop().destroy();
        UnityPlayerActivity act = launch().get();
        long start = System.nanoTime() / 1000000;
        Thread.sleep(2000);
        act.ad();

        idleAt(start, 16000);
        assertFalse(UnityPlayerActivity.dialog.isShowing());
        assertEquals("the destroyed activity's timer is cancelled", 1, log("受限制的").size());

        // Switching timeControl to 1 makes the live timer's run before 18 s load the native ad and
        // open the dialog.
        q.setSwitches(1, 1, 3600, "1");
        idleAt(start, 18000);
        assertTrue(UnityPlayerActivity.dialog.isShowing());
    }

    @Test
    public void nativeAdShowsInDialogAndCanBeClickedAndClosed() {
        NativeAd ad = new NativeAd(103, "file:///none.png");
        fillNative(ad);
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity act = controller.get();

        // StartGame loads the native ad and puts its view into the dialog's container.
        act.StartGame();
        assertTrue(UnityPlayerActivity.dialog.isShowing());
        View adView = act.nativeAdContainer.getChildAt(0);
        assertEquals(1, act.nativeAdContainer.getChildCount());
        View download = adView.findViewById(R.id.native_ad_download);
        assertEquals(View.VISIBLE, download.getVisibility());

        // Moves the looper clock on by a second first, so the first click counts; the download
        // click right after it is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        adView.performClick();
        download.performClick();
        assertEquals("a quick second click is kept out", 1, ad.clicks);
        adView.findViewById(R.id.native_ad_close).performClick();
        assertFalse(UnityPlayerActivity.dialog.isShowing());

        // Btn_Pause opens the dialog again.
        act.Btn_Pause();
        assertTrue(UnityPlayerActivity.dialog.isShowing());
        // Pausing and resuming closes the dialog and empties the container.
        controller.pause().resume();
        assertFalse(UnityPlayerActivity.dialog.isShowing());
        assertEquals(0, act.nativeAdContainer.getChildCount());
    }

    /**
     * Ads with no image, or of type 1, leave the dialog closed. Type 3 shows it without a download
     * button. Type 1 closes it even though the type-3 ad had opened it.
     */
    @Test
    public void nativeAdsOfOtherTypesOrWithoutImagesShowNothing() {
        UnityPlayerActivity act = launch().get();
        act.StartGame();
        fillNative(new NativeAd(3));
        act.StartGame();
        assertFalse(UnityPlayerActivity.dialog.isShowing());

        fillNative(new NativeAd(3, "file:///none.png"));
        act.StartGame();
        assertTrue(UnityPlayerActivity.dialog.isShowing());
        assertEquals(View.GONE, act.nativeAdContainer.getChildAt(0).findViewById(R.id.native_ad_download).getVisibility());
        fillNative(new NativeAd(1, "file:///none.png"));
        act.StartGame();
        assertFalse(UnityPlayerActivity.dialog.isShowing());
    }

    /**
     * Unity hears of an unlock only on onRewarded. onAdShown reloads the reward ad, which picks up
     * the fill placed after onRewarded.
     */
    @Test
    public void rewardAdUnlocksOnlyWhenRewarded() {
        RewardAd first = new RewardAd();
        fillReward(first);
        UnityPlayerActivity act = launch().get();

        act.UnlockAirplane();
        assertTrue(sentToUnity().isEmpty());
        first.shown.onRewarded();
        RewardAd next = new RewardAd();
        fillReward(next);
        first.shown.onAdShown();
        assertSame(next, act.rewardAd);

        act.UnlockLv();
        next.shown.onRewarded();
        assertEquals(Arrays.asList("UnitySendMessage Canvas.UnlockAirplane()", "UnitySendMessage Canvas.UnlockLv()"),
                sentToUnity());
    }

    /**
     * An expired ad is kept and shown but not muted; closing or completing it without onRewarded
     * sends nothing.
     */
    @Test
    public void rewardAdRules() {
        RewardAd expired = new RewardAd();
        expired.expired = true;
        fillReward(expired);
        UnityPlayerActivity act = launch().get();
        assertSame(expired, act.rewardAd);
        assertFalse(expired.muted);

        act.UnlockLv();
        expired.shown.onAdClosed();
        expired.shown.onAdCompleted();
        assertTrue(sentToUnity().isEmpty());
    }

    /**
     * With no fill at launch, an unlock shows a toast and loads again. The new ad is stored but
     * not shown.
     */
    @Test
    public void unlockWithoutAdShowsToastAndLoadsAgain() {
        UnityPlayerActivity act = launch().get();
        RewardAd reward = new RewardAd();
        fillReward(reward);
        act.UnlockAirplane();
        assertEquals("暂无广告资源", ShadowToast.getTextOfLatestToast());
        assertSame(reward, act.rewardAd);
        assertNull(reward.shown);
    }

    /**
     * After finish(), load answers are dropped: no reward ad is kept and no dialog opens.
     */
    @Test
    public void adAnswersAreDroppedWhileFinishing() {
        fillNative(new NativeAd(3, "file:///none.png"));
        UnityPlayerActivity act = launch().get();
        act.finish();
        fillReward(new RewardAd());
        act.UnlockAirplane();
        act.StartGame();
        assertNull(act.rewardAd);
        assertFalse(UnityPlayerActivity.dialog.isShowing());
    }

    /**
     * The game-end ad needs Control 1, time_Contorl 1 and ad_full "1"; each row turns one of them
     * off.
     */
    @Test
    public void gameEndShowsFullScreenAdOnlyWhenAllSwitchesAreOn() {
        RewardAd reward = new RewardAd();
        fillReward(reward);
        UnityPlayerActivity act = launch().get();
        for (String[] off : new String[][]{{"0", "1", "1"}, {"1", "2", "1"}, {"1", "1", "2"}}) {
            q.setSwitches(Integer.parseInt(off[0]), Integer.parseInt(off[1]), 30, off[2]);
            act.GameWin();
            act.GameLose();
            assertNull(reward.shown);
        }

        q.setSwitches(1, 1, 30, "1");
        act.GameWin();
        reward.shown.onRewarded();
        // Clearing shown proves that GameLose shows the ad again; onRewarded from these shows
        // sends nothing to the game.
        reward.shown = null;
        act.GameLose();
        reward.shown.onRewarded();
        assertTrue(sentToUnity().isEmpty());
    }

    @Test
    public void exitFinishesAndDestroysPlayer() {
        ActivityController<UnityPlayerActivity> controller = launch();
        controller.get().ExitGame();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The activity's destroy reaches UnityPlayer.destroy as the last engine call.
        assertEquals("destroy", log("Unity").get(log("Unity").size() - 1));
    }

    /**
     * Checks that lifecycle callbacks reach the engine in order. onLowMemory and
     * TRIM_MEMORY_RUNNING_CRITICAL each give lowMemory, but TRIM_MEMORY_RUNNING_LOW does not. The
     * float window shows on each resume and hides on pause.
     */
    @Test
    public void lifecycleReachesUnityUmengAndHms() {
        ActivityController<UnityPlayerActivity> controller = launch();
        UnityPlayerActivity act = controller.get();
        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("next"));
        controller.configurationChange(new Configuration(act.getResources().getConfiguration()));
        controller.windowFocusChanged(true);
        act.onLowMemory();
        act.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        act.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);

        List<String> unity = log("Unity");
        assertEquals(Arrays.asList("start", "resume", "pause", "stop", "start", "resume"), unity.subList(0, 6));
        assertTrue(unity.get(6).startsWith("newIntent Intent { act=next"));
        assertTrue(unity.get(7).startsWith("configurationChanged"));
        assertEquals(Arrays.asList("windowFocusChanged true", "lowMemory", "lowMemory"), unity.subList(8, unity.size()));
        // subList(3) skips connect, checkUpdate and login from the launch.
        assertEquals(Arrays.asList("showFloatWindow", "hideFloatWindow", "showFloatWindow"),
                log("HMSAgent").subList(3, log("HMSAgent").size()));
    }

    @Test
    public void inputReachesUnity() {
        UnityPlayerActivity act = launch().get();
        final List<KeyEvent> throughViews = new ArrayList<>();
        // The player must hold focus for key events to reach its OnKeyListener.
        act.mUnityPlayer.setFocusable(true);
        act.mUnityPlayer.requestFocus();
        act.mUnityPlayer.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                throughViews.add(event);
                return false;
            }
        });
        long now = SystemClock.uptimeMillis();
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor makes an ACTION_MULTIPLE event that carries a string of characters.
        assertTrue(act.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(act.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertTrue(act.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0)));

        assertEquals("only ACTION_MULTIPLE skips the view hierarchy", 2, throughViews.size());
        List<String> unity = log("Unity");
        // All five events reach injectEvent, and each dispatch returns true because the stub's
        // injectEvent does.
        assertEquals(5, unity.stream().filter(m -> m.startsWith("injectEvent")).count());
    }
}
