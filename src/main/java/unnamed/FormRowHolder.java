/*
 * Finds each view of one form row once, by id, and stores it in several public fields. Aliases
 * hold the same object, so setting text or visibility through any alias changes the same view. A
 * row layout that lacks an id leaves that field and all its aliases null, so callers must check
 * before use.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of one form row (layout item_form_row, included by the settings and form
 * screens): title, hint, value, right icon, check mark, switch and arrows. The screens name the
 * same view in several ways, so the aliases below point at the same objects.
 */
public class FormRowHolder {

    /**
     * Every field in this group points to the title view.
     */
    public TextView titleText;
    public TextView title;
    public TextView titleView;
    public TextView formTitle;
    public TextView label;
    public TextView labelView;
    public TextView textView;

    public TextView hintText;
    public TextView hintView;

    /**
     * statusView is the same view as the value, so a status and a value cannot be shown at once.
     */
    public TextView valueText;
    public TextView valueView;
    public TextView statusView;
    public View contentLayout;
    public View contentView;

    public ImageView iconView;
    public ImageView icon;
    /**
     * Found separately from iconView, so the two are different views.
     */
    public ImageView checkIcon;

    public Switch switchView;
    public Switch switchButton;
    public Switch toggle;

    /**
     * These five fields all hold the main arrow, and subArrow alone holds its own view.
     */
    public ImageView arrowView;
    public ImageView arrow;
    public ImageView arrowImage;
    public ImageView goImage;
    public ImageView indicatorView;
    public ImageView subArrow;

    public View divider;

    /**
     * findViewById gives null for an id the row does not contain.
     */
    public FormRowHolder(View itemView) {
        titleText = itemView.findViewById(R.id.tv_form_title);
        title = titleText;
        titleView = titleText;
        formTitle = titleText;
        label = titleText;
        labelView = titleText;
        textView = titleText;

        hintText = itemView.findViewById(R.id.tv_form_hint);
        hintView = hintText;

        // One lookup feeds all three value aliases.
        valueText = itemView.findViewById(R.id.tv_form_value);
        valueView = valueText;
        statusView = valueText;
        contentLayout = itemView.findViewById(R.id.ll_form_content);
        contentView = contentLayout;

        iconView = itemView.findViewById(R.id.iv_form_icon);
        icon = iconView;
        // The check mark has its own id and no alias.
        checkIcon = itemView.findViewById(R.id.iv_form_check);

        // switchButton and toggle below are the same Switch.
        switchView = itemView.findViewById(R.id.sw_form);
        switchButton = switchView;
        toggle = switchView;

        arrowView = itemView.findViewById(R.id.iv_form_arrow);
        arrow = arrowView;
        arrowImage = arrowView;
        goImage = arrowView;
        indicatorView = arrowView;
        // A second arrow with its own id, not an alias of arrowView.
        subArrow = itemView.findViewById(R.id.iv_form_sub_arrow);

        // The divider has no alias.
        divider = itemView.findViewById(R.id.view_form_divider);
    }
}
