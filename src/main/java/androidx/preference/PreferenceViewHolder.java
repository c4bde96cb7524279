/*
 * Holds one row of a preference list; findViewById searches only the row's own view tree and
 * returns null when no view there has the id.
 */
package androidx.preference;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row of a preference list. */
public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    public PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
