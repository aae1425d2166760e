// Stand-in for BottomNavigationViewEx (not served), on material's BottomNavigationView, with the
// members the app calls under their minified names: b(boolean) item animation on/off, a(boolean)
// shifting mode (labels only on the selected item) on/off, a(int) icon size in dp, a(ViewPager)
// keeps the selected item and the pager's page the same, b(int) the view of the item at an index.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void b(boolean enableAnimation) {
        setItemHorizontalTranslationEnabled(enableAnimation);
    }

    public void a(boolean enableShiftingMode) {
        setLabelVisibilityMode(enableShiftingMode ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    public void a(int iconSizeDp) {
        setItemIconSize((int) (iconSizeDp * getResources().getDisplayMetrics().density + 0.5f));
    }

    public void a(final ViewPager viewPager) {
        setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < getMenu().size(); i++) {
                if (getMenu().getItem(i) == item) {
                    viewPager.setCurrentItem(i, false);
                }
            }
            return true;
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < getMenu().size() && getSelectedItemId() != getMenu().getItem(position).getItemId()) {
                    setSelectedItemId(getMenu().getItem(position).getItemId());
                }
            }
        });
    }

    public View b(int index) {
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        return menuView != null ? menuView.getChildAt(index) : null;
    }
}
