/*
 * Builds and immediately shows a year, month and day picker dialog, and hands the chosen date to a
 * listener when OK is tapped. Each wheel gets three copies of its values, and the initial
 * selections point into those copies by index. A wheel change updates the year, month or day
 * field. A year or month change also rebuilds the day list and pulls the day back to the month's
 * last day, then dateText and dateValue are recomputed. Passing day 0 hides the day panel and
 * drops the day from the text.
 */
package com.ixvivel.babynurse.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.views.NumberPicker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/* 选择日期的dialog */
public class DatePickerDialog implements View.OnClickListener, NumberPicker.OnDataSetChangeListener{
	
	private int width;
	private OnDateSetListener listener;
	private Dialog dialog;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout contentView;
	private int year;
	private int day;
	private int month;
	private NumberPicker yearPicker;
	private RelativeLayout rightPanel;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private TextView titleView;
	private String title;
	private String dateText;
	private String dateValue;
	private String rangeType;
	private boolean showDay;
	
	public interface OnDateSetListener{
		void onDateSet(String text, String value, int year, int month, int day);
	}
	
	public DatePickerDialog(Context context, int width, String title, String rangeType, OnDateSetListener listener, int year, int month, int day){
		this.listener = listener;
		this.width = width;
		this.year = year;
		this.month = month;
		this.day = day;
		this.title = title;
		this.rangeType = rangeType;
		initViews(context);
	}

	
	/**
	 * Stores the result in dateText as well as returning it. For example, 2024, 2, 5 gives
	 * "2024年2月5日", or "2024年2月" when the day is hidden.
	 */
	private String formatDate(int year, int month, int day){
		dateText = String.valueOf(year) + "年" + String.valueOf(month) + "月";
		if(showDay) dateText += String.valueOf(day) + "日";
		return dateText;
	}
	
	/**
	 * Day count of the last built day list. It starts at 0, and getDate() is never 0, so the first
	 * buildDayList call always builds a list.
	 */
	private int daysInMonth;
	private List<String> buildDayList(int year, int month){
		
		List<String> days = null;
		
		//获取这个月有多少天（Date 的年份从1900起算）
		Date date = new Date(year - 1900, month, 0);
		// Month is 1-based here but Date counts months from 0, so day 0 of the next month is the
		// last day of this one. For example, year 2024, month 2 gives Date(124, 2, 0), which is 29
		// February, so 29. Returns null when the count equals the previous list's.
		if(daysInMonth!=date.getDate()){
			daysInMonth = date.getDate();
			days = buildNumberList(1, daysInMonth);
		}
		
		return days;
	}
	
	private void initViews(Context context){
		dialog = new Dialog(context, R.style.CustomDialog);
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_datapicker_for_time_layout, null);
		titleView = contentView.findViewById(R.id.dialog_datapicker_for_time_tv_title);

		yearPicker = contentView.findViewById(R.id.numberpicker_year);
		monthPicker = contentView.findViewById(R.id.numberpicker_month);
		dayPicker = contentView.findViewById(R.id.numberpicker_day);
		rightPanel = contentView.findViewById(R.id.date_pick_dialog_right);
		// Day 0 means no day selection; dateValue still ends in "-0".
		if(day==0){
			rightPanel.setVisibility(View.GONE);
			showDay = false;
		} else {
			showDay = true;
		}
		
		dayPicker.setOnDataChangeListener(this);
		monthPicker.setOnDataChangeListener(this);
		yearPicker.setOnDataChangeListener(this);
		
		//设置时间选择范围
		if(rangeType.equals("0")){  //只能选择此日之前的时间

			if(year==0){
				yearPicker.setList(buildNumberList(1900, 2029));
				// No year given: the wheel starts on 1900, the first year, in the middle copy.
				yearPicker.setSelection(130-1);
			}else{
				// Covers 150 years back up to the given year, so each copy holds 151 values.
				yearPicker.setList(buildNumberList(year-150, year));
				yearPicker.setSelection(150-1);  //默认选中此日期
			}

		}else{ //年份范围为1900到2029
			
			yearPicker.setList(buildNumberList(1900, 2029));
			// Passes one less than the year's index in the middle copy: 2000 sits at 130 + 100 =
			// 230, and 229 is passed.
			yearPicker.setSelection(year - 1899-1+130-1);
			
		}
		
		monthPicker.setList(buildNumberList(1, 12));
		dayPicker.setList(buildDayList(year, month));
		
		// Uses the same offset as the year: month 3 sits at 12 + 2 = 14 in the middle copy, and 13
		// is passed.
		monthPicker.setSelection(month - 1+12-1);
		dayPicker.setSelection(day - 1+daysInMonth-1);
		
		titleView.setText(title);
		dateText = formatDate(year, month, day);
		dateValue = year + "-" + month + "-" + day;
		
		okButton = contentView.findViewById(R.id.dialog_datapicker_for_time_btn_ok);
		cancelButton = contentView.findViewById(R.id.dialog_datapicker_for_time_btn_cancel);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		dialog.setContentView(contentView);
		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Leaves 40 pixels of margin out of the given width.
		wl.width = width - 40;
		wl.gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	/**
	 * Returns begin to size inclusive as strings, repeated three times; 1 to 12 gives 36 entries.
	 */
	private List<String> buildNumberList(int begin, int size){
		
		List<String> data = new ArrayList<String>();
		
		while(begin<=size){
			data.add(String.valueOf(begin));
			begin++;
		}
		
		List<String> newData = new ArrayList<String>();
		newData.addAll(data);
		newData.addAll(data);
		newData.addAll(data);
		
		return newData;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_datapicker_for_time_btn_cancel:
			dialog.dismiss();
			break;
		case R.id.dialog_datapicker_for_time_btn_ok:
			// Reports the values from the latest wheel change; cancel dismisses without calling
			// the listener.
			if(listener!=null) listener.onDateSet(dateText, dateValue, year, month, day);
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onDataSet(View v, String data) {
		
		switch (v.getId()) {
		case R.id.numberpicker_year:
			year = Integer.parseInt(data);
			dayPicker.resetList(buildDayList(year, month));
			// Clamps a day past the new month's end; for example, 31 after switching to a 30-day
			// month becomes 30.
			if(day>daysInMonth){
				dayPicker.setSelection(daysInMonth - 1+daysInMonth-1);
				day = daysInMonth;
			}else{
				dayPicker.setSelection(day-1+daysInMonth-1);
			}
			break;
		case R.id.numberpicker_month:
			month = Integer.parseInt(data);
			dayPicker.resetList(buildDayList(year, month));
			if(day>daysInMonth){
				dayPicker.setSelection(daysInMonth - 1+daysInMonth-1);
				day = daysInMonth;
			}else{
				dayPicker.setSelection(day-1+daysInMonth-1);
			}
			break;
		case R.id.numberpicker_day:
			day = Integer.parseInt(data);
			break;
		}
		
		dateText = formatDate(year, month, day);
		dateValue = year + "-" + month + "-" + day;
		
	}
	
	
}
