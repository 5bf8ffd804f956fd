/*
 * Sets up the five wheels found in the given view as a date or date-time picker, with each wheel's
 * range, label and starting value. Year and month changes rebuild the day wheel. screenheight must
 * be set before initDateTimePicker, and getTime works only after that call. Wheel indexes start at
 * 0, so getTime adds back the start year, and 1 for month and day.
 */
package com.hj.ibar.view.wheel;

import java.util.Calendar;
import java.util.GregorianCalendar;

import android.view.View;

import com.hj.ibar.R;

/**
 * 日期（和时间）滚轮：用 view_timepicker 里的 year、month、day、hour、min 五个 WheelView。
 * 不选时间时隐藏 hour 和 min。getTime() 返回 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"（24 小时制）。
 */
public class WheelMain {

	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** 屏幕高度，决定字号；在 initDateTimePicker 之前设. */
	public int screenheight;
	private boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/**
	 * @param month 从 0 开始（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		// With time wheels the text is 3% of screen height, otherwise 4%; e.g. a 1920 px screen
		// gives 57 or 76 px.
		int textSize = screenheight * (hasSelectTime ? 3 : 4) / 100;

		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		// The index counts years from START_YEAR, e.g. 2024 is item 124.
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// Index 0 is January, matching the zero-based argument. No listener is attached yet, so
		// this doesn't rebuild the day wheel.
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, getDaysOfMonth()));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(hour);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(minute);

		// 年、月变了，日的天数跟着变
		OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int days = getDaysOfMonth();
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
				// A day that no longer exists, e.g. the 31st after moving to a 30-day month, moves
				// to the month's last day.
				if (wv_day.getCurrentItem() > days - 1) {
					wv_day.setCurrentItem(days - 1);
				}
			}
		};
		wv_year.addChangingListener(dayUpdater);
		wv_month.addChangingListener(dayUpdater);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}

		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		wv_hours.setTextSize(textSize);
		wv_mins.setTextSize(textSize);
	}

	private int getDaysOfMonth() {
		// GregorianCalendar also counts months from 0, so the wheel index goes in unchanged; item
		// 1 in 2024 gives February with 29 days.
		return new GregorianCalendar(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem(), 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getTime() {
		StringBuffer sb = new StringBuffer();
		sb.append(wv_year.getCurrentItem() + START_YEAR).append("-")
				.append(pad(wv_month.getCurrentItem() + 1)).append("-")
				.append(pad(wv_day.getCurrentItem() + 1));
		// E.g. "2024-02-09 08:05" with time, "2024-02-09" without.
		if (hasSelectTime) {
			sb.append(" ").append(pad(wv_hours.getCurrentItem())).append(":")
					.append(pad(wv_mins.getCurrentItem()));
		}
		return sb.toString();
	}

	private static String pad(int value) {
		// E.g. 5 becomes "05" and 12 stays "12".
		return value < 10 ? "0" + value : Integer.toString(value);
	}
}
