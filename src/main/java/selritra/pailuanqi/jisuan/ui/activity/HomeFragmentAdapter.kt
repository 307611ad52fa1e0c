package selritra.pailuanqi.jisuan.ui.activity

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Each position returns the fragment instance stored at that index in the array.
 */
open class HomeFragmentAdapter(activity: FragmentActivity, private val fragments: Array<Fragment>): FragmentStateAdapter(activity) {
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    override fun getItemCount(): Int {
        // The count equals the array size, so every position passed to createFragment is a valid
        // index.
        return fragments.size
    }
}
