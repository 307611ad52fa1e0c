// Stand-in for the Pangle (bytedance) ad SDK, which no registry serves. Every load answers on the main
// thread: for an empty code id an error, otherwise a plain placeholder ad (a solid box with the word 广告)
// whose listeners are called in the order the SDK calls them (loaded, rendered, shown, then clicked,
// skipped, closed or timed over as the user acts).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class StandInAdNative implements TTAdNative {

    static final int ERROR_NO_CODE_ID = 40006;
    /** How long a splash counts down and a video plays. */
    static final long SPLASH_MILLIS = 3000;
    static final long VIDEO_MILLIS = 5000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private static boolean noCodeId(AdSlot slot) {
        return TextUtils.isEmpty(slot.getCodeId());
    }

    /**
     * The timeoutMs argument is ignored and onTimeout is never called here, whereas the SDK gives
     * up a splash load that runs past timeoutMs and reports it through onTimeout.
     */
    @Override
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        if (noCodeId(slot)) {
            MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        MAIN.post(() -> listener.onSplashAdLoad(new Splash(context)));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadNativeExpressAd(slot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        if (noCodeId(slot)) {
            MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        List<TTNativeExpressAd> ads = new ArrayList<>();
        // Always returns max(1, adCount) ads (adCount 0 still gives one) and never fills short,
        // unlike a real ad request.
        for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
            ads.add(new Express(context, slot));
        }
        MAIN.post(() -> listener.onNativeExpressAdLoad(ads));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (noCodeId(slot)) {
            MAIN.post(() -> listener.onError(ERROR_NO_CODE_ID, "code id is empty"));
            return;
        }
        Video ad = new Video();
        MAIN.post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** The placeholder: a solid box with the word 广告. */
    static TextView box(Context context) {
        TextView box = new TextView(context);
        box.setText("广告");
        box.setTextSize(20);
        box.setTextColor(Color.parseColor("#333333"));
        box.setBackgroundColor(Color.parseColor("#FFD54F"));
        box.setGravity(Gravity.CENTER);
        return box;
    }

    /** A small control word on the top-right corner of an ad. */
    static TextView corner(Context context, FrameLayout frame, String word) {
        TextView button = new TextView(context);
        button.setText(word);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#99000000"));
        button.setPadding(20, 8, 20, 8);
        frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return button;
    }

    static class Splash implements TTSplashAd {
        private final FrameLayout view;
        private final TextView box;
        private final TextView skip;

        Splash(Context context) {
            view = new FrameLayout(context);
            box = box(context);
            view.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            skip = corner(context, view, "跳过");
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            boolean[] ended = {false};
            box.setOnClickListener(v -> listener.onAdClicked(view, 2));
            skip.setOnClickListener(v -> {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onAdSkip();
                }
            });
            // onAdShow is posted as soon as the listener is set, whether or not the splash view is
            // ever attached.
            MAIN.post(() -> listener.onAdShow(view, 2));
            MAIN.postDelayed(() -> {
                if (!ended[0]) {
                    ended[0] = true;
                    listener.onAdTimeOver();
                }
            }, SPLASH_MILLIS);
        }
    }

    static class Express implements TTNativeExpressAd {
        private final Context context;
        private final FrameLayout view;
        private final float width;
        private final float height;
        private ExpressAdInteractionListener listener;
        private TTDislikeDialogAbstract dislikeDialog;
        private Activity dislikeActivity;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;

        Express(Context context, AdSlot slot) {
            this.context = context;
            float density = context.getResources().getDisplayMetrics().density;
            width = slot.getExpressViewAcceptedWidth();
            height = slot.getExpressViewAcceptedHeight() > 0 ? slot.getExpressViewAcceptedHeight() : width * 2 / 3;
            view = new FrameLayout(context);
            view.setLayoutParams(new ViewGroup.LayoutParams(width > 0 ? (int) (width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? (int) (height * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView box = box(context);
            box.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(view, 2);
                }
            });
            view.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            corner(context, view, "×").setOnClickListener(v -> dislike());
        }

        private void dislike() {
            if (dislikeDialog != null) {
                dislikeDialog.show();
            } else if (dislikeCallback != null) {
                String[] reasons = {"不感兴趣"};
                AlertDialog dialog = new AlertDialog.Builder(dislikeActivity)
                        .setItems(reasons, (d, which) -> dislikeCallback.onSelected(which, reasons[which], false))
                        .setOnCancelListener(d -> dislikeCallback.onCancel())
                        .create();
                dialog.setOnShowListener(d -> dislikeCallback.onShow());
                dialog.show();
            }
        }

        @Override
        public void render() {
            // Rendering always succeeds here, so onRenderFail is never called. onAdShow follows
            // right after onRenderSuccess even if the view is never attached, whereas the SDK
            // reports a show only when the ad is displayed.
            MAIN.post(() -> {
                if (listener != null) {
                    listener.onRenderSuccess(view, width, height);
                    listener.onAdShow(view, 2);
                }
            });
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeDialog(TTDislikeDialogAbstract dialog) {
            this.dislikeDialog = dialog;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            this.dislikeActivity = activity;
            this.dislikeCallback = callback;
        }

        /**
         * Every ad reports the same fixed type here, whereas the SDK reports each ad's own
         * interaction type.
         */
        @Override
        public int getInteractionType() {
            return 2;
        }
    }

    static class Video implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout frame = new FrameLayout(activity);
            TextView box = box(activity);
            frame.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            boolean[] complete = {false};
            box.setOnClickListener(v -> listener.onAdVideoBarClick());
            corner(activity, frame, "关闭").setOnClickListener(v -> {
                if (!complete[0]) {
                    listener.onSkippedVideo();
                }
                dialog.dismiss();
                listener.onAdClose();
            });
            dialog.setContentView(frame);
            dialog.setOnShowListener(d -> listener.onAdShow());
            dialog.show();
            // Playback is only a timer with no real video: onVideoComplete comes after
            // VIDEO_MILLIS, and only if the dialog is still open.
            MAIN.postDelayed(() -> {
                if (dialog.isShowing()) {
                    complete[0] = true;
                    listener.onVideoComplete();
                }
            }, VIDEO_MILLIS);
        }
    }
}
