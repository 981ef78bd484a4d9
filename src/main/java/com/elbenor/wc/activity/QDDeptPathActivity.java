/*
 * Shows one or more department paths passed in the "info" extra, as one inflated row per path.
 * Paths are separated by ";" and the levels of a path by "/". Each level is a set of
 * comma-separated fields, and the second field is the name that is shown.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbenor.wc.R;

import unnamed.AppUtil;

public class QDDeptPathActivity extends QDBaseActivity {
    public LinearLayout container_layout;
    public LinearLayout.LayoutParams params;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_path);
        initTitleBar();
        titleBackText.setText(R.string.dept_path);
        container_layout = findViewById(R.id.container_layout);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every row shares these params, which put a 10dp top margin above each row.
        params.setMargins(0, AppUtil.dpToPx(context,10), 0,0);
        String path = getIntent().getStringExtra("info");
        // A string with no ";" is treated as a single path.
        if(path.contains(";")) {
            String paths[] = path.split(";");
            for(String item : paths) {
                addPathItem(item);
            }
        } else {
            addPathItem(path);
        }
    }

    /**
     * Each level needs at least two comma-separated fields, because index 1 is read. For example,
     * "1,Sales/2,East" builds "Sales/East/", which is shown as "Sales/East".
     */
    public final void addPathItem(String path) {
        View item = LayoutInflater.from(context).inflate(R.layout.layout_dept_path, null);
        TextView tv_path = item.findViewById(R.id.tv_path);

        String paths[] = path.split("/");
        StringBuilder builder = new StringBuilder();
        for(String sp : paths) {
            String strs[] = sp.split(",");
            builder.append(strs[1]);
            builder.append("/");
        }
        // Drops the trailing "/" that the loop adds after the last level.
        tv_path.setText(builder.toString().substring(0, builder.length() - 1));
        container_layout.addView(item, params);
    }

}
