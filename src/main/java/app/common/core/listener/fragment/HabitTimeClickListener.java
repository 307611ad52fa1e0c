package app.common.core.listener.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.lantetia.lijia.R;

import java.util.Calendar;

import selritra.pailuanqi.jisuan.ui.fragment.HabitFragment;
import selritra.pailuanqi.jisuan.view.NumberPickerView;

/**
 * Picks the month the habit screen shows, with the year/month dialog of the statistics page: the
 * last 50 years, and in the current year only the months up to now. On confirm, calendar, year
 * and month change together and the bars are recounted.
 */
public class HabitTimeClickListener implements View.OnClickListener {
    private final HabitFragment fragment;
    private String pickYear;
    private String pickMonth;

    public HabitTimeClickListener(HabitFragment fragment) {
        this.fragment = fragment;
    }

    /** The months offered in the given year: 1..12, or 1..now in the current year. */
    private static String[] months(int year) {
        Calendar now = Calendar.getInstance();
        String[] months = new String[year < now.get(Calendar.YEAR) ? 12 : now.get(Calendar.MONTH) + 1];
        for (int i = 0; i < months.length; i++) {
            months[i] = String.valueOf(i + 1);
        }
        return months;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog = new AlertDialog.Builder(fragment.getContext()).create();
        View view = fragment.getLayoutInflater().inflate(R.layout.datedialogview, null);
        NumberPickerView yearView = view.findViewById(R.id.dialog_nian);
        NumberPickerView monthView = view.findViewById(R.id.dialog_yue);
        pickYear = fragment.year;
        pickMonth = fragment.month;

        String[] years = new String[50];
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 50; i++) {
            years[49 - i] = String.valueOf(thisYear - i);
        }
        yearView.refreshByNewDisplayedValues(years);
        yearView.setPickedIndexRelativeToRaw(Math.max(0, 49 - (thisYear - Integer.parseInt(pickYear))));
        monthView.refreshByNewDisplayedValues(months(Integer.parseInt(pickYear)));
        monthView.setPickedIndexRelativeToRaw(Integer.parseInt(pickMonth) - 1);

        yearView.setOnValueChangedListener((picker, oldVal, newVal) -> {
            pickYear = years[newVal];
            String[] months = months(Integer.parseInt(pickYear));
            monthView.refreshByNewDisplayedValues(months);
            // A month the new year does not offer yet falls back to its last offered month.
            monthView.setPickedIndexRelativeToRaw(Math.min(Integer.parseInt(pickMonth), months.length) - 1);
            pickMonth = monthView.getContentByCurrValue();
        });
        monthView.setOnValueChangedListener((picker, oldVal, newVal) -> pickMonth = picker.getDisplayedValues()[newVal]);
        view.findViewById(R.id.dialog_btn_enter).setOnClickListener(btn -> {
            fragment.year = pickYear;
            fragment.month = pickMonth;
            fragment.calendar.set(Calendar.DAY_OF_MONTH, 1);
            fragment.calendar.set(Calendar.YEAR, Integer.parseInt(pickYear));
            fragment.calendar.set(Calendar.MONTH, Integer.parseInt(pickMonth) - 1);
            fragment.dialog.dismiss();
            fragment.refreshProgress();
        });
        fragment.dialog.setView(view);
        fragment.dialog.show();
    }
}
