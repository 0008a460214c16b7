/*
 * Shows the featured health lecture as one card in a vlayout page: cover, title, the doctor's name
 * with start and end time, the doctor's picture and a status tag. Lecture times are Unix seconds
 * and are turned into milliseconds before formatting. The status compares the current time with
 * start and end at bind time, so it changes only when the row is rebound. setData swaps the
 * lecture and refreshes, and a null lecture hides the row.
 */
package com.ixvivel.babynurse.home.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.home.Lecture;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.babynurse.views.recyclerview.RViewHolder;
import com.ixvivel.libs.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HealthLectureAdapter extends DelegateAdapter.Adapter<RViewHolder> {

    /**
     * May be null; getItemCount then returns 0, so onBindViewHolder only runs while a lecture is
     * present.
     */
    private Lecture lecture;
    private Activity activity;

    public HealthLectureAdapter(Activity activity, Lecture lecture) {
        this.activity = activity;
        this.lecture = lecture;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return new SingleLayoutHelper();
    }

    @Override
    public RViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.adapter_frag_tab_home_healthlecture, viewGroup, false);
        return new RViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RViewHolder viewHolder, int position) {
        viewHolder.display(R.id.frag_tab_home_lecture_bg_jiv, lecture.getPic());
        viewHolder.setText(R.id.frag_tab_home_lecture_title_tv, lecture.getTitle());
        StringBuilder content = new StringBuilder(lecture.getDoc_name());
        // Builds text such as "<doctor> 今天14:00 - 15:30". The start uses formatTime's relative
        // day, and the end shows only hours and minutes.
        content.append(" ").append(formatTime(lecture.getStart_time())).append(" - ").append(TimeUtils.getStringFromTime(new Date(lecture.getEnd_time() * 1000L), "HH:mm"));
        SpannableString sp = new SpannableString(content);
        // Only the doctor's name, the prefix up to its length, is drawn in dark grey; the rest
        // keeps the view's own color.
        sp.setSpan(new ForegroundColorSpan(0xff333333), 0, lecture.getDoc_name().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.setText(R.id.frag_tab_home_lecture_content_tv, sp);
        viewHolder.display(R.id.frag_tab_home_lecture_face_jiv, lecture.getFace());
        // Kept in seconds to match the lecture's timestamps.
        long timeStamp = System.currentTimeMillis() / 1000;
        TextView tipsTv = viewHolder.getTextView(R.id.frag_tab_home_lecture_tips_tv);
        // Before the start the tag reads upcoming, in green. From the start up to but not
        // including the end it reads in progress, in green. At or after the end it reads replay,
        // in brown.
        if (timeStamp - lecture.getStart_time() < 0) {
            tipsTv.setText("即将开始");
            tipsTv.setBackgroundResource(R.drawable.ic_lecture_green);
        } else if (timeStamp - lecture.getStart_time() >= 0 && timeStamp - lecture.getEnd_time() < 0) {
            tipsTv.setText("正在进行");
            tipsTv.setBackgroundResource(R.drawable.ic_lecture_green);
        } else {
            tipsTv.setText("精彩回顾");
            tipsTv.setBackgroundResource(R.drawable.ic_lecture_brown);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the lecture field at tap time, so a lecture swapped in by
                // setData is used for the link.
                if (!TextUtils.isEmpty(lecture.getLink())) {
                    ActivityNavigator.toAppWeb(activity, lecture.getLink(), lecture.getTitle());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lecture == null ? 0 : 1;
    }

    public void setData(Lecture lecture) {
        this.lecture = lecture;
        notifyDataSetChanged();
    }

    /**
     * Turns a Unix-seconds time into a relative label plus "HH:mm": today, tomorrow, the day after
     * tomorrow, yesterday or the day before. Any other day is shown as "MM-dd HH:mm".
     */
    private String formatTime(long time) {
        Calendar currentCalendar = Calendar.getInstance();
        Calendar resultCalendar = Calendar.getInstance();
        resultCalendar.setTimeInMillis(time * 1000);
        // Zero-pads the hour and minute by hand, so 9:05 becomes "09:05".
        String hm = (resultCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + resultCalendar.get(Calendar.HOUR_OF_DAY) : resultCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + (resultCalendar.get(Calendar.MINUTE) < 10 ? "0" + resultCalendar.get(Calendar.MINUTE) : resultCalendar.get(Calendar.MINUTE));
        String timeStr;

        // 计算日期相差天数
        int timeInterval;
        // timeInterval is the current day minus the lecture day: positive for the past, negative
        // for the future. In the same year, days 100 and 101 give -1, which is tomorrow.
        int iyear = currentCalendar.get(Calendar.YEAR) - resultCalendar.get(Calendar.YEAR);

        // Across a year boundary, the length of the earlier year adjusts the count. Current Dec 31
        // of a 365-day year and a lecture on Jan 1 of the next year give 365 - 1 - 365 = -1.
        // Current Jan 1 and a lecture on Dec 31 of a 365-day previous year give 365 - (365 - 1) =
        // 1.
        if (iyear == 0)
            // 同年
            timeInterval = currentCalendar.get(Calendar.DAY_OF_YEAR) - resultCalendar.get(Calendar.DAY_OF_YEAR);
        else if (iyear < 0)
            // 给定年比当前年大 当前时间未来
            timeInterval = currentCalendar.get(Calendar.DAY_OF_YEAR) - resultCalendar.get(Calendar.DAY_OF_YEAR)
                    // 已经过的时间 减去 正常时间
                    - (new GregorianCalendar().isLeapYear(currentCalendar.get(Calendar.YEAR)) ? 366 : 365);
        else
            // 给定年比当前年小 当前时间已过
            timeInterval = (new GregorianCalendar().isLeapYear(resultCalendar.get(Calendar.YEAR)) ? 366 : 365)
                    // 正常时间 减去 给定年份已经过的时间
                    - (resultCalendar.get(Calendar.DAY_OF_YEAR) - currentCalendar.get(Calendar.DAY_OF_YEAR));
        // Only offsets from -2 to 2 get a relative word; an offset of 3, for example, falls to the
        // date format.
        switch (timeInterval) {
            case 0:
                timeStr = "今天" + hm;
                break;
            case -1:
                timeStr = "明天" + hm;
                break;
            case -2:
                timeStr = "后天" + hm;
                break;
            case 1:
                timeStr = "昨天" + hm;
                break;
            case 2:
                timeStr = "前天" + hm;
                break;
            default:
                timeStr = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(resultCalendar.getTime());
        }
        return timeStr;
    }

}
