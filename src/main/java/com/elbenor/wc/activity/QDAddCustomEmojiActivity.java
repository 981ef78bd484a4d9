/*
 * Manages the user's custom emoji grid: it loads the stored list from QDEmojiDao, adds one image
 * from the photo picker, and in edit mode lets the user select emojis to move to the front or
 * delete. Grid position 0 opens the picker rather than holding an emoji, which is why counts taken
 * from the adapter subtract one. Edit mode is not kept in a flag; the bottom bar's visibility,
 * VISIBLE or GONE, is the state read by the click handlers and by the back key. hasChanged records
 * any database change, so leaving the screen after one reports RESULT_OK to the caller.
 */
package com.elbenor.wc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longchat.base.database.QDEmojiDao;
import com.elbenor.wc.R;
import com.elbenor.wc.entity.Photo;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;
import unnamed.EmojiAdapter;
import unnamed.ItemClickListener;
import unnamed.SingleClickListener;

/**
 * 添加自定义表情
 */
public class QDAddCustomEmojiActivity extends QDBaseActivity {
    // 数据列表
    public GridView gridView;
    // 底部栏目
    public RelativeLayout bottomLayout;
    // 置顶
    public TextView moveToFrontView;
    // 删除
    public TextView deleteView;

    // 适配器
    public EmojiAdapter emojiAdapter;
    // 选定的表情列表
    public List<String> selectedEmojis;
    // 是否有改变
    public boolean hasChanged;

    /**
     * 退出编辑状态
     */
    public final void resetEditMode() {
        // 重置标题
        titleBackText.setText(getString(R.string.add_custom_emoji, "" + (emojiAdapter.getCount() - 1)));
        // 清除选定的表情
        selectedEmojis.clear();
        // 退出选择模式
        emojiAdapter.setEditMode(0);
        // 隐藏底部栏目
        bottomLayout.setVisibility(View.GONE);
        // 取消 完成 按钮显示成 编辑
        titleRightText.setText(R.string.str_edit);
        // 置顶按钮颜色变灰
        moveToFrontView.setTextColor(Color.parseColor("#99333333"));
        // 删除按钮颜色变灰
        deleteView.setTextColor(Color.parseColor("#99333333"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_emoji);
        // 初始化标题栏
        initTitleBar();
        // 数据列表
        gridView = findViewById(R.id.grid_view);
        // 底部栏目
        bottomLayout = findViewById(R.id.layout_bottom);
        // 置顶
        moveToFrontView = findViewById(R.id.tv_move_to_front);
        // 删除
        deleteView = findViewById(R.id.tv_del);

        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText(R.string.str_edit);

        // 初始化选定的表情列表
        selectedEmojis = new ArrayList<>();
        // 从数据库取出表情列表
        final List<String> emojis = QDEmojiDao.getInstance().getAllEmoji();
        // The first title counts the stored list directly; later titles use the adapter count
        // minus one, so 5 stored emojis give an adapter count of 6 and still show 5.
        titleBackText.setText(getString(R.string.add_custom_emoji, "" + emojis.size()));

        // selectedEmojis is handed to the adapter here and then changed in place by the click
        // handler and by resetEditMode.
        emojiAdapter = new EmojiAdapter(context, emojis, selectedEmojis);
        gridView.setAdapter(emojiAdapter);

        // 设置表情点击事件
        gridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 opens the photo picker for a single image, with request code 103,
                // which onActivityResult checks.
                if (i == 0) {
                    Intent intent = new Intent(context, QDPhotosActivity.class);
                    intent.putExtra("isHaveCamera", true);
                    intent.putExtra("isOnlyImg", true);
                    intent.putExtra("limit", 1);
                    startActivityForResult(intent, 103);
                } else {
                    // 编辑状态下，才允许选择表情 选择表情
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        String emoji = emojiAdapter.getItem(i);

                        // 如果表情已经选定，再次点击为取消选定
                        if (selectedEmojis.contains(emoji)) {
                            selectedEmojis.remove(emoji);
                        } else {
                            selectedEmojis.add(emoji);
                        }
                        titleBackText.setText(getString(R.string.had_selected_emoji, "" + selectedEmojis.size()));
                        // 刷新列表
                        emojiAdapter.notifyDataSetChanged();

                        // 未选择任何表情
                        if (selectedEmojis.size() == 0) {
                            // With nothing selected both buttons are greyed; their handlers also
                            // return early on an empty selection.
                            moveToFrontView.setTextColor(Color.parseColor("#99333333"));
                            deleteView.setTextColor(Color.parseColor("#99333333"));
                        } else {
                            moveToFrontView.setTextColor(Color.parseColor("#333333"));
                            deleteView.setTextColor(Color.parseColor("#FF0909"));
                        }
                    }
                }
            }
        });

        // 编辑
        titleRightText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 现在为非编辑状态
                if (bottomLayout.getVisibility() == View.GONE) {
                    titleBackText.setText(getString(R.string.had_selected_emoji, "" + selectedEmojis.size()));
                    // 显示编辑底部
                    bottomLayout.setVisibility(View.VISIBLE);
                    // 显示完成按钮
                    titleRightText.setText(R.string.str_complete);
                    // 设置为选择模式并刷新
                    emojiAdapter.setEditMode(1);
                    // The grid is redrawn so it reflects edit mode 1.
                    emojiAdapter.notifyDataSetChanged();
                } else {
                    // 编辑模式，点击完成按钮，重置编辑模式
                    resetEditMode();
                }
            }
        });

        // 置顶表情
        moveToFrontView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 未选择任何表情
                if (selectedEmojis.size() <= 0) {
                    // An empty selection leaves the database, hasChanged and edit mode untouched.
                    return;
                }
                hasChanged = true;
                // Selected emojis get a new time in the database, and the adapter is told the
                // stored list changed before resetEditMode sets the title from the adapter's
                // count.
                QDEmojiDao.getInstance().updateEmojiTime(selectedEmojis);
                emojiAdapter.notifyEmojisChanged();
                resetEditMode();
            }
        });

        // 删除表情
        deleteView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 未选择任何表情
                if (selectedEmojis.size() <= 0) {
                    return;
                }
                hasChanged = true;
                // The deletion is stored first, then the adapter is notified and edit mode is
                // reset, so the title count is taken after the change.
                QDEmojiDao.getInstance().deleteEmoji(selectedEmojis);
                emojiAdapter.notifyEmojisChanged();
                resetEditMode();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass, so a cancelled picker or another request code changes nothing.
        if (resultCode == RESULT_OK && requestCode == 103) {
            hasChanged = true;
            // 更新数据库
            List<Photo> photos = CameraHelper.resultPhotos;
            // The picker was limited to one image, so only the first photo from the shared
            // CameraHelper.resultPhotos is used.
            QDEmojiDao.getInstance().insertEmoji(photos.get(0).getPath());
            // 添加表情
            emojiAdapter.addEmoji(photos.get(0).getPath());
            // 更新表情数量
            titleBackText.setText(getString(R.string.add_custom_emoji, "" + (emojiAdapter.getCount() - 1)));
        }
    }

    @Override
    public void onBackPressed() {
        // 现在为编辑状态
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            // While editing, back only leaves edit mode and keeps the screen open.
            resetEditMode();
        } else {
            // 通知上层 表情已更新
            if (hasChanged) {
                // The result is set before finish so the caller sees RESULT_OK; with no change,
                // normal back handling runs instead.
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }
}
