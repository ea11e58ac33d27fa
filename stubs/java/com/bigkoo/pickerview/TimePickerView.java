// Stand-in for the 2.x time picker of com.bigkoo:pickerview, built on Android's DatePickerDialog/TimePickerDialog.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private Context context;
    private Type type;
    private Calendar calendar = Calendar.getInstance();
    private boolean cancelable = true;
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        this.context = context;
        this.type = type;
    }

    public void setTime(Date date) {
        calendar.setTime(date);
    }

    /**
     * Ignored in this stub; the library's wheel picker uses the flag to make its wheels wrap from
     * last value to first.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (type == Type.HOURS_MINS) {
            showTime();
            return;
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                calendar.set(year, month, day);
                // For ALL this stub chains a date dialog into a time dialog, while the library
                // shows one wheel popup.
                if (type == Type.ALL) {
                    showTime();
                } else {
                    select();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        open(dialog);
    }

    private void showTime() {
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                select();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        open(dialog);
    }

    private void open(Dialog dialog) {
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    private void select() {
        if (listener != null) {
            listener.onTimeSelect(calendar.getTime());
        }
    }
}
