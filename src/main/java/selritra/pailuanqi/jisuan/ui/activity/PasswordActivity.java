/*
 * Unlocks the app by password. While the user types, the trimmed input is compared with the first
 * stored Password row, and a match opens MainActivity and closes this screen. A wrong entry is
 * reported only once it reaches six characters, so partial input stays silent. The forgot-password
 * link tries to open a QQ chat and shows a toast when that fails.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lantetia.lijia.R;

import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.bean.Password;

public class PasswordActivity extends AppCompatActivity {
    /**
     * Activity reference for the Intent built inside the TextWatcher, where this would refer to
     * the watcher.
     */
    private final Context context = this;
    private EditText etLogpass;

    /**
     * 调起qq
     */
    private void doQQChat(){
        try {
            String url="mqqwpa://im/chat?chat_type=wpa&uin=123456789";
            // With no app registered for this URI scheme, startActivity throws
            // ActivityNotFoundException, which the catch turns into a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(PasswordActivity.this, "QQ未安装", Toast.LENGTH_LONG).show();
        }
    }

    private void initView(){
        findViewById(R.id.forgot_password).setOnClickListener(v -> doQQChat());

        etLogpass = findViewById(R.id.et_logpass);
        etLogpass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = etLogpass.getText().toString().trim();
                // Looked up on every edit, so a newly saved password takes effect without
                // restarting the screen.
                Password userPassword = LitePal.findFirst(Password.class);
                // With no stored row, the comparison is against null, which String.equals never
                // matches, so no input unlocks.
                if (password.equals(userPassword == null ? null : userPassword.getPassword())) {
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (password.length() == 6) {
                    showShortToast("密码不正确!");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log2);
        
        initView();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
