/*
 * Offers a picker of cycle lengths from 16 to 99 days and reports the chosen value, 28 by default,
 * through getDateDatas.
 */
package selritra.pailuanqi.jisuan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantetia.lijia.R;

import selritra.pailuanqi.jisuan.base.BasicFragment;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoadSetThreeFragment extends BasicFragment {
    /**
     * Held as a string and updated only by the picker listener, so getDateDatas returns "28" until
     * the user moves the picker.
     */
    private String cycleLength="28";
    private String[] cycleLengths;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loadset3, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();

    }

    @Override
    public String getDateDatas() {
        return cycleLength;
    }

    private void initView() {
        //可选 16~99，默认选中 28
        cycleLengths=new String[84];
        // i runs from 16 to 99 and fills indices 0 to 83, so index k holds 16 + k.
        for (int i=16,j=0;i<100;i++){
            cycleLengths[j++]=String.valueOf(i);
        }
        NumberPickerView num = findViewById(R.id.num_wheel);
        num.refreshByNewDisplayedValues(cycleLengths);
        // Index 12 holds "28", which matches the default cycleLength.
        num.setPickedIndexRelativeToRaw(12);
        num.setOnValueChangedListener((picker, oldVal, newVal) -> cycleLength = cycleLengths[newVal]);
    }
}
