/*
 * Implements IndentProvider by forwarding every call to a GridIndentDelegate built for the
 * scrollbar view with the Torviria_VScrollbar_Indent style. Each interface default is overridden
 * except getIndentHelper, which therefore stays null; the null-checked forwarding chain of the
 * interface is bypassed and all state lives in the delegate.
 */
package scrollbar;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.torviria.widget.scrollbar.R$style;
import responsive.GridIndentDelegate;

public class FuntouchIndentProvider implements IndentProvider {

    public GridIndentDelegate delegate = null;

    public FuntouchIndentProvider(View scrollBar, Context context) {
        delegate = new GridIndentDelegate(scrollBar, context, null, 0, R$style.Torviria_VScrollbar_Indent);
        // notifyStateManager is called once, straight after the delegate is built, before any
        // other call can reach it.
        delegate.notifyStateManager();
    }

    /**
     * Configuration changes must be passed on here for the delegate to see them; nothing else in
     * this class reacts to them.
     */
    @Override
    public void afterConfigurationChanged(Configuration newConfig) {
        delegate.onConfigurationChanged(newConfig);
    }

    /**
     * The return type narrows the interface's Object to GridIndentDelegate, so callers holding
     * this class need no cast.
     */
    @Override
    public GridIndentDelegate getVGridDelegate() {
        return delegate;
    }

    @Override
    public int getCustomDefaultIndent() {
        // Getters return whatever the delegate holds, including values set through the setters
        // below.
        return delegate.getCustomDefaultIndent();
    }

    @Override
    public int getFoldPageMargin() {
        return delegate.getFoldPageMargin();
    }

    @Override
    public int getGridIndent() {
        return delegate.getGridIndent();
    }

    @Override
    public int getIndentType() {
        return delegate.getIndentType();
    }

    @Override
    public int getOffset() {
        return delegate.getOffset();
    }

    @Override
    public boolean isCardStyle() {
        return delegate.isCardStyle();
    }

    @Override
    public boolean isGridIndent() {
        return delegate.isGridIndent();
    }

    @Override
    public boolean isLeftSplitScreen() {
        return delegate.isLeftSplitScreen();
    }

    @Override
    public boolean isSplitScreen() {
        return delegate.isSplitScreen();
    }

    @Override
    public boolean isSystemIndentSupport() {
        return delegate.isSystemIndentSupport();
    }

    @Override
    public void resetIndent() {
        delegate.resetIndent();
    }

    @Override
    public void setCardStyle(boolean isCardStyle) {
        delegate.setCardStyle(isCardStyle);
    }

    @Override
    public void setCustomDefaultIndent(int customDefaultIndent) {
        delegate.setCustomDefaultIndent(customDefaultIndent);
    }

    @Override
    public void setFoldPageMargin(int foldPageMargin) {
        delegate.setFoldPageMargin(foldPageMargin);
    }

    @Override
    public void setGridIndent(boolean isGridIndent) {
        delegate.setGridIndent(isGridIndent);
    }

    @Override
    public void setIndentType(int indentType) {
        delegate.setIndentType(indentType);
    }

    @Override
    public void setLeftSplitScreen(boolean isLeftSplitScreen) {
        delegate.setLeftSplitScreen(isLeftSplitScreen);
    }

    @Override
    public void setOffset(int offset) {
        delegate.setOffset(offset);
    }

    @Override
    public void setSplitScreen(boolean isSplitScreen) {
        delegate.setSplitScreen(isSplitScreen);
    }
}
