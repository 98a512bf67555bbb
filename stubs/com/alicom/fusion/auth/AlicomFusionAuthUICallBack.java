// Stand-in for the fusion-auth SDK's page-building callback (outside code that can't be had here).
package com.alicom.fusion.auth;

import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;

/** The SDK hands each node's page model to the app before it shows the page. */
public interface AlicomFusionAuthUICallBack {
    void onSMSCodeVerifyUICustomView(String templateId, String nodeName, boolean isAutoInput, AlicomFusionVerifyCodeView view);

    void onSMSSendVerifyUICustomView(String templateId, String nodeName, AlicomFusionUpSMSView view, String receivePhoneNumber, String verifyCode);

    void onPhoneNumberVerifyUICustomView(String templateId, String nodeName, FusionNumberAuthModel model);
}
