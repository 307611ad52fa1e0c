package com.quavatra.starts;

import android.os.Bundle;

import selritra.pailuanqi.jisuan.base.BasicActivity;

/**
 * The full horoscope screen: hosts ZlStarDetailView (activity_stars), opened from the home card.
 */
public class StarsActivity extends BasicActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stars);
    }
}
