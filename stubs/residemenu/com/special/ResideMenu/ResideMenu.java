/*
 * A plain stand-in for the ResideMenu side-menu library, which no registry serves. It is a
 * ListView in a FrameLayout laid over the activity's content view, shown and hidden (VISIBLE/GONE)
 * with no animation. Only the members the app calls.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ResideMenu extends FrameLayout {

    private ListView listView;

    public ResideMenu(Activity activity) {
        super(activity);
        setBackgroundColor(0x99000000);
        setVisibility(GONE);
        // A tap on the dimmed area beside the list closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        int width = (int) (260 * getResources().getDisplayMetrics().density);
        addView(listView, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    // Call after setContentView: the menu is added on top of the content view.
    public void attachToActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void openMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void closeMenu() {
        setVisibility(GONE);
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }
}
