/*
 * Builds PopupWindows from the select_date layout whose wheels pick either a height or a date, and
 * reports the choice as a string to an OnDateSubmitClickListener when OK is pressed; Cancel only
 * dismisses. Every wheel is fed a DateArrayAdapter of prebuilt labels. In the date dialog, changes
 * on the wheels rebuild the day wheel through updateDays, which reads the minYear field.
 * createDateSelectDialog therefore sets minYear before its first updateDays call, and a later call
 * on the same instance changes the base year an earlier dialog uses for day counts. The returned
 * window is not shown here; the caller displays it.
 */
package com.ixrelin.aopayun.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrelin.aopayun.R;
import com.ixrelin.aopayun.adapter.ArrayWheelAdapter;
import com.ixrelin.aopayun.adapter.NumericWheelAdapter;
import com.ixrelin.aopayun.widget.OnWheelChangedListener;
import com.ixrelin.aopayun.widget.WheelView;

import java.util.Calendar;

/**
 * 用于弹出各种日期选择的对话框
 */
public class DateDialogUtils {

	/**
	 * dateType values for createDateSelectDialog: birthday uses the 1894-based year range, the
	 * other two a range starting at the current year, and only DATE_PUBLISH_TIME shows the hour
	 * wheel and adds the hour to the result.
	 */
	public static final int DATE_BIRTHDAY = 1;
	public static final int DATE_TIME = 2;
	 public static final int DATE_PUBLISH_TIME = 3;

	/** First year of the date dialog's year wheel; updateDays adds the wheel index to it. */
	private int minYear;
	 
	 /**
	  * Reuses the date layout as a height picker: the month, day and minute wheels are hidden and
	  * the year wheel lists heights.
	  */
	 public PopupWindow createHeightSelectDialog(final Context context,int currentHeight,final OnDateSubmitClickListener listener){
		 View view =  LayoutInflater.from(context).inflate(R.layout.select_date, null);
		 final PopupWindow window=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 final WheelView yearWheelView = (WheelView) view.findViewById(R.id.year);
		 
		 view.findViewById(R.id.month).setVisibility(View.GONE);
		 view.findViewById(R.id.day).setVisibility(View.GONE);
		 view.findViewById(R.id.minute).setVisibility(View.GONE);
		 
		 int min=100;
		 int max=229;
		 int currentIndex=currentHeight-min;
		 // max is exclusive: 229 - 100 = 129 labels, 100cm through 228cm.
		 String[] text=new String[max-min];
		 for(int i=0;i<text.length;i++){
			 text[i]=(min+i)+"cm";
		 }
		
		 yearWheelView.setViewAdapter(new DateArrayAdapter(context, text, 10));
		 // The wheel starts at index 10, i.e. 110cm, the same index the adapter is given.
		 yearWheelView.setCurrentItem(10, true);
		 
		 
		 	view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                window.dismiss();
	            }
	        });
	        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	window.dismiss();
	                if (listener != null) {
	                	
	                	// The result is the base plus the wheel index, e.g. index 60 gives
	                	// "160cm".
	                	listener.onDateSubmitClick(((min+yearWheelView.getCurrentItem())+"cm"));
	                }
	            }
	            
	            
	        });
		 return window;
	 }
	 
	/**
     * 弹出日期选择对话框
     *
     * @param context
     * @param currentStartDate
     * @param dateType
     * @param listener
     */
    public PopupWindow createDateSelectDialog(final Context context, String currentStartDate,int dateType,final OnDateSubmitClickListener listener) {
        View layout = LayoutInflater.from(context).inflate(R.layout.select_date, null);
        final PopupWindow window=new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final WheelView yearWheelView = (WheelView) layout.findViewById(R.id.year);
        final WheelView monthWheelView = (WheelView) layout.findViewById(R.id.month);
        final WheelView dayWheelView = (WheelView) layout.findViewById(R.id.day);
        final WheelView hourWheelView = (WheelView) layout.findViewById(R.id.minute);
        // The wheel with id minute serves as the hour wheel and stays visible only for
        // DATE_PUBLISH_TIME.
        if (dateType!=DATE_PUBLISH_TIME) {
        	hourWheelView.setVisibility(View.GONE);
		}
        
        
        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;

        int year = 0;
        int Month = 0;
        int Day = 0;
        // currentStartDate is read as year-month-day, optionally followed by a space and a time.
        // When a colon is present, the third dash-separated part still carries the time, so only
        // the text before the space is kept. Month and day become 0-based indexes, e.g. parts 03
        // and 15 give 2 and 14. When StringUtils.isEmpty reports it empty, all three stay 0.
        if (!StringUtils.isEmpty(currentStartDate)) {
            String[] dates = currentStartDate.split("-");
            year = Integer.valueOf(dates[0]);
            Month = Integer.valueOf(dates[1]) - 1;
            String day =null;
            if (currentStartDate.contains(":")) {
            	day = dates[2].split(" ")[0];
			}else{
				day =dates[2];
			}
            Day = Integer.valueOf(day) - 1;
        }

        // Attached to the year, month and hour wheels, so a change on any of them rebuilds the day
        // wheel.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheelView, monthWheelView, dayWheelView, context);
            }
        };
        // 年
        int maxYear = 0;
        // A dateType other than the three constants leaves minYear and maxYear at 0, so the year
        // wheel gets no labels.
        minYear = 0;
        // Upper bounds are exclusive: birthdays list 1894 through last year, DATE_TIME and
        // DATE_PUBLISH_TIME list this year through nine years ahead.
        if (dateType == DATE_BIRTHDAY)//由1894年到今天
        {
        	 minYear = 1894;
             maxYear = currentYear;; 
        }else if (dateType ==DATE_TIME||dateType ==DATE_PUBLISH_TIME) {//现在到10年后
        	 minYear = currentYear;
        	 maxYear = currentYear+10;
		}

        DateArrayAdapter yearNumericAdapter = null;
        // Position of the start year in the list; negative when no start date was given, because
        // year is then 0.
        int yearIndex = year - minYear;
       
        String[] text=new String[maxYear - minYear];
        for(int i=0;i<text.length;i++){
        	text[i]=(minYear+i)+"年";
        }
        
        yearNumericAdapter = new DateArrayAdapter(context, text, yearIndex);
        // Adapters.
        yearWheelView.setViewAdapter(yearNumericAdapter);
        // An index of 0 or below falls back to 96; in the birthday range that is 1894 + 96 = 1990.
        yearIndex=(yearIndex<=0?96:yearIndex);
        yearWheelView.setCurrentItem(yearIndex);
        yearWheelView.addChangingListener(wheelListener);

        // 月
        String months[] = context.getResources().getStringArray(R.array.month_array);
        DateArrayAdapter monthNumericAdapter = new DateArrayAdapter(context, months, Month);
        monthWheelView.setViewAdapter(monthNumericAdapter);
        // Negative values are clamped to 0, which is also the value with no start date, selecting
        // the first month label.
        Month=(Month<=0?0:Month);
        monthWheelView.setCurrentItem(Month);
        monthWheelView.addChangingListener(wheelListener);

        // 日
        updateDays(yearWheelView, monthWheelView, dayWheelView, context);
        Day=(Day<=0?0:Day);
        dayWheelView.setCurrentItem(Day);
        
        //时间
        final String[] hourText;
        hourText=context.getResources().getStringArray(R.array.hour_array);
        // Hour labels come from hour_array, and the wheel starts on the first one.
        DateArrayAdapter hourNumericAdapter = new DateArrayAdapter(context, hourText, 0);
    	hourWheelView.setViewAdapter(hourNumericAdapter);
    	hourWheelView.setCurrentItem(0);
    	hourWheelView.addChangingListener(wheelListener);
    	
    	
        
        layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                window.dismiss();
            }
        });
        layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	window.dismiss();
                if (listener != null) {
                	// The year is rebuilt from the wheel index with the same base used to fill the
                	// list: 1894 for birthdays, otherwise the current year taken when the dialog
                	// was created.
                	int year=0;
                	if (dateType == DATE_BIRTHDAY) {
                		year=1894+yearWheelView.getCurrentItem();
					}else if (dateType==DATE_TIME||dateType ==DATE_PUBLISH_TIME) {
						year=calendar.get(Calendar.YEAR)+yearWheelView.getCurrentItem();
					}
                	String	month=null;//滚轮下标0-11对应月份1-12
                	int m=monthWheelView.getCurrentItem()+1;
                	// Month and day below 10 get a leading zero, e.g. month index 2 gives "03" and
                	// day index 8 gives "09".
                	if (m<10) {
						month="0"+m;
					}else{
						month=m+"";
					}
                	String day=null;
                	int d=dayWheelView.getCurrentItem()+1;
                	if (d<10) {
						day="0"+d;
					}else{
						day=d+"";
					}
                    String hour =hourText[hourWheelView.getCurrentItem()];
                    // The result is year-MM-dd, with "-" and the hour label appended only for
                    // DATE_PUBLISH_TIME; the hour label is read even when its wheel is hidden.
                    String time=year+"-"+month+"-"+day+(dateType==DATE_PUBLISH_TIME?("-"+hour):"");
                    listener.onDateSubmitClick(time);
                }
            }
            
            
        });
        return window;
    }

    /**
     * Returns today as year-MM-dd, turning Calendar's 0-based month into 1 to 12 and zero-padding
     * month and day.
     */
    private String getCurrentDate()
	  {
	    Calendar localCalendar = Calendar.getInstance();
	    int year = localCalendar.get(Calendar.YEAR);
	    int month = localCalendar.get(Calendar.MONTH) ;
	    int dayOfMonth = localCalendar.get(Calendar.DATE);
	    String m = null,d = null;
	    if ((month + 1) < 10)
	    	m = "0" + (month + 1);
	    else{
	    	m= "" + (month + 1);
	    }
	    
	    if (dayOfMonth < 10)
	    	d = "0" + dayOfMonth;
	    else{
	    	d= "" + dayOfMonth;
	    }
	    return year + "-" + m + "-" + d;
	  }
    /**
     * 更新日期
     *
     * @param yearWheel
     * @param monthWheel
     * @param dayWheel
     */
    private void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, Context context) {
        // The day count uses the year on the year wheel (minYear plus its index) and the selected
        // month, e.g. month index 1 gives 28 or 29 days. The day is first set to the 1st, so that
        // today's 29th-31st does not roll the calendar into the next month.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        
        String[] text=new String[maxDays];
        for(int i=0;i<text.length;i++){
        	text[i]=(i+1)+"日";
        }
        
        // Each rebuild reselects today's day of month as a 0-based index, e.g. the 5th gives 4,
        // instead of keeping the previous day selection.
        int currentDays = Calendar.getInstance().get(Calendar.DATE) - 1;
        DateArrayAdapter dayNumericAdapter = new DateArrayAdapter(context, text,currentDays);
        dayWheel.setViewAdapter(dayNumericAdapter);
        dayWheel.setCurrentItem(currentDays);
    }

    /**
     * 日期滚轮适配器
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        /**
         * currentItem is the index last passed to getItem; currentValue is the index given at
         * construction.
         */
        int currentItem;
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(16);
        }

        /**
         * Colours the label when the item last requested through getItem equals the construction
         * index, and sets sans-serif for every label.
         */
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            if (currentItem == currentValue) {
                view.setTextColor(0xFF0000F0);
            }
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Recorded before super.getItem runs, for the comparison in configureTextView.
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    
    /**
     * Adapter behind every wheel in this class; labels come from the given array and are drawn at
     * text size 18 in sans-serif.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        int currentItem;
        int currentValue;

        /**
         * Constructor
         */
        public DateArrayAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
            setTextSize(18);
        }

        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            currentItem = index;
            return super.getItem(index, cachedView, parent);
        }
    }
    /**
     * 日期选择监听器
     */
    public static interface OnDateSubmitClickListener {
        /**
         * Receives the formatted result: a height such as "160cm", or the date string built in
         * createDateSelectDialog.
         */
        void onDateSubmitClick(String date);
    }

}
