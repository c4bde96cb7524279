/*
 * Mutable row model read by DialogListAdapter: icon, title and subtitle decide the row's look, and
 * checked is flipped by the adapter on taps and read back on each bind.
 */
package alertdialog;

import android.graphics.drawable.Drawable;

public class DialogListItem {
    public Drawable icon;
    public String title;
    public String subtitle;
    public boolean checked;

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
