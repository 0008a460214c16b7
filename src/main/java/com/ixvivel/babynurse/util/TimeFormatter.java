/*
 * Turns counts and second-based timestamps into short display strings.
 */
package com.ixvivel.babynurse.util;

import java.util.Calendar;

public class TimeFormatter {

	/* 数字转换，不小于1w时显示为 Nw+ */
	public static String getNumberToString(int number){
		String str = null;
		// Uses integer division: 25300 gives 2 and "2w+", while 9999 and any negative number print
		// as they are.
		int temp = number/10000;
		if(temp>0) str = temp + "w+";
		else str = String.valueOf(number);
		return str;
	}
	
	/* @param timestamp 单位是秒，10位
	 * 根据时间戳显示几天前，小时前，分钟前
	 * */
	public static String getTimeToString(long timestamp){
		StringBuilder sb = new StringBuilder();
		long curr = System.currentTimeMillis();
		// Counts elapsed whole seconds; day, hour and minute are each totals, so 7300 seconds
		// gives hour 2 and "2小时前". A future timestamp gives a negative diff and "刚刚".
		long diff = (curr-timestamp*1000)/1000;
		int day = (int) (diff/(60*60*24));
		int hour = (int) (diff/(60*60));
		int minute = (int) (diff/60);
		if(day>0){
			// Past 3 days it shows the date, leaving out the year when it matches the current
			// year.
			if(day>3){  //超过3天显示具体日期
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(timestamp*1000);
				int _year = c.get(Calendar.YEAR);
				int _month = c.get(Calendar.MONTH)+1;
				int _day = c.get(Calendar.DAY_OF_MONTH);
				c.setTimeInMillis(curr);
				if(_year!=c.get(Calendar.YEAR)){
					sb.append(_year).append("-").append(_month).append("-").append(_day);
				}else{
					sb.append(_month).append("-").append(_day);
				}
			}else{
				sb.append(day).append("天前");
			}
		}else{
			if(hour>0){
				sb.append(hour).append("小时前");
			}else{
				if(minute>0){
					sb.append(minute).append("分钟前");
				}else{
					sb.append("刚刚");
				}
			}
		}
		
		return sb.toString();
	}
	
}
