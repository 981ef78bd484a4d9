/*
 * Coordinates three sources for the clock-in screen. The server's sign records for today are
 * loaded once in onCreate into records. The AMap location client starts only after location
 * permission is granted and forwards each good fix to clockFragment.setLocation. The fragment
 * reports new clock-ins back through addClockRecord. records is the array the adapter shows, kept
 * newest first, and both loadRecords and addClockRecord replace it with a new array instead of
 * changing it in place.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.manager.QDSignManager;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.adapter.QDSelfRecordAdapter;
import com.elbenor.wc.fragment.QDClockFragment;

import unnamed.DateUtil;
import unnamed.ItemClickListener;
import unnamed.PermissionHelper;

/**
 * Clock-in: hosts QDClockFragment, feeds it the phone's position, and lists today's records, to
 * which the fragment adds each new clock-in.
 */
public class QDClockActivity extends QDBaseActivity {

    public QDClockFragment clockFragment;
    public AMapLocationClient locationClient;
    public QDSelfRecordAdapter adapter;
    /**
     * Starts as an empty array so that addClockRecord can prepend to it even before loadRecords
     * returns.
     */
    public JsonArray records = new JsonArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        initTitleBar();
        titleNameText.setText(R.string.clock_in);
        titleRightText.setText(R.string.sign_detail);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QDSignDetailActivity.class);
                // today() gives eight digits: year, then month, then day.
                intent.putExtra("date", today());
                intent.putExtra("userId", QDLoginInfo.getInstance().getUserId());
                startActivity(intent);
            }
        });

        ListView listView = findViewById(R.id.lv_list);
        adapter = new QDSelfRecordAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                JsonObject record = adapter.getItem(position);
                Intent intent = new Intent(context, QDSignSingleDetailActivity.class);
                intent.putExtra("signId", record.get("id").getAsString());
                // A record without is_new counts as false.
                intent.putExtra("isNew", record.has("is_new") && record.get("is_new").getAsBoolean());
                startActivity(intent);
            }
        });

        clockFragment = new QDClockFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, clockFragment).commit();
        // Records load before the permission request, so the list fills even if location is
        // refused.
        loadRecords();
        PermissionHelper.requestLocation(context, new QDResultCallBack() {
            @Override
            public void onSuccess(Object result) {
                startLocation();
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, getString(R.string.location_failed, error));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // locationClient is null when permission was refused, because startLocation never ran.
            locationClient.onDestroy();
        }
    }

    public String today() {
        return DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
    }

    public void loadRecords() {
        QDSignManager.getInstance().getSignRecordList(today(), QDLoginInfo.getInstance().getUserId(), false, new QDResultCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                JsonArray array = JsonParser.parseString(result).getAsJsonArray();
                // An empty reply leaves the current list as it is; otherwise only the first
                // element's sign_list is read.
                if (array.size() > 0) {
                    // Newest first, as addClockRecord adds them.
                    JsonArray list = array.get(0).getAsJsonObject().getAsJsonArray("sign_list");
                    records = new JsonArray();
                    // Copies the list in reverse: a server list [a, b, c] becomes [c, b, a].
                    for (int i = list.size() - 1; i >= 0; i--) {
                        records.add(list.get(i));
                    }
                    adapter.setData(records);
                }
            }

            @Override
            public void onError(String error) {
                QDUtil.showToast(context, error);
            }
        });
    }

    public void startLocation() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        // The address is requested because it is the fallback text for the area.
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A fix with a non-zero error code is shown as a toast and not passed on, so the
                // fragment keeps its previous location.
                if (location.getErrorCode() != 0) {
                    QDUtil.showToast(context, getString(R.string.location_failed, location.getErrorInfo()));
                    return;
                }
                // The point-of-interest name is used when present; when it is empty, the full
                // address is used instead.
                String area = TextUtils.isEmpty(location.getPoiName()) ? location.getAddress() : location.getPoiName();
                clockFragment.setLocation(location.getLatitude(), location.getLongitude(), area, true);
            }
        });
        locationClient.startLocation();
    }

    /**
     * Called by the fragment after a clock-in was recorded; time in milliseconds.
     */
    public void addClockRecord(String id, long time, String area, String note, boolean isNew) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        // Converts milliseconds to whole seconds by integer division; for example, 90500 ms is
        // stored as 90.
        record.addProperty("create_time", time / 1000);
        record.addProperty("area", area);
        record.addProperty("note", note);
        record.addProperty("is_new", isNew);
        // Builds a new array with the new record first and then the existing records, which keeps
        // the list newest first.
        JsonArray list = new JsonArray();
        list.add(record);
        list.addAll(records);
        records = list;
        adapter.setData(records);
    }
}
