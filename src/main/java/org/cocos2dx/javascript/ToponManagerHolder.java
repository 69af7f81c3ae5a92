/*
 * Wraps the TopOn ad SDK for the Cocos activity: initTopon starts the SDK with the app ID and key,
 * and three loaders each request one ad format and handle the result in listener callbacks. Every
 * method reaches the UI through AppActivity.activity, so that activity must exist before any call.
 * Static fields keep the current banner and native ad across calls, so each new load can take down
 * the previous one. Failures are logged under one tag and shown as a toast, and a granted reward
 * is passed to the game through AppActivity.RewardToCocos.
 */
package org.cocos2dx.javascript;

import android.util.Log;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

public class ToponManagerHolder {
    //Topon的AppID
    private static String TopOnAppID = "YOUR_TOPON_APP_ID";
    //Topon的AppKey
    private static String TopOnAppKey = "YOUR_TOPON_APP_KEY";
    //Topon的banner广告广告位ID
    private static String bannerTopOnPlacementID = "YOUR_BANNER_PLACEMENT_ID";
    //Topon的原生广告广告位ID
    private static String nativeTopOnPlacementID = "YOUR_NATIVE_PLACEMENT_ID";
    //Topon的激励视频广告广告位ID
    private static String rewardTopOnPlacementID = "YOUR_REWARD_PLACEMENT_ID";

    /**
     * Created on the first loadFeedAd call and reused afterwards, so later calls only issue a new
     * request on the same object.
     */
    static ATNative atNative;
    /**
     * The native ad currently shown; when a newer ad loads, this one is destroyed before it is
     * replaced.
     */
    static NativeAd mNativeAd;
    static ATNativePrepareInfo nativePrepareInfo;

    /**
     * Container the native ad renders into, taken from AppActivity.layout_feed on the first
     * successful load; that view must be an ATNativeAdView or the cast throws ClassCastException.
     */
    static ATNativeAdView mATNativeAdView;
    /**
     * The banner currently attached to the frame layout, kept so the next loadBannerAd can remove
     * and destroy it.
     */
    static ATBannerView mBannerView;

    //初始化Topon
    public static void initTopon()
    {
        // The SDK is bound to the activity instance here, alongside the app credentials from the
        // fields above.
        ATSDK.init(AppActivity.activity,TopOnAppID,TopOnAppKey);
    }

    //加载Topon的BannerAd
    public static void loadBannerAd()
    {
        // Each call makes a new banner view and adds it in place of the previous one.
        if (mBannerView != null) {
            // Removing the view before destroying it keeps the layout from holding a destroyed
            // banner.
            AppActivity.activity.mFrameLayout.removeView(mBannerView);
            mBannerView.destroy();
        }
        ATBannerView bannerView = new ATBannerView(AppActivity.activity);
        mBannerView = bannerView;
        bannerView.setPlacementId(bannerTopOnPlacementID);
        // The width is the full screen in pixels, and the height of 100 is also raw pixels, not
        // dp; on a screen with density 3 it is about 33dp tall.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIUtils.getScreenWidthInPx(AppActivity.activity),
                100);
        bannerView.setLayoutParams(layoutParams);
        // With no gravity set in these LayoutParams, the FrameLayout places the banner at its
        // top-left corner.
        AppActivity.activity.mFrameLayout.addView(bannerView);
        //加载Banner广告
        bannerView.loadAd();

        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {

            }

            @Override
            public void onBannerFailed(AdError adError) {
                Log.e("MIAO","onBannerFailed:"+adError.getFullErrorInfo());
                TToast.show(AppActivity.activity,"ToponBannerFailed："+adError.getFullErrorInfo());
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // Uses the captured local bannerView, so a close removes exactly this banner even
                // after mBannerView points to a newer one; the parent check skips views already
                // detached by a later loadBannerAd.
                if (bannerView!=null&&bannerView.getParent()!=null)
                {
                    AppActivity.activity.mFrameLayout.removeView(bannerView);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                Log.e("MIAO","onBannerAutoRefreshFail:"+adError.getFullErrorInfo());
                TToast.show(AppActivity.activity,"ToponBannerAutoRefreshFail："+adError.getFullErrorInfo());
            }
        });
    }

    //加载Topon的原生广告，渲染到AppActivity.layout_feed
    public static void loadFeedAd()
    {
        if (atNative == null) {
            atNative = new ATNative(AppActivity.activity, nativeTopOnPlacementID, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    Log.i("MIAO", "onNativeAdLoaded");

                    // Both guards return silently, so an ad that is not ready shows nothing and
                    // raises no toast.
                    if (null == atNative) {
                        return;
                    }
                    if (!atNative.checkAdStatus().isReady()) {
                        return;
                    }

                    if(mATNativeAdView==null)
                    {
                        mATNativeAdView = (ATNativeAdView)AppActivity.layout_feed;
                    }

                    final NativeAd nativeAd = atNative.getNativeAd();
                    if (nativeAd != null) {
                        // Destroying the old ad first keeps at most one native ad alive in
                        // mNativeAd.
                        if (mNativeAd != null) {
                            mNativeAd.destory();
                        }
                        mNativeAd = nativeAd;

                        nativeAd.setNativeEventListener(new ATNativeEventListener() {
                            @Override
                            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                                Log.i("MIAO", "native ad onAdImpressed:\n" + atAdInfo.toString());
                            }

                            @Override
                            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                                Log.i("MIAO", "native ad onAdClicked:\n" + atAdInfo.toString());
                            }

                            @Override
                            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
                                Log.i("MIAO", "native ad onAdVideoStart");

                            }

                            @Override
                            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {
                                Log.i("MIAO", "native ad onAdVideoEnd");
                            }

                            @Override
                            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {
                                Log.i("MIAO", "native ad onAdVideoProgress:" + i);
                            }
                        });
                        // Express ads are first rendered into the container; prepare then runs for
                        // express and non-express ads alike.
                        if (mNativeAd.isNativeExpress()) {
                            mNativeAd.renderAdContainer(mATNativeAdView, null);
                        }
                        mNativeAd.prepare(mATNativeAdView, nativePrepareInfo);
                    }
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    Log.i("MIAO", "onNativeAdLoadFail:" + adError.getFullErrorInfo());
                    TToast.show(AppActivity.activity,"ToponNativeAdLoadFail："+adError.getFullErrorInfo());
                }

            });
        }
        // Runs on every call, including the first one; the result arrives asynchronously in
        // onNativeAdLoaded or onNativeAdLoadFail.
        atNative.makeAdRequest();
    }

    //加载Topon的RewardVideoAd
    public static void loadRewardVideoAd()
    {
        // A fresh reward video object is made on each call and stored in no field; only the
        // listener below still refers to it.
        final ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(AppActivity.activity,rewardTopOnPlacementID);

        rewardVideoAd.load();

        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // The ad is shown as soon as it loads, so one call to loadRewardVideoAd both loads
                // and plays the video.
                if (rewardVideoAd.isAdReady()) {
                    rewardVideoAd.show(AppActivity.activity);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                Log.e("MIAO","onRewardedVideoAdFailed:"+adError.getFullErrorInfo());
                TToast.show(AppActivity.activity,"ToponRewardedVideoAdFailed："+adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                Log.e("MIAO","onRewardedVideoAdPlayFailed:"+adError.getFullErrorInfo());
                TToast.show(AppActivity.activity,"ToponRewardedVideoAdPlayFailed："+adError.getFullErrorInfo());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // Only this callback notifies the game; closing, clicking or a failed play grants
                // nothing.
                AppActivity.RewardToCocos();
            }
        });

    }

}
