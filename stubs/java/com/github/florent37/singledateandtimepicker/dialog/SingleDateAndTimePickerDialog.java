// Stand-in for the SingleDateAndTimePicker dialog (com.github.florent37:singledateandtimepicker),
// which no registry serves: a small working year/month(/day) picker dialog. Only the members ExcelActivity calls.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class SingleDateAndTimePickerDialog {

    /** Called with the picked date when the user confirms. */
    public interface Listener {
        void onDateSelected(Date date);
    }

    /** The dialog's builder. */
    public static class Builder {
        private final Context context;
        private int mainColor = 0xFF000000;
        private int titleColor = 0xFF000000;
        private String title;
        private Listener listener;
        private boolean years = true, months = true, daysOfMonth = true;

        public Builder(Context context) {
            this.context = context;
        }

        /** Main colour: the confirm button. */
        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        /** Bottom sheet: the dialog shows at the bottom of the screen. */
        public Builder bottomSheet() {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int color) {
            titleColor = color;
            return this;
        }

        /** Curved wheels: the plain pickers here are not curved. */
        public Builder curved() {
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /** Minutes column: this stand-in has no time columns. */
        public Builder displayMinutes(boolean show) {
            return this;
        }

        /** Hours column: this stand-in has no time columns. */
        public Builder displayHours(boolean show) {
            return this;
        }

        /** Day-and-time column: this stand-in has no time columns. */
        public Builder displayDays(boolean show) {
            return this;
        }

        /** Day-of-month column. */
        public Builder displayDaysOfMonth(boolean show) {
            daysOfMonth = show;
            return this;
        }

        /** Month column. */
        public Builder displayMonth(boolean show) {
            months = show;
            return this;
        }

        /** Year column. */
        public Builder displayYears(boolean show) {
            years = show;
            return this;
        }

        /** Shows the dialog, starting at today; an unshown column keeps today's value (day: 1). */
        public void display() {
            final Calendar now = Calendar.getInstance();
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(titleColor);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 24, 0, 24);
            root.addView(titleView);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            root.addView(row);
            final NumberPicker year = column(row, years, now.get(Calendar.YEAR) - 100, now.get(Calendar.YEAR) + 100, now.get(Calendar.YEAR));
            final NumberPicker month = column(row, months, 1, 12, now.get(Calendar.MONTH) + 1);
            final NumberPicker day = column(row, daysOfMonth, 1, 31, daysOfMonth ? now.get(Calendar.DAY_OF_MONTH) : 1);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(root)
                    .setPositiveButton("确定", (d, which) -> {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(year.getValue(), month.getValue() - 1, 1);
                        picked.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        if (listener != null) {
                            listener.onDateSelected(picked.getTime());
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create();
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(mainColor);
        }

        private NumberPicker column(LinearLayout row, boolean shown, int min, int max, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(value);
            if (shown) {
                row.addView(picker);
            }
            return picker;
        }
    }
}
