// Stand-in for the fusion-auth SDK's upstream-SMS page handle (outside code that can't be had here).
package com.alicom.fusion.auth.upsms;

public class AlicomFusionUpSMSView {
}
