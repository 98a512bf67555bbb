// Stand-in for the number-auth SDK's login page (outside code that can't be had here).
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The one-click login page: built from the model's settings, with the app's registered XML
 * overlays inflated on top. Its login button, other-number button and back are reported to
 * the scene that opened it. Tests and the example play the user through the static hooks.
 */
public class LoginAuthActivity extends Activity {
    /** What the page reports to the scene that opened it. */
    public interface PageListener {
        void onLogin();

        void onOtherNumber();

        void onBack();
    }

    /** The carrier's masked number for this SIM, as the page shows it. */
    private static final String MASKED_NUMBER = "138****0000";

    private static volatile FusionNumberAuthModel pendingModel;
    private static volatile PageListener pendingListener;
    private static volatile WeakReference<LoginAuthActivity> shown = new WeakReference<>(null);

    private FusionNumberAuthModel.Builder settings;
    private PageListener listener;
    private TextView loginButton;
    private TextView otherNumber;
    private ImageView checkBox;
    private boolean checked;
    private AlertDialog privacyAlert;

    /** Opens the page for a scene; the listener hears its buttons. */
    public static void open(Activity from, FusionNumberAuthModel model, PageListener listener) {
        pendingModel = model;
        pendingListener = listener;
        from.startActivity(new Intent(from, LoginAuthActivity.class));
    }

    /** Closes the page of the scene that listener belongs to (also before it has been created). Main thread. */
    public static void close(PageListener listener) {
        if (pendingListener != listener) return;
        pendingModel = null;
        pendingListener = null;
        LoginAuthActivity page = current();
        if (page != null && page.listener == listener) page.finish();
    }

    /** The page on screen, or null. */
    public static LoginAuthActivity current() {
        LoginAuthActivity page = shown.get();
        return page == null || page.isFinishing() || page.isDestroyed() ? null : page;
    }

    /** Hook: taps the login button of the page on screen; false when no page is shown. */
    public static boolean tapLogin() {
        LoginAuthActivity page = current();
        if (page == null) return false;
        page.runOnUiThread(() -> page.loginButton.performClick());
        return true;
    }

    /** Hook: taps the page's "other phone number" button; false when no page is shown. */
    public static boolean tapOtherNumber() {
        LoginAuthActivity page = current();
        if (page == null) return false;
        page.runOnUiThread(() -> page.otherNumber.performClick());
        return true;
    }

    /** Hook: taps the agree button of the privacy alert (shown by login with the box unticked); false when none is up. */
    public static boolean agreePrivacyAlert() {
        LoginAuthActivity page = current();
        if (page == null || page.privacyAlert == null || !page.privacyAlert.isShowing()) return false;
        page.runOnUiThread(() -> page.privacyAlert.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FusionNumberAuthModel model = pendingModel;
        listener = pendingListener;
        if (model == null || listener == null) {
            // The scene was stopped before its page came up.
            finish();
            return;
        }
        shown = new WeakReference<>(this);
        settings = model.getBuilder();
        boolean zh = Locale.getDefault().getLanguage().equals("zh");

        RelativeLayout page = new RelativeLayout(this);
        page.setBackground(drawable(text("pageBackgroundPath", null)));

        int numberTop = num("numFieldOffsetY", 120);
        TextView loginText = new TextView(this);
        loginText.setId(id("tv_logintext"));
        loginText.setText(zh ? "本机号码一键登录" : "Log in with this phone number");
        loginText.setVisibility(flag("hiddenLoginText") ? View.GONE : View.VISIBLE);
        page.addView(loginText, at(Math.max(numberTop - 32, 0), RelativeLayout.CENTER_HORIZONTAL));

        TextView number = new TextView(this);
        // Always this fixed number in this stub, whereas the SDK's page shows the masked number
        // the carrier returns for the SIM.
        number.setText((flag("hiddenNumberCountry") ? "" : "+86 ") + MASKED_NUMBER);
        number.setTextColor(num("numberColor", 0xFF000000));
        number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, num("numberSizeDp", 24));
        RelativeLayout.LayoutParams numberParams = at(numberTop, num("numberLayoutGravity", RelativeLayout.CENTER_HORIZONTAL));
        numberParams.leftMargin = dp(num("numberFieldOffsetX", 0));
        page.addView(number, numberParams);

        TextView slogan = new TextView(this);
        slogan.setText(zh ? "认证服务由运营商提供" : "Authentication service provided by your carrier");
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, num("sloganTextSizeDp", 12));
        page.addView(slogan, at(num("sloganOffsetY", numberTop + 48), RelativeLayout.CENTER_HORIZONTAL));

        int loginTop = num("logBtnOffsetY", numberTop + 100);
        int loginHeight = num("logBtnHeight", 48);
        loginButton = new TextView(this);
        loginButton.setId(id("authsdk_login_view"));
        loginButton.setGravity(Gravity.CENTER);
        loginButton.setText(text("logBtnText", zh ? "本机号码一键登录" : "One-click login"));
        loginButton.setTextColor(num("logBtnTextColor", 0xFFFFFFFF));
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, num("logBtnTextSizeDp", 16));
        loginButton.setBackground(drawable(text("logBtnBackgroundPath", null)));
        RelativeLayout.LayoutParams loginParams = at(loginTop, num("logBtnLayoutGravity", RelativeLayout.CENTER_HORIZONTAL));
        loginParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        loginParams.height = dp(loginHeight);
        loginParams.leftMargin = loginParams.rightMargin = dp(num("logBtnMarginLeftAndRight", 28));
        loginButton.setOnClickListener(v -> onLoginClick());
        page.addView(loginButton, loginParams);

        otherNumber = new TextView(this);
        otherNumber.setId(id("tv_otherNumber"));
        otherNumber.setText(zh ? "其他手机号登录" : "Log in with another phone number");
        otherNumber.setOnClickListener(v -> listener.onOtherNumber());
        page.addView(otherNumber, at(loginTop + loginHeight + 16, RelativeLayout.CENTER_HORIZONTAL));

        LinearLayout switchView = new LinearLayout(this);
        switchView.setId(id("authsdk_switch_view"));
        TextView switchAcc = new TextView(this);
        switchAcc.setId(id("switch_acc_tv"));
        switchAcc.setText(text("switchAccText", zh ? "切换到其他方式" : "Switch"));
        switchAcc.setVisibility(flag("switchAccHidden") ? View.GONE : View.VISIBLE);
        switchAcc.setOnClickListener(v -> listener.onOtherNumber());
        switchView.addView(switchAcc);
        TextView switchLogin = new TextView(this);
        switchLogin.setId(id("tv_switch"));
        switchLogin.setText(zh ? "更多登录方式" : "More login methods");
        switchLogin.setVisibility(flag("hiddenSwtichLogin") ? View.GONE : View.VISIBLE);
        switchLogin.setOnClickListener(v -> listener.onOtherNumber());
        switchView.addView(switchLogin);
        page.addView(switchView, at(num("switchOffsetY", loginTop + loginHeight + 56), RelativeLayout.CENTER_HORIZONTAL));

        page.addView(privacyBar(), privacyParams());

        setContentView(page);
        for (AuthRegisterXmlConfig config : model.getAuthRegisterXmlConfigs()) {
            View overlay = getLayoutInflater().inflate(config.layoutId, page, false);
            page.addView(overlay);
            config.delegate.setRootView(overlay);
            config.delegate.onViewCreated(overlay);
        }
    }

    @Override
    public void onBackPressed() {
        listener.onBack();
    }

    @Override
    protected void onDestroy() {
        if (privacyAlert != null) privacyAlert.dismiss();
        if (shown.get() == this) shown = new WeakReference<>(null);
        super.onDestroy();
    }

    private void onLoginClick() {
        if (checked) {
            // Reports the tap at once; the SDK's page first asks the carrier for the login token,
            // which this stub never does.
            listener.onLogin();
        } else if (flag("privacyAlertIsNeedShow")) {
            showPrivacyAlert();
        } else {
            boolean zh = Locale.getDefault().getLanguage().equals("zh");
            Toast.makeText(this, zh ? "请先阅读并同意协议" : "Please agree to the terms first", Toast.LENGTH_SHORT).show();
        }
    }

    /** Agreeing in the alert ticks the box and goes on with the login. */
    private void showPrivacyAlert() {
        String[] one = pair("appPrivacyOne");
        String[] two = pair("appPrivacyTwo");
        privacyAlert = new AlertDialog.Builder(this)
                .setTitle(text("privacyAlertTitleContent", ""))
                .setMessage(text("privacyAlertBefore", "") + one[0] + " " + two[0] + text("privacyAlertEnd", ""))
                .setPositiveButton(text("privacyAlertBtnContent", "OK"), (dialog, which) -> {
                    setChecked(true);
                    listener.onLogin();
                })
                .show();
    }

    private View privacyBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        checkBox = new ImageView(this);
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(dp(num("checkBoxWidth", 16)), dp(num("checkBoxHeight", 16)));
        boxParams.topMargin = dp(num("checkBoxMarginTop", 0));
        boxParams.rightMargin = dp(4);
        checkBox.setOnClickListener(v -> setChecked(!checked));
        bar.addView(checkBox, boxParams);
        setChecked(flag("privacyState"));

        boolean zh = Locale.getDefault().getLanguage().equals("zh");
        SpannableStringBuilder sb = new SpannableStringBuilder(text("privacyBefore", ""));
        String[] one = pair("appPrivacyOne");
        String[] two = pair("appPrivacyTwo");
        appendInColor(sb, one[0], num("privacyOneColor", 0xFF0050FF));
        sb.append(zh ? "、" : ", ");
        appendInColor(sb, two[0], num("privacyTwoColor", 0xFF0050FF));
        sb.append(zh ? "和" : " and ");
        // A generic terms name here, whereas the SDK's page names the service terms of the SIM's
        // own carrier.
        appendInColor(sb, text("vendorPrivacyPrefix", "") + (zh ? "认证服务条款" : "Authentication Service Terms")
                + text("vendorPrivacySuffix", ""), num("privacyOperatorColor", 0xFF0050FF));

        TextView privacy = new TextView(this);
        privacy.setText(sb);
        privacy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, num("privacyTextSizeDp", 12));
        privacy.setGravity(num("protocolGravity", Gravity.START));
        bar.addView(privacy, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return bar;
    }

    private RelativeLayout.LayoutParams privacyParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(num("protocolLayoutGravity", RelativeLayout.CENTER_HORIZONTAL));
        params.leftMargin = dp(num("privacyMargin", 28) + num("privacyOffsetX", 0));
        params.rightMargin = dp(num("privacyMargin", 28));
        params.bottomMargin = dp(num("privacyOffsetY_B", 28));
        return params;
    }

    private void setChecked(boolean value) {
        checked = value;
        Object icon = settings.get(value ? "checkedImgDrawable" : "uncheckedImgDrawable");
        checkBox.setImageDrawable(icon instanceof Drawable ? (Drawable) icon : null);
    }

    /** An agreement name in its colour. */
    private void appendInColor(SpannableStringBuilder sb, String name, int color) {
        int start = sb.length();
        sb.append(name);
        sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private RelativeLayout.LayoutParams at(int topDp, int rule) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topDp);
        params.addRule(rule);
        return params;
    }

    /** The app's id of that name (the SDK's own view names), or none when the app has no such name. */
    private int id(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    private Drawable drawable(String name) {
        int id = name == null ? 0 : getResources().getIdentifier(name, "drawable", getPackageName());
        return id == 0 ? null : getDrawable(id);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int num(String key, int fallback) {
        Object value = settings.get(key);
        return value instanceof Integer ? (Integer) value : fallback;
    }

    private boolean flag(String key) {
        return Boolean.TRUE.equals(settings.get(key));
    }

    private String text(String key, String fallback) {
        Object value = settings.get(key);
        return value instanceof String ? (String) value : fallback;
    }

    private String[] pair(String key) {
        Object value = settings.get(key);
        return value instanceof String[] ? (String[]) value : new String[]{"", ""};
    }
}
