/*
 * An ArrayAdapter subclass that only passes context and row layout upward.
 */
package jbit.lazizpizza.AllAdepters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SelectOutletAdapter extends ArrayAdapter {
    public SelectOutletAdapter(Context context,int resource) {
        super(context, resource);
    }
}
