/*
 * Feeds a ListView one row per PlanItem, inflating item_plan and filling its name and price texts.
 * The index in selected decides which row gets the highlight colour. setSelected moves that index
 * and asks the list to redraw, so at most one row is marked at a time.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mx.brirarix.R;

import java.util.List;

import model.PlanItem;

/**
 * Membership plans for a ListView, each row a plan's name and price. The chosen row has a
 * coloured background.
 */
public class PlanAdapter extends BaseAdapter {
    public Context context;
    public List<PlanItem> list;
    // OrderActivity starts with plan 1 chosen (selectedPlan = 1).
    public int selected = 1;

    public PlanAdapter(Context context, List<PlanItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any index is accepted; one outside 0 to getCount() - 1 leaves no row highlighted.
     */
    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_plan, parent, false);
        }
        PlanItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_plan_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.tv_plan_price)).setText(item.price);
        // Both colours are set on every call because row views are reused: without the white
        // branch, a recycled view that was once highlighted would keep that colour.
        convertView.setBackgroundColor(position == selected ? 0xFFFFE0A0 : Color.WHITE);
        return convertView;
    }
}
