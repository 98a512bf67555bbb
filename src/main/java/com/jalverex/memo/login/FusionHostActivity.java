/*
 * Hosts one one-key login run. initData shows the loading dialog and starts Alifusion's
 * oneKeyLogin with the privacyChecked extra. Each terminal callback builds a result Intent and
 * finishes the activity. onDestroy passes Alifusion the host and whether it is finishing, so the
 * session ends only when the host really goes away.
 */
package com.jalverex.memo.login;

import android.content.Intent;

import com.jalverex.memo.base.BaseActivity;
import com.jalverex.memo.databinding.ActivityFusionHostBinding;

import org.json.JSONObject;

/**
 * 一键登录宿主页：承载融合认证流程，把结果以 extras 交回 MemoNativePlugin。
 * 成功：RESULT_OK + account_json、login_type；其余：RESULT_CANCELED + error、fallback_phone、
 * exit_app、third_party。
 */
public class FusionHostActivity extends BaseActivity<ActivityFusionHostBinding> {

    @Override
    public ActivityFusionHostBinding initViewBinding() {
        return ActivityFusionHostBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData() {
        // Alifusion hides the loading dialog once the fusion page is assembled or the login ends.
        showLoading();
        // privacyChecked defaults to false when the starter omits the extra.
        Alifusion.INSTANCE.oneKeyLogin(this, getIntent().getBooleanExtra("privacyChecked", false),
                new LoginCallback() {
                    @Override
                    public void onSuccess(JSONObject data, int loginType) {
                        finishWith(RESULT_OK, new Intent()
                                .putExtra("account_json", data.toString())
                                .putExtra("login_type", loginType));
                    }

                    @Override
                    public void onError(String message) {
                        // "fallback_phone" is the other-number button: Dart switches to phone login.
                        finishWith(RESULT_CANCELED, new Intent()
                                .putExtra("error", message == null ? "" : message)
                                .putExtra("fallback_phone", "fallback_phone".equals(message)));
                    }

                    @Override
                    public void onCancel() {
                        // Back on the login page, whose own back button is hidden, leaves the app.
                        finishWith(RESULT_CANCELED, new Intent()
                                .putExtra("error", "cancel")
                                .putExtra("exit_app", true));
                    }

                    @Override
                    public void onThirdParty(String platform) {
                        // The platform name is passed through as given, with no error extra.
                        finishWith(RESULT_CANCELED, new Intent().putExtra("third_party", platform));
                    }
                });
    }

    /**
     * The result is set before finish so the caller receives it with the activity result.
     */
    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    /** 宿主结束即结束本次会话；配置变更重建时只解除回调。 */
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy. isFinishing is false when the activity is recreated for a
        // configuration change.
        Alifusion.INSTANCE.releaseHost(this, isFinishing());
        super.onDestroy();
    }
}
