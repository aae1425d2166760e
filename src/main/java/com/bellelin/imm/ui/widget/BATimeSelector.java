/*
 * Shows a bottom dialog of five linked scroll pickers for year, month, day, hour and minute,
 * limited to the range between the start and end dates passed to the constructor. The constructor
 * builds the dialog and finds its views. Each show reads the bounds and the last confirmed
 * selection, fills and binds the lists, and attaches the select listeners. All pickers read and
 * write one shared selectedCalendar: picking a value sets that field and rebuilds the next lower
 * picker's list, which cascades down to minutes. Confirming passes the formatted selection to the
 * callback and keeps it as the starting point for the next show.
 */
package com.bellelin.imm.ui.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bellelin.imm.R;
import com.bellelin.imm.util.DateUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器
 */
public class BATimeSelector {

	private OnDateSelectListener callback;

	/**
	 * "#00" pads to at least two digits, so 5 becomes "05" and a four-digit year stays unchanged;
	 * picker entries and the strings used to look them up both go through it, so they match.
	 */
	private DecimalFormat formatter = new DecimalFormat("#00");

	private Calendar selectedCalendar = Calendar.getInstance();
	private Calendar startCalendar;
	private Calendar endCalendar;

	/**
	 * Static, so every instance shares and overwrites the last measured display size;
	 * initScreenSize fills these before createDialog reads screenWidth.
	 */
	public static int screenWidth, screenHeight;

	private Context context;
	private Date selectedDate;
	private FORMAT format;//格式
	private Dialog dialog;

	// view
	private BAPickerView yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;
	private ArrayList<String> years, months, days, hours, minutes;

	// data
	private boolean yearChanged, monthChanged, dayChanged, hourChanged, minuteChanged;
	/**
	 * Months are held 1-based here (Calendar.MONTH + 1), matching the text shown in the month
	 * picker.
	 */
	private int startYear, startMonth, startDay, startHour, startMinute;
	private int endYear, endMonth, endDay, endHour, endMinute;
	private final int maxMinute = 59;
	private final int maxHour = 23;
	private final int maxMonth = 12;

	// 初始选中完成后才播放动画并联动刷新
	private boolean initDone = false;

	/**
	 * Order matters: initScreenSize sets screenWidth before createDialog sizes the window, and
	 * createDialog must run before initViews looks views up inside the dialog.
	 */
	public BATimeSelector(Context context, FORMAT format, OnDateSelectListener callback, Date startDate, Date endDate) {
		this.context = context;
		this.callback = callback;
		this.format = format;
		initScreenSize(context);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		endCalendar.setTime(endDate);

		createDialog();
		initViews();
	}

	/**
	 * Everything is rebuilt on each call, so a date passed to setSelectedDate since the last show
	 * takes effect here.
	 */
	public void show() {
		prepareCalendars();
		buildLists();
		setListeners();
		dialog.show();
	}

	private void createDialog() {

		if (dialog == null) {
			dialog = new Dialog(context, R.style.time_dialog);
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.im_date_time_selector);
			Window window = dialog.getWindow();
			// Docked to the bottom and stretched to the full screen width measured in
			// initScreenSize.
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.width = screenWidth;
			window.setAttributes(layoutParams);
		}
	}

	private void initViews() {

		yearPicker = (BAPickerView) dialog.findViewById(R.id.year_pv);
		monthPicker = (BAPickerView) dialog.findViewById(R.id.month_pv);
		dayPicker = (BAPickerView) dialog.findViewById(R.id.day_pv);
		hourPicker = (BAPickerView) dialog.findViewById(R.id.hour_pv);
		minutePicker = (BAPickerView) dialog.findViewById(R.id.minute_pv);

		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		TextView tvSelect = (TextView) dialog.findViewById(R.id.tv_select);

		// DATE hides the hour and minute pickers and their labels, TIME hides year, month and day,
		// and DATE_TIME shows all five. Hidden pickers are still filled and still take part in the
		// cascade.
		if (format == FORMAT.DATE) {
			hourPicker.setVisibility(View.GONE);
			minutePicker.setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_hour).setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_minute).setVisibility(View.GONE);
		} else if (format == FORMAT.TIME) {
			yearPicker.setVisibility(View.GONE);
			monthPicker.setVisibility(View.GONE);
			dayPicker.setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_year).setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_month).setVisibility(View.GONE);
			dialog.findViewById(R.id.tv_day).setVisibility(View.GONE);
		}

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback receives selectedCalendar formatted with this format's pattern,
				// e.g. "yyyy-MM-dd HH:mm" for DATE_TIME; the same value is then stored so the next
				// show opens on it.
				callback.onDateSelected(formatDate(selectedCalendar.getTime(), format.pattern));
				setSelectedDate(DateUtil.formatDate(selectedCalendar.getTime(),format.pattern));
				dialog.dismiss();
			}
		});
	}

	private void prepareCalendars() {

		startYear = startCalendar.get(Calendar.YEAR);
		startMonth = startCalendar.get(Calendar.MONTH) + 1;
		startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
		startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
		startMinute = startCalendar.get(Calendar.MINUTE);

		endYear = endCalendar.get(Calendar.YEAR);
		endMonth = endCalendar.get(Calendar.MONTH) + 1;
		endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
		endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
		endMinute = endCalendar.get(Calendar.MINUTE);

		// buildLists tests these flags with else-if in this order, so only the first true one
		// decides its branch; if start and end match down to the minute, every flag is false and
		// buildLists adds nothing.
		yearChanged = startYear != endYear;
		monthChanged = !yearChanged && startMonth != endMonth;
		dayChanged = !monthChanged && startDay != endDay;
		hourChanged = !dayChanged && startHour != endHour;
		minuteChanged = !hourChanged && startMinute != endMinute;

		// Starts from the last confirmed date, or from the current time if none was set or it
		// failed to parse; bindPickers then pulls it into range.
		if (selectedDate != null) {
			selectedCalendar.setTime(selectedDate);
		} else {
			selectedCalendar.setTime(new Date());
		}
	}

	private void buildLists() {
		// Each branch lists the full range only for the first field that differs between start and
		// end. Fields above it get the single start value, and fields below it run from their
		// start value to their maximum.
		clearLists();
		if (yearChanged) {
			for (int y = startYear; y <= endYear; y++) {
				years.add(String.valueOf(y));
			}
			for (int m = startMonth; m <= maxMonth; m++) {
				months.add(formatter.format(m));
			}
			// getActualMaximum on startCalendar gives the length of the start month, e.g. 30 for
			// April.
			for (int d = startDay; d <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				days.add(formatter.format(d));
			}
			for (int h = startHour; h <= maxHour; h++) {
				hours.add(formatter.format(h));
			}
			for (int m = startMinute; m <= maxMinute; m++) {
				minutes.add(formatter.format(m));
			}
		} else if (monthChanged) {
			years.add(String.valueOf(startYear));
			for (int m = startMonth; m <= endMonth; m++) {
				months.add(formatter.format(m));
			}
			for (int d = startDay; d <= startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				days.add(formatter.format(d));
			}
			for (int h = startHour; h <= maxHour; h++) {
				hours.add(formatter.format(h));
			}
			for (int m = startMinute; m <= maxMinute; m++) {
				minutes.add(formatter.format(m));
			}
		} else if (dayChanged) {
			years.add(String.valueOf(startYear));
			months.add(formatter.format(startMonth));
			for (int d = startDay; d <= endDay; d++) {
				days.add(formatter.format(d));
			}
			for (int h = startHour; h <= maxHour; h++) {
				hours.add(formatter.format(h));
			}
			for (int m = startMinute; m <= maxMinute; m++) {
				minutes.add(formatter.format(m));
			}
		} else if (hourChanged) {
			years.add(String.valueOf(startYear));
			months.add(formatter.format(startMonth));
			days.add(formatter.format(startDay));
			for (int h = startHour; h <= endHour; h++) {
				hours.add(formatter.format(h));
			}
			for (int m = startMinute; m <= maxMinute; m++) {
				minutes.add(formatter.format(m));
			}
		} else if (minuteChanged) {
			years.add(String.valueOf(startYear));
			months.add(formatter.format(startMonth));
			days.add(formatter.format(startDay));
			hours.add(formatter.format(startHour));
			for (int m = startMinute; m <= endMinute; m++) {
				minutes.add(formatter.format(m));
			}
		}
		// bindPickers recomputes every list except years from selectedCalendar, so these lists
		// mainly seed the pickers.
		bindPickers();
	}

	private void clearLists() {
		if (years == null) years = new ArrayList<>();
		if (months == null) months = new ArrayList<>();
		if (days == null) days = new ArrayList<>();
		if (hours == null) hours = new ArrayList<>();
		if (minutes == null) minutes = new ArrayList<>();
		years.clear();
		months.clear();
		days.clear();
		hours.clear();
		minutes.clear();
	}

	/** Sets the year or month; the calendar is lenient, so the day is kept within the new month. */
	private void setKeepingDay(int field, int value) {
		// Moving to day 1 first keeps the lenient calendar from rolling over, since setting
		// February on the 31st would otherwise land in March. The old day is then restored, capped
		// at the new month's length, so the 31st becomes the 28th in a 28-day February.
		int day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		selectedCalendar.set(Calendar.DAY_OF_MONTH, 1);
		selectedCalendar.set(field, value);
		selectedCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
	}

	/**
	 * Each listener writes its field into selectedCalendar and then rebuilds the next lower
	 * picker, passing that picker's current value so it stays selected if it is still in range;
	 * the rebuild then cascades further down.
	 */
	private void setListeners() {
		yearPicker.setOnSelectListener(new BAPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				setKeepingDay(Calendar.YEAR, Integer.parseInt(text));
				updateMonths(formatter.format(selectedCalendar.get(Calendar.MONTH) + 1));
			}
		});
		monthPicker.setOnSelectListener(new BAPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				setKeepingDay(Calendar.MONTH, Integer.parseInt(text) - 1);
				updateDays(formatter.format(selectedCalendar.get(Calendar.DAY_OF_MONTH)));
			}
		});
		dayPicker.setOnSelectListener(new BAPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				// No clamping is needed here, because the day list only holds days that exist in
				// the selected month.
				selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
				updateHours(formatter.format(selectedCalendar.get(Calendar.HOUR_OF_DAY)));
			}
		});
		hourPicker.setOnSelectListener(new BAPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text));
				updateMinutes(formatter.format(selectedCalendar.get(Calendar.MINUTE)));
			}
		});
		minutePicker.setOnSelectListener(new BAPickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				selectedCalendar.set(Calendar.MINUTE, Integer.parseInt(text));
			}
		});
	}

	private void bindPickers() {
		yearPicker.setData(years);
		monthPicker.setData(months);
		dayPicker.setData(days);
		hourPicker.setData(hours);
		minutePicker.setData(minutes);
		// selection
		initDone = false;
		// Clamps the year into startYear..endYear, so a selected year after endYear becomes
		// endYear, while setKeepingDay keeps the day valid.
		setKeepingDay(Calendar.YEAR, Math.max(startYear, Math.min(endYear, selectedCalendar.get(Calendar.YEAR))));
		yearPicker.setSelected(formatter.format(selectedCalendar.get(Calendar.YEAR)));
		// initDone is false during these calls, so none of them animates or schedules the next
		// level; each level is called here in turn instead.
		updateMonths(formatter.format(selectedCalendar.get(Calendar.MONTH) + 1));
		updateDays(formatter.format(selectedCalendar.get(Calendar.DAY_OF_MONTH)));
		updateHours(formatter.format(selectedCalendar.get(Calendar.HOUR_OF_DAY)));
		updateMinutes(formatter.format(selectedCalendar.get(Calendar.MINUTE)));
		initDone = true;
	}

	// animations
	private void animateView(View view) {
		// Fades out and back in while scaling to 1.3 and back over 200 ms, marking a picker whose
		// list was just rebuilt.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				view,
				PropertyValuesHolder.ofFloat("alpha", 1, 0, 1),
				PropertyValuesHolder.ofFloat("scaleX", 1, 1.3f, 1),
				PropertyValuesHolder.ofFloat("scaleY", 1, 1.3f, 1));
		animator.setDuration(200);
		animator.start();
	}

	// scroll月份
	private void updateMonths(String currentMonth) {
		// In the start year months run from startMonth to 12, or to endMonth when start and end
		// share that year; in the end year they run from 1 to endMonth; otherwise all twelve are
		// listed. With start month 3 and end month 7 in one year, the list is 03 to 07.
		months.clear();
		int y = selectedCalendar.get(Calendar.YEAR);
		if (y == startYear) {
			for (int m = startMonth; m <= (y == endYear ? endMonth : 12); m++) {
				months.add(formatter.format(m));
			}
		} else if (y == endYear) {
			for (int m = 1; m <= endMonth; m++) {
				months.add(formatter.format(m));
			}
		} else {
			for (int m = 1; m <= 12; m++) {
				months.add(formatter.format(m));
			}
		}
		// If the previous month falls outside the new range, the first entry is chosen instead,
		// e.g. "01" against a range starting at "03" selects "03". The choice is written into
		// selectedCalendar before the picker shows it.
		int index = months.indexOf(currentMonth);
		if (index == -1) {
			index = 0;
		}
		setKeepingDay(Calendar.MONTH, Integer.parseInt(months.get(index)) - 1);

		monthPicker.setData(months);
		monthPicker.setSelected(index);

		// After setup, the day list is rebuilt 90 ms later from selectedCalendar as it stands
		// then; updateDays and updateHours chain to the next level in the same way.
		if (initDone) {
			animateView(monthPicker);
			monthPicker.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateDays(formatter.format(selectedCalendar.get(Calendar.DAY_OF_MONTH)));
				}
			}, 90);
		}
	}

	// scroll日
	private void updateDays(String currentDay) {
		// Days follow the same three cases, keyed on year and month: from startDay in the start
		// month, ending at endDay only if that is also the end month; 1 to endDay in the end
		// month; otherwise 1 to the month's actual length, e.g. 29 in a leap-year February.
		days.clear();
		int y = selectedCalendar.get(Calendar.YEAR);
		int m = selectedCalendar.get(Calendar.MONTH) + 1;
		if (y == startYear && m == startMonth) {
			for (int d = startDay; d <= ((y == endYear && m == endMonth) ? endDay : selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)); d++) {
				days.add(formatter.format(d));
			}
		} else if (y == endYear && m == endMonth) {
			for (int d = 1; d <= endDay; d++) {
				days.add(formatter.format(d));
			}
		} else {
			for (int d = 1; d <= selectedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
				days.add(formatter.format(d));
			}
		}
		int index = days.indexOf(currentDay);
		if (index == -1) {
			index = 0;
		}
		selectedCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(days.get(index)));
		dayPicker.setData(days);
		dayPicker.setSelected(index);

		if (initDone) {
			animateView(dayPicker);
			dayPicker.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateHours(formatter.format(selectedCalendar.get(Calendar.HOUR_OF_DAY)));
				}
			}, 90);
		}
	}

	// scroll小时
	private void updateHours(String currentHour) {
		// Same three cases as updateDays, keyed on the full date: hours begin at startHour on the
		// start day and stop at endHour on the end day.
		hours.clear();
		int y = selectedCalendar.get(Calendar.YEAR);
		int m = selectedCalendar.get(Calendar.MONTH) + 1;
		int d = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		if (y == startYear && m == startMonth && d == startDay) {
			for (int h = startHour; h <= ((y == endYear && m == endMonth && d == endDay) ? endHour : maxHour); h++) {
				hours.add(formatter.format(h));
			}
		} else if (y == endYear && m == endMonth && d == endDay) {
			for (int h = 0; h <= endHour; h++) {
				hours.add(formatter.format(h));
			}
		} else {
			for (int h = 0; h <= maxHour; h++) {
				hours.add(formatter.format(h));
			}
		}
		int index = hours.indexOf(currentHour);
		if (index == -1) {
			index = 0;
		}
		selectedCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours.get(index)));
		hourPicker.setData(hours);
		hourPicker.setSelected(index);

		if (initDone) {
			animateView(hourPicker);
			hourPicker.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateMinutes(formatter.format(selectedCalendar.get(Calendar.MINUTE)));
				}
			}, 90);
		}
	}

	// scroll分钟
	private void updateMinutes(String currentMinute) {
		// Same pattern, keyed on date and hour; as the last level it animates but schedules
		// nothing further.
		minutes.clear();
		int y = selectedCalendar.get(Calendar.YEAR);
		int m = selectedCalendar.get(Calendar.MONTH) + 1;
		int d = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		int h = selectedCalendar.get(Calendar.HOUR_OF_DAY);
		if (y == startYear && m == startMonth && d == startDay && h == startHour) {
			for (int mm = startMinute; mm <= ((y == endYear && m == endMonth && d == endDay && h == endHour) ? endMinute : maxMinute); mm++) {
				minutes.add(formatter.format(mm));
			}
		} else if (y == endYear && m == endMonth && d == endDay && h == endHour) {
			for (int mm = 0; mm <= endMinute; mm++) {
				minutes.add(formatter.format(mm));
			}
		} else {
			for (int mm = 0; mm <= maxMinute; mm++) {
				minutes.add(formatter.format(mm));
			}
		}
		int index = minutes.indexOf(currentMinute);
		if (index == -1) {
			index = 0;
		}
		selectedCalendar.set(Calendar.MINUTE, Integer.parseInt(minutes.get(index)));
		minutePicker.setData(minutes);
		minutePicker.setSelected(index);

		if (initDone) {
			animateView(minutePicker);
		}
	}

	// listener
	public interface OnDateSelectListener {
		/**
		 * Receives the confirmed selection as text in the selector's format pattern.
		 */
		void onDateSelected(String date);
	}

	////----- helper methods ---------
	public static Date parseDate(String src, String pattern) {
		// Returns null for blank input, and also when parsing fails, after printing the stack
		// trace.
		if (isBlank(src)) {
			return null;
		}

		Date date = null;
		try {
			date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(src);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static String formatDate(Date src, String pattern) {
		// Gives an empty string for a null date instead of throwing.
		return src != null ? new SimpleDateFormat(pattern, Locale.getDefault()).format(src) : "";
	}

	private void initScreenSize(Context context) {
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public static boolean isBlank(String src) {
		// Treats null, the empty string, the text "null" in any letter case, and strings made only
		// of spaces, tabs, CR or LF as blank.
		if (src == null || "".equals(src) || "null".equalsIgnoreCase(src)) return true;
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses with the pattern of this selector's format, falling back to the DATE pattern.
	 * Unparseable input gives null, and the next show then starts from the current time.
	 */
	public void setSelectedDate(String date) {
		Date parsed = parseDate(date, format.pattern);
		this.selectedDate = parsed != null ? parsed : parseDate(date, FORMAT.DATE.pattern);
	}

	/**
	 * Each constant carries the SimpleDateFormat pattern used for output and parsing, and also
	 * decides which pickers initViews hides.
	 */
	public enum FORMAT {
		DATE_TIME("yyyy-MM-dd HH:mm"), DATE("yyyy-MM-dd"), TIME("HH:mm");
		public String pattern;

		FORMAT(String pattern) {
			this.pattern = pattern;
		}
	}
}
