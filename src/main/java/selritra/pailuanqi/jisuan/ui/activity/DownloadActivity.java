/*
 * Offers two export buttons that open ExcelActivity with period data read from static fields of
 * two fragments. z1 passes AnalysisFragment.list1 under "list1". z2 passes
 * StatisticsFragment.list2 under "list2", together with StatisticsFragment.date. The lists
 * therefore hold whatever those fragments last stored, and an empty list makes its button do
 * nothing. putParcelableArrayListExtra requires ExportPeriod to be Parcelable.
 */
package selritra.pailuanqi.jisuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantetia.lijia.R;

import java.util.ArrayList;

import selritra.pailuanqi.jisuan.base.BasicActivity;
import selritra.pailuanqi.jisuan.bean.ExportPeriod;
import selritra.pailuanqi.jisuan.ui.fragment.AnalysisFragment;
import selritra.pailuanqi.jisuan.ui.fragment.StatisticsFragment;
import selritra.pailuanqi.jisuan.utils.StatesBarControlUtil;

public class DownloadActivity extends BasicActivity {


    public void backHome(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        StatesBarControlUtil.setStatusBarColor(this, getResources().getColor(R.color.app_background_2), StatesBarControlUtil.StateWordColors.WHITE_STATE_WORD_COLOR);
        findViewById(R.id.z1).setOnClickListener(v -> {
            ArrayList<ExportPeriod> list1 = AnalysisFragment.list1;
            if (list1.isEmpty()) return;
            Intent intent = new Intent(DownloadActivity.this, ExcelActivity.class);
            intent.putParcelableArrayListExtra("list1", list1);
            startActivity(intent);
        });
        findViewById(R.id.z2).setOnClickListener(v -> {
            // Only this export also sends a "date" extra.
            if (StatisticsFragment.list2.isEmpty()) return;
            Intent intent = new Intent(DownloadActivity.this, ExcelActivity.class);
            intent.putParcelableArrayListExtra("list2", StatisticsFragment.list2);
            intent.putExtra("date", StatisticsFragment.date);
            startActivity(intent);
        });
    }

    @Override
    public boolean isCustomStateBar() {
        return true;
    }
}
