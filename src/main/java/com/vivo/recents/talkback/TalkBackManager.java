/*
 * Builds accessibility delegates that change how views are announced by a screen reader: a role
 * description stored in the node extras, spoken labels for click and long-click, checked or
 * selected state, and a cell position in a grid. The singleton from getInstance() also tracks
 * whether a reader is active through two flags. The first is recomputed from the secure settings
 * by a ContentObserver that registerTalkbackManager installs. The second is fed by a
 * touch-exploration listener, and isTalkbackEnabled() ORs the two. Both flags stay false until
 * registerTalkbackManager runs, so setViewFocusByUser and other callers that check the flags
 * depend on that call. speech() sends a one-off announcement event through the system
 * AccessibilityManager.
 */
package com.vivo.recents.talkback;

import android.annotation.NonNull;
import android.annotation.Nullable;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Switch;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.selection.VRadioButton;
import com.vivo.recents.R;
import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.util.LauncherSpecialConstants;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;

public class TalkBackManager {
    private static final String TAG = "Launcher.TalkBackManager";
    public static int TALKBACK_REQUEST_MOVE_TIME = 3500;
    public static int TALKBACK_MULI_MOVE_TIME = 1500;
    public static int TALKBACK_FOLDER_ICON_TIME = 1300;
    public static int TALKBACK_MERGE_ICON_TIME = 1300;
    public static int TALKBACK_FOLD_CREATE_TIME = 2000;
    public static int TALKBACK_FOLD_DELETE_MOVE_TIME = 10000;
    public static int TALKBACK_DEFAULT_TIME = 100;
    /**
     * Result of the last settings check: the master accessibility switch is on and a whitelisted
     * service is listed. It is written on the observer's background handler and read by
     * isTalkbackEnabled().
     */
    private boolean mIsTalkbackEabled = false;
    private ContentObserver mTalkBackObserver = null;
    /**
     * Boxed so registerTalkbackManager can test it for null. The touch-exploration listener sets
     * it, and it is seeded from AccessibilityManager whenever it is null or false at registration.
     */
    private Boolean mIstouchExplorationEnabled = false;
    /**
     * Set once the touch-exploration listener is added, so repeated registerTalkbackManager calls
     * do not add another listener.
     */
    private boolean mIsRegistertouchExplorationEnabled = false;

    /**
     * Private so that Inner.S_INSTANCE is the only instance.
     */
    private TalkBackManager() {}

    /**
     * 使文本支持无障碍服务
     *
     * @param view   添加无障碍的文本
     * @param rDes   对文本的自定义描述信息
     * @param cText  Accessibility.ACTION_CLICK对应的描述信息
     * @param lCText Accessibility.ACTION_LONG_CLICK对应的描述信息
     * @param Select 当前文本的选中状态
     */
    public static void setViewNodeInfoLabel(@NonNull View view, String rDes,
                                            String cText, String lCText, boolean Select) {
        // Replaces any delegate the view already has. The node is rebuilt on each accessibility
        // query, so the captured arguments are applied every time. A non-null rDes is stored under
        // the role key even when it is empty. Click labels are added only for non-empty text:
        // cText "open" with lCText "" adds just a labelled ACTION_CLICK.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //设置按钮属性
                if (rDes != null) {
                    Bundle textExtras = info.getExtras();
                    textExtras.putCharSequence(KEY_ROLEDESCRIPITON, rDes);
                }
                if (!TextUtils.isEmpty(cText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, cText);
                    info.addAction(oActionCompat);
                }
                if (!TextUtils.isEmpty(lCText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, lCText);
                    info.addAction(oActionCompat);
                }
                //  设置操作选项状态信息
                info.setSelected(Select);
            }
        });
    }

    //设置不响应无障碍点击的角色view
    public static void setInitializeAccessibilityNodeInfo(@NonNull View view) {
        // With both descriptions null and isChecked false, the delegate only strips click and
        // long-click, so the view is read without any action.
        setInitializeAccessibilityNodeInfo(view, null, null, false);
    }

    //设置添加自定义角色信息（自定义角色信息）
    public static void setInitializeAccessibilityNodeInfo(@NonNull View view, @Nullable String roleDescription) {
        // Keeps click and long-click stripped and adds only the role text.
        setInitializeAccessibilityNodeInfo(view, roleDescription, null, false);
    }

    //设置添加自定义角色信息和操作信息（自定义角色信息，新增ACTION_CLICK自定义操作信息功能）
    public static void setInitializeAccessibilityNodeInfo(@NonNull View view, @Nullable String roleDescription, @Nullable String operaDescription) {
        // Click is stripped and then registered again under the given label.
        setInitializeAccessibilityNodeInfo(view, roleDescription, operaDescription, false);
    }

    /**
     * Returns the delegate instead of installing it, so the caller must attach it to a view.
     * ACTION_CLICK is removed and the node is marked non-clickable first. When operaDescription is
     * non-null, a labelled click is then registered on the host view through
     * replaceAccessibilityAction, with no command passed.
     */
    public static AccessibilityDelegateCompat getAccessibilityDelegateCompat(String roleDescription, String operaDescription) {
        return new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                                                          AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //设置按钮属性
                AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                info.removeAction(accessibilityAction);
                info.setClickable(false);
                if (roleDescription != null) {
                    Bundle textExtras = info.getExtras();
                    textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
                }
                if (operaDescription != null) {
                    //添加自定义操作信息
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                }
            }
        };
    }

    //设置添加自定义角色，自定义操作信息，是否选中状态
    public static void setInitializeAccessibilityNodeInfo(@NonNull final View view, @Nullable final String roleDescription, @Nullable final String operaDescription, final boolean isChecked) {
        // Installs a platform delegate. Both click and long-click are removed and their flags
        // cleared before anything is added, so only the optional relabelled click and the role
        // text remain. A true isChecked turns on checkable and checked; false leaves whatever
        // super set.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
                info.setLongClickable(false);
                info.setClickable(false);
                if (roleDescription != null) {
                    Bundle textExtras = info.getExtras();
                    textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
                }
                if (operaDescription != null) {
                    //添加自定义操作信息
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                }
                //设置选中状态
                if (isChecked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });

    }

    //设置点击和长按的自定义操作信息
    public static void setDoubleInitializeAccessibilityNodeInfo(@NonNull final View view, @Nullable final String roleDescription, @Nullable final String operaDescription, @Nullable final String longOperaDescription, final boolean isChecked) {
        // Differs from the method above in how it handles click. When operaDescription is given,
        // the node is made clickable and the click is relabelled; otherwise the click is removed.
        // Long-click is relabelled only when longOperaDescription is non-null, and otherwise stays
        // as super produced it.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (roleDescription != null) {
                    Bundle textExtras = info.getExtras();
                    textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
                }
                if (operaDescription != null) {
                    info.setClickable(true);
                    //添加自定义操作信息
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                } else {
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.setClickable(false);
                }
                if (longOperaDescription != null) {
                    //添加自定义操作信息
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK;
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, longOperaDescription, null);
                }
                //设置选中状态
                if (isChecked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });

    }

    //设置不响应长按角色View
    public static void setLongInitializeAccessibilityNodeInfo(@NonNull final View view, @Nullable final String roleDescription, @Nullable final String operaDescription, final boolean isChecked) {
        // The long-press counterpart of the single-description variant. ACTION_CLICK is removed
        // unconditionally, and operaDescription, when present, labels ACTION_LONG_CLICK instead.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(false);
                if (roleDescription != null) {
                    Bundle textExtras = info.getExtras();
                    textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
                }
                if (operaDescription != null) {
                    //添加自定义操作信息
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_LONG_CLICK;
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                }
                //设置选中状态
                if (isChecked) {
                    info.setCheckable(true);
                    info.setChecked(true);
                }
            }
        });

    }

    /**
     * 设置不响应点击的RadioButton
     */
    public static void setAccessibilityDelegateForRadioButton(@NonNull final View view, @Nullable final String roleDescription, @Nullable final String operaDescription, final boolean isChecked) {
        // isChecked decides whether the button is clickable. A checked button loses ACTION_CLICK,
        // so the reader offers no action on it. An unchecked button with operaDescription gets a
        // labelled click, and with a null operaDescription it keeps what super set.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isChecked) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else if (operaDescription != null) {
                    info.setClickable(true);
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                    ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                }
                //动态设置角色描述
                Bundle textExtras = info.getExtras();
                // Written whatever the value, so a null roleDescription puts null under the role
                // key.
                textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
                //强制清除选中状态
                info.setChecked(false);
                info.setCheckable(false);
            }
        });
    }

    /**
     * Unlike the RadioButton variant, checkable and checked follow isChecked. When true, the node
     * is marked checked and its click is removed. When false, both flags are cleared and, if
     * operaDescription is given, a labelled click is added. For example, isChecked=false with
     * operaDescription "select" gives a clickable, non-checkable node whose click reads "select".
     */
    public static void setAccessibilityDelegateForVRadioButton(@NonNull final VRadioButton radioButton, @Nullable final String roleDescription, @Nullable final String operaDescription, final boolean isChecked) {
        radioButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (isChecked) {
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.setChecked(true);
                    info.setCheckable(true);
                } else {
                    info.setChecked(false);
                    info.setCheckable(false);
                    if (operaDescription != null) {
                        info.setClickable(true);
                        AccessibilityNodeInfoCompat.AccessibilityActionCompat accessibilityAction = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
                        ViewCompat.replaceAccessibilityAction(host, accessibilityAction, operaDescription, null);
                    }
                }
                Bundle textExtras = info.getExtras();
                textExtras.putCharSequence(KEY_ROLEDESCRIPITON, roleDescription);
            }
        });
    }

    /**
     * 使文本支持无障碍服务
     *
     * @param view   添加无障碍的文本
     * @param cText  Accessibility.ACTION_CLICK对应的描述信息
     * @param lCText Accessibility.ACTION_LONG_CLICK对应的描述信息
     * @param Select 当前文本的选中状态
     */
    public static void setViewNodeInfoLabel(@NonNull View view, String cText, String lCText, boolean Select) {
        // Same as the five-argument setViewNodeInfoLabel, except that no role description extra is
        // written.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //设置按钮属性
                if (!TextUtils.isEmpty(cText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, cText);
                    info.addAction(oActionCompat);
                }
                if (!TextUtils.isEmpty(lCText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, lCText);
                    info.addAction(oActionCompat);
                }
                //  设置操作选项状态信息
                info.setSelected(Select);
            }
        });
    }

    /**
     * 设置添加自定义挑选角色信息
     */
    public static void setViewPickNodeInfoLabel(@NonNull View view, String cText, String lCText, boolean isCheckable, boolean isChecked) {
        // Like setViewNodeInfoLabel, but the node exposes checkable and checked from the arguments
        // instead of a selected state.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //设置按钮属性
                if (!TextUtils.isEmpty(cText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, cText);
                    info.addAction(oActionCompat);
                }
                if (!TextUtils.isEmpty(lCText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, lCText);
                    info.addAction(oActionCompat);
                }
                //  设置操作选项状态信息
                info.setCheckable(isCheckable);
                info.setChecked(isChecked);
            }
        });
    }

    /**
     * 设置添加自定义挑选角色信息
     */
    public static void setViewPickNodeInfoLabelAndLocation(@NonNull View view, String cText, String lCText, boolean isCheckable, boolean isChecked, int locationRow, int locationColumn) {
        // Adds a grid position to the pick-label behaviour above, so the reader can announce where
        // the item sits.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                //设置按钮属性
                if (!TextUtils.isEmpty(cText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, cText);
                    info.addAction(oActionCompat);
                }
                if (!TextUtils.isEmpty(lCText)) {
                    AccessibilityNodeInfoCompat.AccessibilityActionCompat oActionCompat = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_LONG_CLICK, lCText);
                    info.addAction(oActionCompat);
                }
                //  设置操作选项状态信息
                info.setCheckable(isCheckable);
                info.setChecked(isChecked);
                // Declares the node as one cell at locationRow and locationColumn, spanning one
                // row and one column, with heading and selected both false. For example, row 2 and
                // column 0 place it in the first column of the third row.
                AccessibilityNodeInfoCompat.CollectionItemInfoCompat collectionInfoCompat = AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(locationRow, 1,
                        locationColumn, 1, false, false);
                info.setCollectionItemInfo(collectionInfoCompat);//指示位置
            }
        });
    }

    public static TalkBackManager getInstance() {
        // Reaches the singleton through the Inner holder, which creates it when S_INSTANCE is
        // first read.
        return Inner.S_INSTANCE;
    }

    //延迟聚焦view并播报描述
    public static void setViewFocusByUser(final View view, long delayTime, final Runnable runnable, String description) {
        // Does nothing unless the singleton reports a reader on, and nothing when view is null.
        // Otherwise the description is set at once. After delayTime milliseconds on the view's
        // message queue, the view requests focus and sends a hover-enter event so the reader moves
        // to it, and then the optional runnable runs.
        if (!getInstance().isTalkbackEnabled()) {
            return;
        }
        if (view == null) {
            return;
        }
        view.setContentDescription(description);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                if (runnable != null) {
                    runnable.run();
                }
            }
        }, delayTime);

    }

    public boolean isTalkbackEnabled() {
        // Both flags start false, so this returns false until registerTalkbackManager has run at
        // least once.
        return mIsTalkbackEabled || mIstouchExplorationEnabled;
    }

    /*
     * 得到TALKBACK 的版本
     *
     * */
    public static String getTalkBackVersionName(Context context) {
        // Looks up the package named before the slash in the first whitelist entry and keeps at
        // most the first two characters of its versionName, so "13.1.0" becomes "13". It returns
        // null when the package is not installed or has no version name.
        PackageManager pm = context.getPackageManager();
        String version = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(TALKBACK_WHITE_LIST[0].split("/")[0],
                    0);
            version = packageInfo.versionName;
            if (!TextUtils.isEmpty(version) && version.length() > 2) {
                version = version.substring(0, 2);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w("talkback", "getTalkBackVersion:" + e);
        }
        return version;
    }

    /**
     * True only when that two-character prefix parses as an integer of 13 or more. A missing
     * package gives false.
     */
    public static boolean ifTalkBackVisOver13(Context context) {
        String talkBackVersionName = getTalkBackVersionName(context);
        if (talkBackVersionName != null) {
            try {
                // A prefix that is not a number, such as "9." taken from "9.1", throws here and
                // falls through to false.
                if (Integer.parseInt(talkBackVersionName) >= 13) {
                    return true;
                }
            } catch (NumberFormatException e) {}
        }
        return false;
    }

    //判断TALKBACK 是否开启
    private boolean isTalkbackEnabled(Context context) {
        // Reads the colon-separated list of enabled services. A null list returns false without
        // reading the master switch.
        final String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) return false;
        boolean isAccessibilityEnabled = false;
        boolean hasMatchedTalkbackService = false;
        final TextUtils.SimpleStringSplitter spliter =
                new TextUtils.SimpleStringSplitter(':');
        spliter.setString(services);
        // Each entry is parsed into a ComponentName. Entries that cannot be parsed are skipped,
        // and the loop stops at the first entry found in the whitelist.
        while (spliter.hasNext()) {
            final String name = spliter.next();
            final ComponentName expectedTalkService =
                    ComponentName.unflattenFromString(name);
            if (expectedTalkService == null) {
                continue;
            }
            if (isTalkBackOpen(expectedTalkService)) {
                hasMatchedTalkbackService = true;
                break;
            }
        }
        // The master switch must also equal 1. A listed service with ACCESSIBILITY_ENABLED at 0,
        // or with the setting missing (read as 0), gives false.
        int accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED,
                0);
        isAccessibilityEnabled = accessibilityEnabled == 1;


        final boolean result = isAccessibilityEnabled && hasMatchedTalkbackService;


        return result;
    }

    /**
     * Compares the flattened package/class form exactly against each whitelist entry; a null
     * component returns false.
     */
    private boolean isTalkBackOpen(ComponentName componentName) {
        for (String talkback : TALKBACK_WHITE_LIST) {
            //属于talkback的服务，
            if (componentName != null && talkback.equals(componentName.flattenToString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are in package/class form. Index 0 also supplies the package name used for the
     * version lookup.
     */
    private static final String[] TALKBACK_WHITE_LIST = new String[]{"com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService"};
    /**
     * Extras key under which the role description is stored on the node for accessibility services
     * to read.
     */
    private static final String KEY_ROLEDESCRIPITON = "AccessibilityNodeInfo.roleDescription";


    /**
     * Holder class for the singleton; S_INSTANCE is created when the holder is first initialised.
     */
    public static class Inner {
        private static final TalkBackManager S_INSTANCE = new TalkBackManager();

        private Inner() {}
    }

    public void registerTalkbackManager(final Context context) {
        // Sets the settings flag synchronously first, so it is correct before any change arrives.
        // The observer is created once and reused while the field holds it. It recomputes the flag
        // on the background executor's handler.
        mIsTalkbackEabled = isTalkbackEnabled(context);
        if (mTalkBackObserver == null) {
            mTalkBackObserver = new ContentObserver(UiThreadHelper.BACKGROUND_EXECUTOR.getHandler()) {

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    mIsTalkbackEabled = isTalkbackEnabled(context);
                }
            };
        }
        // Registers the observer for both the enabled-services list and the master switch on every
        // call. unregisterTalkBackListener removes it and clears the field, so the next call
        // builds a new observer.
        if (mTalkBackObserver != null) {
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                    true, mTalkBackObserver);
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                    Settings.Secure.ACCESSIBILITY_ENABLED),
                    true, mTalkBackObserver);
        }
        AccessibilityManager accessibilityManager = SystemServiceUtil.getAccessibilityManager();
        // Added at most once for this instance. unregisterTalkBackListener does not remove it.
        if (!mIsRegistertouchExplorationEnabled) {
            accessibilityManager.addTouchExplorationStateChangeListener( // 注册触摸式点击监听
                    new AccessibilityManager.TouchExplorationStateChangeListener() {
                        @Override
                        public void onTouchExplorationStateChanged(boolean enabled) {
                            mIstouchExplorationEnabled = enabled;
                            LogUtils.d(TAG, "mIstouchExplorationEnabled = " + mIstouchExplorationEnabled);
                        }
                    });
            mIsRegistertouchExplorationEnabled = true;
        }
        // Queries the current state only when the flag is null or false, so a true value already
        // delivered by the listener is kept.
        if (null == mIstouchExplorationEnabled || !mIstouchExplorationEnabled) {
            mIstouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();
        }
    }

    public void unregisterTalkBackListener(final Context context) {
        // Any exception from unregistering is logged and swallowed. The field is cleared either
        // way, so a later register builds a new observer.
        if (mTalkBackObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(mTalkBackObserver);
            } catch (Exception e) {
                LogUtils.d(TAG, "unregister listener exception.");
            }
            mTalkBackObserver = null;
        }
    }

    public void setAccessibilityDelegateForSettingsActivity(final VListContent content, final VLoadingMoveBoolButton button) {
        // Makes the whole list row speak as a switch. The description is the title text followed
        // directly by the subtitle text with no separator. Every value is read at query time, so a
        // reinstall is not needed after the button toggles.
        ViewCompat.setAccessibilityDelegate(content, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The row is announced as a switch whose checked and state text both follow
                // button.isChecked().
                info.setStateDescription(button.isChecked() ? content.getResources().getString(R.string.vivo_accessibility_enabled)
                        : content.getResources().getString(R.string.vivo_accessibility_disable));
                StringBuilder contentDescriptionBuilder = new StringBuilder();
                contentDescriptionBuilder.append(content.getTitleView().getText()).append(content.getSubtitleView().getText());
                info.setContentDescription(contentDescriptionBuilder.toString());
                info.setClassName(Switch.class.getName());
                info.setChecked(button.isChecked());
                // Has no effect on the description already set, because toString() returned a
                // separate String.
                contentDescriptionBuilder.setLength(0);
                info.setClickable(true);
            }
        });
    }

    /**
     * 发送无障碍文字
     */
    public void speech(String cText) {
        // Skipped when no accessibility service is enabled. The announcement is attributed to the
        // component in LauncherSpecialConstants and carries cText as its only text item.
        AccessibilityManager accessibilityManager = SystemServiceUtil.getAccessibilityManager();
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            ComponentName comInfo = LauncherSpecialConstants.LAUNCHER_COMP;
            event.setClassName(comInfo.getClassName());
            event.setPackageName(comInfo.getPackageName());
            event.getText().add(cText);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
