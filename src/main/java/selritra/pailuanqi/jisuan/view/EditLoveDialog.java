/*
 * Shows a dialog for adding or editing a LoveModel entry, with an hour picker, a picker of three
 * fixed options, a remark field and ok, cancel and delete buttons. A caller gets the dialog from
 * getInstance, which records it in the static instance field. The caller may then set the button
 * texts and calls show, which inflates the layout, fills the pickers and wires the buttons. The
 * picker listeners keep pickHour and pickCuoShi current. On ok, these and the remark go into a new
 * LoveModel, which is passed to Click.ok together with the edited entry's time.
 */
package selritra.pailuanqi.jisuan.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import selritra.pailuanqi.jisuan.bean.LoveModel;

public class EditLoveDialog extends AlertDialog {

    private PickerView pw_time, pw_cuoshi;
    private Context context;
    /**
     * Callbacks for the three buttons: ok receives the edited entry's time (empty for a new entry)
     * and the newly built model, and delete receives the original entry.
     */
    public interface Click {
        void ok(String date, LoveModel model);
        void delete(String date, LoveModel model);
        void cancel();
    }
    private Click click;
    private EditText et_remark;//备注
    private LoveModel model;
    /**
     * Texts read by show; dismiss restores these defaults only when it actually closes the window.
     */
    private String strOk = "确定",	strCancel = "取消";
    /**
     * The latest dialog built by getInstance; cleared when that dialog is dismissed.
     */
    public static EditLoveDialog instance;
    /**
     * Current picker selections, seeded in show and then updated by the picker listeners.
     */
    private String pickHour,pickCuoShi;

    private EditLoveDialog(Context context, LoveModel model, Click click) {
        super(context);
        this.context = context;
        this.model = model;
        this.click = click;
    }

    public static void dismissDialog() {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
        }
    }
    //递归
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        // Collects NumberPicker children, recursing only into LinearLayout children. The first
        // nested LinearLayout that yields any picker returns its list at once, dropping pickers
        // already gathered from earlier siblings. A null viewGroup gives an empty list.
        List<NumberPicker> npList=new ArrayList<NumberPicker>();
        View child=null;
        if(null!=viewGroup){
            for(int i=0;i<viewGroup.getChildCount();i++){
                child=viewGroup.getChildAt(i);
                if(child instanceof NumberPicker){
                    npList.add((NumberPicker)child);
                }
                else if(child instanceof LinearLayout){
                    List<NumberPicker> result=findNumberPicker((ViewGroup)child);
                    if(result.size()>0){
                        return result;
                    }
                }
            }
        }
        return npList;
    }
    /**
     * A previous dialog that is still showing is dismissed before being replaced, so a second call
     * closes the first.
     */
    public static EditLoveDialog getInstance(Context context, LoveModel model, Click click) {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
            instance = null;
        }
        instance = new EditLoveDialog(context, model, click);
        return instance;
    }

    /**
     * The static reference is cleared even if the window stays open. The window is only closed,
     * and the texts reset, when the context is an Activity that is neither finishing nor
     * destroyed.
     */
    @Override
    public void dismiss() {
        if (instance == this) {
            instance = null;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && !((Activity) context).isDestroyed()) {
            super.dismiss();
            strOk = "确定";
            strCancel = "取消";
        }
    }

    /**
     * Must be called before show, which reads these texts; it returns the static instance, meaning
     * the latest dialog from getInstance.
     */
    public EditLoveDialog setBtnText(String strOk, String strCancel) {
        this.strOk = strOk;
        this.strCancel = strCancel;
        return instance;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    @Override
    public void show() {
        // The dialog is shown before its window content is replaced, so the inflated layout
        // supersedes the content AlertDialog installs on first show.
        super.show();

        Window dialogWindow = instance.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_aiai,null);
        dialogWindow.setContentView(view);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the remark EditText.
        EditLoveDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView tv_delete = view.findViewById(R.id.tv_delete);
        et_remark = view.findViewById(R.id.et_remark);

        // Hour labels run from "0时" to "23时", 24 entries in all.
        List<String> dataList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            dataList.add(i + "时");
        }
        pw_time = view.findViewById(R.id.pw_time);
        pw_time.setData(dataList);
        pw_time.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                pickHour=text;
            }
        });
        // Preselects the current hour (14:30 gives "14时") and stores it directly, so pickHour has
        // a value even if the user never moves the picker.
        Calendar calendar=Calendar.getInstance();
        pw_time.setSelected(calendar.get(Calendar.HOUR_OF_DAY)+"时");
        pickHour=calendar.get(Calendar.HOUR_OF_DAY)+"时";

        pw_cuoshi=view.findViewById(R.id.pw_cuoshi);
        List<String> list=new ArrayList<String>();
        list.add("无措施");
        list.add("避孕药");
        list.add("安全套");
        pw_cuoshi.setData(list);
        pw_cuoshi.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                pickCuoShi=text;
            }
        });
        // New entries default to this option, and pickCuoShi is seeded the same way as pickHour.
        pw_cuoshi.setSelected("避孕药");
        pickCuoShi="避孕药";

        View line = view.findViewById(R.id.line);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setText(strOk);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setText(strCancel);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no Click set, nothing happens, not even dismissal.
                if (click != null) {
                    //输入的数据用新对象传出，不与原对象共用同一个引用
                   LoveModel model=new LoveModel(pickCuoShi,pickHour,et_remark.getText().toString());
                    //修改某条数据时，那里面的天数也要原封不动地再设回去
                    if(EditLoveDialog.this.model!=null)
                        model.setDay(EditLoveDialog.this.model.getDay());
                    // Stays empty when adding; when editing, it becomes the original entry's time.
                    String time="";
                    if(EditLoveDialog.this.model!=null)
                        time=EditLoveDialog.this.model.getTime();
                    // ok calls back before dismissing, the reverse of the cancel and delete
                    // handlers.
                    click.ok(time,model);
                    instance.dismiss();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    instance.dismiss();
                    click.cancel();
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    instance.dismiss();
                    // Reads the original model, so this handler needs a non-null model; the delete
                    // button is made visible below only in that case.
                    click.delete(EditLoveDialog.this.model.getTime(),EditLoveDialog.this.model);
                }
            }
        });
        // When editing, the entry's values replace the defaults chosen above in both pickers and
        // the remark.
        if(this.model!=null){
            pw_cuoshi.setSelected(this.model.getCuoshi());
            pw_time.setSelected(this.model.getTime());
            et_remark.setText(this.model.getRemark());
            tv_delete.setVisibility(View.VISIBLE);
        }
    }
}
