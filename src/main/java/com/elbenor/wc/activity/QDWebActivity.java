/*
 * Hosts a single QDWebFragment built from the intent's webUrl, info and accArticle extras, and
 * forwards back presses to it so the fragment decides what back does.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;

import com.longchat.base.model.QDAccHistoryModel;
import com.elbenor.wc.R;
import com.elbenor.wc.fragment.QDWebFragment;

import androidx.fragment.app.FragmentTransaction;

public class QDWebActivity extends QDBaseActivity {
    public QDWebFragment webFragment;

    @Override
    public void onBackPressed() {
        webFragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String url = getIntent().getStringExtra("webUrl");
        String info = getIntent().getStringExtra("info");
        QDAccHistoryModel article = (QDAccHistoryModel) getIntent().getSerializableExtra("accArticle");
        // Looking the fragment up by its class-name tag reuses an instance the fragment manager
        // restored, and the isAdded check keeps it from being added twice.
        webFragment = (QDWebFragment) getSupportFragmentManager().findFragmentByTag(QDWebFragment.class.getName());
        if (webFragment == null) {
            webFragment = QDWebFragment.newInstance(url, info, article);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!webFragment.isAdded()) {
            fragmentTransaction.add(R.id.fl_container_layout, webFragment, webFragment.getClass().getName());
        }
        fragmentTransaction.commit();
    }
}
