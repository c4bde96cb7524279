/*
 * Wraps the platform AlertDialog.Builder and records each part the caller sets as a bit in
 * partFlags. Setters forward to the inner builder and set their bit. setTitle and setIcon share a
 * custom title view that is inflated on demand. The choice-list setters build ArrayAdapters and
 * defer the list's choice mode and multi-choice click handling until the dialog exists. create()
 * builds the dialog, runs onDialogCreated to set content padding and the default dim, and installs
 * onShowListener. onDialogShown then colours the buttons by ROM version, theme colour and the
 * confirm or destructive style, and sets the list's choice mode.
 */
package alertdialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.DensityUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.TextStyleUtils;
import com.torviria.resmap.ConfigMonitor;
import com.torviria.resmap.attr.ParserUtil;
import com.torviria.widget.dialog.R;
import com.torviria.widget.dialog.BaseDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Every public setter returns this, so calls can be chained in any order. setTitle and setIcon,
 * however, act on shared title state.
 */
public class AlertDialogBuilder extends BaseDialogBuilder {
    /**
     * Created in the constructor and never reassigned, so the setters and create() can use it
     * without a null check.
     */
    public AlertDialog.Builder builder = null;

    /**
     * Holds the caller's own array. The adapter's getView reads it, and the multi-choice click
     * listener writes to it.
     */
    public boolean[] checkedItems = null;
    /**
     * Kept so that setIcon can move an earlier plain title into the custom title view.
     */
    public CharSequence title = null;
    /**
     * Set only by a non-positive constructor theme. With a positive theme, isDestructive and
     * isConfirm both stay false, and at most one of them can be true.
     */
    public boolean isDestructive = false;
    public boolean isConfirm = false;

    /**
     * Stays null until setIcon calls inflateTitleView. From then on, setTitle writes into this
     * view instead of the builder's plain title.
     */
    public View titleView = null;
    /**
     * When this is null, onDialogShown installs no item click listener, so checkedItems is never
     * updated from clicks.
     */
    public DialogInterface.OnMultiChoiceClickListener multiChoiceListener = null;

    /**
     * Example: theme -3 sets isDestructive. If the built-in theme is supported, theme stays -3,
     * which is not above zero, so the builder is made with the context's default theme and
     * this.theme keeps its inherited value. Theme 0 also enters this branch but sets neither flag.
     */
    public AlertDialogBuilder(Context context, int theme) {
        super(context, theme);
        builderType = 2;

        // 负数的theme代表按钮样式：-3/-6为删除样式，-2/-5为确认样式
        if (theme <= 0) {
            isDestructive = theme == -3 || theme == -6;
            isConfirm = theme == -2 || theme == -5;

            // getIdentifier returns 0 when no such style exists. In that case the check below
            // falls through to the default builder.
            if (!OsVersionHelper.supportsBuiltInTheme())
                theme = this.context.getResources().getIdentifier("Theme.Vigour.Light.Dialog.Alert"
                        , "style", "vivo");
        }

        if (theme > 0) {
            // The theme field is set only for a positive theme. With no resolved theme it keeps its
            // inherited value.
            this.theme = theme;
            builder = new AlertDialog.Builder(this.context, theme);
        } else {
            builder = new AlertDialog.Builder(this.context);
        }
    }

    /**
     * Both static getters return the field as it is, possibly null. The anonymous adapters and
     * listeners read the fields through them.
     */
    public static boolean[] getCheckedItems(AlertDialogBuilder builder) {
        return builder.checkedItems;
    }

    public static DialogInterface.OnMultiChoiceClickListener getMultiChoiceListener(AlertDialogBuilder builder) {
        return builder.multiChoiceListener;
    }


    /**
     * Sets the single-choice flag. Clicks go to the listener through the platform builder; only
     * the list mode is applied later.
     */
    public AlertDialogBuilder applySingleChoiceItems(ListAdapter adapter, int checkedItem
            , DialogInterface.OnClickListener listener) {
        // Flag 0x40000 makes onDialogShown switch the list to single choice mode.
        this.partFlags |= 0x40000;
        builder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem
            , DialogInterface.OnClickListener onClickListener) {
        this.partFlags |= 0x40000;

        // The item layout comes from the VDialog style attribute. The fallback layout is used when
        // the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VDialog, 0
                , R.style.Vigour_VDialog_Alert);
        int singleChoiceItemLayoutId = ta.getResourceId(R.styleable.VDialog_singleChoiceItemLayout
                , R.layout.torviria_dialog_list_item_singlechoice_rom13_5);
        // The resource id is read before recycling, because a TypedArray must not be used once it
        // is recycled.
        ta.recycle();
        // The items are copied into a new ArrayList, so the adapter's list does not share storage
        // with the caller's array.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext()
                , singleChoiceItemLayoutId, android.R.id.text1
                , new ArrayList<CharSequence>(Arrays.asList(items))){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Text style is applied on every bind, recycled rows included, so each row shows
                // the same styling.
                View view = super.getView(position, convertView, parent);
                TextView tv = view.findViewById(android.R.id.text1);
                TextStyleUtils.applyTextStyle(tv);
                return view;
            }
        };
        return applySingleChoiceItems(adapter, checkedItem, onClickListener);
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        this.partFlags |= 1;
        this.title = title;
        // 两处设置标题，一个是在图片应用了之后的设置的，一个是后续设置的
        if (titleView != null) {
            ((TextView)titleView.findViewById(R.id.alertTitle)).setText(this.title);
            titleView.findViewById(R.id.alertTitle).setVisibility(View.VISIBLE);

            TextStyleUtils.applyTitleStyle((TextView) titleView.findViewById(R.id.alertTitle));
            // setCustomTitle is called again each time, so the dialog uses the view that now holds
            // the new text.
            builder.setCustomTitle(titleView);
        } else {
            builder.setTitle(title);
        }
        return this;
    }

    @Override
    public AlertDialogBuilder setView(View view) {
        this.partFlags |= 0x80000;

        // Any view other than ownContentView is wrapped in a full-width vertical LinearLayout whose
        // bottom padding comes from the button panel stub dimension. ownContentView is set as it is.
        if (ownContentView != view) {
            LinearLayout contentPanel = new LinearLayout(context);
            contentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentPanel.setOrientation(LinearLayout.VERTICAL);

            // All four paddings are dimension resource ids that ParserUtil resolves, not pixel
            // values.
            ParserUtil.setViewPadding(contentPanel, R.dimen.torviria_dialog_no_dp, R.dimen.torviria_dialog_no_dp,
                    R.dimen.torviria_dialog_no_dp, R.dimen.torviria_dialog_button_panel_top_stub);
            // addView fails if view already has a parent, so the view passed in must be detached.
            contentPanel.addView(view);
            builder.setView(contentPanel);
        } else {
            builder.setView(view);
        }
        return this;
    }

    @Override
    public AlertDialogBuilder setIcon(Drawable drawable) {
        // Either call order ends with one custom title holding both parts. Title first: the title
        // is re-applied after inflation. Icon first: a later setTitle finds titleView already set.
        this.partFlags |= 2;
        if (titleView == null) {
            inflateTitleView();
            // 考虑先设置标题后设置图标的情况，需要在新的自定义标题视图里重新设置标题
            if(this.title != null) {
                // titleView is no longer null here, so setTitle takes its custom-view branch and
                // does not call back into setIcon.
                setTitle(this.title);
            }
        }
        ((ImageView) titleView.findViewById(android.R.id.icon)).setImageDrawable(drawable);
        titleView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
        builder.setCustomTitle(titleView);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence charSequence) {
        this.partFlags |= 0x10;
        builder.setMessage(charSequence);
        return this;
    }

    @Override
    public AlertDialogBuilder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems
            , DialogInterface.OnMultiChoiceClickListener listener) {
        // Flag 0x20000 makes onDialogShown switch the list to multiple choice mode and restore checked rows.
        this.partFlags |= 0x20000;
        // The caller's array is stored as given, so row clicks handled in onDialogShown write the
        // new checked states back into it.
        this.checkedItems = checkedItems;
        this.multiChoiceListener = listener;

        // Multi-choice rows use the layout from the vigourContentLayout attribute, with a
        // multiline fallback layout.
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VDialog, 0, R.style.Vigour_VDialog_Alert);
        int multilineLayoutId = ta.getResourceId(R.styleable.VDialog_vigourContentLayout
                , R.layout.torviria_dialog_list_item_multiline_rom13_5);
        ta.recycle();

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context
                , multilineLayoutId, android.R.id.text1
                , new ArrayList<CharSequence>(Arrays.asList(items))) {
            // 设置条目文字样式，并恢复已选中条目的选中状态
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // When checkedItems is null, the row is returned without styling or a checked
                // state. Otherwise checkedItems is indexed by row position, so it must be at least
                // as long as items.
                if (getCheckedItems(AlertDialogBuilder.this) != null) {
                    CheckedTextView textView = view.findViewById(android.R.id.text1);
                    TextStyleUtils.applyTextStyle(textView);
                    if (getCheckedItems(AlertDialogBuilder.this)[position]) {
                        if (textView != null) {
                            textView.setChecked(true);
                        }
                    }
                }
                return view;
            }
        };
        // No click listener is passed here. Multi-choice clicks are wired in onDialogShown through
        // the list view's item click listener, after the dialog exists.
        builder.setAdapter(adapter, null);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The negative and positive setters each set a separate bit and pass the text and listener
        // straight to the builder.
        this.partFlags |= 0x200000;
        builder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.partFlags |= 0x100000;
        builder.setPositiveButton(text, listener);
        return this;
    }

    /**
     * 调整内容区的padding，并设置背景遮罩的暗度
     */
    @Override
    public void onDialogCreated(final Dialog dialog) {
        // Padding changes apply only when ownContentView is set and the dialog has no button.
        super.onDialogCreated(dialog);
        if (ownContentView != null) {
            if (!hasButton()) {
                TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VDialog, 0
                        , R.style.Vigour_VDialog_Alert);
                // Example: no title, no icon, no button, and bit 0x2000 clear. The top padding is
                // the content no-title value, the bottom is the content no-button value, and start
                // and end stay no_dp.
                int shortMessageTopPadding, shortMessageBottomPadding;
                // 加载框场景使用加载框的间距，其余使用内容的间距
                if ((partFlags & 0x2000) == 0x2000) {
                    // getResourceId yields dimension ids, which setViewPadding below takes in the
                    // same form as the setView wrapper.
                    shortMessageTopPadding = ta.getResourceId(R.styleable.VDialog_dialogLoadingTopPaddingNoTitle
                            , R.dimen.torviria_dialog_loading_padding_top_no_title);
                    shortMessageBottomPadding = ta.getResourceId(R.styleable.VDialog_dialogLoadingBottomPaddingNoButton
                            , R.dimen.torviria_dialog_loading_content_padding_bottom_no_button);
                } else {
                    shortMessageTopPadding = ta.getResourceId(R.styleable.VDialog_dialogContentTopPaddingNoTitle
                            , R.dimen.torviria_dialog_center_content_padding_top_no_title);
                    shortMessageBottomPadding = ta.getResourceId(R.styleable.VDialog_dialogContentBottomPaddingNoButton
                            , R.dimen.torviria_dialog_center_content_padding_bottom_no_button);
                }
                ta.recycle();
                int subMessageStartEndPadding = R.dimen.torviria_dialog_no_dp;
                int subMessageTopPadding = R.dimen.torviria_dialog_no_dp;
                // When hasTitleOrIcon() is true the top padding stays at the no_dp resource. The bottom
                // padding is always the short message value chosen above.
                if (!hasTitleOrIcon()) {
                    subMessageTopPadding = shortMessageTopPadding;
                }
                ParserUtil.setViewPadding(ownContentView, subMessageStartEndPadding, subMessageTopPadding
                        , subMessageStartEndPadding, shortMessageBottomPadding);
            }
        }
        // 未设置遮罩暗度时，按主题给出默认暗度
        if (dialog.getWindow().getAttributes().dimAmount == 0.0f) {
            dialog.getWindow().setDimAmount(VThemeIconUtils.isNightMode(getContext()) ? 0.6f : 0.3f);
        }
    }

    @Override
    public void onDialogShown(final Dialog dialog) {
        // Any Throwable thrown below is logged and swallowed. Styling and list setup after the
        // failing step are then skipped, but the dialog stays shown.
        super.onDialogShown(dialog);
        try {
            if (dialog instanceof AlertDialog) {
                // Zero means no vendor button colour was found. The checks below treat it that
                // way.
                int dlgButtonTextColorResId = 0;
                // 获取厂商定制色
                if (OsVersionHelper.useVendorButtonColor(context)) {
                    dlgButtonTextColorResId = com.torviria.core.utils.ResourceUtils.getIdentifier2(context, "dialog_btn_text_normal_light", "color", "vivo");
                }

                // ROM 13 and later choose between the theme-colour path and fixed resource
                // colours. Earlier versions go to the final else branch.
                if (RomVersionUtils.getMergedRomVersion(getContext()) >= 13.0f) {
                    int localColor;
                    // The theme-colour path needs theme colour enabled, no vendor colour, and not
                    // the case where both isFollowSystemColor and D() hold.
                    if (VThemeIconUtils.isUseThemeColor() && dlgButtonTextColorResId == 0
                            && !(VThemeIconUtils.isFollowSystemColor() && VThemeIconUtils.D())) {
                        int colorPrimary = VThemeIconUtils.getThemeMainColor(context);
                        if (isConfirm || isDestructive) {
                            if (isDestructive) {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));

                            } else {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                                // The ok background gets a 3 dp stroke in the theme colour only
                                // when it is a GradientDrawable. Any other drawable is set without
                                // a stroke.
                                Drawable background = getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok);
                                if (background instanceof GradientDrawable) {
                                    ((GradientDrawable) background).setStroke(DensityUtils.dpToPx(3.0f), colorPrimary);
                                }
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(background);
                            }
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            // For confirm or destructive dialogs, the negative and neutral buttons
                            // share the cancel colour.
                            localColor = getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(localColor);

                        } else {
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colorPrimary);
                            // For a plain dialog in this path, all three buttons take the theme's
                            // main colour.
                            localColor = colorPrimary;
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(localColor);
                        }
                    } else {
                        if (isConfirm || isDestructive) {
                            if (isDestructive) {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_del));
                            } else {
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_ok));
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setBackground(getContext().getResources().getDrawable(com.vivo.widget.theme.R.drawable.vigour_alert_dialog_btn_background_ok));
                            }
                            // In this path TextStyleUtils.applyHeadingTextStyle is applied to the positive button only when it
                            // gets a confirm or destructive background. Otherwise only TextStyleUtils.applyTextStyle is
                            // applied.
                            TextStyleUtils.applyHeadingTextStyle(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_cancel));
                        } else {
                            // Only the text style changes here. The positive button keeps the
                            // colours and background its theme gives it.
                            TextStyleUtils.applyTextStyle(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
                        }
                    }
                } else {
                    // Before ROM 13, isConfirm has no effect. The positive button is the delete
                    // colour when destructive, otherwise the theme colour. The other two buttons
                    // use the vendor colour if one was found, else the theme colour.
                    int colorPrimary = VThemeIconUtils.getThemeMainColor(context);
                    if (isDestructive) {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getContext().getResources().getColor(com.vivo.widget.theme.R.color.vigour_alert_dialog_btn_del));
                    } else {
                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colorPrimary);
                    }
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dlgButtonTextColorResId != 0 ? context.getResources().getColor(dlgButtonTextColorResId) : colorPrimary);
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(dlgButtonTextColorResId != 0 ? context.getResources().getColor(dlgButtonTextColorResId) : colorPrimary);
                }

                // 若为单选和多选框的情况，则设置列表的选择模式
                if (((partFlags & 0x20000) == 0x20000)) {
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    // Only true entries are marked. The loop stops at the array's length and is
                    // skipped when the array is null.
                    for (int i = 0; checkedItems != null && i < checkedItems.length; i++) {
                        boolean isChecked = checkedItems[i];
                        if (isChecked) {
                            listView.setItemChecked(i, isChecked);
                        }
                    }
                    // 点击listView中的item获取对应的选择值
                    if (multiChoiceListener != null) {
                        // In multiple-choice mode, ListView toggles a row's checked state before
                        // onItemClick runs. Example: row 2 is unchecked and tapped, so
                        // isItemChecked(2) is true, checkedItems[2] becomes true, and the listener
                        // gets (dialog, 2, true).
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (getCheckedItems(AlertDialogBuilder.this) != null) {
                                    getCheckedItems(AlertDialogBuilder.this)[position] = listView.isItemChecked(position);
                                }
                                // 通知监听器监听选中item的变化值
                                getMultiChoiceListener(AlertDialogBuilder.this).onClick(dialog, position, listView.isItemChecked(position));
                            }
                        });
                    }
                } else if ((partFlags & 0x40000) == 0x40000) {
                    // Single-choice clicks still reach the listener given to the platform builder.
                    // Only the mode is set here.
                    final ListView listView = ((AlertDialog) dialog).getListView();
                    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                }
            }

        } catch (Throwable e) {
            com.torviria.core.utils.LogUtils2.error("error = " + e.toString());
        }
    }

    @Override
    public AlertDialog create() {
        // onDialogCreated runs on the created dialog before it is ever shown.
        AlertDialog dialog = builder.create();
        // Content padding and dim are applied after the builder has made its views but before the
        // dialog is shown.
        onDialogCreated(dialog);
        dialog.setOnShowListener(onShowListener);

        // dialogHolder is optional; when it is set, it receives every dialog this builder creates.
        if (dialogHolder != null){
            dialogHolder.setDialog(dialog);
        }
        // The created dialog is reported to ConfigMonitor before being returned.
        ConfigMonitor.get().onDialogCreate(dialog);
        return dialog;
    }

    /**
     * Each call replaces titleView with a freshly inflated layout, so text or icon set on an
     * earlier view is not carried over. It is inflated with a null parent, so its root layout
     * params are not applied until the dialog adds it.
     */
    public final void inflateTitleView() {
        TypedArray ta = context.obtainStyledAttributes(null, R.styleable.VDialog, 0
                , R.style.Vigour_VDialog_Alert);
        int titleViewLayoutId = ta.getResourceId(R.styleable.VDialog_frameworkDialogTitleLayout
                , R.layout.torviria_dialog_title_view_rom12_0);
        ta.recycle();
        titleView = LayoutInflater.from(context).inflate(titleViewLayoutId, null);
    }
}
