package selritra.pailuanqi.jisuan.utils;

import android.content.Context;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.bean.ExportDay;

/**
 * Writes the export tables as .xls workbooks (jxl): one sheet with a header row, then one row
 * per record.
 */
public class ExcelWriter {

    /** A new workbook at path with one sheet named title and the header in its first row. */
    public static boolean createSheet(String path, String title, String[] header) {
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = workbook.createSheet(title, 0);
            for (int col = 0; col < header.length; col++) {
                sheet.addCell(new Label(col, 0, header[col]));
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(workbook);
        }
    }

    /** Appends one row per record (ExportPeriod or ExportDay) under the rows already in the sheet. */
    public static boolean writeRecords(List<?> records, String path, Context context) {
        WritableWorkbook workbook = null;
        try {
            File file = new File(path);
            Workbook old = Workbook.getWorkbook(file);
            workbook = Workbook.createWorkbook(file, old);
            old.close();
            WritableSheet sheet = workbook.getSheet(0);
            int row = sheet.getRows();
            for (Object record : records) {
                String[] cells;
                if (record instanceof ExportPeriod) {
                    ExportPeriod c = (ExportPeriod) record;
                    cells = new String[]{c.date, c.periodLength, c.cycleLength, c.periodRange, c.fertileRange};
                } else {
                    ExportDay c = (ExportDay) record;
                    cells = new String[]{c.date, c.phase, c.records};
                }
                for (int col = 0; col < cells.length; col++) {
                    sheet.addCell(new Label(col, row, cells[col]));
                }
                row++;
            }
            workbook.write();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            close(workbook);
        }
    }

    private static void close(WritableWorkbook workbook) {
        if (workbook != null) {
            try {
                workbook.close();
            } catch (Exception ignored) {
            }
        }
    }
}
