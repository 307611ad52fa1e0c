/*
 * Runs ExcelActivity in its two modes: list1 with a month-range filter, or list2 with one fixed
 * month label. Generate writes an .xls workbook into the app's files directory. Export then shares
 * it through a chooser as a content URI. The helpers build period intents and set the range by
 * reaching into the picker dialog. They also read the single written file back with jxl.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.lantetia.lijia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.bean.ExportDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExcelActivityTest {

    /**
     * All fields but the month are fixed, so rows are told apart by the date column alone.
     */
    private static ExportPeriod period(String month) {
        ExportPeriod c = new ExportPeriod();
        c.date = month;
        c.periodLength = "5";
        c.cycleLength = "28";
        c.periodRange = "01-01~01-05";
        c.fertileRange = "01-10~01-19";
        return c;
    }

    private static ExcelActivity open(Intent intent) {
        return Robolectric.buildActivity(ExcelActivity.class, intent).setup().get();
    }

    private static Intent periods(String... months) {
        ArrayList<ExportPeriod> list = new ArrayList<>();
        for (String m : months) {
            list.add(period(m));
        }
        // The extra key list1 selects the period mode with its start/end month filter.
        return new Intent().putParcelableArrayListExtra("list1", list);
    }

    /** Picks year and month in the picker the start or end label opens. */
    private static void pickMonth(ExcelActivity activity, int labelId, int year, int month) {
        // The label opens an AlertDialog whose views hold the year and month NumberPickers.
        activity.findViewById(labelId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Depth-first collection finds the year picker before the month picker, which the two
        // indexes below rely on.
        collect(dialog.getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(year);
        pickers.get(1).setValue(month);
        // Only the positive button writes the picked month into the label; idling runs whatever it
        // posts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static File writtenFile(ExcelActivity activity) {
        // Exactly one .xls must exist; a second generate, or a leftover file, would fail this
        // check.
        File[] files = activity.getFilesDir().listFiles((dir, name) -> name.endsWith(".xls"));
        assertEquals(1, files.length);
        return files[0];
    }

    private static String text(ExcelActivity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void periodExportWritesTheChosenMonthsAndSharesTheFile() throws Exception {
        ExcelActivity activity = open(periods("2022.12", "2023.01", "2023.02", "2023.03"));
        // The range 2023.01 to 2023.02 leaves out 2022.12 and 2023.03.
        pickMonth(activity, R.id.start, 2023, 1);
        pickMonth(activity, R.id.end, 2023, 2);
        assertEquals("2023.01", text(activity, R.id.start));
        activity.findViewById(R.id.generate).performClick();
        assertEquals("当前状态：已生成", text(activity, R.id.status));

        Workbook book = Workbook.getWorkbook(writtenFile(activity));
        Sheet sheet = book.getSheet(0);
        // The sheet name runs from the start month's first day to the end month's first day,
        // followed by a fixed suffix.
        assertEquals("2023.01.01—2023.02.01例假记录", sheet.getName());
        assertEquals("易孕期（预测）", sheet.getCell(4, 0).getContents());
        // One header row plus the two months in range gives 3.
        assertEquals(3, sheet.getRows());
        // Rows come out in reverse: 2023.02 in row 1 before 2023.01 in row 2; jxl's getCell takes
        // column then row.
        assertEquals("2023.02", sheet.getCell(0, 1).getContents());
        assertEquals("2023.01", sheet.getCell(0, 2).getContents());
        // Column 4 holds the fertile range, under the header checked above.
        assertEquals("01-10~01-19", sheet.getCell(4, 2).getContents());
        book.close();

        activity.findViewById(R.id.export).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started Intent is a chooser; the actual share Intent is wrapped in its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI from a FileProvider, not a file path, is what gets shared.
        assertEquals("content", uri.getScheme());
        assertEquals("com.lantetia.lijia.fileprovider", uri.getAuthority());
        assertEquals("application/vnd.ms-excel", share.getType());
    }

    @Test
    public void statisticsExportWritesEveryDayUnderTheChosenMonth() throws Exception {
        ArrayList<ExportDay> days = new ArrayList<>();
        for (String[] d : new String[][]{{"2023.03.02", "月经期", "量多"}, {"2023.03.01", "月经期", "无记录"}}) {
            ExportDay c = new ExportDay();
            c.date = d[0];
            c.phase = d[1];
            c.records = d[2];
            days.add(c);
        }
        // The list2 key plus a date label selects the statistics mode.
        ExcelActivity activity = open(new Intent().putParcelableArrayListExtra("list2", days).putExtra("date", "2023年03月"));
        assertEquals("2023年03月", text(activity, R.id.datae));
        // In this mode the month-range labels are hidden, since the month is fixed.
        assertEquals(View.GONE, activity.findViewById(R.id.start).getVisibility());
        activity.findViewById(R.id.generate).performClick();

        Workbook book = Workbook.getWorkbook(writtenFile(activity));
        Sheet sheet = book.getSheet(0);
        assertEquals("2023年03月症状记录", sheet.getName());
        assertEquals("周期（预测）", sheet.getCell(1, 0).getContents());
        // Header plus both days gives 3; row 1 holds 量多, so days are written in the order given.
        assertEquals(3, sheet.getRows());
        assertEquals("量多", sheet.getCell(2, 1).getContents());
        book.close();
    }

    /** The month-range filter: end before start, an empty range, and export before generating. */
    @Test
    public void refusesBadRangesAndExportBeforeGenerating() {
        ExcelActivity activity = open(periods("2023.01"));
        // Export with no generated file only shows a toast.
        activity.findViewById(R.id.export).performClick();
        assertEquals("请生成之后再导出！", ShadowToast.getTextOfLatestToast());

        pickMonth(activity, R.id.start, 2023, 3);
        pickMonth(activity, R.id.end, 2023, 2);
        activity.findViewById(R.id.generate).performClick();
        // An end month of 2023.02 before a start of 2023.03 is refused before any file is written.
        assertEquals("结束时间不能小于开始时间！", ShadowToast.getTextOfLatestToast());

        pickMonth(activity, R.id.end, 2023, 4);
        activity.findViewById(R.id.generate).performClick();
        // 2023.03 to 2023.04 holds none of the rows, since the only one is 2023.01, so nothing is
        // generated.
        assertEquals("当前日期范围内无数据，请确保所选的日期范围内有数据再生成吧！", ShadowToast.getTextOfLatestToast());
        assertEquals("当前状态：未生成", text(activity, R.id.status));
        // None of the refused actions started a share or any other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
