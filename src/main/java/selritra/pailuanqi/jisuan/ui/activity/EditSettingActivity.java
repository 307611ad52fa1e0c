/*
 * Lets the user edit one day's record, keyed by the "pickTime" intent extra, across five
 * single-choice groups and one multi-choice symptom group, then writes them to the LitePal
 * database. onCreate must run initView first to fill the TextView lists, then initRe to load or
 * create the five beans and the symptom list reList, and only then the init* methods. Those
 * methods paint each option from that state and attach click listeners that change the bean and
 * repaint. The save button replaces each single-choice row for the day by delete-then-insert and
 * stores the symptoms as one "&"-joined string. It then returns RESULT_REFRESH_CODE to the
 * fragment that started the screen through jumpEditAllSettingActivity.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantetia.lijia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.ColorData;
import selritra.pailuanqi.jisuan.bean.Flow;
import selritra.pailuanqi.jisuan.bean.Love;
import selritra.pailuanqi.jisuan.bean.Mood;
import selritra.pailuanqi.jisuan.bean.PainData;
import selritra.pailuanqi.jisuan.bean.Symptom;
import selritra.pailuanqi.jisuan.utils.PreferenceHelper;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class EditSettingActivity extends BasicActivity {

    /**
     * Both codes are 1111: jumpEditAllSettingActivity starts the screen with REQUEST_REFRESH_CODE,
     * and the save button answers with RESULT_REFRESH_CODE.
     */
    public static int REQUEST_REFRESH_CODE = 1111;
    public static int RESULT_REFRESH_CODE = 1111;
    /**
     * Day key taken from the intent; it is matched against the "time" column of the five
     * single-choice tables and the "dateString" column of Symptom.
     */
    private String pickTime;

    /**
     * The option views of each group are filled by initView; for the index-based groups, list
     * position i is stored as the string of i+1, so the order of adds matters.
     */
    private final List<TextView> aiailist = new ArrayList<>();
    private final List<TextView> xinqinglist = new ArrayList<>();
    private final List<TextView> tengtenglist = new ArrayList<>();
    private final List<TextView> liulianglist = new ArrayList<>();
    private final List<TextView> yanselist = new ArrayList<>();
    /**
     * Symptom options; unlike the other groups, a selection here is matched by the view's visible
     * text, not by its position.
     */
    private final List<TextView> listtextview = new ArrayList<>();

    /**
     * In-memory edits for the day; on save only their content or index is copied into fresh rows,
     * and these objects themselves are not saved.
     */
    private Love aiaiBean;
    private Mood xinqingBean;
    private PainData tengtongBean;
    private Flow liuliangBean;
    private ColorData yanseBean;

    /**
     * Texts of the selected symptoms; persisted as one string with each entry followed by "&".
     */
    private List<String> reList;


    /**
     * Appends each element followed by "&", so ["a","b"] gives "a&b&", and null or an empty list
     * gives "". The trailing "&" does no harm on load, because String.split drops trailing empty
     * strings.
     */
    private String array2string(List<String>list){
        StringBuilder stringBuilder=new StringBuilder();
        if((list==null||list.size()==0)==false)
            for (int i=0;i<list.size();i++){
                stringBuilder.append(list.get(i)).append("&");
            }
        return stringBuilder.toString();
    }
    /**
     * Marks an option as selected when its text equals aiaiBean's content, and keeps that state in
     * the view tag. A click on the selected option clears the content to "", while a click on any
     * other option stores its text. The method then calls itself to repaint the group and reattach
     * listeners, so at most the one matching option shows as selected.
     */
    private void initAiAi(){
        for(TextView textView: aiailist){
            String content=textView.getText().toString();
            if(aiaiBean!=null&&(TextUtils.equals(content,aiaiBean.getContent()))){
                //当前选择了资源对应的视图
                textView.setTag(true);
                textView.setTextColor(getResources().getColor(R.color.view));
                textView.setBackgroundResource(R.drawable.shape102);
            }else{
                textView.setTag(false);
                textView.setBackgroundResource(R.drawable.shape101);
                textView.setTextColor(getResources().getColor(R.color.textview));
            }
            // The listener uses aiaiBean without a null check, so initRe must have set it before
            // any click.
            textView.setOnClickListener(v -> {
                if((boolean)textView.getTag()){
                    //切换为未选中
                    aiaiBean.setContent("");
                }else{
                    //则当前是未选择，我们选择
                    aiaiBean.setContent(content);

                }
                //重新设定状态
                initAiAi();

            });
        }
    }
    /**
     * Works by position, not by text: the view at list index i matches a stored index of i+1. For
     * example, tapping the third view stores "3". Deselecting stores "-1", which matches no view,
     * so the whole group is repainted as unselected.
     */
    private void initXinQing(){
        for (int i=0;i<xinqinglist.size();i++){
            TextView textView;
            textView=xinqinglist.get(i);
            int index=i;
            // Compares strings, so a stored index such as "03" would match no view.
            if(xinqingBean!=null&&(TextUtils.equals((index+1)+"",xinqingBean.getIndex()))){
                //当前选择了资源对应的视图
                textView.setTag(true);
                textView.setTextColor(getResources().getColor(R.color.view));
                textView.setBackgroundResource(R.drawable.shape102);
            }else{
                textView.setTag(false);
                textView.setBackgroundResource(R.drawable.shape101);
                textView.setTextColor(getResources().getColor(R.color.textview));
            }
            textView.setOnClickListener(v -> {
                if((boolean)textView.getTag()){
                    //切换为未选中
                    xinqingBean.setIndex("-1");
                }else{
                    //则当前是未选择，我们选择
                    xinqingBean.setIndex((index+1)+"");

                }
                //重新设定状态
                initXinQing();

            });
        }
    }
    /**
     * Same position-based toggle as initXinQing, applied to tengtongBean. Views 1 to 3 map to "1"
     * to "3", and "-1" means none selected.
     */
    private void initTengTong(){
        for (int i=0;i<tengtenglist.size();i++){
            TextView textView;
            textView=tengtenglist.get(i);
            int index=i;
            if(tengtongBean!=null&&(TextUtils.equals((index+1)+"",tengtongBean.getIndex()))){
                //当前选择了资源对应的视图
                textView.setTag(true);
                textView.setTextColor(getResources().getColor(R.color.view));
                textView.setBackgroundResource(R.drawable.shape102);
            }else{
                textView.setTag(false);
                textView.setBackgroundResource(R.drawable.shape101);
                textView.setTextColor(getResources().getColor(R.color.textview));
            }
            textView.setOnClickListener(v -> {
                if((boolean)textView.getTag()){
                    //切换为未选中
                    tengtongBean.setIndex("-1");
                }else{
                    //则当前是未选择，我们选择
                    tengtongBean.setIndex((index+1)+"");

                }
                //重新设定状态
                initTengTong();

            });
        }
    }
    /**
     * Same position-based toggle, applied to liuliangBean. Its three views store "1" to "3", or
     * "-1" when cleared.
     */
    private void initLiuLiang(){
        for (int i=0;i<liulianglist.size();i++){
            TextView textView;
            textView=liulianglist.get(i);
            int index=i;
            if(liuliangBean!=null&&(TextUtils.equals((index+1)+"",liuliangBean.getIndex()))){
                //当前选择了资源对应的视图
                textView.setTag(true);
                textView.setTextColor(getResources().getColor(R.color.view));
                textView.setBackgroundResource(R.drawable.shape102);
            }else{
                textView.setTag(false);
                textView.setBackgroundResource(R.drawable.shape101);
                textView.setTextColor(getResources().getColor(R.color.textview));
            }
            textView.setOnClickListener(v -> {
                if((boolean)textView.getTag()){
                    //切换为未选中
                    liuliangBean.setIndex("-1");
                }else{
                    //则当前是未选择，我们选择
                    liuliangBean.setIndex((index+1)+"");

                }
                //重新设定状态
                initLiuLiang();

            });
        }
    }
    /**
     * Same position-based toggle, applied to yanseBean. Its four views store "1" to "4", or "-1"
     * when cleared.
     */
    private void initYanSe(){
        for (int i=0;i<yanselist.size();i++){
            TextView textView;
            textView=yanselist.get(i);
            int index=i;
            if(yanseBean!=null&&(TextUtils.equals((index+1)+"",yanseBean.getIndex()))){
                //当前选择了资源对应的视图
                textView.setTag(true);
                textView.setTextColor(getResources().getColor(R.color.view));
                textView.setBackgroundResource(R.drawable.shape102);
            }else{
                textView.setTag(false);
                textView.setBackgroundResource(R.drawable.shape101);
                textView.setTextColor(getResources().getColor(R.color.textview));
            }
            textView.setOnClickListener(v -> {
                if((boolean)textView.getTag()){
                    //切换为未选中
                    yanseBean.setIndex("-1");
                }else{
                    //则当前是未选择，我们选择
                    yanseBean.setIndex((index+1)+"");

                }
                //重新设定状态
                initYanSe();

            });
        }
    }
    /**
     * Multi-select group. The first loop only highlights views whose text is in reList and leaves
     * the rest in their layout styling. Each click adds or removes that view's text in reList and
     * restyles just that view. If two views carry the same text, they share one reList entry.
     */
    private void initZhengZhuang(){
        // reList is still null if initRe threw before assigning it.
        if(reList==null) {
            reList = new ArrayList<>();
        }
        //第一次初始化状态
        for (int i=0;i<listtextview.size();i++){
            if(reList.contains(listtextview.get(i).getText().toString())){
                listtextview.get(i).setTextColor(getResources().getColor(R.color.view));
                listtextview.get(i).setBackgroundResource(R.drawable.shape102);
            }

        }
        //初始化点击事件
        for(int i=0;i<listtextview.size();i++){
            int index=i;
            listtextview.get(i).setOnClickListener(view -> {
                if(!reList.contains(listtextview.get(index).getText().toString())){//未选中
                    listtextview.get(index).setBackgroundResource(R.drawable.shape102);
                    listtextview.get(index).setTextColor(getResources().getColor(R.color.view));
                    reList.add(listtextview.get(index).getText().toString());
                }
                else{
                    listtextview.get(index).setBackgroundResource(R.drawable.shape101);
                    listtextview.get(index).setTextColor(getResources().getColor(R.color.textview));
                    reList.remove(listtextview.get(index).getText().toString());
                }
            });
        }
    }
    /**
     * For each single-choice type, loads the first row whose time equals pickTime, or creates an
     * unsaved bean, and stamps it with pickTime. Symptoms come from the first Symptom row for the
     * day, split on "&"; for example, "a&b&" becomes ["a","b"]. Any exception ends the method
     * early, which can leave later beans null.
     */
    private void initRe(){
        try{
            aiaiBean=LitePal.where("time = ?", pickTime).findFirst(Love.class);
            if(aiaiBean == null) aiaiBean=new Love();
            aiaiBean.setTime(pickTime);
            xinqingBean=LitePal.where("time = ?", pickTime).findFirst(Mood.class);
            if(xinqingBean == null) xinqingBean = new Mood();
            xinqingBean.setTime(pickTime);
            tengtongBean=LitePal.where("time = ?", pickTime).findFirst(PainData.class);
            if(tengtongBean == null) tengtongBean = new PainData();
            tengtongBean.setTime(pickTime);
            liuliangBean=LitePal.where("time = ?", pickTime).findFirst(Flow.class);
            if(liuliangBean == null) liuliangBean=new Flow();
            liuliangBean.setTime(pickTime);
            yanseBean=LitePal.where("time = ?", pickTime).findFirst(ColorData.class);
            if(yanseBean == null) yanseBean=new ColorData();
            yanseBean.setTime(pickTime);

            List<Symptom> list = LitePal.where("dateString = ?",pickTime).find(Symptom.class);
            // Resets before the early return below, so a day without stored symptoms starts with
            // nothing selected.
            reList = new ArrayList<>();
            list.remove("");

            // Stops when there is no symptom row or its content is null or empty; reList stays
            // empty.
            if((list.size()==0||list.get(0).getContent()==null||list.get(0).getContent().equals("")))
                return;
            //拆出症状
            String content=list.get(0).getContent();
            try {
                reList = new ArrayList<>();
                String[] res=content.split("&");
                reList.addAll(Arrays.asList(res));
            }catch (Exception e){
                reList = new ArrayList<>();
            }
        }catch (Exception e){

        }
    }
    /**
     * Collects the option views of each group. Every group reuses child ids such as t1 and t2, so
     * each lookup goes through that group's container view. If the "AGE" preference is false (its
     * default is true), the aiai group is hidden, but its bean is still saved on save.
     */
    private void initView(){
        //爱爱情况
        View aiai=findViewById(R.id.aiai);
        TextView t1=aiai.findViewById(R.id.t1);
        TextView t2=aiai.findViewById(R.id.t2);
        TextView t3=aiai.findViewById(R.id.t3);
        aiailist.add(t1);
        aiailist.add(t2);
        aiailist.add(t3);

        //心情
        View xinqing=findViewById(R.id.xinqing);
        TextView tx1=xinqing.findViewById(R.id.t1);
        TextView tx2=xinqing.findViewById(R.id.t2);
        TextView tx3=xinqing.findViewById(R.id.t3);
        TextView tx4=xinqing.findViewById(R.id.t4);
        TextView tx5=xinqing.findViewById(R.id.t5);
        xinqinglist.add(tx1);
        xinqinglist.add(tx2);
        xinqinglist.add(tx3);
        xinqinglist.add(tx4);
        xinqinglist.add(tx5);

        //疼痛情况
        View tengtong=findViewById(R.id.tengtong);
        TextView th1=tengtong.findViewById(R.id.t1);
        TextView th2=tengtong.findViewById(R.id.t2);
        TextView th3=tengtong.findViewById(R.id.t3);
        tengtenglist.add(th1);
        tengtenglist.add(th2);
        tengtenglist.add(th3);


        //流量状态
        View liuliang=findViewById(R.id.liuliang);
        TextView ll1=liuliang.findViewById(R.id.t1);
        TextView ll2=liuliang.findViewById(R.id.t2);
        TextView ll3=liuliang.findViewById(R.id.t3);
        liulianglist.add(ll1);
        liulianglist.add(ll2);
        liulianglist.add(ll3);

        //颜色状态
        View yanse=findViewById(R.id.yanse);
        TextView yan1=yanse.findViewById(R.id.t1);
        TextView yan2=yanse.findViewById(R.id.t2);
        TextView yan3=yanse.findViewById(R.id.t3);
        TextView yan4=yanse.findViewById(R.id.t4);
        yanselist.add(yan1);
        yanselist.add(yan2);
        yanselist.add(yan3);
        yanselist.add(yan4);

        //症状
        View zhengzhuang=findViewById(R.id.zhengzhuang);
        //此处初始化听他妈crazy了—。-
        TextView tw1=zhengzhuang.findViewById(R.id.t1);
        TextView tw2=zhengzhuang.findViewById(R.id.t2);
        TextView tw3=zhengzhuang.findViewById(R.id.t3);
        TextView tw4=zhengzhuang.findViewById(R.id.t4);
        listtextview.add(tw1);
        listtextview.add(tw2);
        listtextview.add(tw3);
        listtextview.add(tw4);

        TextView sym1=zhengzhuang.findViewById(R.id.s1);
        TextView sym2=zhengzhuang.findViewById(R.id.s2);
        TextView sym3=zhengzhuang.findViewById(R.id.s3);
        TextView sym4=zhengzhuang.findViewById(R.id.s4);
        TextView sym5=zhengzhuang.findViewById(R.id.s5);
        listtextview.add(sym1);
        listtextview.add(sym2);
        listtextview.add(sym3);
        listtextview.add(sym4);
        listtextview.add(sym5);

        TextView sc1=zhengzhuang.findViewById(R.id.sc1);
        TextView sc2=zhengzhuang.findViewById(R.id.sc2);
        TextView sc3=zhengzhuang.findViewById(R.id.sc3);
        listtextview.add(sc1);
        listtextview.add(sc2);
        listtextview.add(sc3);

        TextView bai1=zhengzhuang.findViewById(R.id.bai1);
        TextView bai2=zhengzhuang.findViewById(R.id.bai2);
        TextView bai3=zhengzhuang.findViewById(R.id.bai3);
        TextView bai4=zhengzhuang.findViewById(R.id.bai4);
        TextView bai5=zhengzhuang.findViewById(R.id.bai5);
        TextView bai6=zhengzhuang.findViewById(R.id.bai6);
        TextView bai7=zhengzhuang.findViewById(R.id.bai7);
        TextView bai8=zhengzhuang.findViewById(R.id.bai8);
        listtextview.add(bai1);
        listtextview.add(bai2);
        listtextview.add(bai3);
        listtextview.add(bai4);
        listtextview.add(bai5);
        listtextview.add(bai6);
        listtextview.add(bai7);
        listtextview.add(bai8);

        TextView w1=zhengzhuang.findViewById(R.id.w1);
        TextView w2=zhengzhuang.findViewById(R.id.w2);
        TextView w3=zhengzhuang.findViewById(R.id.w3);
        TextView w4=zhengzhuang.findViewById(R.id.w4);
        TextView w5=zhengzhuang.findViewById(R.id.w5);
        TextView w6=zhengzhuang.findViewById(R.id.w6);
        TextView w7=zhengzhuang.findViewById(R.id.w7);
        listtextview.add(w1);
        listtextview.add(w2);
        listtextview.add(w3);
        // w4 is added after w7; for symptoms the position has no effect, since matching uses the
        // text.
        listtextview.add(w5);
        listtextview.add(w6);
        listtextview.add(w7);
        listtextview.add(w4);

        TextView x1=zhengzhuang.findViewById(R.id.x1);
        TextView x2=zhengzhuang.findViewById(R.id.x2);
        TextView x3=zhengzhuang.findViewById(R.id.x3);
        listtextview.add(x1);
        listtextview.add(x2);
        listtextview.add(x3);

        //设置是否显示爱爱情况
        if(!PreferenceHelper.getBoolean(this,"AGE",true))
            aiai.setVisibility(View.GONE);

    }

    /**
     * Inserts a Symptom row for the day if none exists. Otherwise it writes the joined reList into
     * every row whose dateString matches. The match key is the found row's dateString when that is
     * non-empty, or pickTime otherwise. An empty selection is stored as "".
     */
    private void saveOrupdate2database(String pickTime){
        Symptom symptom= LitePal.where("dateString = ?",pickTime).findFirst(Symptom.class);

        if(symptom==null){  //不存在这一天的症状记录,则新建
            symptom = new Symptom();
            symptom.setDateString(pickTime);
            symptom.setContent(array2string(reList));
            symptom.save();
        }else{
            Symptom updateBean=new Symptom();
            updateBean.setContent(array2string(reList));
            String id = "";
            if(!TextUtils.isEmpty(symptom.getDateString()))
                id = symptom.getDateString();
            else
                id = pickTime;
            // updateAll changes every matching row, not only the one found above.
            updateBean.updateAll("dateString = ?",id);
        }
    }
    /**
     * Leaves without saving and without setting a result, so the caller receives
     * Activity.RESULT_CANCELED.
     */
    public void backHome(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks views up with
        // findViewById.
        setContentView(R.layout.layout_edit_setting_view);
        StatesBarControlUtil.setStatusBarColor(this,getResources().
                        getColor(R.color.app_background),
                StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);

        //获取当前需要展示数据情况
        pickTime = getIntent().getStringExtra("pickTime");
        // Order matters: the lists must be filled and the beans loaded before the init* methods
        // paint from them.
        initView();
        //初始化参数
        initRe();
        initAiAi();
        initXinQing();
        initTengTong();
        initLiuLiang();
        initYanSe();
        initZhengZhuang();
        //保存和更新数据
        findViewById(R.id.save).setOnClickListener(view -> {
            //按天保存数据到数据库
            //爱爱情况
            LitePal.deleteAll(Love.class,"time = ?",pickTime);
            Love love=new Love();
            love.setTime(pickTime);
            love.setContent(aiaiBean.getContent());
            love.save();

            //心情形况
            LitePal.deleteAll(Mood.class,"time = ?",pickTime);
            Mood mood=new Mood();
            mood.setTime(pickTime);
            mood.setIndex(xinqingBean.getIndex());
            mood.save();

            //疼痛情况
            LitePal.deleteAll(PainData.class,"time = ?",pickTime);
            PainData painData=new PainData();
            painData.setTime(pickTime);
            painData.setIndex(tengtongBean.getIndex());
            painData.save();

            //流量情况
            LitePal.deleteAll(Flow.class,"time = ?",pickTime);
            Flow flow=new Flow();
            flow.setTime(pickTime);
            flow.setIndex(liuliangBean.getIndex());
            flow.save();

            //颜色情况
            LitePal.deleteAll(ColorData.class,"time = ?",pickTime);
            ColorData colorData=new ColorData();
            colorData.setTime(pickTime);
            colorData.setIndex(yanseBean.getIndex());
            colorData.save();

            //症状情况
            saveOrupdate2database(pickTime);
            // The result is set before finish so the calling fragment receives RESULT_REFRESH_CODE
            // in onActivityResult.
            setResult(RESULT_REFRESH_CODE);
            finish();
        });
    }
    /**
     * Starts the editor from a fragment for a result, so the fragment's own onActivityResult gets
     * REQUEST_REFRESH_CODE back.
     */
    public static void jumpEditAllSettingActivity(Fragment fragment,String pickTime){
        Intent intent = new Intent(fragment.getContext(), EditSettingActivity.class);
        intent.putExtra("pickTime",pickTime);
        fragment.startActivityForResult(intent, REQUEST_REFRESH_CODE);
    }
}
