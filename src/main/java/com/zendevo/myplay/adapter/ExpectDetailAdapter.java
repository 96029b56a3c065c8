/*
 * Draws one row per ExpectDetail, filling a recycled row layout through a cached ViewHolder. The
 * mode string is set together with the list, in the constructor or in update, and decides the
 * wording of the hit-count column. The agency field decides whether that column shows a fixed
 * auto-participation label or the count. The first row's rank gets a different background from
 * every other row.
 */
package com.zendevo.myplay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendevo.myplay.R;
import com.zendevo.myplay.bean.LotteryExpectDetail;
import com.zendevo.myplay.util.LogUtil;

import java.util.List;

public class ExpectDetailAdapter extends BaseAdapter {

    private Context context;

    private List<LotteryExpectDetail.ExpectDetail> details;

    private String mode;

    public ExpectDetailAdapter(Context context, String mode , List<LotteryExpectDetail.ExpectDetail> details) {
        this.context = context;
        this.details = details;
        this.mode = mode;
    }

    /**
     * Swaps list and mode in one step and asks the list to redraw with both.
     */
    public void update(List<LotteryExpectDetail.ExpectDetail> details , String mode){
        this.details = details;
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its seven text views are looked up once, then cached in the
        // tag; a recycled row reuses that cached holder.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_expect_info , null);
            viewHolder = new ViewHolder();
            viewHolder.expectOwn = (TextView) convertView.findViewById(R.id.tv_expect_own);
            viewHolder.drawingTime = (TextView) convertView.findViewById(R.id.tv_drawing_time);
            viewHolder.dividePercent = (TextView) convertView.findViewById(R.id.tv_divide_percent);
            viewHolder.awardInfo = (TextView) convertView.findViewById(R.id.tv_award_info);
            viewHolder.hitCount = (TextView) convertView.findViewById(R.id.tv_hit_count);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.tv_rank);
            viewHolder.expectConsortia = (TextView) convertView.findViewById(R.id.tv_expect_consortia);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the background because rows are recycled; without the else, a reused
        // row could keep the red style of row 0.
        if(position == 0){
            viewHolder.rank.setBackgroundResource(R.drawable.square_red_style);
        }else{
            viewHolder.rank.setBackgroundResource(R.drawable.square_style);
        }

        // Cleared first so a recycled row does not keep an old count. When agency is neither Y nor
        // N, or mode is neither click nor shake, no branch below sets this text.
        viewHolder.hitCount.setText("");
        LotteryExpectDetail.ExpectDetail expectDetail = details.get(position);
        LogUtil.log("kkk", expectDetail.agency, "expectDetail.getAgency()):");
        // For agency N the label wraps the hits value in the click or shake wording; for example,
        // hits 5 in click mode reads as clicked 5 times.
        if("Y".equals(expectDetail.agency)){
            viewHolder.hitCount.setText("自动参与");
            LogUtil.log("kkk", "自动参与", "expectDetail.getAgency()):");
        }else if("N".equals(expectDetail.agency)){
            LogUtil.log("kkk", "不自动参与", "expectDetail.getAgency()):");
            StringBuilder builder = new StringBuilder();
            builder.delete(0 , builder.length());
            if("click".equals(mode)){
                viewHolder.hitCount.setText(builder.append("点了").append(expectDetail.hits).append("次").toString());
            }else if("shake".equals(mode)){
                viewHolder.hitCount.setText(builder.append("摇了").append(expectDetail.hits).append("次").toString());
            }

        }

        // The remaining columns are copied straight from the detail fields with no formatting.
        viewHolder.expectConsortia.setText(expectDetail.unionname);
        viewHolder.rank.setText(expectDetail.rank);
        viewHolder.expectOwn.setText(expectDetail.nickname);
        viewHolder.drawingTime.setText(expectDetail.create_time);
        viewHolder.dividePercent.setText(expectDetail.benefit);
        viewHolder.awardInfo.setText(expectDetail.status);

        return convertView;
    }

    class ViewHolder{
        TextView expectOwn;
        TextView drawingTime;
        TextView dividePercent;
        TextView awardInfo;
        TextView rank;
        TextView expectConsortia;
        TextView hitCount;
    }

}
