/*
 * Base fragment offering view lookup on its root, initLazy run on the first onResume only, and a
 * getDateDatas hook that subclasses override.
 */
package selritra.pailuanqi.jisuan.base;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;

public class BasicFragment extends Fragment {

    private boolean loaded;

    public <T extends View> T findViewById(@IdRes int id) {
        View root = getView();
        // Null before the view is created or after it is destroyed.
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Runs once, when the page first resumes.
     */
    public void initLazy() {
    }

    public String getDateDatas() {
        return null;
    }

    /**
     * Closes the activity that shows this page.
     */
    public void finish() {
        requireActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is a plain instance field, so a recreated fragment runs initLazy again.
        if (!loaded) {
            loaded = true;
            initLazy();
        }
    }
}
