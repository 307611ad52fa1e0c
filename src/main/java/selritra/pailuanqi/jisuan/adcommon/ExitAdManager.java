/*
 * Handles the back key on the main screen. When no exit ad is configured it asks for a second
 * press within two seconds. Otherwise it shows a confirm dialog that may carry an express ad. The
 * public statics exitCodeId and adChancePercent choose the path, and delayMillis keeps the confirm
 * button disabled for a while. handleBackPress builds the dialog, loadAdInto rolls the chance, and
 * requestExpressAd loads and renders the ad into the dialog's container, recording the day of each
 * successful render.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lantetia.lijia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.util.AppUtils;
import app.util.DisplayUtils;

import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;
import selritra.pailuanqi.jisuan.base.App;

public class ExitAdManager{
	/**
	 * Day-only format with no time part, used for the last_exit_time preference.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static String exitCodeId;
	/**最近一次返回主页时间*/
	private static long mExitTime;
	/**
	 * Compared against a random draw of 0 to 99; -1 turns off both the dialog and the ad and falls
	 * back to the double-press exit.
	 */
	public static int adChancePercent = -1;
	/**
	 * Milliseconds the confirm button stays disabled; at 0 or below it starts enabled, though the
	 * re-enable post is still scheduled.
	 */
	public static int delayMillis = 1000;
	
	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}
	/**
	 * radii holds eight values, one x/y pair per corner in the order top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	public static GradientDrawable createRoundedBackground(int color, float[] radii) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setColor(color);
		gradientDrawable.setCornerRadii(radii);
		return gradientDrawable;
	}

	private static void enableView(TextView button) {
		button.setEnabled(true);
	}

	private static void dismissDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}
	private static void dismissAndRun(Dialog dialog, Runnable onBack, View v) {
		dialog.dismiss();
		onBack.run();
	}
	private static void showDialog(Dialog dialog) {
		dialog.show();
	}
	public static void handleBackPress(final Activity activity, final Runnable onBack) {
		// Either setting missing means no dialog, just the two-press exit.
		if(TextUtils.isEmpty(exitCodeId) || adChancePercent==-1){
			// Example: first press at 10000 ms with mExitTime 0 gives a gap over 2000, so it shows
			// the toast and stores 10000; a second press at 11500 gives a gap of 1500, so onBack
			// runs. A gap of exactly 2000 also exits.
			if((System.currentTimeMillis()-mExitTime) > 2000){//如果两次按键时间间隔大于2秒，则不退出
				ToastUtil.showToast("再按一次返回桌面");
				mExitTime = System.currentTimeMillis();//更新mExitTime
			}else {
				onBack.run();
			}
			return;
		}
		int radius = DisplayUtils.dpToPx(10);
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.layout_exit_app, null);
		dialog.setContentView(view);
		TextView titleText = view.findViewById(R.id.text1);
		// The title rounds only its two top corners; cancel rounds bottom-left and confirm
		// bottom-right, so together they form one rounded card.
		titleText.setBackground(createRoundedBackground(0xfff1f1f1, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
		final TextView cancelButton = view.findViewById(R.id.cancel);
		cancelButton.setBackground(createRoundedBackground(0xfff1f1f1, new float[]{0, 0, 0, 0, 0, 0, radius, radius}));
		final TextView confirmButton = view.findViewById(R.id.confirm);
		confirmButton.setBackground(createRoundedBackground(0xfff1f1f1, new float[]{0, 0, 0, 0, radius, radius, 0, 0}));
		if(delayMillis>0) {
			confirmButton.setEnabled(false);
		}
		// Re-enables confirm after the delay on the main thread, whether or not an ad ever loads.
		App.postToMainThreadDelayed(() -> enableView(confirmButton), delayMillis);
		cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
		confirmButton.setOnClickListener(v -> dismissAndRun(dialog, onBack, v));
		RelativeLayout adlayout = view.findViewById(R.id.ad2);
		// Any reported ad result enables confirm early, whatever the error code.
		loadAdInto(adlayout, new AdHelper.AdCallback(){
			@Override
			public void onResult(String tag, Object msg, int errorcode) {
				confirmButton.setEnabled(true);
			}
		});
		// The dialog's window attributes are WindowManager.LayoutParams, which makes the cast
		// below valid. The width is set to the full screen and the height follows the content.
		ViewGroup.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = AppUtils.screenWidth;
		dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged((WindowManager.LayoutParams) dialogParams);
		// Shown on the UI thread, before the ad is loaded, so the ad appears in the open dialog
		// whenever it renders.
		activity.runOnUiThread(()-> showDialog(dialog));
	}
	
	private static void loadAdInto(final RelativeLayout relativeLayout, final AdHelper.AdCallback callback) {
		// Repeats the checks from handleBackPress so the method reports a reason through the
		// callback even when called on its own.
		if(TextUtils.isEmpty(exitCodeId)){
			callback.onResult("no Code Id", "没有设置退出id", -1024);
			return;
		}
		if(adChancePercent==-1){
			callback.onResult("关闭退出广告", "chaping_chance == -1", -1024);
			return;
		}
		
		Random random = new Random();
		int draw = random.nextInt(100);
		// Example: with adChancePercent 30, draws 0 through 30 load an ad, which is 31 of the 100
		// outcomes. On a miss the callback is not called at all.
		if(draw<=adChancePercent){
			requestExpressAd(relativeLayout, 0, callback);
		}
	}
	private static void requestExpressAd(final RelativeLayout container, final int mAdCount,
										 final AdHelper.AdCallback mAdCallback) {
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(exitCodeId) //广告位id
				.setSupportDeepLink(true)
				.setAdCount(1)
				.setExpressViewAcceptedSize(300, 0) //期望模板广告view的size,单位dp
				.setAdLoadType(TTAdLoadType.PRELOAD)
				.build();
		TTAdSdk.getAdManager().createAdNative(container.getContext()).loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
			@Override
			public void onError(int code, String message) {
				// Errors are reported only when the count argument is 1.
				if(mAdCount==1) {
					mAdCallback.onResult("toutiao_exit_ad", message, code);
				}
			}

			@Override
			public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
				// An empty result simply leaves the container as it is.
				if (ads == null || ads.size() == 0) {
					return;
				}
				TTNativeExpressAd mTTAd = ads.get(0);
				mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
					}

					@Override
					public void onAdShow(View view, int type) {
					}

					@Override
					public void onRenderFail(View view, String msg, int code) {
					}

					@Override
					public void onRenderSuccess(View view, float width, float height) {
						//返回view的宽高 单位 dp
						PrefUtil.putString(App.getInstance(), "last_exit_time", getDateFormat().format(new Date()));
						// Clears any earlier ad view before adding the new one, so the container
						// never holds two.
						container.removeAllViews();
						container.setVisibility(View.VISIBLE);
						container.addView(view);
					}
				});
				//dislike设置
				mTTAd.setDislikeCallback((Activity) container.getContext(), new TTAdDislike.DislikeInteractionCallback() {
					@Override
					public void onSelected(int position, String value, boolean enforce) {
						// Choosing a dislike reason hides the whole ad area; the dialog itself
						// stays open.
						container.removeAllViews();
						container.setVisibility(View.GONE);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onShow() {
					}

				});
				mTTAd.render();
			}
		});

	}

}
