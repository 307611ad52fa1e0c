/*
 * Shows an exit dialog made only of an express ad. The dialog is built up front but shown only
 * once the ad renders, so with no ad there is no dialog. Clicking the ad or opening its dislike
 * dialog dismisses the exit dialog. It reuses the exit layout with its tip area hidden, and codeId
 * picks the ad slot.
 */
package selritra.pailuanqi.jisuan.adcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lantetia.lijia.R;

import java.util.List;

import app.util.AppUtils;
import app.util.DisplayUtils;

public class ExitAppDialog {
	private static void dismissOnClick(Dialog dialog, View view) {
		dialog.dismiss();
	}
	private static void showDialog(Dialog dialog) {
		dialog.show();
	}
	private static void dismissDialog(Dialog dialog) {
		dialog.dismiss();
	}
	public static void showExitDialog(final Activity activity, String codeId) {
		final Dialog dialog = new Dialog(activity, R.style.FullHeightDialog);
		dialog.setCanceledOnTouchOutside(false);
		// The back key can dismiss it, but touches outside it cannot.
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.layout_exit_app, null);
		view.findViewById(R.id.tiplayout).setVisibility(View.GONE);

		// The close button is made visible only when InterstitialAd.customClose is set; its click
		// listener is attached either way.
		if(InterstitialAd.customClose){
			view.findViewById(R.id.close).setVisibility(View.VISIBLE);
		}
		view.findViewById(R.id.close).setOnClickListener(v -> dismissOnClick(dialog, v));
		// Aligns the close button with the right edge of the centred 300 dp ad, pulled in by 10
		// dp. Example: a 1080 px screen at density 3 gives (1080 - 900) / 2 - 30 = 60 px.
		int hmargin = (AppUtils.screenWidth-DisplayUtils.dpToPx(300))/2 - DisplayUtils.dpToPx(10);
		// The cast holds only while the close button's parent in this layout is a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.findViewById(R.id.close).getLayoutParams();
		params.setMargins(0,0,hmargin,0);
		
		dialog.setContentView(view);
		RelativeLayout adlayout = view.findViewById(R.id.ad2);
		// Showing and closing are passed as runnables so the ad listeners can drive the dialog
		// later.
		loadAd(adlayout, codeId, () -> showDialog(dialog), () -> dismissDialog(dialog));
		ViewGroup.LayoutParams dialogParams = dialog.getWindow().getAttributes();
		dialogParams.width = AppUtils.screenWidth;
		dialogParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged((WindowManager.LayoutParams) dialogParams);
	}
	private static void loadAd( RelativeLayout container, String codeId, Runnable show, Runnable close) {
		AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(300, 0)
		.setAdLoadType(TTAdLoadType.PRELOAD).build();
		TTAdSdk.getAdManager()
				.createAdNative(container.getContext())
				.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
					@Override
					public void onError(int code, String message) {
					}

					@Override
					public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
						if (list != null && list.size() > 0) {
							TTNativeExpressAd expressAd = list.get(0);
							expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
								@Override
								public void onAdClicked(View view, int type) {
									
									// Clicking the ad closes the exit dialog.
									close.run();
								}

								@Override
								public void onAdShow(View view, int type) {
								}

								@Override
								public void onRenderFail(View view, String msg, int code) {
								}

								@Override
								public void onRenderSuccess(View view, float width, float height) {
									// Replaces any earlier ad view, then shows the dialog only now
									// that there is content.
									container.removeAllViews();
									container.setVisibility(View.VISIBLE);
									container.addView(view);
									show.run();
								}
							});
							// Uses the custom dislike layout below instead of the SDK's own
							// dislike UI.
							DislikeDialog dislikeDialog = new DislikeDialog(container.getContext());
							expressAd.setDislikeDialog(dislikeDialog);
							
							// The dislike dialog is dismissed the moment it shows and the exit
							// dialog is closed, so tapping dislike acts as a close button.
							dislikeDialog.setOnShowListener(d -> dismissAndRun(d, close));
							expressAd.render();
						}
					}

					private void dismissAndRun(DialogInterface d, Runnable run) {
						d.dismiss();
						run.run();
					}
					
				});
	}
	
	/**
	 * 模拟的dislike对话框
	 */
	public static class DislikeDialog extends TTDislikeDialogAbstract {

		public DislikeDialog(Context context) {
			super(context);
		}

		@Override
		public int getLayoutId() {
			return R.layout.fake_dislike_dialog;
		}

		/**
		 * Ids of the list views within fake_dislike_dialog that the base class is given.
		 */
		@Override
		public int[] getTTDislikeListViewIds() {
			return new int[]{R.id.dislike_listview};
		}

		@Override
		public ViewGroup.LayoutParams getLayoutParams() {
			// Returns null, so no explicit layout params are supplied.
			return null;
		}
	}
}
