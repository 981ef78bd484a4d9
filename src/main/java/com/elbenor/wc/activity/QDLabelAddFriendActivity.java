/*
 * Sets the labels attached to one friend. loadLabels fetches every label and adds each to the
 * lower flow, marking as selected those whose titles the caller passed in. Tapping a label toggles
 * it in selectedLabels and restyles it. refreshSelectedLabels redraws the upper flow from
 * selectedLabels, ending with a free-text input for a new label. Saving adds the typed text as an
 * extra label when it is new, sends the whole selection for the intent's userId to the friend
 * manager, and returns the selected titles to the caller. The click handlers and callbacks share
 * state through the two title lists.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDLabel;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtil;
import unnamed.SingleClickListener;

public class QDLabelAddFriendActivity extends QDBaseActivity {

    public FlowLayout selectedLabelFlow;
    public FlowLayout allLabelFlow;
    public EditText newLabelInput;

    /**
     * A single LayoutParams instance is shared by the input and every label view, so each one is
     * sized to its own content.
     */
    public LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    /**
     * selectedLabels holds the chosen titles in display order; allLabels holds every title the
     * server returned.
     */
    public List<String> selectedLabels;
    public List<String> allLabels;

    /**
     * These are the titles already on the friend when the screen opened; they are read only to
     * preselect labels.
     */
    public List<String> labelTitles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_add_friend);

        initTitleBar();
        titleBackText.setText(R.string.add_label);

        selectedLabelFlow = findViewById(R.id.fl_container);
        allLabelFlow = findViewById(R.id.fl_container_layout);

        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_save);

        labelTitles = getIntent().getStringArrayListExtra("labelTitleList");

        selectedLabels = new ArrayList<>();
        allLabels = new ArrayList<>();

        // The input is created here but is first placed in the flow by refreshSelectedLabels,
        // which runs only after the labels load. Until then the upper flow stays empty.
        initNewLabelInput();
        loadLabels();

        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String inputStr = newLabelInput.getText().toString();
                // The typed text is skipped when it is blank, matches any loaded label title, or
                // is already selected. For example, typing the name of an existing label neither
                // duplicates it nor selects it.
                if (!TextUtils.isEmpty(inputStr) && !allLabels.contains(inputStr) && !selectedLabels.contains(inputStr)) {
                    selectedLabels.add(inputStr);
                }
                getWaitingDialog().show();
                // The callback is raw, so success receives a plain Object, which is ignored.
                QDClient.getInstance().getFriendManager().setFriendLabels(getIntent().getStringExtra("userId"), selectedLabels, new QDResultCallBack() {
                    @Override
                    public void onError(String errMsg) {
                        getWaitingDialog().dismiss();
                        QDUtil.showToast(context, errMsg);
                    }

                    @Override
                    public void onSuccess(Object entity) {
                        getWaitingDialog().dismiss();
                        Intent intent = new Intent();
                        // The returned list includes the typed label when it was added above.
                        intent.putStringArrayListExtra("labelTitleList", (ArrayList<String>) selectedLabels);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        });
    }

    public final void initNewLabelInput() {
        newLabelInput = new EditText(context);
        newLabelInput.setHint(R.string.enter_label);
        newLabelInput.setHintTextColor(getResources().getColor(R.color.colorTextGray));
        newLabelInput.setTextSize(14);
        newLabelInput.setTextColor(getResources().getColor(R.color.colorTextNormal));
        newLabelInput.setBackgroundResource(R.drawable.bg_label_edit);
        // The padding is 10dp horizontally and 3dp vertically, converted to pixels, the same as
        // createLabelView, so the input lines up with the label chips.
        newLabelInput.setPadding(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 3), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 3));
        newLabelInput.setLayoutParams(wrapContentParams);
    }

    public final void loadLabels() {
        QDClient.getInstance().getFriendManager().getLabelList(new QDResultCallBack<List<QDLabel>>() {
            @Override
            public void onSuccess(List<QDLabel> labels) {
                // Titles found in labelTitles are added to selectedLabels in the server's order,
                // so the upper flow shows preselected labels in that order rather than the
                // caller's.
                for (final QDLabel label : labels) {
                    final TextView labelView = createLabelView(label.getTitle());
                    if (labelTitles.contains(label.getTitle())) {
                        selectedLabels.add(label.getTitle());
                        labelView.setBackgroundResource(R.drawable.bg_label_select);
                        labelView.setTextColor(Color.parseColor("#55b936"));
                    } else {
                        labelView.setBackgroundResource(R.drawable.bg_label_normal);
                        labelView.setTextColor(getResources().getColor(R.color.colorTextNormal));
                    }
                    // Every title is recorded whatever its selection state; the save check uses
                    // this list to tell new text from an existing label.
                    allLabels.add(label.getTitle());

                    labelView.setOnClickListener(new SingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // The toggle works on the title string: remove(Object) drops the first
                            // equal entry, and add appends, so a reselected label moves to the end
                            // of the upper flow.
                            if (selectedLabels.contains(label.getTitle())) {
                                selectedLabels.remove(label.getTitle());
                                labelView.setBackgroundResource(R.drawable.bg_label_normal);
                                labelView.setTextColor(getResources().getColor(R.color.colorTextNormal));
                            } else {
                                selectedLabels.add(label.getTitle());
                                labelView.setBackgroundResource(R.drawable.bg_label_select);
                                labelView.setTextColor(Color.parseColor("#55b936"));
                            }
                            // The upper flow is rebuilt on every toggle so it mirrors
                            // selectedLabels, while the tapped lower view is only restyled in
                            // place.
                            refreshSelectedLabels();
                        }
                    });

                    allLabelFlow.addView(labelView);
                }
                // A single redraw after the loop shows the preselected labels followed by the
                // input.
                refreshSelectedLabels();
            }

            @Override
            public void onError(String errMsg) {
                QDUtil.showToast(context, errMsg);
                // Hiding save on failure leaves no way to send a selection built without the label
                // list.
                titleRightText.setVisibility(View.GONE);
            }
        });
    }

    public final void refreshSelectedLabels() {
        // Clearing first also detaches newLabelInput, which must have no parent before it can be
        // added again at the end.
        selectedLabelFlow.removeAllViews();

        for (String labelStr : selectedLabels) {
            TextView labelView = createLabelView(labelStr);
            labelView.setBackgroundResource(R.drawable.bg_label_select);
            labelView.setTextColor(Color.parseColor("#55b936"));
            selectedLabelFlow.addView(labelView);
        }

        // the input for a new label always stays last
        selectedLabelFlow.addView(newLabelInput);
    }

    /**
     * Builds an unstyled chip; callers set the background and text colour to show the selected or
     * normal state.
     */
    public final TextView createLabelView(String labelStr) {
        TextView labelView = new TextView(context);
        labelView.setTextSize(14);
        labelView.setText(labelStr);
        labelView.setPadding(AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 3), AppUtil.dpToPx(context, 10), AppUtil.dpToPx(context, 3));
        labelView.setLayoutParams(wrapContentParams);
        return labelView;
    }
}
