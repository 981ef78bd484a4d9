/*
 * Clock-in screen. It shows today's date, a ticking clock and a map of the position given to
 * setLocation, and it gates the sign button on distance from the chosen clock group.
 * loadClockGroups fetches the groups and takes the first one. loadTodayRecord then chooses the
 * clock-in or clock-out label, and updateSignState enables the button only when a location is
 * known and lies within the group's limit. sign posts a record and reports it to the host
 * QDClockActivity. The group can be switched through QDSignGroupActivity. A one-thread scheduler
 * updates the time every second until onDestroy.
 */
package com.elbenor.wc.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDBaseEntity;
import com.longchat.base.http.QDGson;
import com.longchat.base.manager.QDSignManager;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.activity.QDClockActivity;
import com.elbenor.wc.activity.QDSignGroupActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.DateUtil;

public class QDClockFragment extends QDBaseFragment {

    /**
     * Id of currentGroup. It is sent with record queries and sign requests, and is the key for the
     * stored clock-off time.
     */
    public String groupId;
    public JsonObject currentGroup;
    /**
     * Index into groups. The default of 0 matches the group loadClockGroups picks first.
     */
    public int selectedIndex;
    public String areaName;
    public double longitude;
    /**
     * A latitude of zero is treated as "no location yet" by initMap and updateSignState.
     */
    public double latitude;
    public boolean locationFixed;

    public View rootView;

    public AMap  aMap;
    public TextureMapView mapView;
    public TextView tvDate, tvWeek, tvGroup, tvClock, tvLocation, tvTime;
    public LinearLayout signLayout;

    public Calendar today;
    public ScheduledExecutorService clockScheduler;

    /**
     * Stays null until the groups load, and the group picker ignores taps until then.
     */
    public JsonArray groups;
    /**
     * When true, the button calls onAlreadySignedIn instead of sign, and updateSignState shows the
     * sign-out background whatever the distance.
     */
    public boolean isSignedIn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_clock, null);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDate = view.findViewById(R.id.tv_date);
        tvWeek = view.findViewById(R.id.tv_week);
        tvGroup = view.findViewById(R.id.tv_group);
        tvClock = view.findViewById(R.id.tv_clock);
        tvLocation = view.findViewById(R.id.tv_location);
        TextView tvClockHelp = view.findViewById(R.id.tv_help);
        mapView = view.findViewById(R.id.map_view);
        tvTime = view.findViewById(R.id.tv_time);
        signLayout = view.findViewById(R.id.layout_sign);
        // Disabled until updateSignState finds the user within range.
        signLayout.setEnabled(false);

        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSignedIn) {
                    onAlreadySignedIn();
                } else {
                    sign();
                }
            }
        });

        tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groups == null) {
                    return;
                }

                Intent intent = new Intent(context, QDSignGroupActivity.class);
                intent.putExtra("index", selectedIndex);
                // The picker receives the whole group array as JSON plus the current index, and
                // returns the chosen index.
                intent.putExtra("info", QDGson.getGson().toJson(groups));
                startActivityForResult(intent, 10000);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results for request 10000 are handled. Picking the same index again does not
        // reload anything.
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            if (data != null) {
                int selectedIndex = data.getIntExtra("index", 0);

                if (this.selectedIndex != selectedIndex) {
                    this.selectedIndex = selectedIndex;
                    this.currentGroup = groups.get(this.selectedIndex).getAsJsonObject();
                    this.groupId = currentGroup.get("id").getAsString();

                    tvGroup.setText(currentGroup.get("name").getAsString());

                    // Reloads today's record for the new group, which also refreshes the label and
                    // the button state.
                    loadTodayRecord();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // TextureMapView needs its lifecycle forwarded. onCreate is called here, and the resume,
        // pause, save and destroy overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        // Captured once here. The date label and the record query both use this value.
        today = Calendar.getInstance();

        if (!isSignedIn) {
            loadClockGroups();
        }
        initMap();
        initDateAndTimer();
    }

    @SuppressLint("StringFormatMatches")
    public final void initDateAndTimer() {

        String week = "";
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to one
        // weekday label.
        switch (today.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                week = "周日";
                break;
            case 2:
                week = "周一";
                break;
            case 3:
                week = "周二";
                break;
            case 4:
                week = "周三";
                break;
            case 5:
                week = "周四";
                break;
            case 6:
                week = "周五";
                break;
            case 7:
                week = "周六";
                break;
        }

        // One is added because Calendar.MONTH is zero-based.
        tvDate.setText(String.format(getResources().getString(R.string.sign_date), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)));
        tvWeek.setText(week);

        clockScheduler = Executors.newScheduledThreadPool(1);
        // An initial delay of 0 shows the time at once, and the clock then ticks every second on
        // the pool thread.
        clockScheduler.scheduleAtFixedRate(clockTicker, 0, 1, TimeUnit.SECONDS);
    }

    public Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            // TextView updates must happen on the main thread, so each tick posts the new time
            // back to the activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String time = DateUtil.format(System.currentTimeMillis(), "HH:mm:ss");
                    tvTime.setText(time);
                }
            });
        }
    };

    public void initMap() {
        aMap = mapView.getMap();

        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        // setLocation can arrive before the map exists. In that case it only stores the position,
        // and this call draws it.
        if (latitude != 0 && longitude != 0) {
            showLocationOnMap();
        }
    }

    public final void loadClockGroups() {
        QDSignManager.getInstance().getClockGroupList(new QDResultCallBack<QDBaseEntity>() {
            @Override
            public void onSuccess(QDBaseEntity result) {

                // Compares the server time with the device time. A gap of more than 5 × 60 × 1000
                // = 300000 ms in either direction shows a warning with the server time and stops
                // there. Groups are then left unset and the button stays disabled. For example, a
                // server 6 minutes ahead gives 360000 > 300000.
                if (Math.abs(result.getTime() - System.currentTimeMillis()) > 5 * 60 * 1000) {
                    tvLocation.setText(String.format(getResources().getString(R.string.time_offset_too_large), DateUtil.format(result.getTime(), "yyyy-MM-dd HH:mm:ss")));
                    return;
                }

                // Status 1 is treated as success. An empty array leaves currentGroup null, so the
                // button stays disabled.
                if (result.getStatus() == 1) {
                    groups = (JsonArray) result.getData();
                    if (groups.size() == 0) {
                        return;
                    }

                    currentGroup = groups.get(0).getAsJsonObject();
                    groupId = currentGroup.get("id").getAsString();

                    loadTodayRecord();

                    tvGroup.setText(currentGroup.get("name").getAsString());
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    /**
     * Stores the position and area name. The map is redrawn now if it already exists; otherwise
     * initMap draws it.
     */
    public void setLocation(double latitude, double longitude, String area, boolean fixed) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.areaName = area;
        this.locationFixed = fixed;

        if (aMap != null) {
            showLocationOnMap();
        }
    }

    public final void loadTodayRecord() {
        // The day is sent as eight digits in yyyyMMdd form.
        String date = DateUtil.format(today.getTimeInMillis(), "yyyyMMdd");
        QDSignManager.getInstance().getGroupRecordList(groupId, date, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject node = QDGson.getGson().fromJson(result, JsonObject.class);

                // An empty list means no record today and shows the clock-in label; any record
                // shows clock-out. sign later compares this label text to decide what to do.
                if (node.getAsJsonArray("list").size() == 0) {
                    tvClock.setText(R.string.clock_in);
                } else {
                    tvClock.setText(R.string.clock_out);
                }

                updateSignState();
            }

            @Override
            public void onError(String error) {
                tvClock.setText(R.string.clock_in);
                updateSignState();
            }
        });
    }

    /**
     * The action follows the label. Clock-in stores a time for the group. Clock-out goes ahead
     * only if more than 60 × 1000 = 60000 ms have passed since the stored time. For example, a
     * stored time 40 s ago gives 40000 ≤ 60000, so a warning shows instead.
     */
    public final void sign() {

        // Disabled while a request is pending. Every exit path below re-enables it.
        signLayout.setEnabled(false);

        // Saved so onError can restore the label after "signing" has replaced it.
        final String textClock = tvClock.getText().toString();
        if (textClock.equalsIgnoreCase(getResources().getString(R.string.clock_in))) {
            AppUtil.saveClockOffTime(context, groupId);
        } else if (textClock.equalsIgnoreCase(getResources().getString(R.string.clock_out))) {
            long last = AppUtil.getClockOffTime(context, groupId);

            if ((System.currentTimeMillis() - last) > 60 * 1000) {
                AppUtil.saveClockOffTime(context, groupId);
            } else {
                QDUtil.showToast(context, R.string.warn_clock_off);
                signLayout.setEnabled(true);
                return;
            }
        }


        tvClock.setText(R.string.sign_signing);

        Map<String, Object> params = new HashMap<>();
        params.put("group_id", groupId);
        params.put("user_id", QDLoginInfo.getInstance().getUserId());
        params.put("user_name", QDLoginInfo.getInstance().getUserName());
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        params.put("area", areaName);
        // The server receives the group, the user, the coordinates, the area name and an empty
        // note.
        params.put("note", "");

        QDSignManager.getInstance().recordAdd(params, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonObject node = QDGson.getGson().fromJson(result, JsonObject.class);
                signLayout.setEnabled(true);

                tvClock.setText(R.string.clock_out);
                // The host may be gone by the time the callback arrives. It must be a
                // QDClockActivity to accept the new record.
                if (getActivity() != null) {
                    ((QDClockActivity)getActivity()).addClockRecord(node.get("id").getAsString(), System.currentTimeMillis(), areaName, "", false);
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
                signLayout.setEnabled(true);
                tvClock.setText(textClock);
            }
        });
    }

    public final void showLocationOnMap() {
        // Clearing first leaves only one marker. The camera then centres on the position at zoom
        // 16.
        aMap.clear();

        LatLng latLng = new LatLng(latitude, longitude);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        MarkerOptions options = new MarkerOptions().position(latLng).draggable(false);
        aMap.addMarker(options);
        // A new position re-checks whether the button may be used.
        updateSignState();
    }

    /**
     * Does nothing until latitude is nonzero, and nothing while neither signed in nor holding a
     * group. AMapUtils returns the distance in metres. The limit is 50 m unless the group has an
     * "area_limit". For example, 30 m with no limit enables the button, while a limit of 20 shows
     * "too far".
     */
    public final void updateSignState() {
        if (latitude != 0) {
            if (isSignedIn) {
                signLayout.setBackgroundResource(R.drawable.bg_sign_out_round);
                signLayout.setEnabled(true);
            } else if (currentGroup != null) {
                LatLng currentPoint = new LatLng(latitude, longitude);
                LatLng groupPoint = new LatLng(currentGroup.get("latitude").getAsDouble(), currentGroup.get("longitude").getAsDouble());
                float distance = AMapUtils.calculateLineDistance(currentPoint, groupPoint);
                float setDistance = 50f;

                if (currentGroup.has("area_limit")) {
                    setDistance = currentGroup.get("area_limit").getAsFloat();
                }

                if (distance > setDistance) {
                    tvLocation.setText(R.string.distance_too_far);
                    signLayout.setBackgroundResource(R.drawable.bg_sign_round_unfocus);
                    signLayout.setEnabled(false);
                } else {
                    signLayout.setBackgroundResource(R.drawable.bg_sign_round);
                    signLayout.setEnabled(true);
                    tvLocation.setText(areaName);
                    tvLocation.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_current_location, 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the map and then stops the clock ticks, so no more UI updates get posted.
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }

        if (clockScheduler != null && !clockScheduler.isShutdown()) {
            clockScheduler.shutdownNow();
            clockScheduler = null;
        }
    }

    /**
     * Called instead of sign when isSignedIn is true. It currently does nothing.
     */
    public void onAlreadySignedIn() {
    }
}
