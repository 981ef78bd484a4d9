/*
 * Shows a card with a QR code for the logged-in user, or for the group passed in the "group"
 * extra, and lets the user save the card as an image or send it to a contact. onCreate fills in
 * the name, avatar and caption and encodes a JSON object with app, id, name and avatar into a 200
 * by 200 QR bitmap. The title's right icon opens a two-item chooser whose pick goes to
 * onShareOptionSelected. That method renders the card view to a file under AppPaths.imageDir, then
 * either passes the file to AppUtil.scanMedia or hands its path to QDSelectContactActivity.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.longchat.base.bean.QDGroup;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import java.io.File;

import unnamed.AppPaths;
import unnamed.AppUtil;
import unnamed.AvatarLoader;
import unnamed.ChooserDialog;
import unnamed.QrCodeEncoder;
import unnamed.SingleClickListener;
import com.google.gson.JsonObject;

public class QDQrcodeActivity extends QDBaseActivity {


    public ImageView iconView;
    public ImageView qrCodeView;
    public TextView nameView;
    public TextView infoView;
    public QDGroup group;
    public ChooserDialog shareDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        initTitleBar();
        initViews();

        initShareDialog();

        group = (QDGroup) getIntent().getSerializableExtra("group");
        // The "app" property tells the two kinds of card apart: 1 for a user card and 3 for a
        // group card, with the same id, name and avatar keys in both.
        JsonObject jsonNode = new JsonObject();
        if (group == null) {
            titleBackText.setText(R.string.self_card);
            infoView.setText(R.string.qr_code_info);
            nameView.setText(QDLoginInfo.getInstance().getUserName());
            AvatarLoader.getInstance().loadUserAvatar(context,
                    QDLoginInfo.getInstance().getUserId(),
                    QDLoginInfo.getInstance().getUserName(),
                    QDLoginInfo.getInstance().getUserIcon(),
                    iconView);
            jsonNode.addProperty("app", 1);
            jsonNode.addProperty("id", QDLoginInfo.getInstance().getUserId());
            jsonNode.addProperty("name", QDLoginInfo.getInstance().getUserName());
            jsonNode.addProperty("avatar", QDLoginInfo.getInstance().getUserIcon());
        } else {
            titleBackText.setText(R.string.group_qr_code);
            infoView.setText(R.string.qr_code_group_info);
            nameView.setText(group.getName());
            AvatarLoader.getInstance().loadGroupAvatar(context, group.getIcon(), iconView);
            jsonNode.addProperty("app", 3);
            jsonNode.addProperty("id", group.getId());
            jsonNode.addProperty("name", group.getName());
            jsonNode.addProperty("avatar", group.getIcon());
        }
        titleRightIcon.setVisibility(View.VISIBLE);
        titleRightIcon.setImageResource(R.mipmap.ic_title_more);
        Bitmap bit = QrCodeEncoder.createQrCode(jsonNode.toString(), 200, 200, null);
        qrCodeView.setImageBitmap(bit);
        titleRightIcon.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                shareDialog.showDialog();
            }
        });

    }

    public final void initShareDialog() {

        ChooserDialog.ShareDialogBuilder shareDialogBuilder = new ChooserDialog.ShareDialogBuilder();
        shareDialogBuilder.setContext(context);
        // Item order fixes the positions that onShareOptionSelected tests: 0 saves, and any other
        // position shares.
        shareDialogBuilder.setItems(getResources().getString(R.string.save_to_mobile), getResources().getString(R.string.str_share));
        shareDialogBuilder.setCancelable(true);
        shareDialogBuilder.setOnPickListener(new ChooserDialog.OnPhotoPickListener() {
            @Override
            public void onPick(String value, int position) {
                onShareOptionSelected(position);
            }
        });
        shareDialog = shareDialogBuilder.build();
    }

    public void onShareOptionSelected(int position) {
        String path;
        // The file name is built from the card owner's (user or group) id, name and icon file
        // name. With no icon it ends in ".png".
        String iconPath = group == null ? QDLoginInfo.getInstance().getUserIcon() : group.getIcon();
        String owner = group == null ? QDLoginInfo.getInstance().getUserId() + "_" + QDLoginInfo.getInstance().getUserName()
                : "group_" + group.getId() + "_" + group.getName();
        // For a group with id 7, name Team and icon path x/y/a.jpg, path is imageDir +
        // "group_7_Team_a.jpg". With no slash in the icon path, lastIndexOf gives -1 and the whole
        // string is used.
        if (!TextUtils.isEmpty(iconPath)) {
            String fileName = iconPath.substring(iconPath.lastIndexOf("/") + 1);
            path = AppPaths.imageDir + owner + "_" + fileName;
        } else {
            path = AppPaths.imageDir + owner + ".png";
        }
        File imageFile = new File(path);
        // An existing file with that name is reused as it is, so the card is rendered only when
        // the file is missing.
        if (position == 0) {
            if (!imageFile.exists()) {
                AppUtil.saveBitmap(copyViewToBitmap(findViewById(R.id.cl_user_info)), path);
            }
            // Scanning and the success toast happen even when the file already existed and nothing
            // was written.
            AppUtil.scanMedia(context, imageFile);
            QDUtil.showToast(context, R.string.bitmap_save_success);
        } else {
            if (!imageFile.exists()) {
                AppUtil.saveBitmap(copyViewToBitmap(findViewById(R.id.cl_user_info)), path);
            }
            // Sharing passes the file's path as filePath with selectMode 1003 and leaves the
            // sending to the picker screen.
            Intent intent = new Intent(context, QDSelectContactActivity.class);
            intent.putExtra("selectMode", 1003);
            intent.putExtra("filePath", path);
            startActivity(intent);
        }
    }

    public final void initViews() {
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);
        infoView = findViewById(R.id.tv_info);
        qrCodeView = findViewById(R.id.iv_qrcode);
    }


    /**
     * Draws the view at its measured size, so it must already be laid out. A width or height of 0
     * makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public final Bitmap copyViewToBitmap(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        Log.d("1111", "copyByCanvas: width=" + width + ",height=" + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        canvas.save();
        return bitmap;
    }


}
