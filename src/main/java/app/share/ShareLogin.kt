/*
 * Runs a social sign-in through the Umeng SDK. login passes a ShareAuthListener to
 * getPlatformInfo. On completion the listener records the platform and hands the returned user
 * data and the caller's result callback to VipManager.checkVipStatus. Errors and cancellations
 * both end in the same error callback.
 */
package app.share

import android.app.Activity
import com.google.gson.Gson
import com.lantetia.lijia.pay.VipManager
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

object ShareLogin {

    @JvmStatic
    fun setPlatform(platform: String) {
        ShareLogin.platform = platform
    }

    private var platform = "weixin"

    private val gson = Gson()

    fun login(
        context: Activity,
        shareMedia: SHARE_MEDIA,
        onResult: (Int) -> Unit,
        onError: () -> Unit
    ) {
        UMShareAPI.get(context).getPlatformInfo(context, shareMedia, ShareAuthListener(shareMedia, context, onResult, onError))
    }

    private class ShareAuthListener internal constructor(
        private val mMedia: SHARE_MEDIA,
        private val mActivity: Activity,
        private val responce: (Int) -> Unit,
        private val errorResponce: () -> Unit
    ) : UMAuthListener {

        override fun onStart(platform: SHARE_MEDIA?) {

        }

        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
            // With null data neither callback fires, and the stored platform stays unchanged.
            if (data == null) return
            // Any media other than QQ is recorded as weixin.
            ShareLogin.setPlatform(if (mMedia == SHARE_MEDIA.QQ) "qq" else "weixin")
            VipManager.checkVipStatus(mActivity, data, responce)
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            errorResponce()
        }

        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            errorResponce()
        }

    }
}
