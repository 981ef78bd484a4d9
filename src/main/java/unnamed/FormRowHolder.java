package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.elbenor.wc.R;

/**
 * Looks up the views of one form row (layout layout_form_row, included by the settings and form
 * screens): icon, title, hint, value, a red dot, check mark, switch and arrows. The screens name the
 * same view in several ways, so the aliases below point at the same objects.
 */
public class FormRowHolder {

    public TextView titleText;
    public TextView title;
    public TextView titleView;
    public TextView formTitle;
    public TextView label;
    public TextView labelView;
    public TextView textView;

    public TextView hintText;
    public TextView hintView;

    public TextView valueText;
    public TextView valueView;
    public TextView statusView;
    public View contentLayout;
    public View contentView;

    public ImageView iconView;
    public ImageView icon;
    public ImageView checkIcon;

    public Switch switchView;
    public Switch switchButton;
    public Switch toggle;

    public ImageView arrowView;
    public ImageView arrow;
    public ImageView arrowImage;
    public ImageView goImage;
    public View indicatorView;
    public ImageView subArrow;

    public View divider;

    public FormRowHolder(View itemView) {
        titleText = itemView.findViewById(R.id.tv_row_title);
        title = titleText;
        titleView = titleText;
        formTitle = titleText;
        label = titleText;
        labelView = titleText;
        textView = titleText;

        hintText = itemView.findViewById(R.id.tv_row_hint);
        hintView = hintText;

        valueText = itemView.findViewById(R.id.tv_row_value);
        valueView = valueText;
        statusView = valueText;
        contentLayout = itemView.findViewById(R.id.ll_row_content);
        contentView = contentLayout;

        iconView = itemView.findViewById(R.id.iv_row_icon);
        icon = iconView;
        checkIcon = itemView.findViewById(R.id.iv_row_check);

        switchView = itemView.findViewById(R.id.switch_row);
        switchButton = switchView;
        toggle = switchView;

        arrowView = itemView.findViewById(R.id.iv_row_arrow);
        arrow = arrowView;
        arrowImage = arrowView;
        goImage = arrowView;
        indicatorView = itemView.findViewById(R.id.view_row_indicator);
        subArrow = itemView.findViewById(R.id.iv_row_sub_arrow);

        divider = itemView.findViewById(R.id.view_row_divider);
    }
}
