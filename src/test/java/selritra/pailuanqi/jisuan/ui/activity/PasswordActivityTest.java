/*
 * Tests the lock screen, which checks typed digits against the stored Password row. The code is
 * checked as the text changes, with no confirm button. A match starts MainActivity and finishes
 * the screen. A wrong six-digit code shows a toast and leaves the stored code as it was. Shorter
 * input stays silent.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.widget.EditText;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import selritra.pailuanqi.jisuan.bean.Password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PasswordActivityTest {

    /** Stores a password (no screen of the app sets one) and opens the lock. */
    private PasswordActivity open() throws Exception {
        Password password = new Password();
        // Writes the private password field directly by reflection. If that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test here fails at setup.
        Field field = Password.class.getDeclaredField("password");
        field.setAccessible(true);
        field.set(password, "135790");
        password.save();
        return Robolectric.buildActivity(PasswordActivity.class).setup().get();
    }

    @Test
    public void storedPasswordOpensTheMainScreen() throws Exception {
        PasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_logpass)).setText("135790");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordsAreRefusedAndTheStoredOneKept() throws Exception {
        PasswordActivity activity = open();
        EditText field = activity.findViewById(R.id.et_logpass);
        // Five digits are not checked yet, so no toast has been shown at this point.
        field.setText("12345");
        assertNull(ShadowToast.getLatestToast());
        field.setText("123456");
        assertEquals("密码不正确!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A second wrong code must not replace the stored one. The screen also stays open and
        // starts nothing.
        field.setText("888444");
        assertEquals("135790", LitePal.findFirst(Password.class).getPassword());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
