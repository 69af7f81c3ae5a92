/*
 * Loads and displays ads for the game activity through the ad SDK's mediation layer: splash,
 * banner, feed and reward video. All ad state, listeners and flags are static fields on one holder
 * class. init must run before start, and both are guarded by flags so that repeated calls do
 * nothing. Each load method builds an AdSlot with a code ID, creates a TTAdNative for
 * AppActivity.activity and passes a listener; on success the ad view is placed into one of
 * AppActivity's layouts. On a banner, feed or reward load error, the same ad type is requested
 * from ToponManagerHolder, and a valid reward ends in AppActivity.RewardToCocos.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so ads, listeners and flags are shared across the process. The load
 * methods dereference AppActivity.activity, so it must be set before any of them runs.
 */
public class TTAdManagerHolder {

    /**
     * Code IDs passed to AdSlot.Builder.setCodeId for each ad type; AppId goes to
     * TTAdConfig.Builder.appId in buildConfig.
     */
    private static String SplashId = "";
    private static String BannerId = "YOUR_BANNER_ID";
    private static String FeedId = "YOUR_FEED_ID";
    private static String RewardVideoId = "YOUR_REWARD_VIDEO_ID";
    private static String AppId = "YOUR_APP_ID";

    // 是否初始化
    public static boolean sInit;
    // 是否已启动
    public static boolean sStart;

    private static final String TAG = "MIAO";
    /**
     * Holds the TTAdNative created by the latest loadRewardVideoAd call; the other ad types create
     * a local one per load.
     */
    private static TTAdNative mTTAdNative;
    /**
     * Matches an optional minus sign followed by one or more digits, a whole-number form that
     * Long.valueOf in changeFtY accepts.
     */
    public static final String CURRENCY_FEN_REGEX = "\\-?[0-9]+";
    /**
     * Current banner; loadBannerAd detaches and destroys it before storing the next one.
     */
    public static TTNativeExpressAd mBannerAd; //Banner广告对象
    static View feedView;
    /**
     * View of the last rendered express feed ad, shown inside AppActivity.layout_feed.
     */
    static View expressFeedView;
    /**
     * Splash view added to mFrameLayout on render success and removed on close; the load listener
     * and the interaction listener both use it.
     */
    static View splashView;
    /**
     * In-flight guard for loadRewardVideoAd: set true when a load starts, and cleared by an error,
     * caching, close, completion or reward arrival, so calls in between return at once.
     */
    static boolean isRewardVideoReady;

    /**
     * These listeners are rebuilt by initSplashListeners and initFeedListeners right before each
     * load, so every load gets fresh instances; mTTFeedAd is the feed ad that the express render
     * listener reads.
     */
    private static TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    private static CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;
    private static TTAdNative.FeedAdListener mFeedAdListener;
    private static TTFeedAd mTTFeedAd;
    private static MediationExpressRenderListener mExpressAdInteractionListener;
    private static TTNativeAd.AdInteractionListener mAdInteractionListener;

    public static RelativeLayout mExpressContainer;

    /**
     * Create TT-SDK Global Configure.
     */
    private static TTAdConfig buildConfig(Context context) {
        // The parse result goes to setCustomLocalConfig; a JSONException is swallowed and leaves
        // the value null.
        JSONObject localCustomJsonObj = null;
        try {
            localCustomJsonObj = new JSONObject("site_config_5454565");
        } catch (JSONException e) {
        }
        return new TTAdConfig.Builder()
                .appId(AppId)
                .useTextureView(true) // 使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName("指尖战线")
                .titleBarTheme(1) // 落地页Title栏主题
                .allowShowNotify(true) // 是否允许sdk展示通知栏提示
                .useMediation(true) // 使用聚合
                .setMediationConfig(
                        new MediationConfig.Builder()
                                .setCustomLocalConfig(localCustomJsonObj)
                                .build()
                ) // 聚合配置
                .directDownloadNetworkType(4, 3) // 允许直接下载的网络类型
                .supportMultiProcess(true)
                .build();
    }

    /**
     * Return the singleton of TTAdManager.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * TTAdSdk.init runs only on the first call; sInit is set after it, so later calls skip it and
     * start sees the SDK as initialised.
     */
    private static void doInit(Context context) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context));
            sInit = true;
        }
    }

    /**
     * Returns the text before the first '.', so "123456.78" gives "123456". Input without a '.'
     * is returned whole.
     */
    public static String qupoint(String number) {
        int point = number.indexOf(".");
        return point < 0 ? number : number.substring(0, point);
    }
    /**
     * Converts a whole-number amount in fen to yuan by exact division by 100, e.g. "123" gives
     * "1.23" and "-5" gives "-0.05"; Long.valueOf throws NumberFormatException for text that is
     * not a whole number.
     */
    public static String changeFtY(String fen) {
        BigDecimal amount = BigDecimal.valueOf(Long.valueOf(fen));
        BigDecimal fenPerYuan = new BigDecimal(100);
        return amount.divide(fenPerYuan).toString();
    }

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // Only initialises; start must be called separately for TTAdSdk.start to run.
        doInit(context);
    }

    /**
     * 开始
     *
     * @param context
     */
    public static void start(Context context) {
        // Does nothing before init has run or after an earlier start. sStart is set right after
        // TTAdSdk.start is called, not inside a callback, so a reported failure still blocks a
        // second start.
        if (!sInit) {
            return;
        }
        if (sStart) {
            return;
        }
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                // The success callback only logs, and only when the context given to start is an
                // Activity.
                if (!(context instanceof Activity)) {
                    return;
                }
                Log.i(TAG, "success: " + TTAdSdk.isInitSuccess());
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "fail:  code = " + code + " msg = " + msg);
            }
        });
        sStart = true;
    }

    /**
     * Must run before loadFeedAd so that mFeedAdListener and mExpressAdInteractionListener are
     * set; the load listener hands the render listener to the ad it keeps.
     */
    private static void initFeedListeners(){
        mFeedAdListener =  new TTAdNative.FeedAdListener(){

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // Only the first ad in the list is kept, matching setAdCount(1) in playFeedAd.
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "feed load success");
                    mTTFeedAd = list.get(0);
                    if (mTTFeedAd == null) {
                        Log.i(TAG,  "请先加载广告或等待广告加载完毕后再调用show方法");
                        return;
                    }

                    final MediationNativeManager manager = mTTFeedAd.getMediationManager();
                    // Express ads are rendered, and their view is attached later in
                    // onRenderSuccess; self-rendered ads are only logged and are not added to any
                    // layout.
                    if (manager != null) {
                        if (manager.isExpress()) {
                            // 模板渲染：设置渲染监听后渲染
                            mTTFeedAd.setExpressRenderListener(mExpressAdInteractionListener);
                            mTTFeedAd.render();
                        } else {
                            // 自渲染信息流广告
                            Log.i(TAG,  "自渲染feed流广告");
                        }
                    }
                } else {
                    Log.d(TAG, "feed load success, but list is null");
                }
            }

            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "feed load fail, errCode: " + i + ", errMsg: " + s);
                // On load failure a toast is shown and the feed request is handed to
                // ToponManagerHolder.
                TToast.show(AppActivity.activity, "CSJFeedonError：" + i + s);
                ToponManagerHolder.loadFeedAd();
            }
        };

        mExpressAdInteractionListener = new MediationExpressRenderListener() {
            @Override
            public void onAdClick() {
                Log.d(TAG, "feed express click");
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "feed express show");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.d(TAG, "feed express render fail, errCode: " + i + ", errMsg: " + s);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1, boolean b) {
                Log.d(TAG, "feed express render success");

                // Replaces whatever layout_feed holds with the ad view, first detaching the view
                // from any earlier parent, since Android's addView rejects a child that already
                // has one.
                if (mTTFeedAd != null){
                    expressFeedView = mTTFeedAd.getAdView();
                    UIUtils.removeFromParent(expressFeedView);
                    AppActivity.layout_feed.removeAllViews();
                    AppActivity.layout_feed.addView(expressFeedView);
                }
            }
        };

        mAdInteractionListener = new TTNativeAd.AdInteractionListener(){
            @Override
            public void onAdClicked(View view, TTNativeAd tt) {
                Log.d(TAG, "feed click");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd tt) {
                Log.d(TAG, "feed creative click");
            }

            @Override
            public void onAdShow(TTNativeAd tt) {
                Log.d(TAG, "feed show");
            }
        };
    }

    /**
     * Must run before loadSplashAd; the render callback attaches mCSJSplashInteractionListener, so
     * both listeners are built together here.
     */
    private static void initSplashListeners(){
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener(){

            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "splash load success");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d(TAG, "splash load fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "splash render success");
                // The close listener is attached in the same step that adds splashView to
                // mFrameLayout, so the close handler removes the view that this step added.
                csjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                splashView = csjSplashAd.getSplashView();

                UIUtils.removeFromParent(splashView);
                AppActivity.activity.mFrameLayout.addView(splashView);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                Log.d(TAG, "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
            }
        };

        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener(){
            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                Log.d(TAG, "splash close");
                // Closing destroys the ad's mediation manager and then removes splashView from
                // mFrameLayout.
                MediationBaseManager mediationBaseManager = csjSplashAd.getMediationManager();
                mediationBaseManager.destroy();

                //移除
                AppActivity.activity.mFrameLayout.removeView(splashView);
            }

            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                Log.d(TAG, "splash show");
            }
        };

    }

    public static void loadAndShowSplashAd(){
        // Requests a splash sized to the full screen in pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(SplashId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(AppActivity.activity), UIUtils.getScreenHeightInPx(AppActivity.activity))
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(AppActivity.activity);
        initSplashListeners();
        adNative.loadSplashAd(adSlot, mCSJSplashAdListener, 3500);
    }

    public static void loadBannerAd(){
        // The banner slot is screen-wide and 100 px high, with the mediation close button allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(BannerId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(AppActivity.activity), 100)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setAllowShowCloseBtn(true) //设置是否允许显示关闭按钮
                        .build())
                .build();

        // Each successful load replaces the previous banner in mFrameLayout. The view is skipped
        // when either it or the layout is null.
        TTAdSdk.getAdManager().createAdNative(AppActivity.activity).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "banner load fail: errCode: " + i + ", errMsg: " + s);
                TToast.show(AppActivity.activity, "CSJBanneronError：" + i + s);
                // A load failure shows a toast and falls back to ToponManagerHolder.loadBannerAd.
                ToponManagerHolder.loadBannerAd();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "banner load success");
                    // The previous banner's view is detached and that ad destroyed before
                    // mBannerAd is overwritten, so only one banner view stays in mFrameLayout.
                    if (mBannerAd != null) {
                        removeFromParent(mBannerAd.getExpressAdView());
                        mBannerAd.destroy();
                    }
                    mBannerAd = list.get(0);
                    // If list.get(0) is null, the old banner is already gone and nothing new is
                    // shown.
                    if (mBannerAd == null) {
                        Log.d(TAG, "请先加载广告或等待广告加载完毕后再展示广告");
                        return;
                    }
                    mBannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d(TAG, "banner clicked");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d(TAG, "banner showed");
                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            Log.d(TAG, "banner renderFail, errCode" + i + ", errMsg: " +s);
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            Log.d(TAG, "banner render success");
                        }
                    });
                    // Choosing a dislike reason only logs; the view stays attached until the next
                    // successful load replaces it.
                    mBannerAd.setDislikeCallback(AppActivity.activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {

                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            Log.d(TAG, "banner closed");
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    View express = mBannerAd.getExpressAdView();
                    if (express != null && AppActivity.activity.mFrameLayout != null){
                        AppActivity.activity.mFrameLayout.addView(express);
                    }
                }else {
                    Log.d(TAG, "banner load success, but list is null");
                }
            }
        });
    }

    /**
     * Runs at most one reward load at a time through isRewardVideoReady; the ad is shown from
     * onRewardVideoCached, not by a separate show call.
     */
    public static void loadRewardVideoAd() {
        if ( isRewardVideoReady == true) return;
        isRewardVideoReady = true;
        mTTAdNative = get().createAdNative(AppActivity.activity);

        TTAdNative.RewardVideoAdListener rewardVideoAdListener= new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                // A failed load clears the guard, shows a toast and hands the reward request to
                // ToponManagerHolder.
                Log.i(TAG, "onError：" + i + "----" + s);
                isRewardVideoReady = false;
                TToast.show(AppActivity.activity, "穿山甲onError：" + i + s);
                ToponManagerHolder.loadRewardVideoAd();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        // getShowEcpm is null-checked before use; the log line expects eCPM text
                        // of digits with an optional fraction, since Integer.parseInt throws on
                        // anything else.
                        MediationBaseManager manager = ttRewardVideoAd.getMediationManager();
                        if (manager != null && manager.getShowEcpm() != null) {
                            MediationAdEcpmInfo ecpminfo = manager.getShowEcpm();
                            String showEcpm = ecpminfo.getEcpm();
                            String codeId = ecpminfo.getSlotId();
                            // For "123456.78" or "123456", qupoint gives "123456", integer
                            // division by 1000 gives 123, and changeFtY gives "1.23".
                            Log.i(TAG, "onAdShow:" + showEcpm  + "--" +  changeFtY(""+Integer.parseInt(qupoint(showEcpm)) / 1000) + "--" + codeId );
                        }
                    }


                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        // Close, completion and reward arrival each clear the guard, so whichever
                        // comes first allows a new load.
                        Log.i(TAG, "onAdClose");
                        isRewardVideoReady = false;
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                        isRewardVideoReady = false;

                    }

                    @Override
                    public void onVideoError() {
                        Log.i(TAG, "onVideoError");
                    }

                    //奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励数量，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Log.i(TAG, "onRewardVerify");
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        Log.i(TAG, "onRewardArrived");
                        // The game-side reward call is made only when the SDK reports the reward
                        // as arrived and valid. The guard is cleared either way.
                        if (isRewardValid) {
                            AppActivity.RewardToCocos();
                        }
                        isRewardVideoReady = false;
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "onSkippedVideo");
                    }

                });

            }

            @Override
            public void onRewardVideoCached() {
                Log.i(TAG, "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                Log.i(TAG, "onRewardVideoCached" + ad);
                // A null ad leaves the guard set; otherwise the guard is cleared just before the
                // ad is shown on AppActivity.activity, so a new load can start while this one
                // plays.
                if (ad == null) {
                    return;
                }
                isRewardVideoReady = false;
                ad.showRewardVideoAd(AppActivity.activity);

            }
        };
        // The slot asks for unmuted playback through the mediation slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(RewardVideoId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(false)
                        .build())
                .build();
        Log.i(TAG, "loadAD adSlot" + adSlot);
        // The result arrives through rewardVideoAdListener; this method returns before the load
        // completes.
        mTTAdNative.loadRewardVideoAd(adSlot, rewardVideoAdListener);
    }


    public static void playFeedAd(){
        // The feed slot is screen-wide and 400 px high and requests one ad. The extra objects are
        // keyed options forwarded through MediationAdSlot, such as muted autoplay, a 48 by 48 logo
        // size and video durations of 1000 to 2000.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(FeedId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(AppActivity.activity), 400)
                .setAdCount(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option",
                                new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build())
                        .setExtraObject("key_gdt_native_logo_params",
                                new ViewGroup.LayoutParams(48, 48))
                        .setExtraObject("key_baidu_cache_video_only_wifi",
                                true)

                        .setExtraObject("key_gdt_min_video_duration", 1000)
                        .setExtraObject("key_gdt_max_video_duration", 2000)
                        .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
                        .build()).build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(AppActivity.activity);

        // 加载前先设置信息流的回调
        initFeedListeners();
        adNative.loadFeedAd(adSlot, mFeedAdListener);

    }

    /**
     * Does nothing for a null view or one whose parent is not a ViewGroup, so it can be called on
     * views that were never attached.
     */
    public static void removeFromParent(View v) {
        if (v == null) return;
        ViewParent parent = v.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(v);
        }
    }

}
