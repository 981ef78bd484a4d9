/*
 * Previews photos from one album, or from the current selection, in a horizontally paged list, and
 * lets the user select or deselect the shown photo against the shared CameraHelper selection. The
 * paged list (thumbList) sets currentIndex through snap scrolling, and onThumbSelected can also
 * set it. After each change, refreshState redraws the select icon, the done counter and
 * previewList from CameraHelper.selectedPhotos. Done returns RESULT_OK and keeps the selection,
 * while back returns RESULT_CANCELED after removing the photos added on this screen. Taps and
 * drags reported through PreviewAdapter fade the title and bottom bars in or out.
 */
package com.elbenor.wc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.AlbumItem;
import com.elbenor.wc.entity.Photo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;
import unnamed.PreviewAdapter;
import unnamed.ThumbAdapter;
import androidx.recyclerview.widget.PagerSnapHelper;

public class QDPreviewPhotoActivity extends QDBaseActivity implements View.OnClickListener, ThumbAdapter.OnThumbClickListener, PreviewAdapter.OnPreviewListener {


    public TextView indexText;
    public TextView selectView, artworkView;
    public TextView doneText;
    public RecyclerView thumbList;
    public PagerSnapHelper snapHelper;
    public RecyclerView previewList;
    /**
     * The photos being paged through. currentIndex indexes this list, not
     * CameraHelper.selectedPhotos.
     */
    public List<Photo> photos;
    public String indexFormat;
    public String doneFormat;
    public ThumbAdapter thumbAdapter;
    public PreviewAdapter previewAdapter;
    /**
     * Position of the shown photo in photos. Every redraw reads photos.get(currentIndex), so
     * photos must hold at least one photo.
     */
    public int currentIndex;
    /**
     * Photos added to the CameraHelper selection while this screen is open, kept so that
     * onBackPressed can remove them again. A photo deselected here is taken out of this list too.
     */
    public List<Photo> selectedPhotos;
    public View titleView, bottomView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        // The order matters: initData calls refreshState, which uses previewAdapter from
        // initPreviewList, and initThumbList needs photos and currentIndex from initData.
        initViews();
        initPreviewList();
        initData();
        initThumbList();
        // The original-size toggle is shown only when opened from chat. Its icon mirrors the
        // shared CameraHelper.artworkSelected flag.
        if (getIntent().getBooleanExtra("isFromChat", false)) {
            if (!CameraHelper.artworkSelected) {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
            } else {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
            }
        } else {
            artworkView.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        indexText = findViewById(R.id.tv_title_back);
        doneText = findViewById(R.id.tv_title_done);
        selectView = findViewById(R.id.tv_select);
        thumbList = findViewById(R.id.lv_list);
        previewList = findViewById(R.id.lv_preview);
        titleView = findViewById(R.id.view_title);
        bottomView = findViewById(R.id.view_bottom);
        artworkView = findViewById(R.id.tv_artwork);
        indexFormat = context.getString(R.string.index_of_size);
        doneFormat = context.getResources().getString(R.string.photo_done);
        selectedPhotos = new ArrayList<>();
        indexText.setOnClickListener(this);
        selectView.setOnClickListener(this);
        doneText.setOnClickListener(this);
        titleView.setOnClickListener(this);
        bottomView.setOnClickListener(this);
        artworkView.setOnClickListener(this);
    }

    public final void initData() {
        // -1 means no album was given. Then photos is a copy of CameraHelper.selectedPhotos, so
        // selection changes leave the list being previewed alone.
        int position = getIntent().getIntExtra("albumIndex", -1);
        if (position == -1) {
            photos = new ArrayList<>(CameraHelper.selectedPhotos);
        } else {
            photos = CameraHelper.album.getAlbumItems().get(position).getPhotoList();
        }
        // The photo to open first, defaulting to the first one. It is not range-checked, so the
        // caller must pass a valid index into photos.
        currentIndex = getIntent().getIntExtra("position", 0);
        // The index is shown 1-based: opening position 2 of 5 photos formats 3 and 5.
        indexText.setText(String.format(indexFormat, currentIndex + 1, photos.size()));
        refreshState();
    }

    public final void initPreviewList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        previewList.setLayoutManager(layoutManager);
        previewAdapter = new PreviewAdapter(context, this);
        previewList.setAdapter(previewAdapter);
    }

    public final void initThumbList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each fling stop on a single photo, and its findSnapView later
        // reports which photo is showing.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(thumbList);
        thumbAdapter = new ThumbAdapter(context, photos, this);
        thumbList.setAdapter(thumbAdapter);
        // Jumps without animation to the photo the screen was opened with, so that it appears
        // first.
        thumbList.scrollToPosition(currentIndex);
        thumbList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The snapped view is read on every scroll-state change. Null means nothing is
                // laid out to snap to yet.
                View snapView = snapHelper.findSnapView(layoutManager);
                if (snapView == null) {
                    return;
                }
                int pos = layoutManager.getPosition(snapView);
                // Several state changes fire per swipe, so an unchanged position returns early
                // instead of redrawing.
                if (currentIndex == pos) {
                    return;
                }
                currentIndex = pos;
                indexText.setText(String.format(indexFormat, currentIndex + 1, photos.size()));
                refreshState();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // titleView and bottomView have listeners but no case here, so clicks on them do nothing.
        switch (v.getId()) {
            case R.id.tv_title_back:
                onBackPressed();
                break;
            case R.id.tv_title_done:
                // Done keeps the CameraHelper selection as edited here and reports RESULT_OK.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_artwork:
                // The flag lives in CameraHelper, so the choice outlasts this screen. The icon is
                // swapped to match the new value.
                if (CameraHelper.artworkSelected) {
                    CameraHelper.artworkSelected = false;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
                } else {
                    CameraHelper.artworkSelected = true;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);

                }
                break;

            case R.id.tv_select:
                // Membership is checked against the shared selection, so a photo picked before
                // this screen opened can be deselected here too.
                if (CameraHelper.selectedPhotos.contains(photos.get(currentIndex))) {
                    selectedPhotos.remove(photos.get(currentIndex));
                    CameraHelper.removePhoto(photos.get(currentIndex));
                } else {
                    selectedPhotos.add(photos.get(currentIndex));
                    // A non-zero result is shown as the limit message with the limit. The return
                    // skips refreshState, so the select icon and counter are not redrawn.
                    if (CameraHelper.addPhoto(photos.get(currentIndex)) != 0) {
                        String text;
                        if (CameraHelper.useAltLimitText) {
                            text = context.getResources().getString(R.string.over_photo_limit1);
                        } else {
                            text = context.getResources().getString(R.string.over_photo_limit);
                        }
                        QDUtil.showToast(context, String.format(text,
                                String.valueOf(CameraHelper.limit)));
                        return;
                    }
                }
                refreshState();
        }
    }

    @Override
    public void onBackPressed() {
        // Undoes only this screen's additions: each photo in selectedPhotos is removed from
        // CameraHelper. Deselections made here are not restored.
        if (selectedPhotos.size() != 0) {
            for (Photo photo : selectedPhotos) {
                CameraHelper.removePhoto(photo);
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * hide title and bottom view
     */
    public final void hideChrome() {
        // One animation object is shared by the three views so they fade together. The listener
        // sets them GONE at the end because an AlphaAnimation without fillAfter leaves views at
        // full opacity once it finishes.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                previewList.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(300);
        titleView.startAnimation(animation);
        bottomView.startAnimation(animation);
        previewList.startAnimation(animation);
    }

    /**
     * show title and bottom view
     */
    public final void showChrome() {
        // previewList fades in with the bars but stays visible only when something is selected,
        // the same rule refreshState applies.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleView.setVisibility(View.VISIBLE);
                bottomView.setVisibility(View.VISIBLE);
                if (CameraHelper.selectedPhotos.size() != 0) {
                    previewList.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setDuration(300);
        titleView.startAnimation(animation);
        bottomView.startAnimation(animation);
        previewList.startAnimation(animation);
    }

    @Override
    public void onThumbSelected(int position) {
        // position indexes CameraHelper.selectedPhotos, not photos. A photo picked in another
        // album is not in photos, so a tap on it leaves the shown photo as it is.
        Photo photo = CameraHelper.selectedPhotos.get(position);
        if (!photos.contains(photo)) {
            return;
        }
        // Moves the pager to that photo's place in photos. When the smooth scroll settles,
        // onScrollStateChanged finds currentIndex already equal and returns early.
        currentIndex = photos.indexOf(photo);
        thumbList.smoothScrollToPosition(currentIndex);
        indexText.setText(String.format(indexFormat, currentIndex + 1, photos.size()));
        refreshState();
    }

    public final void toggleChrome() {
        // bottomView's visibility stands for both bars, since hideChrome and showChrome always
        // change them together.
        if (bottomView.getVisibility() == View.VISIBLE) {
            hideChrome();
        } else {
            showChrome();
        }
    }

    @Override
    public void onPreviewTap() {
        toggleChrome();
    }

    @Override
    public void onPreviewDrag() {
        // A drag only ever hides the bars. Showing them again needs a tap.
        if (bottomView.getVisibility() == View.VISIBLE) {
            hideChrome();
        }
    }

    public final void refreshState() {
        // The icon reflects membership in the shared selection, not in the local selectedPhotos
        // list.
        if (CameraHelper.selectedPhotos.contains(photos.get(currentIndex))) {
            selectView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_true_easy_photos, 0);
        } else {
            selectView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_selector_easy_photos, 0);
        }
        // For example, 3 selected with a limit of 9 formats 3 and 9.
        doneText.setText(String.format(doneFormat, CameraHelper.selectedPhotos.size(), CameraHelper.limit));
        int index;
        if (CameraHelper.selectedPhotos.size() != 0) {
            doneText.setVisibility(View.VISIBLE);
            // The strip is shown only while the title bar is visible, so a refresh made with the
            // bars hidden keeps it hidden.
            if (titleView.getVisibility() == View.VISIBLE) {
                previewList.setVisibility(View.VISIBLE);
            }
            // index is -1 when the shown photo is not selected. It is still passed to the adapter,
            // but no scroll is attempted.
            index = CameraHelper.selectedPhotos.indexOf(photos.get(currentIndex));
            previewAdapter.setSelectedPosition(index);
            if (index != -1) {
                previewList.smoothScrollToPosition(index);
            }
        } else {
            // With nothing selected, the counter and the strip are hidden whatever the state of
            // the bars.
            doneText.setVisibility(View.GONE);
            previewList.setVisibility(View.GONE);
        }
    }
}
