// Stand-in for the Pangle (bytedance) ad SDK, which no registry serves: only the members the app calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
