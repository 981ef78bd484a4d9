package com.elbenor.wc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.longchat.base.bean.QDMessage;
import com.elbenor.wc.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CloudSelection;
import unnamed.ItemClickListener;

/**
 * Entry of the cloud pickers: the personal or the company cloud. With "message" a folder is picked
 * to save that chat file into; with "isMulti" files are picked to send into the chat kept in
 * CloudSelectHolder. The folder screens post "finishCloud" when done, which closes this one too.
 */
public class QDCloudSelectActivity extends QDBaseActivity {

    public QDMessage message;
    public boolean isMulti;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        initTitleBar();
        findViewById(R.id.view_search).setVisibility(View.GONE);

        message = getIntent().getParcelableExtra("message");
        isMulti = getIntent().getBooleanExtra("isMulti", false);
        titleNameText.setText(message != null ? R.string.save_to_cloud : R.string.me_cloud);
        if (isMulti) {
            // A new pick starts empty.
            CloudSelection.selected.clear();
            CloudSelection.clouds.clear();
        }

        final String[] names = {getString(R.string.cloud_personal), getString(R.string.cloud_company)};
        ListView listView = findViewById(R.id.lv_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Type 0 is the personal root, 1 the list of company roots.
                Intent intent = new Intent(context, QDCloudDetailActivity.class);
                intent.putExtra("title", names[position]);
                intent.putExtra("type", position);
                intent.putExtra("isMulti", isMulti);
                intent.putExtra("message", message);
                startActivity(intent);
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinishActivity(String finish) {
        if (finish.equalsIgnoreCase("finishCloud")) {
            finish();
        }
    }
}
