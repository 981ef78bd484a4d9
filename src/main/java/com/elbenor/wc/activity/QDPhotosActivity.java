/*
 * Lets the user pick photos from device storage, and videos too unless isOnlyImg is set, in a
 * three-column grid with an album list for switching groups. A CursorLoader queries MediaStore and
 * CameraHelper.loadAlbums groups the rows into albums. The selection, limit, media filter and
 * artwork flag are held in CameraHelper's static fields, which this activity reads and writes.
 * Taps open QDPreviewPhotoActivity (108), return at once when limit is 1, open QDGraffitiActivity
 * (103) or the camera. Results are RESULT_OK with at most a filePath extra, so the chosen photos
 * are read from CameraHelper.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.AlbumItem;
import com.elbenor.wc.entity.Photo;

import unnamed.AlbumAdapter;
import unnamed.CameraHelper;
import unnamed.ItemClickListener;
import unnamed.PhotoAdapter;

/**
 * 功能说明：照片列表界面
 */
public class QDPhotosActivity extends QDBaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, PhotoAdapter.OnPhotoListener {

    private TextView backView;
    private TextView doneView;
    private TextView artworkView;
    private TextView albumNameView;
    private TextView editView;
    private FloatingActionButton cameraButton;
    private RecyclerView listView;
    private LinearLayout albumLayout;
    private ListView albumListView;

    /**
     * Resource format string filled with the selected count and the limit in updateDoneState.
     */
    private String doneTextFormat;
    private boolean fromChat;
    private boolean onlyImage;
    private boolean hasCamera;

    /**
     * Maximum number of selections, default 9, copied into CameraHelper.limit in onCreate.
     */
    private int limit;

    /**
     * Album shown in the grid, sent to the preview; starts at 0 to match the first album that
     * onLoadFinished shows.
     */
    private int albumIndex;

    private PhotoAdapter photoAdapter;
    private AlbumAdapter albumAdapter;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projections = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };
        // media_type 1 and 3 are the MediaStore image and video types; _size>0 drops zero-length
        // entries.
        String selection = onlyImage ? "media_type=? AND _size>0" : "(media_type=? OR media_type=?) AND _size>0";
        String[] selectionArgs = onlyImage ? new String[]{String.valueOf(1)}
                : new String[]{String.valueOf(1), String.valueOf(3)};
        // Queries the external Files table with the newest modified items first.
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"), projections, selection, selectionArgs,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the grid and album list empty.
        if (data == null) {
            return;
        }

        // Rebuilds CameraHelper.albums from the cursor, then fills the grid with the first album
        // item's photos and builds a new album adapter; this needs at least one album item.
        CameraHelper.loadAlbums(context, data);
        photoAdapter.setPhotos(CameraHelper.albums.getAlbumItems().get(0).getPhotoList());
        albumAdapter = new AlbumAdapter(context, CameraHelper.albums.getAlbumItems());
        albumListView.setAdapter(albumAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Leave it blank
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        onlyImage = getIntent().getBooleanExtra("isOnlyImg", false);
        hasCamera = getIntent().getBooleanExtra("isHaveCamera", false);
        fromChat = getIntent().getBooleanExtra("isFromChat", false);
        // Seeds the static CameraHelper state for this pick and clears the artwork flag so it does
        // not carry over from an earlier pick.
        CameraHelper.onlyImage = onlyImage;
        CameraHelper.artworkSelected = false;
        // onLoadFinished uses photoAdapter and albumListView, which are only set later in this
        // method, so this order depends on the loader delivering after onCreate returns.
        getLoaderManager().initLoader(0, null, this);
        bindViews();
        limit = getIntent().getIntExtra("limit", 9);
        CameraHelper.limit = limit;
        photoAdapter = new PhotoAdapter(context, this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(photoAdapter);
        if (!fromChat) {
            artworkView.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        }
        if (hasCamera) {
            cameraButton.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        backView = findViewById(R.id.tv_title_back);
        doneView = findViewById(R.id.tv_title_done);
        listView = findViewById(R.id.lv_list);
        albumLayout = findViewById(R.id.ll_album);
        albumListView = findViewById(R.id.lv_album);
        albumNameView = findViewById(R.id.tv_album_name);
        artworkView = findViewById(R.id.tv_artwork);
        cameraButton = findViewById(R.id.fab_camera);
        editView = findViewById(R.id.tv_edit);

        // bindViews reads onlyImage to pick the album title, so it must run after that extra is
        // read.
        doneTextFormat = context.getResources().getString(R.string.photo_done);
        if (onlyImage) {
            albumNameView.setText(R.string.all_pic);
        } else {
            albumNameView.setText(R.string.all_pic_video);
        }

        backView.setOnClickListener(this);
        albumNameView.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        doneView.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        artworkView.setOnClickListener(this);
        editView.setOnClickListener(this);

        albumListView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Keeps albumIndex in step with the album shown so the preview opens the same
                // list.
                albumIndex = position;
                AlbumItem albumItem = albumAdapter.getItem(position);
                photoAdapter.setPhotos(albumItem.getPhotoList());
                albumLayout.setVisibility(View.GONE);
                albumAdapter.setSelectedIndex(position);
                albumNameView.setText(albumItem.getName());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                onBackPressed();
                break;

            case R.id.tv_album_name:
                if (albumLayout.getVisibility() == View.VISIBLE) {
                    albumLayout.setVisibility(View.GONE);
                } else {
                    albumLayout.setVisibility(View.VISIBLE);
                }
                break;

            // A click on the album panel's container closes it without changing the album.
            case R.id.ll_album:
                albumLayout.setVisibility(View.GONE);
                break;

            case R.id.tv_edit:
                Intent intent = new Intent(context, QDGraffitiActivity.class);
                // The edit view is only visible when exactly one photo is selected (see
                // updateDoneState), so index 0 is that photo.
                intent.putExtra("filePath", CameraHelper.selectedPhotos.get(0).getPath());
                startActivityForResult(intent, 103);
                break;

            case R.id.tv_artwork:
                if (!CameraHelper.artworkSelected) {
                    CameraHelper.artworkSelected = true;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            R.drawable.ic_selector_true_easy_photos, 0);
                } else {
                    CameraHelper.artworkSelected = false;
                    artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                            R.drawable.ic_selector_easy_photos, 0);
                }
                break;

            case R.id.tv_title_done:
                // No extras are attached; the caller gets the selection from
                // CameraHelper.selectedPhotos.
                setResult(RESULT_OK);
                finish();
                break;

            case R.id.fab_camera:
                CameraHelper.openCamera(context);
                break;
        }
    }

    @Override
    public void onPhotoClick(int position) {
        // With a limit of 1, a tap returns RESULT_OK at once without opening the preview.
        if (limit == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(context, QDPreviewPhotoActivity.class);
            intent.putExtra("albumIndex", albumIndex);
            intent.putExtra("position", position);
            intent.putExtra("isFromChat", fromChat);
            startActivityForResult(intent, 108);
        }
    }

    @Override
    public void onSelectionChanged() {
        updateDoneState();
    }

    /**
     * Outside chat only the done view follows the count. From chat, edit is shown only for exactly
     * one selection and the artwork icon is redrawn from CameraHelper.artworkSelected.
     */
    private void updateDoneState() {
        int count = CameraHelper.selectedPhotos.size();
        // For 2 selected with a limit of 9, the format receives (2, 9).
        doneView.setText(String.format(doneTextFormat, count, limit));
        if (!fromChat) {
            if (count == 0) {
                doneView.setVisibility(View.GONE);
            } else {
                doneView.setVisibility(View.VISIBLE);
            }
        } else {
            if (count == 0) {
                doneView.setVisibility(View.GONE);
                editView.setVisibility(View.GONE);
            } else {
                if (count == 1) {
                    editView.setVisibility(View.VISIBLE);
                } else {
                    editView.setVisibility(View.GONE);
                }
                doneView.setVisibility(View.VISIBLE);
            }

            if (!CameraHelper.artworkSelected) {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_selector_easy_photos, 0);
            } else {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_selector_true_easy_photos, 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a confirmed preview the grid and done state are redrawn from CameraHelper's
        // selection.
        if (resultCode == RESULT_OK && requestCode == 108) {
            photoAdapter.refresh();
            updateDoneState();
        } else if (resultCode == RESULT_OK && requestCode == 102) {
            finishWithCameraPhoto();
        } else if (resultCode == RESULT_CANCELED && requestCode == 108) {
            if (!CameraHelper.artworkSelected) {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_selector_easy_photos, 0);
            } else {
                artworkView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                        R.drawable.ic_selector_true_easy_photos, 0);
            }
        } else if (resultCode == RESULT_OK && requestCode == 103) {
            // Passes the edited file's path on as this activity's result; this needs data to be
            // non-null.
            String filePath = data.getStringExtra("filePath");
            Intent intent = new Intent();
            intent.putExtra("filePath", filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Above Android P the path comes from createCameraFilePath, otherwise from getCameraFilePath.
     * The photo is added to the shared selection and its path is also returned as filePath.
     */
    private void finishWithCameraPhoto() {
        String filePath;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            filePath = CameraHelper.createCameraFilePath(context);
        } else {
            filePath = CameraHelper.getCameraFilePath();
        }
        Photo photo = new Photo();
        photo.setPath(filePath);
        CameraHelper.addPhoto(photo);
        Intent intent = new Intent();
        intent.putExtra("filePath", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
