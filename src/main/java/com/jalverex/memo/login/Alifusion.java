/*
 * Runs one-click phone-number login through the fusion authentication SDK, as a single enum
 * instance whose state every caller shares. A login starts at oneKeyLogin, warm or init. A fusion
 * token is fetched from the account server, either asynchronously in getFusionToken or blocking in
 * getFusionTokenSync on the executor. bindFusion hands that token and the auth callback to the
 * SDK, and onSDKTokenAuthSuccess then opens the authorization page through startSceneNow if
 * oneKeyLoginImmediate marks a pending request. The UI callback styles that page and adds a custom
 * overlay, and polishNumberAuthPage walks the window's view tree several times to reshape the
 * SDK's own views. The SDK's verify token goes to the server, and the outcome reaches the stored
 * LoginCallback through notifySuccess, notifyError or notifyCancel, which clear it before calling
 * it; fusionEpoch and boundEpoch let acceptSession drop callbacks from an SDK instance that
 * destoryScene has already released.
 */
package com.jalverex.memo.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alicom.fusion.auth.AlicomFusionAuthCallBack;
import com.alicom.fusion.auth.AlicomFusionAuthUICallBack;
import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.HalfWayVerifyResult;
import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.jalverex.memo.MemoApplication;
import com.jalverex.memo.R;
import com.jalverex.memo.account.AccountCallback;
import com.jalverex.memo.account.AccountClient;
import com.jalverex.memo.account.AccountConfig;
import com.jalverex.memo.base.BaseActivity;
import com.jalverex.memo.utils.DisplayUtils;
import com.jalverex.memo.utils.LocaleHelper;
import com.jalverex.memo.utils.LogUtils;

import e5.MethodChannel;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 一键登录编排器：阿里融合认证的取 token、SDK 初始化、拉起授权页与结果回调都收拢在这里。
 * Activity 引用用 {@link WeakReference} 持有，避免长期强引用造成泄漏。
 */
public enum Alifusion {
    /**
     * The only instance, so every field below is process-wide state shared by all screens that
     * start a login.
     */
    INSTANCE; // 枚举单例

    /**
     * Used only as the tag of the package-and-signature line that initAliFusion writes to
     * LogUtils.
     */
    private static final String TAG = "Alifusion";
    /** 场景 UI 看门狗超时：超时未拉起页面则判定环境异常。 */
    private static final long SCENE_UI_TIMEOUT_MS = 8000L;

    // === 融合认证 SDK 句柄 ===
    private AlicomFusionBusiness fusionBusiness;
    /**
     * A single token object reused for every SDK exchange: bindFusion and onSDKTokenUpdate
     * overwrite its value, and destoryScene blanks it.
     */
    private final AlicomFusionAuthToken token = new AlicomFusionAuthToken();
    /**
     * Both SDK callbacks are created once, on the first init call that passes the consent check,
     * and are reused by every later binding; authCallBack being null is how init recognizes that
     * first run.
     */
    private AlicomFusionAuthUICallBack uiCallBack;
    private AlicomFusionAuthCallBack authCallBack;
    /** 调试日志通道：日志以 "debugLog" 发往宿主。 */
    private MethodChannel hostChannel;

    // === 登录回调状态 ===
    /** 当前登录请求绑定的回调。null 表示无进行中的登录流程。 */
    private LoginCallback loginCallback;
    /** 当前承载融合认证页的 Activity 弱引用，避免长期强引用造成泄漏。 */
    private WeakReference<Activity> activityRef;

    // === Token 产出 ===
    /** 预取的融合 token 缓存。为空意味着还没经过服务端取号。 */
    private volatile String alifusionToken = "";
    /**
     * SDK token 鉴权失败后的重试计数：达到 3 次视为不可用，放弃重试。
     * 鉴权成功、半路认证成功或场景结束时清零。
     */
    private int tokenRetryCount;

    // === 阶段标志 ===
    /** 本次登录页是否通过 UI 回调装配过，供场景 UI 超时看门狗判断。 */
    private volatile boolean numberAuthUiShown;
    /** 隐私勾选态：跟随宿主协议栏，作为融合认证页的初始勾选状态。 */
    private boolean privacyChecked;

    // === Token 流控 ===

    /** 主线程调度器：SDK 回调可能落在工作线程上，UI 动作统一回主线程。 */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 同步取 token 等阻塞任务跑这里，避免阻塞 UI。 */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** 是否已经调过 {@code destoryScene()}。 */
    private final AtomicBoolean fusionDestroy = new AtomicBoolean(false);
    /** 有待拉起的一键登录请求时置位，SDK 就绪后据此拉起场景。 */
    private final AtomicBoolean oneKeyLoginImmediate = new AtomicBoolean(false);
    /** SDK 初始化防重：并发 init 只有首次真正触发绑定。 */
    private final AtomicBoolean prewarming = new AtomicBoolean(false);
    /** Token 串行锁：避免并发重复取 token。 */
    private final AtomicBoolean fetchingToken = new AtomicBoolean(false);

    /** 取 token 期间再次请求时挂起的后续动作，token 到达后执行。 */
    private volatile Runnable pendingAfterToken;

    // === 融合 SDK 会话代号 ===

    /**
     * 融合会话代号：每次完整销毁时递增。
     * 异步 SDK 回调必须先匹配代号，避免旧会话的晚到回调污染新会话。
     */
    private volatile int fusionEpoch;
    /** 当前 {@code fusionBusiness} 绑定的代号；{@code -1} 表示尚未绑定。 */
    private volatile int boundEpoch = -1;
    /** SDK token 鉴权成功、可以拉起场景。 */
    private boolean sdkReadyForScene;
    /** 场景 UI 看门狗：授权页应尽快由 SDK 拉起。 */
    private Runnable sceneWatchdog;

    // === 屏幕度量 ===
    private int screenWidthDp;
    /**
     * Screen metrics in dp, computed once together with the callbacks in init and reused each time
     * the authorization page is styled.
     */
    private int screenHeightDp;
    /** SDK 坐标系的高度：屏幕高度减去 50dp。 */
    private int sdkScreenHeightDp;
    private int baseTextSizeDp;
    private int unit;

    /** SDK token 鉴权是否成功。 */
    private boolean verifySuccess;

    /**
     * Checked by warm, init and oneKeyLogin; until PrivacyConsentStore reports agreement, none of
     * them touches the SDK or the token endpoint.
     */
    private boolean blockedBeforeConsent() {
        return !PrivacyConsentStore.hasAgreed();
    }

    /**
     * Stores the channel that log() sends through; before this is called, log() drops every
     * message.
     */
    public void bindHost(MethodChannel hostChannel) {
        this.hostChannel = hostChannel;
    }

    /** 预热：有 Activity 时完整初始化，否则只预取 token。 */
    public void warm(Context context) {
        if (blockedBeforeConsent()) {
            return;
        }
        // Only an Activity context takes the full init path, because the SDK is bound to a host;
        // any other context just prefetches the token, so a later init can skip that round trip.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            init(activity);
            return;
        }
        prefetchToken();
    }


    /** 预取融合 token。 */
    public void prefetchToken() {
        // Starts a fetch with no follow-up, and only when no token is cached and no fetch is
        // running, so repeated warm calls cost one request.
        if (alifusionToken.isEmpty() && !fetchingToken.get()) {
            getFusionToken(null);
        }
    }

    /** 初始化 SDK 回调并取 token，随后绑定融合认证 SDK。 */
    public void init(Activity activity) {
        // 同意隐私协议前不做任何准备，也不请求一键登录 token。
        if (blockedBeforeConsent()) {
            return;
        }
        // The host is replaced on every call, including later ones, so the auth-success callback
        // opens the scene on the newest Activity.
        activityRef = new WeakReference<>(activity);
        // 回调只在首次创建。
        if (authCallBack == null) {
            Context context = MemoApplication.getInstance();
            // px → dp 换算，对齐 SDK 接口的 dp 入参。
            screenHeightDp = DisplayUtils.px2dpOriginal(DisplayUtils.getScreenHeight(context));
            screenWidthDp = DisplayUtils.px2dpOriginal(DisplayUtils.getScreenWidth(context));
            // Example: a screen 800 dp tall gives sdkScreenHeightDp 750, unit 37 and
            // baseTextSizeDp 16; the max() floors keep unit at least 1 and the text size at least
            // 10 on very small screens.
            sdkScreenHeightDp = screenHeightDp - 50;
            unit = Math.max(sdkScreenHeightDp / 20, 1);
            // 基准字号随屏幕高度，下限 10。
            baseTextSizeDp = Math.max(screenHeightDp / 50, 10);

            // UI 回调：装配授权页样式并注册自定义 XML。
            uiCallBack = new AlicomFusionAuthUICallBack() {
                /** 短信验证流程不使用：报错并销毁场景。 */
                @Override
                public void onSMSCodeVerifyUICustomView(String templateId, String nodeName, boolean isAutoInput, AlicomFusionVerifyCodeView alicomFusionVerifyCodeView) {
                    // Reaching either SMS page ends the pending login with an error; destoryScene
                    // then bumps fusionEpoch, so acceptSession drops any further callbacks from
                    // this SDK instance.
                    notifyError("fallback sms");
                    destoryScene();
                }

                /** 上行短信流程不使用：同上。 */
                @Override
                public void onSMSSendVerifyUICustomView(String templateId, String nodeName, AlicomFusionUpSMSView alicomFusionUpSMSView, String receivePhoneNumber, String verifyCode) {
                    notifyError("fallback sms");
                    destoryScene();
                }


                /** 号码认证页：按运行时屏幕度量装配样式。 */
                @Override
                public void onPhoneNumberVerifyUICustomView(String templateId, String nodeName, FusionNumberAuthModel fusionNumberAuthModel) {
                    // Setting the flag and cancelling the watchdog first keeps checkSceneUiShown
                    // from reporting a timeout once the SDK has asked for this page.
                    numberAuthUiShown = true;
                    cancelSceneWatchdog();
                    hideHostLoading();

                    // =====================================================
                    // 资源预取
                    // =====================================================
                    int brandColor = context.getColor(R.color.color_0050FF);
                    // The locale is read each time the page is built, so the texts follow the
                    // language in effect when the page opens.
                    boolean zh = LocaleHelper.isChinese();

                    // The checkbox starts out in privacyChecked, which is the agreement flag last
                    // passed to oneKeyLogin. The privacy alert is max(180, screenHeightDp / 3)
                    // tall and 4/5 of the screen wide, so a 360 x 800 dp screen gives a 266 by 288
                    // alert with 208-wide buttons.
                    Drawable uncheckedIcon = context.getDrawable(R.drawable.ic_login_checkbox);
                    Drawable checkedIcon = context.getDrawable(R.drawable.ic_login_checkbox_checked);

                    // With sdkScreenHeightDp 750 the slogan offset is 474, the number field 48
                    // above it at 426, and the login button offset 502. The max(…, 0) keeps the
                    // first two offsets from going negative on screens shorter than 276 dp.
                    int sloganTop = Math.max(sdkScreenHeightDp - 276, 0);
                    int numberTop = Math.max(sloganTop - 48, 0);

                    // Several sizes scale with baseTextSizeDp and are truncated by the int casts;
                    // with 16 the slogan is 12, the alert content 14, the alert title 19, the
                    // alert buttons 17 and the alert's horizontal content margin 19.
                    fusionNumberAuthModel.getBuilder()
                            // === 隐藏 SDK 自带的 logo / 导航栏 ===
                            .setLogoHidden(true)
                            .setNavHidden(true)
                            .setNavReturnHidden(true)
                            // 透明状态栏，布局延伸到状态栏下
                            .setStatusBarColor(Color.TRANSPARENT)
                            .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                            // === 背景 ===
                            .setPageBackgroundPath("bg_login")
                            // === 自定义勾选图标 ===
                            .setUncheckedImgDrawable(uncheckedIcon)
                            .setCheckedImgDrawable(checkedIcon)
                            .setPrivacyState(privacyChecked)
                            // 协议未勾选时弹窗提示
                            .setPrivacyAlertIsNeedShow(true)
                            .setCheckBoxWidth(16)
                            .setCheckBoxHeight(16)
                            // === 登录按钮 ===
                            .setLogBtnHeight(52)
                            .setLogBtnMarginLeftAndRight(33)
                            .setLogBtnLayoutGravity(RelativeLayout.CENTER_HORIZONTAL)

                            // === 文字字号 ===
                            .setSloganTextSizeDp((int) (baseTextSizeDp * 0.8))
                            .setLogBtnTextSizeDp(14)

                            // === 手机号区域 ===
                            .setNumberColor(0xFF061B4D)
                            .setNumberSizeDp(24)

                            // === 各区域垂直定位 ===
                            .setNumFieldOffsetY(numberTop)
                            .setSloganOffsetY(sloganTop)
                            .setLogBtnOffsetY(sdkScreenHeightDp - 248)
                            .setNumberFieldOffsetX(0)
                            .setNumberLayoutGravity(RelativeLayout.CENTER_HORIZONTAL)

                            // === 切换账号按钮：隐藏并移到屏幕外 ===
                            .setSwitchAccHidden(true)
                            .setSwitchAccText("")
                            .setSwitchOffsetY(sdkScreenHeightDp + 200)
                            .hiddenSwtichLogin(false)

                            // === 登录按钮：背景 + 文字 ===
                            .setLogBtnBackgroundPath("bg_login_primary_btn")
                            .setLogBtnText(context.getString(R.string.one_click_login))
                            .setLogBtnTextColor(Color.WHITE)

                            // === 协议栏 ===
                            .setPrivacyAlertEnd(zh ? "等协议" : " and other terms")
                            .setProtocolAction("com.fusion.auth.privacy")
                            .setPackageName(context.getPackageName())
                            .setPrivacyTextSizeDp(11)
                            .setPrivacyMargin(24)
                            .setProtocolGravity(Gravity.START)
                            .setProtocolLayoutGravity(RelativeLayout.ALIGN_PARENT_LEFT)
                            .setPrivacyOffsetX(0)
                            .setPrivacyAlertBefore(zh ? "登录或注册代表您已阅读并同意" : "By logging in you agree to ")
                            .setPrivacyBefore(zh ? "我已阅读并同意" : "I have read and agree to ")
                            .setAppPrivacyOne(context.getString(R.string.yonghuxieyi), AccountConfig.agreementTerms())
                            .setAppPrivacyTwo(context.getString(R.string.yinsizhengce), AccountConfig.agreementPrivacy())
                            // 运营商协议包裹符：中文用《》，英文留空
                            .setVendorPrivacyPrefix(zh ? "《" : "")
                            .setVendorPrivacySuffix(zh ? "》" : "")
                            // 三段协议链接颜色统一
                            .setPrivacyOneColor(brandColor)
                            .setPrivacyTwoColor(brandColor)
                            .setPrivacyOperatorColor(brandColor)
                            .setCheckBoxMarginTop(4)
                            // === 协议弹窗 ===
                            .setPrivacyAlertContentTextSize((int) (baseTextSizeDp * 0.9))
                            .setPrivacyAlertOneColor(brandColor)
                            .setPrivacyAlertTwoColor(brandColor)
                            .setPrivacyAlertOperatorColor(brandColor)
                            // 隐藏 SDK 默认的 loginText 与号码国家码
                            .hiddenLoginText(true)
                            .hiddenNumberCountry(true)
                            .setPrivacyAlertTitleContent("温馨提示")
                            .setPrivacyAlertTitleTextSize((int) (baseTextSizeDp * 1.2))
                            .setPrivacyOffsetY_B(20)
                            .setPrivacyAlertHeight(Math.max(180, screenHeightDp / 3))
                            .setPrivacyAlertWidth(screenWidthDp * 4 / 5)
                            .setPrivacyAlertBtnTextSize((int) (baseTextSizeDp * 1.1))
                            .setPrivacyAlertBtnWidth((screenWidthDp * 4 / 5) - 80)
                            .setPrivacyAlertBtnHeigth(40)
                            .setPrivacyAlertBtnHorizontalMargin(40)
                            .setPrivacyAlertBtnVerticalMargin(40)
                            .setPrivacyAlertBtnBackgroundImgPath("shape_agree_service_button1")
                            // 内容左对齐
                            .setPrivacyAlertContentAlignment(Gravity.LEFT)
                            .setPrivacyAlertContentVerticalMargin(12)
                            .setPrivacyAlertCornerRadiusArray(new int[]{12, 12, 12, 12})
                            .setPrivacyAlertContentHorizontalMargin((int) (baseTextSizeDp * 1.2))
                            .setPrivacyAlertBtnGrivaty(new int[]{12, 14})
                            .setPrivacyAlertBtnContent("同意");

                    // =====================================================
                    // 注册自定义 XML（欢迎页叠在系统登录页之上）
                    // =====================================================
                    fusionNumberAuthModel.addAuthRegisterXmlConfig(
                            new AuthRegisterXmlConfig.Builder()
                                    .setLayout(
                                            R.layout.one_click_login,
                                            new AbstractPnsViewDelegate() {
                                                // Runs when the SDK inflates the one_click_login
                                                // overlay. This overlay is the contentView that most
                                                // tree walkers below skip, so those hiding passes
                                                // leave the app's own views alone.
                                                @Override
                                                public void onViewCreated(View view) {
                                                    // The third-party login row in this shared layout
                                                    // has no use on this page.
                                                    View thirdParty = findViewById(R.id.layout_third_party);
                                                    if (thirdParty != null) {
                                                        thirdParty.setVisibility(View.GONE);
                                                    }

                                                    // 自定义层不拦截点击，让 SDK 的控件可用
                                                    view.setClickable(false);
                                                    view.setFocusable(false);
                                                    view.setBackground(null);

                                                    // The brand block is made non-clickable as well, so
                                                    // taps over it reach the SDK controls beneath, just
                                                    // as with the overlay root.
                                                    View brandEarly = findViewById(R.id.layout_brand);
                                                    if (brandEarly != null) {
                                                        brandEarly.setClickable(false);
                                                        brandEarly.setFocusable(false);
                                                    }

                                                    // SDK 的视图可能分批挂上，多次延时整理授权页
                                                    Runnable polish = () -> polishNumberAuthPage(view);
                                                    // Five passes in total: one on the next frame and
                                                    // then at 80, 240, 480 and 800 ms. A view the SDK
                                                    // adds after the last pass is not reshaped.
                                                    view.post(polish);
                                                    view.postDelayed(polish, 80L);
                                                    view.postDelayed(polish, 240L);
                                                    view.postDelayed(polish, 480L);
                                                    view.postDelayed(polish, 800L);

                                                    // 隐藏返回按钮，并让它不响应点击
                                                    View back = findViewById(R.id.layout_back);
                                                    if (back != null) {
                                                        back.setVisibility(View.GONE);
                                                        back.setOnClickListener(Alifusion::onViewClick);
                                                    }

                                                    // --- 欢迎页文字本地化 + 字号 ---
                                                    boolean chinese = LocaleHelper.isChinese();
                                                    TextView headline1 = (TextView) findViewById(R.id.tv_headline_1);
                                                    TextView headline2 = (TextView) findViewById(R.id.tv_headline_2);
                                                    TextView tagline = (TextView) findViewById(R.id.tv_tagline);
                                                    if (headline1 != null) {
                                                        headline1.setText(R.string.login_headline_1);
                                                        headline1.setTextSize(chinese ? 26 : 32);
                                                    }
                                                    if (headline2 != null) {
                                                        headline2.setText(R.string.login_headline_2);
                                                        headline2.setTextSize(chinese ? 24 : 32);
                                                    }
                                                    if (tagline != null) {
                                                        tagline.setTextSize(chinese ? 14 : 17);
                                                    }
                                                    // 非中文：标题换 Serif Bold。
                                                    if (!chinese) {
                                                        if (headline1 != null) {
                                                            headline1.setTypeface(Typeface.SERIF, Typeface.BOLD);
                                                        }
                                                        if (headline2 != null) {
                                                            headline2.setTypeface(Typeface.SERIF, Typeface.BOLD);
                                                        }
                                                    }
                                                }
                                            })
                                    .build());
                }
            };

            // 融合认证核心回调：SDK 生命周期 + 登录结果全部收口这里。
            authCallBack = new AlicomFusionAuthCallBack() {
                /** 本方案不由 SDK 取号，返回空串。 */
                @Override
                public String onGetPhoneNumberForVerification(String nodeName, AlicomFusionEvent alicomFusionEvent) {
                    return "";
                }

                /** SDK 请求 token：缓存为空时同步向服务端取一次，最多等 10 秒。 */
                @Override
                public AlicomFusionAuthToken onSDKTokenUpdate() {
                    // This blocks whatever thread the SDK calls from. When no token is cached, the
                    // fetch runs on the single executor while this thread waits on the latch;
                    // after a timeout or failed fetch the SDK gets whatever the cache holds,
                    // possibly empty. A callback from an older binding gets the shared token
                    // object unchanged.
                    if (!acceptSession()) return token;
                    if (alifusionToken == null || alifusionToken.isEmpty()) {
                        CountDownLatch cdl = new CountDownLatch(1);
                        executor.execute(() -> {
                            getFusionTokenSync();
                            cdl.countDown();
                        });
                        try {
                            cdl.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException ignored) {
                            // Restores the interrupt flag, so the calling thread still sees the
                            // interruption after the wait is abandoned.
                            Thread.currentThread().interrupt();
                        }
                    }
                    token.setAuthToken(alifusionToken);
                    return token;
                }

                /** SDK token 认证成功：可以拉起融合认证页了。 */
                @Override
                public void onSDKTokenAuthSuccess() {
                    // 旧代号回调必须被拒绝。
                    if (!acceptSession()) return;
                    // init, initAliFusion and startFusion treat the SDK as ready only when both
                    // flags are true. Clearing prewarming lets a later bind run, and the scene
                    // opens only if oneKeyLoginImmediate is set, so a warm-up alone never shows
                    // the page.
                    verifySuccess = true;
                    sdkReadyForScene = true;
                    prewarming.set(false);
                    tokenRetryCount = 0;
                    startSceneIfPossible(activityRef == null ? null : activityRef.get());
                }

                /** SDK token 认证失败：后台重取 token 交给 SDK，失败三次终止。 */
                @Override
                public void onSDKTokenAuthFailure(AlicomFusionAuthToken alicomFusionAuthToken, AlicomFusionEvent alicomFusionEvent) {
                    if (!acceptSession()) return;
                    verifySuccess = false;
                    sdkReadyForScene = false;
                    prewarming.set(false);
                    // tokenRetryCount grows only after a fresh token has been handed to the SDK,
                    // so the first failure seen after three updates ends the request. Clearing
                    // oneKeyLoginImmediate keeps a later success from opening the page.
                    if (tokenRetryCount >= 3) {
                        oneKeyLoginImmediate.set(false);
                        stopScene();
                        notifyError(alicomFusionEvent.getErrorCode() + " " + alicomFusionEvent.getErrorMsg());
                        return;
                    }

                    // --- 重试：后台拉取新 token，经 business.updateToken 交给 SDK ---
                    final int retryEpoch = fusionEpoch;
                    executor.execute(() -> {
                        if (retryEpoch != fusionEpoch) return;
                        AlicomFusionAuthToken fresh = new AlicomFusionAuthToken();
                        fresh.setAuthToken(getFusionTokenSync());
                        AlicomFusionBusiness business = fusionBusiness;
                        if (retryEpoch != fusionEpoch || business == null) return;
                        business.updateToken(fresh);
                        tokenRetryCount++;
                    });
                }

                /** 半路认证成功：清零重试计数。 */
                @Override
                public void onHalfWayVerifySuccess(String fusionToken, String triggerName, AlicomFusionEvent alicomFusionEvent, HalfWayVerifyResult halfWayVerifyResult) {
                    tokenRetryCount = 0;
                }

                /** SDK 事件：用户离开只记日志；一键登录不可用时结束场景并报错。 */
                @Override
                public void onAuthEvent(AlicomFusionEvent alicomFusionEvent) {
                    if (alicomFusionEvent == null || !acceptSession()) return;
                    String errorCode = alicomFusionEvent.getErrorCode();
                    String innerCode = alicomFusionEvent.getInnerCode();
                    if (isUserLeave(errorCode)) {
                        log("leave code=" + errorCode + " " + alicomFusionEvent.getErrorMsg());
                        return;
                    }
                    // Leave codes only log. For unavailability either code may match, and the
                    // inner code is the one reported when it is non-empty.
                    if (isOneClickUnavailable(errorCode) || isOneClickUnavailable(innerCode)) {
                        String code = innerCode != null && !innerCode.isEmpty() ? innerCode : errorCode;
                        // The work moves to the main thread and is skipped there when no login is
                        // waiting. An event after the result was delivered, or during a warm-up
                        // with no request, therefore neither stops the scene nor logs.
                        runOnMain(() -> {
                            if (loginCallback == null) return;
                            log("unavailable code=" + errorCode + " inner=" + innerCode + " " + alicomFusionEvent.getErrorMsg());
                            stopScene();
                            notifyError("one_click_unavailable " + code);
                        });
                    }
                }

                /** 认证中断：一键登录不可用时结束场景并报错。 */
                @Override
                public void onVerifyInterrupt(AlicomFusionEvent alicomFusionEvent) {
                    // Unlike onAuthEvent, this runs on the calling thread and does not check
                    // loginCallback; if nothing is pending, notifyError simply finds no callback.
                    if (alicomFusionEvent != null && acceptSession() && (isOneClickUnavailable(alicomFusionEvent.getErrorCode()) || isOneClickUnavailable(alicomFusionEvent.getInnerCode()))) {
                        log("interrupt code=" + alicomFusionEvent.getErrorCode() + " inner=" + alicomFusionEvent.getInnerCode() + " " + alicomFusionEvent.getErrorMsg());
                        stopScene();
                        notifyError(alicomFusionEvent.getErrorCode() + " " + alicomFusionEvent.getErrorMsg());
                    }
                }

                /**
                 * 融合认证完成：把 VerifyToken 发给服务端校验。
                 */
                @Override
                public void onVerifySuccess(String verifyToken, String nodeName, AlicomFusionEvent alicomFusionEvent) {
                    // Clearing the pending flag first stops a later auth-success callback from
                    // reopening the page while the server check runs.
                    if (!acceptSession()) return;
                    oneKeyLoginImmediate.set(false);

                    HashMap<String, Object> params = new HashMap<>();
                    params.put("VerifyToken", verifyToken);
                    AccountClient.INSTANCE.post("/account/verify_with_fusion_auth_token", params,
                            new AccountCallback() {
                                @Override
                                public void onSuccess(JSONObject data) {
                                    // The only success path is status 0 with data.VerifyResult
                                    // equal to PASS. The data object gets loginType 0 added and is
                                    // delivered before the scene stops, while every other outcome
                                    // stops the scene first and then reports an error.
                                    int code = data.optInt("status");
                                    if (code != 0) {
                                        stopScene();
                                        notifyError("fusion_auth_token failed:" + code);
                                        return;
                                    }
                                    try {
                                        // getJSONObject throws when data is missing or not an
                                        // object; the catch below reports that exception's
                                        // message.
                                        JSONObject json = data.getJSONObject("data");
                                        if ("PASS".equals(json.optString("VerifyResult"))) {
                                            json.put("loginType", 0);
                                            notifySuccess(json, 0);
                                            stopScene();
                                        } else {
                                            stopScene();
                                            notifyError("VerifyResult not PASS");
                                        }
                                    } catch (Exception e) {
                                        stopScene();
                                        notifyError(e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    stopScene();
                                    notifyError(msg);
                                }
                            });
                }

                /** 融合认证校验失败：清掉就绪态，结束场景并报错。 */
                @Override
                public void onVerifyFailed(AlicomFusionEvent alicomFusionEvent, String nodeName) {
                    if (!acceptSession()) return;
                    sdkReadyForScene = false;
                    oneKeyLoginImmediate.set(false);
                    stopScene();
                    notifyError(alicomFusionEvent.getErrorCode() + " " + alicomFusionEvent.getErrorMsg());
                }

                /** 场景结束：结束场景并按取消通知宿主。 */
                @Override
                public void onTemplateFinish(AlicomFusionEvent alicomFusionEvent) {
                    // The SDK's code is only logged here, and the request is always reported as a
                    // cancel. Resetting the retry counter gives the next login three token updates
                    // again.
                    if (!acceptSession()) return;
                    log("leave code=" + alicomFusionEvent.getErrorCode() + " " + alicomFusionEvent.getErrorMsg());
                    tokenRetryCount = 0;
                    stopScene();
                    notifyCancel();
                }

            };
            // First run: bind once a token is available. getFusionToken runs the follow-up at once
            // when a token is already cached.
            getFusionToken(() -> initAliFusion(activity));
        } else if (sdkReadyForScene && verifySuccess) {
            return;
        } else if (alifusionToken.isEmpty()) {
            getFusionToken(() -> initAliFusion(activity));
        } else {
            initAliFusion(activity);
        }
    }

    /**
     * Binds the SDK on the main thread unless it is already verified. A call proceeds if it wins
     * the prewarming flag, or if it lost it while sdkReadyForScene is set; otherwise another bind
     * is in flight and this call returns. The captured epoch drops the posted bind if destoryScene
     * runs before it executes.
     */
    private void initAliFusion(Context context) {
        if (context == null) return;
        if (sdkReadyForScene && verifySuccess) return;
        // prewarming 避免并发重复初始化。
        if (!prewarming.compareAndSet(false, true) && !sdkReadyForScene) {
            return;
        }
        LogUtils.d(TAG, "initAliFusion " + context.getPackageName() + " " + signatureMd5(context));
        int epoch = fusionEpoch;
        runOnMain(() -> {
            if (epoch != fusionEpoch) return;
            bindFusion(context);
        });
    }

    /**
     * The same posted, epoch-checked bind as initAliFusion but without its ready and prewarming
     * guards; startFusion sets prewarming itself before calling this.
     */
    private void reInitFusion(Context context) {
        if (context == null) return;
        int epoch = fusionEpoch;
        runOnMain(() -> {
            if (epoch != fusionEpoch) return;
            bindFusion(context);
        });
    }

    /** 取融合 token；已有缓存时直接执行后续动作，取号进行中则挂起后续动作。 */
    private void getFusionToken(Runnable onReady) {
        // Only one server request runs at a time. A caller arriving during a fetch overwrites
        // pendingAfterToken, so of several waiting follow-ups only the last runs, next to the
        // first caller's onReady; it is skipped if it is that same object.
        if (alifusionToken != null && !alifusionToken.isEmpty()) {
            if (onReady != null) {
                onReady.run();
            }
            return;
        }
        if (!fetchingToken.compareAndSet(false, true)) {
            pendingAfterToken = onReady;
            return;
        }
        pendingAfterToken = null;
        // Same request body as getFusionTokenSync; dev is always false.
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("dev", Boolean.FALSE);
        AccountClient.INSTANCE.post("/account/get_fusion_auth_token", params, new AccountCallback() {
            @Override
            public void onError(String msg) {
                fetchingToken.set(false);
                pendingAfterToken = null;
                notifyError(msg);
            }

            @Override
            public void onSuccess(JSONObject data) {
                fetchingToken.set(false);
                // On a non-zero status no follow-up runs and pendingAfterToken stays stored until
                // the next fetch starts and clears it; on a transport error it is dropped at once.
                if (data.optInt("status", -1) != 0) {
                    notifyError("getFusionToken error");
                    return;
                }
                // optString yields an empty string when token is absent, so such a success leaves
                // the cache empty and the follow-ups still run. bindFusion then returns early and
                // clears prewarming.
                alifusionToken = data.optString("token");
                Runnable pending = pendingAfterToken;
                pendingAfterToken = null;
                if (onReady != null) {
                    onReady.run();
                }
                if (pending != null && pending != onReady) {
                    pending.run();
                }
            }
        });
    }

    /** 同步取融合 token，失败返回空串。 */
    private String getFusionTokenSync() {
        // Blocking variant for executor threads. On success it updates the shared cache and
        // returns the token; on a null result or a non-zero status it leaves the cache as it was
        // and returns an empty string.
        HashMap<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        params.put("dev", Boolean.FALSE);
        JSONObject result = AccountClient.INSTANCE.postSync("/account/get_fusion_auth_token", params);
        if (result != null && result.optInt("status") == 0) {
            alifusionToken = result.optString("token");
            return alifusionToken;
        }
        return "";
    }

    /**
     * 销毁融合认证 SDK 并递增代号，让旧会话的晚到回调失效。
     */
    public void destoryScene() {
        // The epoch is bumped and boundEpoch reset before the SDK object is released, so every
        // callback it sends afterwards fails acceptSession. The token cache is cleared, so the
        // next login fetches a new token and fusion() creates a new SDK object. Errors from
        // destory are only logged, and loginCallback is left in place.
        cancelSceneWatchdog();
        numberAuthUiShown = false;
        fusionEpoch++;
        boundEpoch = -1;
        prewarming.set(false);
        final AlicomFusionBusiness dead = fusionBusiness;
        fusionBusiness = null;
        verifySuccess = false;
        sdkReadyForScene = false;
        fusionDestroy.set(true);
        oneKeyLoginImmediate.set(false);
        alifusionToken = ""; // 清除后下次登录重新拿 token
        token.setAuthToken("");
        if (dead == null) return;
        try {
            dead.destory();
        } catch (Exception e) {
            log("destory failed " + e.getMessage());
        }
    }

    /**
     * 解除登录回调，不再把结果回调给旧页面。
     */
    public void detachCallback() {
        // Leaves the SDK session alive and cancels only result delivery and the pending start, so
        // a later oneKeyLogin can reuse an already verified SDK.
        cancelSceneWatchdog();
        loginCallback = null;
        oneKeyLoginImmediate.set(false);
    }

    /** 把当前登录请求交给手机号兜底：销毁场景并回调一次 onError("fallback_phone")。 */
    public void fallbackToPhone() {
        // The callback is taken and cleared before destoryScene and is called directly instead of
        // through notifyError, so no finish line is logged. The loading dialog is dismissed first,
        // while activityRef still points at the host.
        hideHostLoading();
        LoginCallback cb = loginCallback;
        loginCallback = null;
        oneKeyLoginImmediate.set(false);
        destoryScene();
        if (cb != null) cb.onError("fallback_phone");
    }

    /**
     * True only while the SDK instance bound at the current epoch is live. After destoryScene,
     * boundEpoch is -1 and fusionEpoch is at least 1, so no callback passes until bindFusion binds
     * again.
     */
    private boolean acceptSession() {
        return boundEpoch == fusionEpoch;
    }

    /** 宿主页释放钩子：只有当前会话的宿主（或无宿主）才解除回调，done 为 true 时同时销毁场景。 */
    public void releaseHost(Activity host, boolean done) {
        // A different Activity than the current host is ignored, so a screen closing after another
        // screen started a login cannot cancel that login; a null host or a cleared reference
        // always releases.
        Activity current = activityRef == null ? null : activityRef.get();
        if (host != null && current != null && current != host) return;
        detachCallback();
        if (done) destoryScene();
    }

    /** 销毁场景后通知回调：fallback 为 true 时走手机号兜底，否则视为取消。 */
    public void closeScene(boolean fallback) {
        // destoryScene does not clear loginCallback, so the notify call after it still reaches the
        // pending request.
        destoryScene();
        if (fallback) {
            notifyError("fallback_phone");
        } else {
            notifyCancel();
        }
    }

    /**
     * The channel is always invoked on the main looper, whatever thread called log; null or empty
     * messages and calls before bindHost are dropped.
     */
    public void log(String message) {
        MethodChannel ch = hostChannel;
        if (ch == null || message == null || message.isEmpty()) return;
        mainHandler.post(() -> ch.invokeMethod("debugLog", message, null));
    }


    /**
     * 一键登录入口：绑定回调与宿主，启动看门狗，token 就绪后开始融合认证。
     */
    public void oneKeyLogin(Activity activity, boolean agreement, LoginCallback cb) {
        // privacyChecked is recorded before the consent check and becomes the checkbox state of
        // the next page built. A blocked call reports privacy_required to cb without storing it.
        // The watchdog starts before the token fetch, so the 8 s budget covers the network round
        // trip, the SDK bind and the page display.
        privacyChecked = agreement;
        if (blockedBeforeConsent()) {
            if (cb != null) cb.onError("privacy_required");
            return;
        }
        loginCallback = cb;
        activityRef = new WeakReference<>(activity);
        numberAuthUiShown = false;
        armSceneWatchdog();
        if (alifusionToken.isEmpty()) {
            getFusionToken(() -> startFusion(activity, cb));
        } else {
            startFusion(activity, cb);
        }
    }


    /**
     * A static bridge to startFusion that skips oneKeyLogin's consent check, watchdog and token
     * fetch; without a cached token, the bind it triggers returns early and no page opens.
     */
    public static void startLoginFlow(Alifusion alifusion, Activity activity, LoginCallback cb) {
        alifusion.startFusion(activity, cb);
    }

    /**
     * token 已就绪时：SDK 就绪则直接拉起场景，否则初始化 SDK，等鉴权成功回调后拉起。
     */
    private void startFusion(Activity activity, LoginCallback cb) {
        // Setting oneKeyLoginImmediate is what makes the auth-success callback open the page after
        // a fresh bind. If a bind is already in flight, this call only records the request and
        // leaves the opening to that bind's success callback.
        loginCallback = cb;
        activityRef = new WeakReference<>(activity);
        fusionDestroy.set(false);
        oneKeyLoginImmediate.set(true);
        if (sdkReadyForScene && verifySuccess) {
            startSceneIfPossible(activity);
            return;
        }
        if (!prewarming.get()) {
            prewarming.set(true);
            reInitFusion(activity);
        }
    }

    private void startSceneIfPossible(Activity activity) {
        runOnMain(() -> startSceneNow(activity));
    }

    /**
     * 有待拉起的请求时拉起授权页；宿主不可用则保留请求待下次。
     */
    private void startSceneNow(Activity activity) {
        // The compareAndSet consumes the pending request, so concurrent triggers open the page at
        // most once. The stored host takes precedence over the argument. If the host is gone,
        // finishing or being recreated for a configuration change, the request is put back and
        // waits for the next startSceneIfPossible, which only startFusion and an auth success
        // issue.
        if (!oneKeyLoginImmediate.compareAndSet(true, false)) return;
        Activity current = activityRef == null ? activity : activityRef.get();
        if (current != null) activity = current;
        if (activity == null || activity.isDestroyed() || activity.isFinishing()
                || activity.isChangingConfigurations()) {
            oneKeyLoginImmediate.set(true);
            return;
        }
        try {
            numberAuthUiShown = false;
            // The flag is cleared just before opening; onPhoneNumberVerifyUICustomView sets it
            // again when the SDK builds the page. If starting throws, its message is reported as
            // the error.
            fusion().startSceneWithTemplateId(activity, "100001", uiCallBack);
        } catch (Exception e) {
            log("startScene failed " + e.getMessage());
            notifyError(e.getMessage());
        }
    }

    /**
     * Ends the page but, unlike destoryScene, keeps the SDK binding and epoch, so this instance's
     * callbacks are still accepted. Only sdkReadyForScene is cleared, so the next startFusion goes
     * through reInitFusion and binds again.
     */
    private void stopScene() {
        sdkReadyForScene = false;
        AlicomFusionBusiness business = fusionBusiness;
        if (business == null) return;
        business.stopSceneWithTemplateId("100001");
    }

    private void cancelSceneWatchdog() {
        Runnable w = sceneWatchdog;
        if (w != null) {
            mainHandler.removeCallbacks(w);
            sceneWatchdog = null;
        }
    }

    /**
     * Cancelling first ensures only one watchdog is pending at a time.
     */
    private void armSceneWatchdog() {
        cancelSceneWatchdog();
        sceneWatchdog = this::checkSceneUiShown;
        mainHandler.postDelayed(sceneWatchdog, SCENE_UI_TIMEOUT_MS);
    }

    /**
     * 看门狗到期：登录仍在进行但授权页没有出现，则结束场景并报超时。
     */
    private void checkSceneUiShown() {
        // Fires 8 s after oneKeyLogin and stays quiet once the page has been built, or when no
        // request is pending, for example after a result was already delivered.
        if (numberAuthUiShown) return;
        LoginCallback cb = loginCallback;
        if (cb == null) return;
        log("scene watchdog no ui");
        stopScene();
        notifyError("one_click_ui_timeout");
    }

    /**
     * Walks from the root of the window holding the overlay, so the SDK's own views are reachable.
     * Every helper except hideCloseAndNavViews skips the views inside contentView, and the
     * other-number button is styled last, after the switch and label views are hidden.
     */
    private void polishNumberAuthPage(View contentView) {
        View root = contentView == null ? null : contentView.getRootView();
        if (root == null) return;

        hideFusionDefaultOther(root, contentView);
        hideSdkSwitchViews(root, contentView);
        hideCloseAndNavViews(root);
        unwrapPrivacyText(root, contentView);
        styleSdkOtherPhone(root, contentView);
    }

    /**
     * The match is on the resource entry name, lowercased, so any ImageView whose id name contains
     * return, back or close is hidden, including ones in the overlay. Views without an id, or
     * whose name cannot be resolved, get an empty name and are kept.
     */
    private void hideCloseAndNavViews(View root) {
        if (root instanceof ImageView) {
            // 隐藏资源名含 return / back / close 的图片按钮。
            int id = root.getId();
            String entry = "";
            if (id != View.NO_ID) {
                try {
                    entry = root.getResources().getResourceEntryName(id);
                } catch (Exception ignored) {
                }
            }
            String lowerName = entry.toLowerCase();
            if (lowerName.contains("return") || lowerName.contains("back") || lowerName.contains("close")) {
                root.setVisibility(View.GONE);
                return;
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) root;
            for (int i = 0; i < container.getChildCount(); i++) {
                hideCloseAndNavViews(container.getChildAt(i));
            }
        }
    }

    /**
     * Each name is looked up in the app package first and then in the gateway auth package; a name
     * found in neither is skipped.
     */
    private void hideSdkSwitchViews(View root, View contentView) {
        if (root == null) return;
        // 按已知资源名隐藏 SDK 的切换入口，再按文案兜底。
        android.content.Context context = root.getContext();
        String[] names = {"authsdk_switch_view", "switch_acc_tv", "tv_switch"};
        for (String name : names) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier(name, "id", "com.mobile.auth.gatewayauth");
            }
            View view = id == 0 ? null : root.findViewById(id);
            if (view != null && !isCustomOverlay(view, contentView)) {
                goneSwitch(view);
            }
        }
        hideSwitchByText(root, contentView);
    }

    private void hideSwitchByText(View root, View contentView) {
        // tv_otherNumber is never matched here even when its text fits, because styleSdkOtherPhone
        // later turns it into the app's button.
        if (root == null || isCustomOverlay(root, contentView) || isSdkOtherNumber(root)) return;
        if (root instanceof TextView) {
            CharSequence text = ((TextView) root).getText();
            if (text != null) {
                String value = text.toString();
                if (value.contains("更多登录方式") || value.contains("More login methods")) {
                    goneSwitch(root);
                    return;
                }
                if (value.contains("其他手机号登录") || value.contains("Log in with another phone number")) {
                    goneSwitch(root);
                    // Also hide a small SDK-owned holder around the label, so no empty slot remains.
                    if (root.getParent() instanceof View) {
                        View btnView = (View) root.getParent();
                        // The 80 dp cap keeps large containers from disappearing with the label; a
                        // holder that has not been laid out yet has height 0 and passes the check.
                        if (!isCustomOverlay(btnView, contentView)
                                && btnView.getId() != R.id.layout_third_party
                                && btnView.getHeight() <= DisplayUtils.dp2px(80)) {
                            goneSwitch(btnView);
                        }
                    }
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                hideSwitchByText(group.getChildAt(i), contentView);
            }
        }
    }

    private void hideFusionDefaultOther(View root, View contentView) {
        // Hide the SDK's default "tv_logintext" label.
        goneAllByName(root, root.getContext(), "tv_logintext", contentView);
    }

    /**
     * A static bridge into placeSdkOtherPhone, with the same preconditions.
     */
    public static void placeOtherPhoneView(Alifusion alifusion, TextView btn, View root, View contentView) {
        alifusion.placeSdkOtherPhone(btn, root, contentView);
    }

    /** The overlay's back view listener: does nothing. */
    static void onViewClick(View v) {
    }

    /**
     * Places btn in its RelativeLayout parent by converting screen coordinates into the parent's
     * frame. Example: login button at screen (40, 1200), 156 px tall, parent at (0, 100), and
     * dp2px(16) returning 48, give leftMargin 40 and topMargin 1200 + 156 - 100 + 48 = 1304.
     * Nothing changes until the login button has a size, or when the parent is not a
     * RelativeLayout.
     */
    private void placeSdkOtherPhone(TextView btn, View root, View contentView) {
        View loginButton = findViewByEntryName(root, contentView, "authsdk_login_view");
        if (loginButton == null || loginButton.getWidth() <= 0 || loginButton.getHeight() <= 0 || !(btn.getParent() instanceof RelativeLayout)) {
            return;
        }
        View container = (View) btn.getParent();
        int[] loginButtonLoc = new int[2];
        int[] containerLoc = new int[2];
        loginButton.getLocationOnScreen(loginButtonLoc);
        container.getLocationOnScreen(containerLoc);

        // 放在登录按钮正下方 16dp，与其同宽。
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loginButton.getWidth(), DisplayUtils.dp2px(52));
        params.leftMargin = loginButtonLoc[0] - containerLoc[0];
        params.topMargin = loginButtonLoc[1] + loginButton.getHeight() - containerLoc[1] + DisplayUtils.dp2px(16);
        btn.setLayoutParams(params);
    }

    /**
     * Turns the SDK's tv_otherNumber label into the app's secondary button; a tap runs
     * fallbackToPhone, which destroys the session and reports fallback_phone. Text, colour,
     * background and listener are applied again on every polish pass, overwriting changes the SDK
     * makes in between.
     */
    private void styleSdkOtherPhone(View root, View contentView) {
        TextView btn = findSdkOtherNumber(root, contentView);
        if (btn == null) return;

        btn.setText(btn.getContext().getString(R.string.other_phone_login));
        btn.setTextColor(0xA6000000);
        applyLoginButtonText(btn);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(R.drawable.bg_login_secondary_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setAlpha(1f);
        btn.setClickable(true);
        btn.setEnabled(true);
        btn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                fallbackToPhone();
            }
        });

        // 登录按钮尚未布局完成时推迟定位。
        Runnable task = () -> placeSdkOtherPhone(btn, root, contentView);
        View loginButton = findViewByEntryName(root, contentView, "authsdk_login_view");
        if (loginButton != null && loginButton.getWidth() > 0 && loginButton.getHeight() > 0) {
            task.run();
        } else {
            btn.post(task);
        }
    }

    /**
     * Walks the whole tree, overlay included, and lets the protocol line wrap to three lines with
     * working links. The phrases it searches for are the setPrivacyBefore prefixes given to the
     * builder, so changing one of those texts requires changing the other.
     */
    private void unwrapPrivacyText(View root, View contentView) {
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            CharSequence text = textView.getText();
            if (text != null && isPrivacyProtocolText(text.toString())) {
                textView.setSingleLine(false);
                textView.setMaxLines(3);
                textView.setEllipsize(null);
                textView.setHorizontallyScrolling(false);
                textView.setLinksClickable(true);
                // Enable clicking on the links. Default TextView does NOT let
                // clicks through to spannable-clickable children — without this,
                // the spans inside this block are visible but unclickable.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                liftProtocolAboveOverlay(textView, contentView);
            }
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                unwrapPrivacyText(group.getChildAt(i), contentView);
            }
        }
    }

    private boolean isPrivacyProtocolText(String text) {
        return text.contains("我已阅读并同意") || text.contains("I have read and agree");
    }

    /**
     * Resolving an entry name can throw for ids missing from the resources, and any such failure
     * counts as no match.
     */
    private boolean isSdkOtherNumber(View view) {
        int id = view.getId();
        try {
            return id != View.NO_ID
                    && "tv_otherNumber".equals(view.getResources().getResourceEntryName(id));
        } catch (Exception ignored) {
            return false;
        }
    }

    /** 把协议文本所在分支提到自定义层之上，让链接可点。 */
    private void liftProtocolAboveOverlay(View textView, View contentView) {
        // Climbs from the text until it reaches the first ancestor that also contains the overlay,
        // then moves the branch holding the text to the front of that ancestor so it draws above
        // the overlay. It gives up if the climb reaches the overlay or enters it.
        View child = textView;
        while (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent == contentView || isCustomOverlay(parent, contentView)) {
                return;
            }
            if (isDescendant(parent, contentView) && !isDescendant(child, contentView)) {
                child.bringToFront();
                return;
            }
            child = parent;
        }
    }

    /**
     * Returns whether view is ancestor itself or lies beneath it, found by walking view's parent
     * chain upward.
     */
    private boolean isDescendant(View ancestor, View view) {
        View current = view;
        while (current != null) {
            if (current == ancestor) return true;
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }

    /** view 是否位于自定义层 contentView 之内。 */
    private boolean isCustomOverlay(View view, View contentView) {
        // A null contentView disables the check, so every view then counts as outside the overlay.
        if (view == null || contentView == null) return false;
        View current = view;
        while (current != null) {
            if (current == contentView) return true;
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }

    /**
     * Depth-first search that returns the first tv_otherNumber TextView outside the overlay, or
     * null.
     */
    private TextView findSdkOtherNumber(View root, View contentView) {
        if (root == null || isCustomOverlay(root, contentView)) return null;
        if (root instanceof TextView && isSdkOtherNumber(root)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findSdkOtherNumber(group.getChildAt(i), contentView);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search by resource entry name, outside the overlay; ids whose names cannot be
     * resolved are skipped, and the first match is returned without searching its children.
     */
    private View findViewByEntryName(View root, View contentView, String entryName) {
        if (root == null || isCustomOverlay(root, contentView)) return null;
        int id = root.getId();
        if (id != View.NO_ID) {
            try {
                if (entryName.equals(root.getResources().getResourceEntryName(id))) {
                    return root;
                }
            } catch (Exception ignored) {
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewByEntryName(group.getChildAt(i), contentView, entryName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Works in two passes: first by the numeric id from the first of the app, fusion and gateway
     * packages that defines the name, then by each view's own entry name, which also catches a
     * same-named id from a package probed later.
     */
    private void goneAllByName(View root, android.content.Context context, String entryName, View contentView) {
        if (isCustomOverlay(root, contentView)) return;

        int id = 0;
        String[] packages = {context.getPackageName(), "com.alicom.fusion.auth", "com.mobile.auth.gatewayauth"};
        for (String pkg : packages) {
            id = context.getResources().getIdentifier(entryName, "id", pkg);
            if (id != 0) break;
        }
        if (id != 0) {
            goneAllById(root, id, contentView);
        }
        goneByEntryName(root, entryName, contentView);
    }

    private void goneAllById(View root, int id, View contentView) {
        if (root == null || isCustomOverlay(root, contentView)) return;

        // A matching view is hidden, but its children are still walked; goneByEntryName instead
        // stops at a match.
        if (root.getId() == id) {
            goneSwitch(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                goneAllById(group.getChildAt(i), id, contentView);
            }
        }
    }

    private void goneByEntryName(View root, String entryName, View contentView) {
        if (root == null || isCustomOverlay(root, contentView)) return;

        int id = root.getId();
        if (id != View.NO_ID) {
            try {
                if (entryName.equals(root.getResources().getResourceEntryName(id))) {
                    goneSwitch(root);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                goneByEntryName(group.getChildAt(i), entryName, contentView);
            }
        }
    }

    /** 彻底隐藏：不可见、不可点、尺寸归零。 */
    private void goneSwitch(View view) {
        // Alpha, clickability and a zero size are set as well as GONE, so the view stays invisible
        // and inert even if only its visibility is restored later.
        view.setVisibility(View.GONE);
        view.setAlpha(0f);
        view.setClickable(false);
        view.setEnabled(false);
        android.view.ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = 0;
            lp.height = 0;
            view.setLayoutParams(lp);
        }
    }

    private void hideHostLoading() {
        // Only hosts extending BaseActivity have a loading dialog to dismiss; the dismissal runs
        // on that Activity's UI thread whatever thread called this.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            activity.runOnUiThread(baseActivity::dismissLoadingDialog);
        }
    }

    private void runOnMain(Runnable task) {
        // Runs inline on the main thread, so callers there see the effect before this returns;
        // from any other thread the task is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** 用缓存的 token 初始化 SDK 并注册回调；token 缺失时清掉初始化标志。 */
    private void bindFusion(Context context) {
        // Callers reach this through runOnMain. Without a cached token it clears prewarming so a
        // later init can try again. boundEpoch is set before initWithToken so that callbacks the
        // SDK sends from then on pass acceptSession, and the callback is registered on the same
        // object that fusion() created or reused.
        if (context == null || alifusionToken == null || alifusionToken.isEmpty()) {
            prewarming.set(false);
            return;
        }
        boundEpoch = fusionEpoch;
        token.setAuthToken(alifusionToken);
        fusion().initWithToken(context, "FA000000009815922871", token);
        fusion().setAlicomFusionAuthCallBack(authCallBack);
    }

    /**
     * Creates the SDK object lazily; destoryScene nulls it, so the next bind gets a new one.
     */
    private AlicomFusionBusiness fusion() {
        if (fusionBusiness == null) fusionBusiness = new AlicomFusionBusiness();
        return fusionBusiness;
    }

    /**
     * The three finish paths share one shape: cancel the watchdog, log a finish line to the host,
     * dismiss the loading dialog, then take and clear the callback before invoking it, so any
     * later outcome finds no callback.
     */
    private void notifySuccess(JSONObject data, int loginType) {
        cancelSceneWatchdog();
        log("finish ok=true cancelled=false error=");
        hideHostLoading();
        LoginCallback cb = loginCallback;
        loginCallback = null;
        oneKeyLoginImmediate.set(false);
        if (cb != null) {
            cb.onSuccess(data, loginType);
        }
    }

    /**
     * A null message is logged as empty but passed to onError as null.
     */
    private void notifyError(String msg) {
        cancelSceneWatchdog();
        log("finish ok=false cancelled=false error=" + (msg == null ? "" : msg));
        hideHostLoading();
        LoginCallback cb = loginCallback;
        loginCallback = null;
        oneKeyLoginImmediate.set(false);
        if (cb != null) {
            cb.onError(msg);
        }
    }

    /**
     * Reached from onTemplateFinish and from closeScene(false).
     */
    private void notifyCancel() {
        cancelSceneWatchdog();
        log("finish ok=false cancelled=true error=");
        hideHostLoading();
        LoginCallback cb = loginCallback;
        loginCallback = null;
        oneKeyLoginImmediate.set(false);
        if (cb != null) {
            cb.onCancel();
        }
    }

    private void notifyThirdParty(String platform) {
        LoginCallback cb = loginCallback;
        if (cb != null) {
            cb.onThirdParty(platform);
        }
    }

    /** MD5 of the first app signing certificate as hex, or "" when unavailable. */
    private String signatureMd5(Context c) {
        // Lowercase hex with two digits per byte, so 16 digest bytes give 32 characters; any
        // lookup or digest failure yields an empty string. Its only use is the bind log line.
        try {
            android.content.pm.PackageInfo pi = c.getPackageManager()
                    .getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] sigs = pi.signatures;
            if (sigs == null || sigs.length == 0) return "";
            byte[] digest = MessageDigest.getInstance("MD5").digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }


    /** 用户主动离开类错误码：只记日志，不当作失败。 */
    private static boolean isUserLeave(String code) {
        // Exact string matches only; a null code never matches.
        return "400005".equals(code)
                || "410010".equals(code)
                || "1700000".equals(code)
                || "510001".equals(code)
                || "510004".equals(code)
                || "610001".equals(code)
                || "610004".equals(code)
                || "110009".equals(code)
                || "110010".equals(code)
                || "100004".equals(code)
                || "110005".equals(code);
    }

    /** 一键登录不可用的错误码。 */
    private static boolean isOneClickUnavailable(String code) {
        // Null or empty codes never count, so callers can pass a missing inner code directly.
        if (code == null || code.isEmpty()) return false;
        switch (code) {
            case "600007":
            case "600012":
            case "600008":
            case "600009":
            case "600025":
            case "400002":
            case "400004":
            case "400007":
            case "900002":
            case "900005":
            case "1600009":
            case "1600007":
            case "1600012":
            case "1600008":
            case "1600025":
            case "1600002":
            case "1600004":
                return true;
        }
        return false;
    }

    // === 按钮文字样式 ===

    /**
     * 登录类按钮的统一文字样式：14dp、sans-serif-medium、无字体内边距、无字间距。
     */
    private void applyLoginButtonText(TextView tv) {
        // The size is given in DIP explicitly, so unlike setTextSize(float) it ignores the user's
        // font scale.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tv.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tv.setIncludeFontPadding(false);
        tv.setLetterSpacing(0f);
    }
}
