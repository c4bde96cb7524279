/*
 * Describes the indent settings a scrollbar can query and change, with a factory that picks an
 * implementation. Every default method forwards to getIndentHelper(), which itself defaults to
 * null, so an implementation that overrides nothing acts as a no-op: getters return 0, false or
 * null and setters are ignored. An implementation can instead return another provider from
 * getIndentHelper to delegate all calls to it, or override the methods directly as
 * FuntouchIndentProvider does.
 */
package scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.RomVersionUtils;

public interface IndentProvider {

    static IndentProvider create(View scrollBar, Context context) {
        //是否为funtouch os
        float romVersion = RomVersionUtils.getMergedRomVersion(context);
        // The OS name must equal "Funtouch" exactly, case included.
        boolean isFuntouch = ReflectionUtils.getOsName().equals("Funtouch");

        // Both conditions are needed: version 15.0 on Funtouch yields a FuntouchIndentProvider,
        // while 14.5 on Funtouch, or 15.0 elsewhere, yields null.
        boolean isFuntouchOs15 = romVersion >= 15 && isFuntouch;
        LogUtils2.debug("vscrollbar_5.1.1.1 romVersion=" + romVersion + " isFuntouch=" + isFuntouch);
        if (isFuntouchOs15) {
            return new FuntouchIndentProvider(scrollBar, context);
        }
        // Callers must handle the null returned in every other case.
        return null;
    }

    default int getFoldPageMargin() {
        // getIndentHelper is called twice in each forwarding method, so an implementation should
        // return the same object on every call.
        if (getIndentHelper() != null) {
            return getIndentHelper().getFoldPageMargin();
        }
        return 0;
    }

    /**
     * An implementation must not return itself here without overriding the forwarding methods, or
     * each of them recurses without end.
     */
    default IndentProvider getIndentHelper() {
        return null;
    }

    default void resetIndent() {
        if (getIndentHelper() != null) {
            getIndentHelper().resetIndent();
        }
    }

    /**
     * The configuration is handed to the helper unchanged; without a helper the change is dropped.
     */
    default void afterConfigurationChanged(Configuration newConfig) {
        if (getIndentHelper() != null) {
            getIndentHelper().afterConfigurationChanged(newConfig);
        }
    }

    default boolean isGridIndent() {
        if (getIndentHelper() != null) {
            return getIndentHelper().isGridIndent();
        }
        return false;
    }

    default int getIndentType() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getIndentType();
        }
        return 0;
    }

    default void setCardStyle(boolean isCardStyle) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCardStyle(isCardStyle);
        }
    }

    default boolean isCardStyle() {
        if (getIndentHelper() != null) {
            return getIndentHelper().isCardStyle();
        }
        return false;
    }

    default void setGridIndent(boolean isGridIndent) {
        if (getIndentHelper() != null) {
            getIndentHelper().setGridIndent(isGridIndent);
        }
    }

    default int getGridIndent() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getGridIndent();
        }
        return 0;
    }

    default void setCustomDefaultIndent(int customDefaultIndent) {
        if (getIndentHelper() != null) {
            getIndentHelper().setCustomDefaultIndent(customDefaultIndent);
        }
    }

    default int getCustomDefaultIndent() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getCustomDefaultIndent();
        }
        return 0;
    }

    default boolean isSplitScreen() {
        if (getIndentHelper() != null) {
            return getIndentHelper().isSplitScreen();
        }
        return false;
    }

    default boolean isLeftSplitScreen() {
        if (getIndentHelper() != null) {
            return getIndentHelper().isLeftSplitScreen();
        }
        return false;
    }

    default boolean isSystemIndentSupport() {
        if (getIndentHelper() != null) {
            return getIndentHelper().isSystemIndentSupport();
        }
        return false;
    }

    default int getOffset() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getOffset();
        }
        return 0;
    }

    default void setOffset(int offset) {
        if (getIndentHelper() != null) {
            getIndentHelper().setOffset(offset);
        }
    }

    default void setIndentType(int indentType) {
        if (getIndentHelper() != null) {
            getIndentHelper().setIndentType(indentType);
        }
    }

    default void setFoldPageMargin(int foldPageMargin) {
        if (getIndentHelper() != null) {
            getIndentHelper().setFoldPageMargin(foldPageMargin);
        }
    }


    default void setSplitScreen(boolean isSplitScreen) {
        if (getIndentHelper() != null) {
            getIndentHelper().setSplitScreen(isSplitScreen);
        }
    }

    default void setLeftSplitScreen(boolean isLeftSplitScreen) {
        if (getIndentHelper() != null) {
            getIndentHelper().setLeftSplitScreen(isLeftSplitScreen);
        }
    }

    /**
     * Returns Object so the interface does not fix the delegate's type; implementations may narrow
     * it.
     */
    default Object getVGridDelegate() {
        if (getIndentHelper() != null) {
            return getIndentHelper().getVGridDelegate();
        }
        return null;
    }
}
