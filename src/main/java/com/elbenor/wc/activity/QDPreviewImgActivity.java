/*
 * Shows the images from the "imgList" extra as a horizontal pager that snaps one image per page,
 * opening at the "position" extra. The adapter calls back into this activity to toggle or hide the
 * fading title bar and to request the action menu for an image. A menu request remembers the
 * image, shows a bottom menu and tries to read a QR code from it, at once for local paths or
 * through Glide on a worker thread for remote ones, adding a recognise item when a code is found.
 * Menu choices then crop or save the image, first downloading a remote image into
 * AppPaths.IMAGE_DIR when no cached copy exists.
 */
package com.elbenor.wc.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.http.QDFileManager;
import com.longchat.base.util.QDUtil;
import com.yalantis.ucrop.UCrop;
import com.elbenor.wc.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.ChooserDialog;
import unnamed.PreviewImgAdapter;
import unnamed.QrCodeEncoder;
import androidx.recyclerview.widget.PagerSnapHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 预览图片的页面
 */
public class QDPreviewImgActivity extends QDBaseActivity implements View.OnClickListener, PreviewImgAdapter.OnImageActionListener {
    private PreviewImgAdapter imageAdapter;
    private ChooserDialog bottomMenu;
    private TextView titleBackButton;
    private int currentPosition;
    /**
     * Image the action menu was last opened for; the QR decode and every menu action act on this
     * value, not on the visible page.
     */
    private String currentImageUrl;
    private View titleBar;
    /**
     * Text decoded from the QR code in currentImageUrl, or empty when none was found; read when
     * the recognise item is picked.
     */
    private String qrCodeResult;
    private PagerSnapHelper snapHelper;
    private RecyclerView lvList;
    private List<String> imageUrls;
    /**
     * When true, images get no action menu at all.
     */
    private boolean isSecret;
    private QDUser user;

    @Override
    public void onClick(View view) {
        // The title bar also has this listener, which makes it consume taps so they don't reach
        // the pager beneath, but only the back button acts on them.
        int id = view.getId();
        if (id == R.id.tv_title_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fullScreen = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_img);
        // Order matters: the views must exist before readIntentExtras sets the title text, and the
        // extras must be read before the adapter is built from imageUrls.
        initViews();
        readIntentExtras();
        initRecyclerView();
        initBottomMenu();
    }

    @SuppressLint("HandlerLeak")
    private void decodeQrCode() {
        // Created on the thread that opens the menu, so handleMessage runs there and can update
        // the menu after the worker thread finishes. A null bitmap, as after a failed load,
        // empties the result and leaves the menu unchanged; a decoded code sets the items to save
        // and recognise.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap == null) {
                    qrCodeResult = "";
                } else {
                    qrCodeResult = QrCodeEncoder.decodeFromBitmap(bitmap);
                }
                if (!TextUtils.isEmpty(qrCodeResult)) {
                    bottomMenu.setItems(
                            getResources().getString(R.string.save_to_mobile),
                            getResources().getString(R.string.recognition_qr_code)
                    );
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                RequestBuilder<Bitmap> future = Glide.with(context).asBitmap();
                future.load(AppUtil.toAbsoluteUrl(currentImageUrl));
                // Glide's blocking get is done on this worker thread because Glide does not allow
                // waiting on the future from the main thread.
                Future f = future.submit();
                try {
                    bitmap = (Bitmap) f.get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        }).start();
    }

    private void hideTitle() {
        // Fades the bar out over 300 ms and marks it GONE only when the fade ends, so it stays
        // drawn while fading.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alphaAnimation.setDuration(300);
        titleBar.startAnimation(alphaAnimation);
    }

    private void initBottomMenu() {
        ChooserDialog.ShareDialogBuilder builder = new ChooserDialog.ShareDialogBuilder();
        builder.setContext(context);
        builder.setItems(
                getResources().getString(R.string.extract_pic_text),
                getResources().getString(R.string.save_to_mobile)
        );
        builder.setCancelable(true);
        builder.setListener(new ChooserDialog.OnPhotoPickListener() {
            /**
             * 菜单列表项点击执行的动作
             * @param item 点击项标签
             * @param position 点击项位置
             */
            @Override
            public void onItemClick(final String item, int position) {
                // Items are matched by their label text rather than by position, because the item
                // list is replaced with different orders and counts depending on whether a QR code
                // was found.
                if (item.equalsIgnoreCase(getResources().getString(R.string.recognition_qr_code))) {
                    handleScanOutcome(qrCodeResult, false);
                } else {
                    // A remote image maps to a local copy in IMAGE_DIR named by the part after the
                    // last slash; an existing copy is used at once, and choosing save then only
                    // shows the success toast.
                    if (currentImageUrl.startsWith("http")) {
                        String filePath = AppPaths.IMAGE_DIR + currentImageUrl.substring(
                                currentImageUrl.lastIndexOf("/") + 1
                        );
                        File file = new File(filePath);
                        if (file.exists()) {
                            if (item.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                                cropImage(filePath);
                            } else {
                                QDUtil.showToast(context, R.string.bitmap_save_success);
                            }
                        } else {
                            // The waiting dialog is dismissed in both the success and failure
                            // callbacks. On success the extract item crops the downloaded file,
                            // while save registers it with the media scanner before the toast; a
                            // failed download closes the dialog without a message.
                            getWaitingDialog().show();
                            QDFileManager.getInstance().downloadFile(
                                    filePath, currentImageUrl,
                                    new QDFileDownLoadCallBack() {
                                        @Override
                                        public void onDownLoadSuccess(String filePath1) {
                                            if (item.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                                                getWaitingDialog().dismiss();
                                                cropImage(filePath1);
                                            } else {
                                                AppUtil.scanMedia(context, new File(filePath1));
                                                getWaitingDialog().dismiss();
                                                QDUtil.showToast(context, R.string.bitmap_save_success);
                                            }
                                        }

                                        @Override
                                        public void onDownLoading(int process) {
                                        }

                                        @Override
                                        public void onDownLoadFailed(String errorMessage) {
                                            getWaitingDialog().dismiss();
                                        }
                                    }
                            );
                        }
                    } else {
                        // Local paths are used directly: extract crops that file and save only
                        // shows the toast.
                        if (item.equalsIgnoreCase(getString(R.string.extract_pic_text))) {
                            cropImage(currentImageUrl);
                        } else {
                            QDUtil.showToast(context, R.string.bitmap_save_success);
                        }
                    }
                }
            }
        });
        bottomMenu = builder.build();
    }

    private void readIntentExtras() {
        // imgList is read as an ArrayList of strings; position defaults to the first image and
        // isSecret to false.
        imageUrls = getIntent().getStringArrayListExtra("imgList");
        currentPosition = getIntent().getIntExtra("position", 0);
        isSecret = getIntent().getBooleanExtra("isSecret", false);
        user = getIntent().getParcelableExtra("user");

        titleBackButton.setText(R.string.str_preview);
    }

    private void initRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
        );
        lvList.setLayoutManager(layoutManager);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(lvList);
        imageAdapter = new PreviewImgAdapter(this.context, imageUrls, this);
        // The user is passed to the adapter only when exactly one image is shown.
        if (imageUrls.size() == 1) {
            imageAdapter.setUser(user);
        }
        lvList.setAdapter(imageAdapter);
        lvList.scrollToPosition(currentPosition);
        lvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // After each scroll state change the snapped page's adapter index becomes
                // currentPosition: a swipe from index 2 to 3 stores 3, while no snapped view or
                // the same page left snapped changes nothing.
                View snapView = snapHelper.findSnapView(layoutManager);
                if (snapView == null) {
                    return;
                }
                int position = layoutManager.getPosition(snapView);
                if (currentPosition == position) {
                    return;
                }
                currentPosition = position;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initViews() {
        titleBackButton = findViewById(R.id.tv_title_back);
        lvList = findViewById(R.id.lv_list);
        titleBar = findViewById(R.id.view_title);
        titleBackButton.setOnClickListener(this);
        titleBar.setOnClickListener(this);
    }

    private void showTitle() {
        // The bar is made visible before the fade starts, since an animation on a GONE view would
        // not be drawn; the end listener sets VISIBLE again.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alphaAnimation.setDuration(300);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.startAnimation(alphaAnimation);
    }

    private void toggleTitle() {
        // A VISIBLE bar is hidden; one that is GONE or INVISIBLE is shown.
        if (titleBar.getVisibility() == View.VISIBLE) {
            hideTitle();
        } else {
            showTitle();
        }
    }

    /**
     * 裁切图片
     * @param originalPath 原图片路径
     */
    private void cropImage(String originalPath) {
        // Output goes to CROP_DIR under a millisecond timestamp with a .png suffix, so repeated
        // crops don't overwrite each other; free-style cropping lets the frame take any aspect
        // ratio, and UCrop's screen is started for a result on this activity.
        Uri sourceUri = Uri.fromFile(new File(originalPath));
        Uri destinationUri = Uri.fromFile(new File(
                AppPaths.CROP_DIR + System.currentTimeMillis() + ".png"
        ));
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        UCrop.of(sourceUri, destinationUri).withOptions(options).start(this);
    }

    @Override
    public void onToggleTitle() {
        toggleTitle();
    }

    /**
     * 显示图片的操作菜单，并尝试识别其中的二维码
     * @param imgUrl 图片路径
     */
    @Override
    public void onImageMenuRequested(String imgUrl) {
        // Secret images return before anything is stored or shown.
        if (isSecret) {
            return;
        }
        currentImageUrl = imgUrl;
        // The menu first offers only save and is widened once a QR code is found: remote images
        // are decoded asynchronously in decodeQrCode, while local paths are decoded here and, on
        // success, get extract, save and recognise.
        bottomMenu.setItems(getResources().getString(R.string.save_to_mobile));
        bottomMenu.show();
        if (imgUrl.startsWith("http")) {
            decodeQrCode();
        } else {
            qrCodeResult = QrCodeEncoder.decodeFromPath(imgUrl);
            if (!TextUtils.isEmpty(qrCodeResult)) {
                bottomMenu.setItems(
                        getResources().getString(R.string.extract_pic_text),
                        getResources().getString(R.string.save_to_mobile),
                        getResources().getString(R.string.recognition_qr_code)
                );
            }
        }
    }

    @Override
    public void onHideTitle() {
        // Hides only a visible bar, so repeated calls don't replay the fade.
        if (titleBar.getVisibility() == View.VISIBLE) {
            hideTitle();
        }
    }
}
