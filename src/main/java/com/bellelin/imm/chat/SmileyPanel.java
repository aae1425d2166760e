/*
 * Builds a swipeable emoji or sticker panel: a ViewPager whose pages are grids of images, with a
 * row of page dots below it. A constructor stores the images and the panel type: static drawables
 * with optional captions, or animated GIFs. initView then inflates the layout. setupPager picks
 * the grid rows and columns for the type, computes the page count and attaches the pager adapter,
 * and buildIndexDots creates one dot per page. Each page's grid adapter maps a cell position to an
 * index in the shared data list, and clicks report that index through SmileyItemListener. Type 0
 * reserves the last cell of every page for a delete button, which is reported with index -1.
 */
package com.bellelin.imm.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellelin.imm.R;
import com.bellelin.imm.ui.holder.GifItemHolder;
import com.bellelin.imm.ui.widget.BAAdaptiveGridView;
import com.bellelin.imm.ui.widget.BAWrapContentViewPager;
import com.bellelin.imm.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class SmileyPanel {

    private SmileyPageAdapter pagerAdapter;
    /**
     * 每页表情数
     */
    private int pageSize;

    /**
     * 页数
     */
    private int pageCount;

    /**
     * Captions by data index. The GIF constructor leaves this null, and then every caption is
     * hidden.
     */
    private List<String> texts;
    private List<ImageView> indexViews;
    private int gridRows;
    private int gridColumns;
    private LinearLayout indexLayout;

    private View rootView;
    private BAWrapContentViewPager viewPager;
    private Context context;

    /**
     * Only the first constructor sets drawables and only the second sets gifDrawables. Type 3
     * reads gifDrawables and every other type reads drawables, so the type passed in must match
     * the constructor used.
     */
    private List<Drawable> drawables;
    private List<GifDrawable> gifDrawables;
    /**
     * Chooses grid shape and cell padding. Only type 0 adds the delete cell.
     */
    private int panelType;
    private SmileyItemListener itemClickListener;

    public void setItemClickListener(SmileyItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Must run before computePageCount, which divides by pageSize. For type 0 at 6 rows by 7
     * columns, the 42 cells give a pageSize of 41, because the last cell is the delete button.
     */
    private void setGridSize(int rows, int columns) {
        this.gridRows = rows;
        this.gridColumns = columns;
        if(panelType==0) {
            //多出一个删除按钮
            pageSize = gridRows * gridColumns - 1;
        }else {
            pageSize = gridRows * gridColumns;
        }
    }

    /**
     * The context must be an Activity, because sizes are converted with dpToPx after casting it.
     */
    public SmileyPanel(Context context, int type, List<Drawable> drawables, List<String> texts){
        this.context = context;
        this.drawables = drawables;
        this.texts = texts;
        this.panelType = type;
        // initView needs the data list and panelType already set, so it runs last in both
        // constructors.
        this.initView();
    }

    public SmileyPanel(Context context, int type, List<GifDrawable> gifDrawables){
        this.context = context;
        this.gifDrawables = gifDrawables;
        this.panelType = type;
        this.initView();
    }

    private void initView() {
        // Inflated with no parent and hidden at first; the caller attaches and shows it through
        // getRootView.
        rootView = LayoutInflater.from(context).inflate(R.layout.im_smiley_fun_page, null);
        rootView.setVisibility(View.GONE);
        viewPager = rootView.findViewById(R.id.vp_smiley_fun_pager);
        indexLayout = rootView.findViewById(R.id.ll_page_index);
        // setupPager must run first, because buildIndexDots reads the pageCount it computes.
        setupPager();
        buildIndexDots();
    }

    /**
     * 设置适配器
     */
    public void setupPager() {
        switch (panelType){
            case 0:
                this.setGridSize(6,7);
                break;
                // Type 1 fits every drawable on one page: rows is size/4 rounded up. For 10
                // drawables, 10/4 is 2 with remainder 2, so 3 rows of 4 give a pageSize of 12 and
                // a single page.
                case 1:
                    int remainder = drawables.size()%4;
                    int quotient = drawables.size()/4;
                    int count = remainder==0?quotient:quotient+1;
                    this.setGridSize(count,4);
                break;
                // Type 2 uses a fixed 2 by 4 grid, so 8 drawables per page.
                case 2:
                    remainder = drawables.size()%4;
                    quotient = drawables.size()/4;
                    this.setGridSize(2,4);
                break;
                // Type 3 (GIFs) also uses 2 by 4, so 8 per page.
                case 3:
                    this.setGridSize(2,4);
                break;
                // Type 4 puts every drawable in one row with one column each, so there is always
                // at most one page.
                case 4:
                    this.setGridSize(1,drawables.size());
                break;
                // Any other type leaves rows and columns at 0, so pageSize is 0 and the panel gets
                // no pages.
                default:
                    break;
        }

        //计算页数
        computePageCount();

        pagerAdapter = new SmileyPageAdapter();
        viewPager.setAdapter(pagerAdapter);

        //添加页面监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rounds up so that a partly filled last page still counts. For 100 type 0 smileys with
     * pageSize 41, 100 % 41 is 18, so pageCount is 2 + 1 = 3.
     */
    private void computePageCount() {
        int length;
        if(panelType==3){
            length = gifDrawables.size();
        }else {
            length = drawables.size();
        }
        // Covers an empty list or an unknown type, where pageSize is 0 and dividing would fail.
        if (pageSize <= 0) {
            pageCount = 0;
            return;
        }

        if (length % pageSize == 0) {
            pageCount = length / pageSize;
        } else {
            pageCount = length / pageSize + 1;
        }
    }

    /**
     * 表情页面适配器
     */
    public class SmileyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Builds a new grid for every page. The returned view is also the key object:
         * isViewFromObject matches it by identity and destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.im_smiley_fun_grid, null, true);
            container.addView(view, 0);
            BAAdaptiveGridView gridView = view.findViewById(R.id.gv_smiley_fun_grid);
            gridView.setNumColumns(gridColumns);
            // The page position is passed as the adapter's startIndex.
            SmileyGridAdapter adapter = new SmileyGridAdapter(position);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the cell within the grid; it shadows the page position of
                    // the enclosing method.
                    int dataIndex = adapter.toDataIndex(position);
                    // -1 comes only from the last cell of a type 0 page.
                    if (dataIndex == -1) {
                        //屏末删除按钮
                        if (itemClickListener != null) {
                            itemClickListener.onGridItemClickListener(panelType, dataIndex, true);
                        }
                    } else {
                        //正常表情
                        if (itemClickListener != null) {
                            itemClickListener.onGridItemClickListener(panelType, dataIndex, false);
                        }
                    }
                }
            });
            return view;
        }

    }

    /**
     * 表情网格适配器
     */
    public class SmileyGridAdapter extends BaseAdapter {

        /**
         * Holds the page number, not a data offset; toDataIndex multiplies it by the cell count.
         */
        private int startIndex;

        @Override
        public Object getItem(int position) {
            return getDrawableAt(position);
        }

        public SmileyGridAdapter(int startIndex) {
            this.startIndex = startIndex;
        }

        @Override
        public int getCount() {
            // Always returns the full grid, so on the last page the cells past the end of the data
            // get a null drawable and show no image.
            return gridRows * gridColumns;
        }

        /**
         * 获得显示位置的图片
         */
        public Drawable getDrawableAt(int index) {
            if(panelType==0) {
                if (index == getCount() - 1) {
                    //屏末删除按钮
                    return context.getResources().getDrawable(R.drawable.im_smiley_delete);
                }
            }
            int dataIndex = toDataIndex(index);
            // Cells past the end of the list return null, and getView then leaves their image
            // unset.
            if (dataIndex < drawables.size()) {
                return drawables.get(dataIndex);
            }
            return null;
        }

        /**
         * 获得Gridview索引对应的数据索引
         */
        public int toDataIndex(int index) {
            if(panelType==0) {
                if (index == getCount() - 1) {
                    //屏末删除按钮
                    return -1;
                }
                // A type 0 page holds count - 1 items, so this equals startIndex * (count - 1) +
                // index. Page 1, cell 0 gives 42 - 1 + 0 = 41, the item right after page 0's 41.
                return startIndex * getCount() + index - startIndex;
            }
            // Other types fill every cell. For type 2, page 1 cell 3 gives 1 * 8 + 3 = 11.
            return startIndex * getCount() +index;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GifItemHolder holder;
            // Reuses recycled cells through the holder stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.im_grid_item, null);
                holder = GifItemHolder.bind(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GifItemHolder) convertView.getTag();
            }
            // GIFs are set as the background rather than the image drawable, with 15dp vertical
            // padding.
            if (panelType==3) {
                int gifIndex = toDataIndex(position);
                if (gifIndex < gifDrawables.size()) {
                    holder.image.setBackground(gifDrawables.get(gifIndex));
                    int padding15dp = AppUtils.dpToPx((Activity) context, 15);
                    holder.image.setPadding(0,padding15dp,0,padding15dp);
                }
            } else {
                if (getDrawableAt(position) != null) {
                    holder.image.setImageDrawable(getDrawableAt(position));
                    // Types 0 and 4 get 6dp vertical padding, type 2 gets 15dp, and type 1 gets
                    // none.
                    if(panelType==0||panelType==4) {
                        int padding6dp = AppUtils.dpToPx((Activity) context, 6);
                        holder.image.setPadding(0, padding6dp, 0, padding6dp);
                    }else  if(panelType==2) {
                        int padding15dp = AppUtils.dpToPx((Activity) context, 15);
                        holder.image.setPadding(0,padding15dp,0,padding15dp);
                    }
                }
            }
            if (texts == null) {
                holder.info.setVisibility(View.GONE);
            } else {
                int dataIndex = toDataIndex(position);
                // The range check skips the delete cell's -1 and any cell past the end of the
                // caption list.
                if (dataIndex >= 0 && dataIndex < texts.size()) {
                    holder.info.setText(texts.get(dataIndex));
                    holder.info.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }


    /**
     * 初始化页面索引
     */
    private void buildIndexDots() {
        indexViews = new ArrayList<>();
        indexLayout.removeAllViews();

        // With fewer than two pages no dots are shown and indexViews stays empty.
        if (pageCount < 2) {
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            ImageView imgv = new ImageView(context);
            // Each dot is a 7dp square with 9dp margins on every side.
            LinearLayout.LayoutParams imgvLp = new LinearLayout.LayoutParams(AppUtils.dpToPx((Activity) context, 7), AppUtils.dpToPx((Activity) context, 7));
            imgv.setLayoutParams(imgvLp);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            llp.leftMargin = AppUtils.dpToPx((Activity) context, 9);
            llp.topMargin = AppUtils.dpToPx((Activity) context, 9);
            llp.bottomMargin = AppUtils.dpToPx((Activity) context, 9);
            llp.rightMargin = AppUtils.dpToPx((Activity) context, 9);
            indexLayout.addView(imgv, llp);
            indexViews.add(imgv);
        }
        // Highlights the first page, which is the one shown at start.
        updateIndicator(0);
    }

    /**
     * Clears every dot and then marks one. selectedIndex must lie between 0 and pageCount - 1.
     */
    private void updateIndicator(int selectedIndex) {
        for (ImageView imgv : indexViews) {
            imgv.setBackgroundResource(R.drawable.im_smiley_fun_index_page_unselected);
        }
        indexViews.get(selectedIndex).setBackgroundResource(R.drawable.im_smiley_fun_index_page_selected);
    }

    /**
     * Receives the panel type and the data index; the index is -1 and isDeleteIcon is true for the
     * delete cell.
     */
    public interface SmileyItemListener {
        void onGridItemClickListener(int type, int dataIndex, boolean isDeleteIcon);
    }
}
