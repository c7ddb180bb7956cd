/*
 * Formats timestamps passed as decimal strings, either as a relative "time ago" label or through
 * SimpleDateFormat patterns in the default time zone. Each method parses its own input, so a
 * non-numeric string throws NumberFormatException.
 */
package com.torvero.qk_pin.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * 把传递过来的long类型数据来计算其所代表的时间距离现在时间的差
 */
public class CalculateTime {


	/**
	 * Takes epoch milliseconds and picks the largest unit whose rounded-up count exceeds 1, adding
	 * 前 to all but 刚刚; e.g. 90,000 ms gives minute = ceil(1.5) = 2 and hour = 1, so "2分钟前".
	 */
	public static String getStandardDate(String timeStr) {

	    StringBuffer sb = new StringBuffer();

	    long t = Long.parseLong(timeStr);
	    long time = System.currentTimeMillis() - (t);//因为是毫秒级的
	    long mill = (long) Math.ceil(time/1000);//秒前
	    long minute = (long) Math.ceil(time/60/1000.0f);// 分钟前
	    long hour = (long) Math.ceil(time/60/60/1000.0f);// 小时
	    long day = (long) Math.ceil(time/24/60/60/1000.0f);// 天前


	    if (day - 1 > 0) {
	        sb.append(day + "天");
	    } else if (hour - 1 > 0) {
	        // Rounding up lets hour reach 24 while day is still 1, e.g. 23.5 hours gives hour 24
	        // and day ceil(0.979) = 1, so it shows 1天.
	        if(hour>=24){
	            sb.append("1天");
	        }else{
	            sb.append(hour + "小时");
	        }
	    }else if (minute - 1 > 0) {
	        if (minute == 60) {
	            sb.append("1小时");
	        } else {
	            sb.append(minute + "分钟");
	        }
	    } else if (mill - 1 > 0) {
	        if (mill == 60) {
	            sb.append("1分钟");
	        } else {
	            sb.append(mill + "秒");
	        }
	    } else {
	        sb.append("刚刚");
	    }
	    if (!sb.toString().equals("刚刚")) {
	        sb.append("前");
	    }
	    return sb.toString();
	}
	
	/*
	 * 传递long给了日期，返回格式为"日 月份"，如04 六月
	 */
	public static String getMonthAndDay(String data){
		 // "dd,M" yields a form like "04,6", which is split into a two-digit day and an unpadded
		 // month number that picks the Chinese month name.
		 SimpleDateFormat  sdf = new SimpleDateFormat("dd,M");
		 long time= Long.valueOf(data);
		 String strTime=sdf.format(new Date(time));
		 String[]str=strTime.split(",");
		 String day=str[0];
		 int month=Integer.parseInt(str[1]);
		 if(month==1){
			 strTime=day+" "+"一月";
		 }else if(month==2){
			 strTime=day+" "+"二月";
		 }else if(month==3){
			 strTime=day+" "+"三月";
		 }else if(month==4){
			 strTime=day+" "+"四月";
		 }else if(month==5){
			 strTime=day+" "+"五月";
		 }else if(month==6){
			 strTime=day+" "+"六月";
		 }else if(month==7){
			 strTime=day+" "+"七月";
		 }else if(month==8){
			 strTime=day+" "+"八月";
		 }else if(month==9){
			 strTime=day+" "+"九月";
		 }else if(month==10){
			 strTime=day+" "+"十月";
		 }else if(month==11){
			 strTime=day+" "+"十一月";
		 }else if(month==12){
			 strTime=day+" "+"十二月";
		 }
		 return strTime;
	}
	
	/*
	 * 传递long给了日期，返回时间为2015-06-04 17:00
	 */
	public static String getStrTime(String data){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long time=Long.valueOf(data);
		return  sdf.format(new Date(time));
	}
	
	/*
	 * 传递long给了日期，返回时间为20150707
	 * 这里传入的是秒级的
	 */
	public static String getDate(String data){
		// The input here is epoch seconds, so it is scaled by 1000 before formatting.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		long time=Long.valueOf(data);
		return sdf.format(new Date(time*1000));
	}
	
	
	/**
	 * Takes epoch seconds and truncates the difference to whole minutes, e.g. 7,200 s ago gives
	 * 120 minutes, then 120/60 = 2, so "2小时前".
	 */
	public static String getTime(String data){
		int strTime= (int) (System.currentTimeMillis()/1000-Long.parseLong(data))/60;
    	if(strTime<60){
         	return strTime+"分钟前";
         }else if(strTime/60<24&&strTime/60>0){
         	return strTime/60+"小时前";
         }else if(strTime/60/24>0){
         	return strTime/60/24+"天前";
         }
		return "";
	}
	
	
}
