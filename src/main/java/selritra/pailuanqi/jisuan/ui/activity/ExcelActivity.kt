/*
 * Builds an .xls spreadsheet in app-private storage from records passed in the launching intent,
 * then offers it through a share chooser. When the intent carries "list1" it works on period
 * records, filtered by a month range the user picks; otherwise it works on the "list2" symptom
 * records for the fixed "date" extra and hides the range pickers. onCreate binds the views before
 * initialization wires the listeners. The start and end strings are shared between the month
 * picker callbacks and the generate handler, and export only shares once generate has produced the
 * file.
 */
package selritra.pailuanqi.jisuan.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.lantetia.lijia.R

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import selritra.pailuanqi.jisuan.base.BasicActivity
import selritra.pailuanqi.jisuan.bean.ExportPeriod
import selritra.pailuanqi.jisuan.bean.ExportDay
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil
import selritra.pailuanqi.jisuan.utils.ExcelWriter

open class ExcelActivity: BasicActivity() {
    private var tvStart: TextView? = null
    private var status: TextView? = null
    private var generate: TextView? = null
    private var tvEnd: TextView? = null
    private var filePath: String = ""
    /**
     * Both lists stay empty unless the matching intent extra replaces them, which is what the
     * emptiness checks in the generate handler rely on.
     */
    private var periods: List<ExportPeriod> = ArrayList()
    private var days: List<ExportDay> = ArrayList()
    private var export: TextView? = null
    private val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
    /**
     * Today's date is computed once at construction, so end defaults to the day the activity was
     * created.
     */
    private val nowtDate = simpleDateFormat.format(Date(System.currentTimeMillis()))
    private var start = "2021.01.01"
    private var end = nowtDate


    private fun delete(filePath: String) {
        val file = File(filePath)
        if (file.exists())
            file.delete()
    }

    private fun initialization() {
        if (intent.hasExtra("list1")) {
            // The !! means a "list1" key whose value is not a parcelable list crashes here instead
            // of falling back to the empty list.
            periods = intent.getParcelableArrayListExtra("list1")!!
            findViewById<TextView>(R.id.desc).text = "选择时间："
            // The current milliseconds in the name give each launch its own file path.
            filePath = filesDir.absolutePath + File.separator + "例假记录统计表${System.currentTimeMillis()}.xls"
        } else {
            findViewById<TextView>(R.id.desc).text = "已选择时间："
            findViewById<TextView>(R.id.datae).text = intent.getStringExtra("date")
            findViewById<LinearLayout>(R.id.llselect).setOnClickListener {
                Toast.makeText(this, "返回上一页至标题栏可更改日期！", Toast.LENGTH_SHORT).show()
            }
            // In symptom mode the date is fixed by the previous page, so the range views are
            // hidden and start/end keep their defaults.
            tvStart?.visibility = View.GONE
            tvEnd?.visibility = View.GONE
            if (intent.hasExtra("list2")) {
                days = intent.getParcelableArrayListExtra("list2")!!
            }
            filePath = filesDir.absolutePath + File.separator + "例假症状统计表${System.currentTimeMillis()}.xls"
        }

        if (isExist(filePath)) {
            delete(filePath)
        }

        tvStart?.text = start
        tvEnd?.text = end
        tvStart?.setOnClickListener {
            if (intent.hasExtra("list1"))
                monthSelect(1)
        }
        tvEnd?.setOnClickListener {
            if (intent.hasExtra("list1"))
                monthSelect(2)
        }
        generate?.setOnClickListener {
            when {
                // This compares whole days and allows equal dates, so a start later than end in
                // the same month is rejected even though filtering only looks at months.
                isEndBeforeStart(start, end) -> {
                    Toast.makeText(this, "结束时间不能小于开始时间！", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    // The old file is removed first, so a run that finds no data leaves nothing
                    // for export to share.
                    delete(filePath)
                    if (intent.hasExtra("list1")) {
                        val filteredPeriods = mutableListOf<ExportPeriod>()
                        periods.forEach {
                            // Both calls compare by year and month only, keeping records whose
                            // month lies within start..end inclusive. For example, with start
                            // "2021.03.20" and end "2021.05.01", a record dated "2021.03.02" is
                            // kept.
                            if (isEndMonthNotAfterStart("${it.date}", start) && isEndMonthNotAfterStart(end, "${it.date}")) {
                                filteredPeriods.add(it)
                            }
                        }
                        if (filteredPeriods.isEmpty()) {
                            Toast.makeText(this, "当前日期范围内无数据，请确保所选的日期范围内有数据再生成吧！", Toast.LENGTH_SHORT).show()
                        } else {
                            val title = arrayOf("日期", "月经天数", "周期天数", "月经期", "易孕期（预测）")
                            if (filteredPeriods.size > 1)
                                // Orders records newest first, by the natural ordering of date.
                                filteredPeriods.sortWith { o1, o2 -> compareValues(o2.date, o1.date) }
                            // The sheet must exist before writeRecords appends rows, and its name
                            // embeds the chosen range.
                            ExcelWriter.createSheet(filePath,"$start—$end" + "例假记录",title)
                            // Status changes only when the writer reports success; on failure the
                            // label keeps its previous text.
                            if (ExcelWriter.writeRecords(filteredPeriods, filePath,this))
                                status?.text = "当前状态：已生成"
                        }
                    } else {
                        val title = arrayOf("日期", "周期（预测）", "症状")
                        // Symptom records are written as received, without range filtering,
                        // under the month they were chosen for.
                        if (days.isEmpty()) {
                            Toast.makeText(this, "当前日期内无数据，请确保所选的日期内有数据再生成吧！", Toast.LENGTH_SHORT).show()
                        } else {
                            ExcelWriter.createSheet(filePath,"${intent.getStringExtra("date")}" + "症状记录",title)
                            if (ExcelWriter.writeRecords(days, filePath,this))
                                status?.text = "当前状态：已生成"
                        }
                    }
                }
            }
        }
        export?.setOnClickListener {
            if (isExist(filePath)) {
                shareFile(this, filePath)
            } else {
                Toast.makeText(this, "请生成之后再导出！", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * An empty path counts as not existing rather than being passed to File.
     */
    private fun isExist(filePath: String) = if (filePath.isNotEmpty()) File(filePath).exists() else false

    private fun monthSelect(position: Int) {
        val picker: SingleDateAndTimePickerDialog.Builder =
            SingleDateAndTimePickerDialog.Builder(this)
                .mainColor(Color.parseColor("#FF6690"))
                .bottomSheet()
        picker.title(if (position == 1) "选择一个起始时间" else "选择一个结束时间")
            .titleTextColor(Color.parseColor("#FF6690"))
            .curved()
            .listener {
                when (position) {
                    1 -> {
                        // Days are hidden in the picker, but the full yyyy.MM.dd text is stored so
                        // the comparison helpers can parse it. The label cuts at the last '.',
                        // turning "2021.03.15" into "2021.03".
                        start = simpleDateFormat.format(it)
                        tvStart?.text = start.substring(0, start.lastIndexOf('.'))
                    }
                    2 -> {
                        end = simpleDateFormat.format(it)
                        tvEnd?.text = end.substring(0, end.lastIndexOf('.'))
                    }
                }
            }
            .displayMinutes(false)
            .displayHours(false)
            .displayDays(false)
            .displayDaysOfMonth(false)
            .displayMonth(true)
            .displayYears(true)
            .display()
    }

    fun backHome(view: View) {
        finish()
    }


    @SuppressLint("SimpleDateFormat")
    fun isEndBeforeStart(startTime: String, endTime: String): Boolean {
        val format = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        // parse throws ParseException on text not starting with yyyy.MM.dd; .time gives epoch
        // milliseconds.
        val start = format.parse(startTime).time
        val end = format.parse(endTime).time
        if (end < start) {
            return true
        }
        return false
    }

    @SuppressLint("SimpleDateFormat")
    @Throws(ParseException::class)
    fun isEndNotAfterStart(startTime: String, endTime: String): Boolean {
        val format = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val start = format.parse(startTime).time
        val end = format.parse(endTime).time
        // Unlike isEndBeforeStart, equal dates also return true.
        if (end <= start) {
            return true
        }
        return false
    }

    @SuppressLint("SimpleDateFormat")
    fun isEndMonthNotAfterStart(startTime: String, endTime: String): Boolean {
        // With the pattern "yyyy.MM", parsing stops after the month and ignores the trailing
        // ".dd". Any two dates in the same month therefore parse equal, and the method returns
        // true for them.
        val format = SimpleDateFormat("yyyy.MM", Locale.getDefault())
        val start = format.parse(startTime).time
        val end = format.parse(endTime).time
        if (end <= start) {
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_excel)
        StatesBarControlUtil.setStatusBarColor(
            this, resources.getColor(R.color.app_background),
            StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR
        )
        // Views are bound before initialization because it uses null-safe calls on them, which
        // would silently do nothing if they were still null.
        tvStart = findViewById(R.id.start)
        status = findViewById(R.id.status)
        generate = findViewById(R.id.generate)
        tvEnd = findViewById(R.id.end)
        export = findViewById(R.id.export)
        initialization()
    }

    open fun shareFile(context: Context, filePath: String?) {
        val file = File(filePath!!)
        if (file.exists()) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            if (Build.VERSION.SDK_INT >= 24) {
                //利用FileProvider为file创建临时的Content URI。
                val uriForFile: Uri =
                    FileProvider.getUriForFile(context, "com.lantetia.lijia.fileprovider", file)

                shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            }
            shareIntent.type = "application/vnd.ms-excel"
            //权限设置
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            //开启分享界面
            context.startActivity(Intent.createChooser(shareIntent, "导出Excel至"))
        } else {
            // The file can be missing here only if it was removed after export checked isExist.
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show()
        }
    }
}
