/*
 * Shows the user's asked questions as a timeline, with each row showing the year, month-day,
 * title, read count and a fixed comfort count. The date comes from parsing the bean's add time in
 * year-month-day form. The connecting line below a row is hidden only for the last item. Items are
 * added with addList, and getList returns the live backing list.
 */
package com.lorberix.malesocialbase.controller.settings.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorberix.base.ContextHolder;
import com.lorberix.malesocialbase.R;
import com.lorberix.malesocialbase.model.settings.MyAskBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyAskAdapter extends BaseAdapter {
    private List<MyAskBean> mAskList = new ArrayList<>();

    /**
     * Appends the page to the existing items, and the caller must notify the view.
     */
    public void addList(List<MyAskBean> list){
        mAskList.addAll(list);
    }

    public List<MyAskBean> getList(){
        return mAskList;
    }

    @Override
    public int getCount() {
        return mAskList.size();
    }

    @Override
    public Object getItem(int i) {
        return mAskList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Holder holder = null;
        View view = convertView;
        if(convertView == null){
            view = View.inflate(ContextHolder.getApplicationContext(), R.layout.item_my_ask, null);
            holder = new Holder();
            initView(view, holder);
        }else{
            holder = (Holder)view.getTag();
        }
        MyAskBean askBean = mAskList.get(i);
        // The Calendar starts at the current moment. If parsing fails, the exception is only
        // logged, and the row shows the current year and day instead.
        Calendar cal = Calendar.getInstance();
        try{
            String strDate = askBean.getAddTime();
            // A value whose month is March parses to Calendar.MONTH 2. The date line adds 1 to
            // show 3, and the day has no zero padding, so the ninth shows as 9.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(strDate);
            cal.setTime(date);
        }catch (ParseException e){
            e.printStackTrace();
        }

        // Concatenation turns the year number into text before it is passed to setText.
        holder.mYear.setText("" + cal.get(Calendar.YEAR));
        holder.mContent.setText(askBean.getTitle());
        holder.mDate.setText((cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));
        holder.mViewedNumber.setText(askBean.getReadCount() + "");
        //预留未完成
        holder.mComfortNumber.setText("0");
        // 最后一项不显示时间线
        if(i == mAskList.size()-1){
            // The last index is worked out from the list's current size at bind time. After
            // addList, the row that used to be last shows its line again when it is next bound.
            // Both branches set the visibility because rows are recycled.
            view.findViewById(R.id.my_ask_time_line).setVisibility(View.GONE);
        }else{
            view.findViewById(R.id.my_ask_time_line).setVisibility(View.VISIBLE);
        }

        view.setTag(holder);
        return view;
    }

    private void initView(View convertView, Holder holder){
        holder.mYear = (TextView) convertView.findViewById(R.id.my_ask_year);
        holder.mContent = (TextView) convertView.findViewById(R.id.my_ask_question);
        holder.mDate = (TextView) convertView.findViewById(R.id.my_ask_date);
        holder.mViewedNumber = (TextView) convertView.findViewById(R.id.my_ask_view);
        holder.mComfortNumber = (TextView) convertView.findViewById(R.id.my_ask_comfort);
    }

    class Holder{
        TextView mYear;
        TextView mContent;
        TextView mDate;
        TextView mViewedNumber;
        TextView mComfortNumber;
    }
}
