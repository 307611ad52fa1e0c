/*
 * Shows a dialog for choosing a one-decimal value from 35.0 to 40.9 using two NumberPickers, one
 * for the whole part and one for the tenth, plus ok, cancel and an optional delete button.
 * getInstance creates the dialog and records it in the static instance field. show then inflates
 * the layout, sizes the window, configures both pickers and wires the buttons. On ok, the value is
 * reported as a string such as "36.5" through Click.ok before the dialog is dismissed.
 */
package selritra.pailuanqi.jisuan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.List;

import selritra.pailuanqi.jisuan.utils.PickerUtil;

public class EditTiwenDialog extends AlertDialog {

    /**
     * Set at construction; true makes the delete button visible in show.
     */
    private boolean isDelete;
    private Context context;
    public interface Click {
        void ok(String tiwen);
        void cancel();
        void delete();
    }
    private Click click;
    private String strOk = "确定",	strCancel = "取消";
    /**
     * The latest dialog from getInstance; cleared when that dialog is dismissed.
     */
    public static EditTiwenDialog instance;
    /**
     * Whole-part and tenths pickers, read together when ok is pressed.
     */
    private NumberPicker np_left,np_right;

    private EditTiwenDialog(Context context, boolean isDelete, Click click) {
        super(context);
        this.context = context;
        this.click = click;
        this.isDelete=isDelete;
    }

    public static void dismissDialog() {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
        }
    }

    //递归
    private List<NumberPicker> findNumberPicker(ViewGroup viewGroup){
        // Same search as in EditLoveDialog: only LinearLayout children are searched recursively,
        // and the first nested one holding any picker returns its list at once, discarding pickers
        // already gathered. A null viewGroup gives an empty list.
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
     * A previous dialog that is still showing is dismissed first, then replaced.
     */
    public static EditTiwenDialog getInstance(Context context,boolean isDelete, Click click) {
        if (null != instance && instance.isShowing()) {
            instance.dismiss();
            instance = null;
        }
        instance = new EditTiwenDialog(context,isDelete, click);
        return instance;
    }

    @Override
    public void dismiss() {
        // Unlike EditLoveDialog, this always calls super.dismiss, whatever the state of the
        // context.
        super.dismiss();
        if (instance == this) {
            instance = null;
        }
        strOk = "确定";
        strCancel = "取消";
    }

    /**
     * Call before show, which reads the texts; returns the static instance.
     */
    public EditTiwenDialog setBtnText(String strOk, String strCancel) {
        this.strOk = strOk;
        this.strCancel = strCancel;
        return instance;
    }

    public void setClick(Click click) {
        this.click = click;
    }

    private void resizeNumberPicker(NumberPicker np){
        // LayoutParams sizes are raw pixels: a picker 100 px wide with 10 px margins on the left
        // and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 0);
        np.setLayoutParams(params);
    }

    /**
     * Applies that sizing to every picker that findNumberPicker finds under tp.
     */
    private void resizePikcer(FrameLayout tp){
        List<NumberPicker> npList=findNumberPicker(tp);
        for(NumberPicker np:npList){
            resizeNumberPicker(np);
        }
    }

    @Override
    public void show() {
        super.show();
        Window dialogWindow = instance.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_tiwen, null);
        // Converts 250 dp to pixels for the window width; the height wraps the content.
        int w=PickerUtil.dp2px(context,250.0F);
        dialogWindow.setLayout(w,WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setContentView(view);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        EditTiwenDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView tv_delete=view.findViewById(R.id.tv_delete);
        //去除分割线并设置字体颜色
        np_left=view.findViewById(R.id.np_left);
        // PickerUtil hides the selection divider and recolours the text before the ranges are set.
        PickerUtil.hideDivider(np_left);
        PickerUtil.setPickerTextColor(np_left);
        // Max is set before min; the whole part ranges from 35 to 40 and starts at 36.
        np_left.setMaxValue(40);
        np_left.setMinValue(35);
        np_left.setValue(36);

        np_right=view.findViewById(R.id.np_right);
        PickerUtil.hideDivider(np_right);
        PickerUtil.setPickerTextColor(np_right);
        np_right.setMaxValue(9);
        np_right.setMinValue(0);
        // Tenths start at 5, so the initial reading is 36.5.
        np_right.setValue(5);

        View line = view.findViewById(R.id.line);
        TextView tv_ok = view.findViewById(R.id.tv_ok);
        tv_ok.setText(strOk);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setText(strCancel);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // Joins the two values with a dot (37 and 2 give "37.2"); the tenth is always
                    // one digit because its range is 0 to 9.
                    click.ok(np_left.getValue()+"."+np_right.getValue());
                    instance.dismiss();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // Cancel and delete dismiss before calling back, whereas ok calls back first.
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
                    click.delete();
                }
            }
        });
        // Otherwise the delete button keeps whatever visibility the layout gives it.
        if(isDelete)
            tv_delete.setVisibility(View.VISIBLE);
    }
}
