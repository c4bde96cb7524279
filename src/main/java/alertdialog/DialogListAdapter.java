/*
 * Builds the rows of a dialog list, each with an optional icon, a title, an optional subtitle and
 * a selector widget. The constructor used picks the mode: the multi-choice one stores only an
 * OnMultiChoiceClickListener and the single-choice one only an OnClickListener, and getView
 * derives check box or radio button rows from which listener is set. A tap flips the
 * DialogListItem's checked flag, updates the widget, mirrors the state into checkedStates and
 * notifies the listener with the dialog given to setDialog. selectedIndex carries the current
 * single choice between taps and binds, so a new pick can uncheck the old row.
 */
package alertdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.widget.dialog.R;
import vclick.drawable.ClickDrawable;

import java.lang.ref.WeakReference;
import java.util.List;

public class DialogListAdapter extends BaseAdapter {

    /**
     * Weak so the adapter does not keep the context alive; getView tolerates it being cleared by
     * skipping the screen-size check and the click background.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private DialogInterface.OnClickListener singleClickListener;
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    /**
     * -1 means no single-choice row is selected; set by a tap on a new row and by binding any row
     * whose item is already checked.
     */
    private int selectedIndex = -1;
    /**
     * Caller-supplied array indexed by position; only multi-choice taps write to it, and a
     * position outside its length is skipped.
     */
    private boolean[] checkedStates;
    /**
     * Elements are cast to DialogListItem in getView, so every entry must be one.
     */
    private List items;
    private int itemPaddingBottom = 0;
    /**
     * Holds a dimension resource id, not pixels; getView converts it with getDimensionPixelSize2
     * when setting a single-line row's minimum height.
     */
    private int singleLineMinHeight = 0;

    /**
     * Stays null until setDialog runs; every click path calls get() on it to pass the dialog to
     * the listener.
     */
    private WeakReference<Dialog> dialogRef = null;

    /**
     * Multi-choice mode: singleClickListener stays null, so getView treats rows as check box rows
     * when multiChoiceListener is non-null.
     */
    public DialogListAdapter(Context context, List items, boolean[] checkedStates,
                             DialogInterface.OnMultiChoiceClickListener multiChoiceListener) {

        // Reads the single-line minimum height attribute from the VDialog styleable with the alert
        // style as default, falling back to the library dimen id; the TypedArray is recycled right
        // after the read.
        TypedArray arr = context.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        singleLineMinHeight = arr.getResourceId(R.styleable.VDialog_dialogListItemSingleMinHeight,
                R.dimen.torviria_dialog_list_item_singleline_min_height);
        arr.recycle();

        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.checkedStates = checkedStates;
        this.multiChoiceListener = multiChoiceListener;
        initPaddingBottom(context);
    }


    /**
     * Single-choice mode: multiChoiceListener stays null, so rows get radio buttons when
     * singleClickListener is non-null.
     */
    public DialogListAdapter(Context context, List items,
                             DialogInterface.OnClickListener singleClickListener) {

        TypedArray arr = context.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        singleLineMinHeight = arr.getResourceId(R.styleable.VDialog_dialogListItemSingleMinHeight,
                R.dimen.torviria_dialog_list_item_singleline_min_height);
        arr.recycle();

        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.singleClickListener = singleClickListener;
        initPaddingBottom(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // With a null listener passed to either constructor both flags are false, so rows show no
        // selector widget and taps do nothing.
        final boolean singleChoice = singleClickListener != null && multiChoiceListener == null;
        final boolean multiChoice = singleClickListener == null && multiChoiceListener != null;
        Context context = contextRef.get();
        // 屏幕尺寸变化时不复用convertView
        if (convertView != null) {
            if (context != null) {
                Configuration mConfiguration = context.getResources().getConfiguration();
                String screenInfo = mConfiguration.screenWidthDp + "-" + mConfiguration.screenHeightDp;
                if (!screenInfo.equals((String) convertView.getTag(R.id.torviria_vdialog_multiline_view_tag))) {
                    convertView.setTag(R.id.torviria_vdialog_multiline_view_tag, screenInfo);
                    convertView = null;
                }
            }
        }
        ViewHolder holder = null;
        if (null == convertView) {
            // Inflated without a parent; everything below through setTag runs only for new rows,
            // while reused rows take their subviews from the holder.
            convertView = inflater.inflate(R.layout.torviria_dialog_list_item_multitype_rom14_0, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.list_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.list_main_item);
            TextStyleUtils.applyTextStyle(holder.titleView);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.list_sub_item);
            holder.dividerView = convertView.findViewById(R.id.divider);
            TextStyleUtils.applyTextStyle(holder.subtitleView);
            if (context != null) {
                ClickDrawable clickDrawable = null;
                // Click background: the default ClickDrawable on new OS builds, the rom15 selector
                // color on older builds whose merged ROM version is at least 15, and the default
                // again below that.
                if (OsVersionHelper.isNewOs()) {
                    clickDrawable = new ClickDrawable(context);
                } else {
                    if (RomVersionUtils.getMergedRomVersion(context) >= 15) {
                        clickDrawable = new ClickDrawable(context, context.getResources().getColor(R.color.torviria_dialog_item_background_selector_color_rom15_0));
                    } else {
                        clickDrawable = new ClickDrawable(context);
                    }
                }
                convertView.setBackground(clickDrawable);
            }
            // Forces the icon to a square of the multi-type icon size, overriding the layout's own
            // width and height.
            ViewGroup.LayoutParams layoutParams = holder.icon.getLayoutParams();
            int imageWidth = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_dialog_multi_type_icon_size);
            layoutParams.height = imageWidth;
            layoutParams.width = imageWidth;
            holder.icon.setLayoutParams(layoutParams);

            LinearLayout selectLayout = (LinearLayout) convertView.findViewById(R.id.list_select_item_container);
            // Exactly one selector widget is added per new row; it is not clickable and hidden
            // from accessibility so the row view handles taps and reports the checked state
            // itself.
            if (multiChoice) {
                CheckBoxFactory factory = CheckBoxFactory.create(context, 0);
                CheckBox checkBox = (CheckBox) factory.getView();
                checkBox.setVerticalScrollBarEnabled(false);
                checkBox.setId(R.id.list_select_item_container_checkbox);
                checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                checkBox.setClickable(false);
                checkBox.setGravity(Gravity.CENTER);
                selectLayout.addView(checkBox);
                // When the factory says the widget needs wrap content, the container is shrunk to
                // WRAP_CONTENT on both axes to fit it.
                if (factory.needsWrapContent(checkBox)) {
                    ViewGroup.LayoutParams selectLayoutParams = selectLayout.getLayoutParams();
                    selectLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectLayout.setLayoutParams(selectLayoutParams);
                }
                holder.checkBox = (CheckBox) checkBox;
            } else if (singleChoice) {
                RadioButtonFactory factory = RadioButtonFactory.create(context);
                RadioButton child = (RadioButton) factory.getView();
                child.setVerticalScrollBarEnabled(false);
                child.setId(R.id.list_select_item_container_radiobtn);
                child.setClickable(false);
                child.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                selectLayout.addView(child);
                if (factory.needsWrapContent(child)) {
                    ViewGroup.LayoutParams selectLayoutParams = selectLayout.getLayoutParams();
                    selectLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    selectLayout.setLayoutParams(selectLayoutParams);
                }
                holder.radioButton = (RadioButton) child;
            }

            // The holder is the view's untagged tag; the screen-size string uses a keyed tag, so
            // the two do not overwrite each other.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener is set on each bind because it captures this position and item; a
        // reused view would otherwise act on the row it showed before.
        final DialogListItem item = (DialogListItem) items.get(position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Multi-choice tap toggles the item, pushes the new state to the check box and
                // checkedStates, notifies the listener, then rebuilds the accessibility delegate
                // since the old one captured the previous state.
                if (multiChoice) {  //多选
                    item.setChecked(!item.isChecked());
                    View childView = view.findViewById(R.id.list_select_item_container_checkbox);
                    if (childView instanceof CheckBox) {
                        ((CheckBox) childView).setChecked(item.isChecked());
                    }
                    if (null != checkedStates) {
                        if (position >= 0 && position < checkedStates.length) {
                            checkedStates[position] = item.isChecked();
                        }
                    }

                    multiChoiceListener.onClick((android.content.DialogInterface) dialogRef.get(), position, item.isChecked());
                    setItemAccessibilityDelegate(view, item.isChecked(), null, item.getTitle(), item.getSubtitle());

                } else if (singleChoice) {  //单选
                    // Tapping the row already selected only re-notifies the listener; the radio
                    // stays checked and no state changes.
                    if (position == selectedIndex) { // 已选
                        singleClickListener.onClick((android.content.DialogInterface) dialogRef.get(), position);
                    } else { // 新选
                        // A row other than selectedIndex is expected to be unchecked, so the
                        // toggle checks it.
                        item.setChecked(!item.isChecked());
                        View childView = view.findViewById(R.id.list_select_item_container_radiobtn);
                        if (childView instanceof RadioButton) {
                            ((RadioButton) childView).setChecked(item.isChecked());
                        }

                        // Unchecks the previous pick in the model, then finds its on-screen view
                        // by child index: with selectedIndex 7 and first visible position 5 the
                        // child is 2. If that row is scrolled off, getChildAt returns null and
                        // only the model changes, and the next bind shows it unchecked.
                        if (selectedIndex != -1) { // 之前已有选中
                            DialogListItem unSelItem = (DialogListItem) items.get(selectedIndex);
                            unSelItem.setChecked(!unSelItem.isChecked());

                            int unSelChildIndex = selectedIndex;
                            if (parent instanceof AdapterView) {
                                unSelChildIndex -= ((AdapterView<?>) parent).getFirstVisiblePosition();
                            }
                            View unSelView = parent.getChildAt(unSelChildIndex);
                            if (unSelView != null) {
                                View unSelChildView = unSelView.findViewById(R.id.list_select_item_container_radiobtn);
                                if (unSelChildView instanceof RadioButton) {
                                    ((RadioButton) unSelChildView).setChecked(unSelItem.isChecked());
                                }
                            }
                        }

                        // selectedIndex is moved before the listener runs, so code in the listener
                        // that rebinds rows sees the new selection.
                        selectedIndex = position;
                        singleClickListener.onClick((android.content.DialogInterface) dialogRef.get(), position);
                        setItemAccessibilityDelegate(view, item.isChecked(), RadioButton.class.getName(), item.getTitle(), item.getSubtitle());
                    }
                }
            }
        });

        // Rows without an icon hide it with GONE so the title moves into its space.
        if (item.getIcon() != null) {
            holder.icon.setImageDrawable(item.getIcon());
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.titleView.setText(item.getTitle());
        TextView itemTitle = holder.titleView;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemTitle.getLayoutParams();
        // Title-only rows center the title vertically, restore font padding, drop the bottom
        // padding and get the single-line minimum height; rows with a subtitle undo the centering
        // and pad the title by itemPaddingBottom above the subtitle.
        if (TextUtils.isEmpty(item.getSubtitle())) {
            itemTitle.setIncludeFontPadding(true);
            itemTitle.setPadding(itemTitle.getPaddingLeft(), itemTitle.getPaddingTop(), itemTitle.getPaddingRight(), 0);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.subtitleView.setVisibility(View.GONE);
            convertView.setMinimumHeight(ResourceUtils.getDimensionPixelSize2(context, singleLineMinHeight));
        } else {
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            itemTitle.setIncludeFontPadding(false);
            itemTitle.setPadding(itemTitle.getPaddingLeft(), itemTitle.getPaddingTop(), itemTitle.getPaddingRight(), itemPaddingBottom);
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(item.getSubtitle());
        }
        // Re-applied so the addRule or removeRule change above takes effect.
        itemTitle.setLayoutParams(params);
        // Widget and accessibility state are rebuilt from the model on every bind, since a reused
        // row may still show another item's state.
        if (multiChoice) {
            holder.checkBox.setChecked(item.isChecked());
            setItemAccessibilityDelegate(convertView, item.isChecked(), null, item.getTitle(), item.getSubtitle());
        } else if (singleChoice) {
            holder.radioButton.setChecked(item.isChecked());
            // Picks up an item checked before the dialog showed as the current selection; if
            // several are checked, the last one bound wins.
            if (item.isChecked()) {
                selectedIndex = position;
            }
            setItemAccessibilityDelegate(convertView, item.isChecked(), RadioButton.class.getName(), item.getTitle(), item.getSubtitle());
        }
        // On older builds with merged ROM version 15 or more the last row hides its divider and
        // others show it; elsewhere the divider keeps its inflated visibility.
        if (!OsVersionHelper.isNewOs()) {
            if (RomVersionUtils.getMergedRomVersion(convertView.getContext()) >= 15) {
                if (position == (getCount() - 1)) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * A non-empty className gives radio semantics and null gives check box semantics; the delegate
     * captures isChecked and the texts when created, so callers replace it after every state
     * change.
     */
    private void setItemAccessibilityDelegate(final View view, final boolean isChecked, final CharSequence className, final String mainTitle, final String subtitle) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                info.setCheckable(true);
                info.setChecked(isChecked);
                String contentDescription = mainTitle;

                // The state text comes from the platform "selected" and "not_selected" strings
                // looked up by name, and is set only when both are found.
                if (!TextUtils.isEmpty(className)) { // 单选
                    info.setCollectionItemInfo(null);
                    int id = ResourceUtils.getIdentifier2(view.getContext(), "selected", "string", "android");
                    int id2 = ResourceUtils.getIdentifier2(view.getContext(), "not_selected", "string", "android");
                    if (id > 0 && id2 > 0) {
                        if (info.isChecked()) {
                            info.setStateDescription(view.getContext().getString(id));
                        } else {
                            info.setStateDescription(view.getContext().getString(id2));
                        }
                    }
                    // Labels the click action with a string from another resource package, only
                    // when that string exists.
                    int id3 = ResourceUtils.getIdentifier2(view.getContext(), "bbk_edit_selectText", "string", "vivo");
                    if (id3 > 0) {
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(
                                AccessibilityNodeInfo.ACTION_CLICK,
                                ResourceUtils.getString(view.getContext(), id3)));
                    }
                    info.setClassName(RadioButton.class.getName());
                    // An enabled, checked radio row reports no click, no check and no select
                    // action, since tapping it again changes nothing.
                    if (info.isEnabled() && info.isChecked()) {
                        // 已选中项不再可点击、可勾选
                        info.setClickable(false);
                        info.setCheckable(false);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                        info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    }
                    // The description reads "title, subtitle" when a subtitle is present,
                    // otherwise just the title.
                    if (subtitle != null) {
                        contentDescription = new StringBuilder().append(contentDescription).append(", ").append(subtitle).toString();
                    }

                } else { // 多选
                    // Check box rows keep the click action and use the platform "checked" and
                    // "not_checked" strings, again only when both exist.
                    info.setClassName(CheckBox.class.getName());
                    int id = ResourceUtils.getIdentifier2(view.getContext(), "checked", "string", "android");
                    int id2 = ResourceUtils.getIdentifier2(view.getContext(), "not_checked", "string", "android");
                    if (id > 0 && id2 > 0) {
                        if (info.isChecked()) {
                            info.setStateDescription(view.getContext().getString(id));
                        } else {
                            info.setStateDescription(view.getContext().getString(id2));
                        }
                    }
                    if (subtitle != null) {
                        contentDescription = new StringBuilder().append(contentDescription).append(", ").append(subtitle).toString();
                    }
                }

                info.setContentDescription(contentDescription);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // For action id 16 it announces the state the row is about to take, the opposite
                // of the captured isChecked, then still calls super so the view's click runs.
                if (action == 16) {
                    int recResId = -1;
                    if (!TextUtils.isEmpty(className)) { // 单选
                        if (!isChecked) {
                            recResId = ResourceUtils.getIdentifier2(host.getContext(), "selected", "string", "android");
                        } else {
                            recResId = ResourceUtils.getIdentifier2(host.getContext(), "not_selected", "string", "android");
                        }
                    } else {  // 多选
                        if (!isChecked) {
                            recResId = ResourceUtils.getIdentifier2(host.getContext(), "checked", "string", "android");
                        } else {
                            recResId = ResourceUtils.getIdentifier2(host.getContext(), "not_checked", "string", "android");
                        }
                    }
                    if (recResId > 0) {
                        host.announceForAccessibility(ResourceUtils.getString(host.getContext(), recResId));
                    }
                }

                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Caches a row's subviews; only one of checkBox and radioButton is set, matching the adapter's
     * mode when the row was created.
     */
    private static final class ViewHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView subtitleView;
        private View dividerView;
        private CheckBox checkBox;
        private RadioButton radioButton;
    }

    /**
     * Pixel padding under the title, used only for rows that have a subtitle.
     */
    private void initPaddingBottom(Context context) {
        itemPaddingBottom = ResourceUtils.getDimensionPixelSize2(context, R.dimen.torviria_dialog_multi_type_main_item_padding_bottom);
    }

    /**
     * Must be called before any row is tapped, since the click handlers call get() on dialogRef;
     * held weakly so the adapter does not keep the dialog alive.
     */
    public void setDialog(Dialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }
}
