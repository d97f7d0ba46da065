/*
 * Shows review statistics drawn from the WordReviews table. onCreateView inflates the layout and
 * binds tv_stack0, then fills two column charts and the stack-0 label from count queries. day_data
 * draws seven columns of words falling due per day offset, using reviewNumbers. stack_data draws
 * five columns of words per stack, 1 to 5, using byStacks. Both charts pick each column's colour
 * from colors by column index. Each column runs its query twice, once for the height and once for
 * the label. The help menu item opens a help dialog.
 */
package air.voclab.com.voclabng.fragments;

import air.voclab.com.voclabng.R;
import air.voclab.com.voclabng.utilities.CommonUtil;
import air.voclab.com.voclabng.utilities.DialogsUtil;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

public class StatisticsFragment extends Fragment {

    private static final String TAG = StatisticsFragment.class.getPackage() + "." + StatisticsFragment.class.getName();

    private View rootView;

    /**
     * Ten entries, with the first five repeated. day_data reads indexes 0 to 6 and stack_data
     * reads 1 to 5, so the array needs at least seven entries.
     */
    private String[] colors = {"#33B5E5", "#AA66CC", "#99CC00", "#FFBB33", "#FF4444", "#33B5E5", "#AA66CC", "#99CC00", "#FFBB33", "#FF4444" };

    @InjectView(R.id.tv_stack0)
    TextView tv_stack0;

    public StatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean retVal;
        switch (item.getItemId()) {
            case R.id.action_help:
                // The dialog is built and shown straight away. Returning true keeps the help item
                // from reaching the default handling.
                DialogsUtil.helpDialog(getActivity(), getResources().getString(R.string.help), getResources().getString(R.string.help_descr_statistics), "OK").show();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        ButterKnife.inject(this, rootView);
        setHasOptionsMenu(true);

        // Both chart builders call findViewById on rootView, so they must run after inflation.
        day_data();
        stack_data();

        // Stack 0 appears as text instead of a column. For example, with 12 words in stack 0 the
        // label reads the stack string followed by " 0 (12)".
        tv_stack0.setText(getResources().getString(R.string.stack) + " 0 (" + byStacks("0") + ")");

        return rootView;
    }

    private void stack_data() {
        int numColumns = 5;

        ColumnChartView chart = (ColumnChartView) rootView.findViewById(R.id.stack_chart);
        ColumnChartData data;

        List<Column> columns = new ArrayList<Column>();

        List<SubcolumnValue> values;

        // i runs from 1 to 5, so the columns are S1 to S5 in order and use colors[1] to colors[5].
        // Stack 0 is left out here.
        for (int i = 1; i < numColumns + 1; ++i) {

            values = new ArrayList<>();
            // The stack number is turned into a string because the query arguments are a String
            // array.
            SubcolumnValue subcolumnValue = new SubcolumnValue((float) byStacks("" + i), Color.parseColor(colors[i]));
            subcolumnValue.setLabel(("S" + i + " (" + byStacks("" + i) + ")").toCharArray());
            values.add(subcolumnValue);

            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
        }
        data = new ColumnChartData(columns);

        // The X axis gets no explicit values, so each column's own label names it. The Y axis is
        // drawn without grid lines.
        Axis axisX = new Axis().setValues(null);
        Axis axisY = new Axis().setHasLines(false);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        chart.setColumnChartData(data);
    }

    private void day_data() {
        int numColumns = 7;

        ColumnChartView chart = (ColumnChartView) rootView.findViewById(R.id.day_chart);
        ColumnChartData data;

        List<Column> columns = new ArrayList<Column>();

        List<SubcolumnValue> values;

        // i runs from 0 to 6. Column D0 also holds overdue words, because day 0 has no lower bound
        // in reviewNumbers.
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();
            SubcolumnValue subcolumnValue = new SubcolumnValue((float) reviewNumbers(i), Color.parseColor(colors[i]));
            subcolumnValue.setLabel(("D" + i + " (" + reviewNumbers(i) + ")").toCharArray());
            values.add(subcolumnValue);

            Column column = new Column(values);
            column.setHasLabels(true);
            columns.add(column);
        }
        data = new ColumnChartData(columns);

        Axis axisX = new Axis().setValues(null);
        Axis axisY = new Axis().setHasLines(false);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);
        chart.setColumnChartData(data);
    }

    /**
     * Counts words in stacks 1 to 5 that fall due by the end of the given day offset. Day 0 has no
     * lower bound, so it also counts every overdue word; later days only count the window from
     * the previous day's bound on.
     */
    private int reviewNumbers(int inDays) {
        int retVal;

        if (inDays == 0) {
            // Only stacks 1 to 5 are counted. Stack 0 and any stack of 6 or above are excluded.
            retVal = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ?", new String[] {CommonUtil.timeInSecFromEpocheString(inDays)});
        } else {
            // This is the half-open window from the bound for inDays - 1 up to the bound for
            // inDays. For example, inDays 2 counts due_at at or after the day-1 bound and before
            // the day-2 bound, so adjacent columns never count the same word twice.
            retVal = SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack > 0 and stack < 6 and due_at < ? and due_at >= ?", new String[] {CommonUtil.timeInSecFromEpocheString(inDays), CommonUtil.timeInSecFromEpocheString(inDays - 1) });
        }

        return retVal;
    }

    private int byStacks(String stack) {
        // Matches the exact stack value with no due-date filter. A stack with no words yields 0.
        return SQLiteUtils.intQuery("SELECT count(*) FROM WordReviews WHERE stack = ?", new String[] {stack});
    }

}
