package app.common.core.listener.fragment;

import android.content.Intent;
import android.view.View;

import selritra.pailuanqi.jisuan.ui.activity.NoticeActivity;
import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;

/** Opens the notice page, as the same help link does in the period dialog. */
public class HabitNoticeClickListener implements View.OnClickListener {
    private final HabitFragment fragment;

    public HabitNoticeClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getContext(), NoticeActivity.class));
    }
}
