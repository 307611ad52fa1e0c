/*
 * Settings screen that shows the sign-in state, runs social sign-in, logout and account deletion,
 * and opens the VIP purchase and several informational screens. onViewCreated binds the views,
 * builds the avatar image options, renders the user state with updateUserStatus and asks
 * UserManager to retry any pending upload. Every tap goes through onClick, which dispatches on the
 * view id. updateUserStatus is the shared refresh that login, logout and payment callbacks return
 * to; it reads UserManager and VipDialog state each time rather than caching it here.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lantetia.lijia.R;
import com.lantetia.lijia.net.data.UserManager;
import com.lantetia.lijia.pay.VipDialog;
import com.lantetia.lijia.pay.VipManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.adcommon.AdConfig;
import selritra.pailuanqi.jisuan.adcommon.util.PrefUtil;
import selritra.pailuanqi.jisuan.adcommon.util.ToastUtil;
import selritra.pailuanqi.jisuan.base.App;
import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.MenstrualPeriod;
import selritra.pailuanqi.jisuan.bean.MenstruationTime;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;
import selritra.pailuanqi.jisuan.ui.activity.KnowledgeActivity;
import selritra.pailuanqi.jisuan.ui.activity.MainActivity;
import selritra.pailuanqi.jisuan.ui.activity.NewLoadActivity;
import selritra.pailuanqi.jisuan.ui.activity.NoticeInfoActivity;
import selritra.pailuanqi.jisuan.ui.activity.PasswordActivity;
import selritra.pailuanqi.jisuan.ui.activity.WebViewActivity;
import selritra.pailuanqi.jisuan.ui.fragment.util.ImageOption;

/**
 * Registered as the click listener for every tappable row in initView, so new rows need both a
 * listener there and a branch in onClick.
 */
public class SettingFragment extends BasicFragment implements View.OnClickListener {
    /**
     * The same view is the login and logout button; updateUserStatus swaps its text to match the
     * current state.
     */
    private TextView tvLogin;
    private ImageView userIcon;
    /**
     * Built in initData and read by updateUserStatus when loading the avatar, so it must be set
     * before the first refresh.
     */
    private DisplayImageOptions options;
    private TextView userName, tip;

    private void initData() {
        // All three placeholder cases use icon_login, so an empty or failing avatar URL looks the
        // same as the logged-out icon.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_login).showImageForEmptyUri(R.drawable.icon_login).showImageOnFail(R.drawable.icon_login)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new ImageOption.Displayer(0)).build();
    }

    private void initView() {
        findViewById(R.id.openPassword).setOnClickListener(this);
        findViewById(R.id.hp).setOnClickListener(this);
        findViewById(R.id.editPassword).setOnClickListener(this);
        findViewById(R.id.connect).setOnClickListener(this);
        findViewById(R.id.priacy).setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        findViewById(R.id.knowledge).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.layout_vip).setOnClickListener(this);
        findViewById(R.id.text_zhuxiao).setOnClickListener(this);
        tvLogin = findViewById(R.id.tvLogin);
        userIcon = findViewById(R.id.imgLogin);
        userName = findViewById(R.id.tvLoginName);
        tip = findViewById(R.id.tvLoginDes);
        // Copies the stored id under "local_key_menstruation_object_id" only while logged in;
        // returning true in both cases consumes the long press.
        userIcon.setOnLongClickListener(view -> {
            if (UserManager.isLoggedIn()) {
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(PrefUtil.getString(App.getAppContext(), "local_key_menstruation_object_id"));
                ToastUtil.showToast("已复制id");
            }
            return true;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because it assigns the TextView and ImageView fields, and
        // initData must run before updateUserStatus, which passes options to ImageLoader.
        initView();
        initData();
        updateUserStatus();
        // Passes false and no callback: an upload still pending from an earlier edit is retried,
        // and nothing on this screen reacts when it finishes.
        UserManager.uploadAllIfNeeded(false, null);
    }

    /**
     * Builds the logout dialog with a custom checkbox that asks whether to also erase local
     * records.
     */
    private void popLogoutDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_setting_logout, null);
        mBuilder.setView(dialogView);
        ImageView checkBox = dialogView.findViewById(R.id.check_box);
        checkBox.setOnClickListener(view -> {
            // The checked state lives in the view tag as "checked" or "unchecked"; the initial
            // null tag counts as unchecked, so the first tap checks the box.
            if (view.getTag() != null && view.getTag().equals("checked")) {
                checkBox.setImageResource(R.drawable.bg_gray_stroke_round);
                view.setTag("unchecked");
            } else {
                checkBox.setImageResource(R.drawable.icon_check_box_pressed);
                view.setTag("checked");
            }
        });
        mBuilder.setPositiveButton("确定", (dialog, which) -> {
            // Logout happens whether or not the box is ticked; the tag only chooses between wiping
            // data and a plain refresh.
            UserManager.logout();
            if (checkBox.getTag() != null && checkBox.getTag().equals("checked")) {
                // Removes every row of the eight record tables, the same set cleared after account
                // deletion, so new record types need adding in both places.
                LitePal.deleteAll(Symptom.class);
                LitePal.deleteAll(MenstruationTime.class);
                LitePal.deleteAll(Mood.class);
                LitePal.deleteAll(PainData.class);
                LitePal.deleteAll(Flow.class);
                LitePal.deleteAll(ColorData.class);
                LitePal.deleteAll(Love.class);
                LitePal.deleteAll(MenstrualPeriod.class);
                // Wiped data sends the user to NewLoadActivity instead of refreshing this screen.
                getActivity().startActivity(new Intent(getActivity(), NewLoadActivity.class));
                finish();
            } else {
                updateUserStatus();
            }
        });
        mBuilder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        mBuilder.show();
    }

    /**
     * Confirms, then deletes the account through UserManager; the result arrives in a callback
     * instead of returning here.
     */
    private void popZhuxiaoDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setMessage("注销后，所有本地及云端数据将被删除，且不能恢复，请确认是否注销？");
        mBuilder.setPositiveButton("确定", (dialog, which) -> {
            UserManager.deleteAccountAsync(new UserManager.DeleteCallback() {
                @Override
                public void failed(Exception e) {
                    // The failure callback is wrapped in runOnUiThread so the error dialog is
                    // built on the main thread.
                    getActivity().runOnUiThread(()->{
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                        mBuilder.setMessage("注销失败，请联系客服解决，错误信息："+e.getMessage());
                        // The empty listener still gives the dialog an OK button; tapping it
                        // closes the dialog.
                        mBuilder.setPositiveButton("确定", (dialog, which) -> {

                        });
                        mBuilder.show();
                    });
                }

                @Override
                public void success() {
                    ToastUtil.showToast("注销成功");
                    // Success clears the same eight tables as logout-with-wipe, then restarts at
                    // NewLoadActivity and calls finish().
                    LitePal.deleteAll(Symptom.class);
                    LitePal.deleteAll(MenstruationTime.class);
                    LitePal.deleteAll(Mood.class);
                    LitePal.deleteAll(PainData.class);
                    LitePal.deleteAll(Flow.class);
                    LitePal.deleteAll(ColorData.class);
                    LitePal.deleteAll(Love.class);
                    LitePal.deleteAll(MenstrualPeriod.class);
                    getActivity().startActivity(new Intent(getActivity(), NewLoadActivity.class));
                    finish();
                }
            });
        });
        mBuilder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        mBuilder.show();
    }

    /**
     * Requests the user's profile from the WEIXIN platform through UMShareAPI; only onComplete,
     * onError and onCancel react.
     */
    private void login() {
        UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtil.showToast("登录成功...");
                // The returned map is handed to UserManager before updateUserStatus so the refresh
                // already sees the user as logged in.
                UserManager.saveUserInfo(map);
                updateUserStatus();
                // The cloud data is downloaded and merged into the local data first. Inside the
                // download callback the merged data is uploaded, and the UI refresh below runs
                // once the downloaded records are saved; the toast marks the end of the upload.
                UserManager.downloadAllAsync(()->{
                    // Passes true and a callback, unlike the false and null used in onViewCreated;
                    // the toast fires only when this callback runs.
                    UserManager.uploadAllIfNeeded(true,()->{
                        ToastUtil.showToast("数据同步完成");
                    });
                    getActivity().runOnUiThread(()->{updateUserStatus();
                        // Every fragment of MainActivity is refreshed so other tabs show the
                        // merged records, not only this screen.
                        MainActivity.getInstance().refreshAllFragments();});

                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtil.showToast("登录错误:" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.showToast("取消登录");
            }
        });
    }

    /**
     * Renders the login block from UserManager, then updates VIP and ad state; called on creation
     * and after login, logout and payment.
     */
    private void updateUserStatus() {
        if (UserManager.isLoggedIn()) {
            tvLogin.setText("退出登录");
            userName.setText(UserManager.getUserName());
            ImageLoader.getInstance().displayImage(UserManager.getUserIconUrl(), userIcon, options);
            tip.setText("Hi,欢迎回来~");
            findViewById(R.id.text_zhuxiao).setVisibility(View.VISIBLE);
            // The VIP badge can only show while logged in; the logged-out branch always hides it.
            if (UserManager.isVip()){
                findViewById(R.id.tvVip).setVisibility(View.VISIBLE);
            }else {
                findViewById(R.id.tvVip).setVisibility(View.GONE);
            }
        } else {
            tvLogin.setText("登录");
            userName.setText("亲！你还未登录账号哦~");
            userIcon.setImageResource(R.drawable.icon_login);
            tip.setText("登录后可将数据同步到云端");
            findViewById(R.id.text_zhuxiao).setVisibility(View.GONE);
            findViewById(R.id.tvVip).setVisibility(View.GONE);
        }

        // Runs in both branches so MainActivity's VIP display follows every refresh here.
        MainActivity.getInstance().refreshVip();


        AdConfig.clearConfig(getContext());
        // layout_vip stays visible only when the app is not ad-free and the user is not VIP; for
        // example isAdFree false with isVip true takes the inner branch and hides it.
        if (VipDialog.isAdFree()) {
            findViewById(R.id.layout_vip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
            if (UserManager.isVip()){
                findViewById(R.id.layout_vip).setVisibility(View.GONE);
            }else {
                findViewById(R.id.layout_vip).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only delegates to super; no request codes are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.hp) {
            // The market URI is built from this app's package name; if no app can open it,
            // startActivity throws and the catch shows a toast instead of crashing.
            try {
                String mAddress = "market://details?id=" + getActivity().getPackageName();
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse(mAddress));
                startActivity(marketIntent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "此手机不能进行好评!", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.openPassword) {
            // The openPassword and editPassword rows both open PasswordActivity with no extras, so
            // that screen cannot tell which row was tapped.
            startActivity(new Intent(getActivity(), PasswordActivity.class));
        } else if (view.getId() == R.id.editPassword) {
            startActivity(new Intent(getActivity(), PasswordActivity.class));
        } else if (view.getId() == R.id.connect) {
            try {
                // Like the rating link, this chat URI needs a handler app; the catch turns a
                // missing handler into a long toast.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="
                                + "123456789")));
            } catch (Exception e) {
                Toast.makeText(getActivity(), "QQ未安装", Toast.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.priacy) {
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            // WebViewActivity receives the page address in the "url" extra, while
            // NoticeInfoActivity below receives only a "title" extra.
            it.putExtra("url", "https://files.example/app/privacy.html");
            startActivity(it);
        } else if (view.getId() == R.id.agreement) {
            Intent it = new Intent(getActivity(), NoticeInfoActivity.class);
            it.putExtra("title", "用户协议");
            startActivity(it);
        } else if (view.getId() == R.id.knowledge) {
            startActivity(new Intent(getActivity(), KnowledgeActivity.class));
        } else if (view.getId() == R.id.layout_vip) {
            // The purchase callback hops to the UI thread before refreshing, since it may arrive
            // off the main thread.
            VipManager.showPayDialog(getActivity(), () -> getActivity().runOnUiThread(()->{
                updateUserStatus();
            }));
        } else if (view.getId() == R.id.tvLogin) {
            if (UserManager.isLoggedIn()) {
                popLogoutDialog();
            } else {
                // When the app is ad-free and the user is not VIP, login waits for the pay
                // dialog's callback; with isAdFree true and isVip false, login only starts after
                // that callback runs.
                if (VipDialog.isAdFree() && !UserManager.isVip()){
                    VipManager.showPayDialog(getActivity(), () -> getActivity().runOnUiThread(()->{
                        login();
                    }));
                }else {
                    login();
                }
            }
        } else if (view.getId() == R.id.text_zhuxiao) {
            // The deletion text is shown only while logged in; if the state changed since the last
            // refresh, a tap while logged out just hides it.
            if (UserManager.isLoggedIn()){
                popZhuxiaoDialog();
            }else {
                findViewById(R.id.text_zhuxiao).setVisibility(View.GONE);
            }
        }
    }
}
