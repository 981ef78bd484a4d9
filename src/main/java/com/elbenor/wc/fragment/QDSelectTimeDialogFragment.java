/*
 * Shows the day's 48 half-hour slots in a grid and lets the user toggle any slot not in
 * bookedSlots. newInstance copies the preselected slots, so toggling never changes the caller's
 * list, while the booked list is kept as given. On confirm, the picks are reported through
 * OnTimeSelectedListener and the dialog closes. With nothing picked, confirm shows a warning and
 * the dialog stays open.
 */
package com.elbenor.wc.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's half-hour slots of a meeting room ("0930~1000"): booked ones can't be picked, the
 * picked ones come back in ascending order.
 */
public class QDSelectTimeDialogFragment extends DialogFragment {
    public interface OnTimeSelectedListener {
        void onTimeSelected(List<String> times);
    }

    /**
     * Slot strings have the "HHmm~HHmm" form built in onCreateView; a booked entry matches only if
     * it is written exactly that way.
     */
    public List<String> bookedSlots;
    public List<String> selectedSlots;
    public List<String> allSlots;
    public String date;
    public String title;
    public OnTimeSelectedListener onTimeSelectedListener;

    public static QDSelectTimeDialogFragment newInstance(List<String> bookedSlots, List<String> selectedSlots,
                                                         String date, String title) {
        QDSelectTimeDialogFragment fragment = new QDSelectTimeDialogFragment();
        fragment.bookedSlots = bookedSlots;
        // Copied so that taps here leave the caller's list as it was.
        fragment.selectedSlots = new ArrayList<>(selectedSlots);
        fragment.date = date;
        fragment.title = title;
        return fragment;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.onTimeSelectedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        allSlots = new ArrayList<>();
        // Each hour adds two slots, 48 in all. Hour 9 gives "0900~0930" and "0930~1000", and hour
        // 23 ends with "2330~2400".
        for (int hour = 0; hour < 24; hour++) {
            String h = hour < 10 ? "0" + hour : "" + hour;
            String next = hour + 1 < 10 ? "0" + (hour + 1) : "" + (hour + 1);
            allSlots.add(h + "00~" + h + "30");
            allSlots.add(h + "30~" + next + "00");
        }
        View view = inflater.inflate(R.layout.dialog_select_time, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(date + " " + title);
        GridView gridView = view.findViewById(R.id.gv_time);
        final SlotAdapter adapter = new SlotAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String slot = allSlots.get(position);
                // Taps on booked slots are ignored. For others, remove returns false when the slot
                // is absent, so a tap adds it, and a second tap removes it.
                if (bookedSlots.contains(slot)) {
                    return;
                }
                if (!selectedSlots.remove(slot)) {
                    selectedSlots.add(slot);
                }
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedSlots.isEmpty()) {
                    QDUtil.showToast(getContext(), R.string.book_time_warn);
                    return;
                }
                List<String> times = new ArrayList<>();
                // Walking allSlots instead of selectedSlots gives ascending order whatever the tap
                // order. Taps on 1030~1100 and then 0930~1000 report 0930~1000 first, and a
                // preselected string matching no slot is dropped.
                for (String slot : allSlots) {
                    if (selectedSlots.contains(slot)) {
                        times.add(slot);
                    }
                }
                if (onTimeSelectedListener != null) {
                    onTimeSelectedListener.onTimeSelected(times);
                }
                dismiss();
            }
        });
        return view;
    }

    public class SlotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return allSlots.size();
        }

        @Override
        public String getItem(int position) {
            return allSlots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused views can be cast, because this adapter only ever creates TextViews.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                textView.setPadding(8, 16, 8, 16);
                textView.setGravity(android.view.Gravity.CENTER);
            }
            String slot = getItem(position);
            // "0930~1000" splits into "09", "30~10" and "00", and shows as "09:30~10:00".
            textView.setText(slot.substring(0, 2) + ":" + slot.substring(2, 7) + ":" + slot.substring(7));
            // Booked is checked first, so a preselected slot that is also booked is drawn as
            // booked.
            if (bookedSlots.contains(slot)) {
                textView.setBackgroundColor(Color.LTGRAY);
                textView.setTextColor(Color.GRAY);
            } else if (selectedSlots.contains(slot)) {
                textView.setBackgroundColor(Color.parseColor("#2E7BE6"));
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.DKGRAY);
            }
            return textView;
        }
    }
}
