// Stand-in for the fusion-auth SDK's half-way verify result (outside code that can't be had here).
package com.alicom.fusion.auth;

public class HalfWayVerifyResult {
}
