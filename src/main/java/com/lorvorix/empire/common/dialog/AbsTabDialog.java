/*
 * Tabbed dialog base. When setMainArea is called, it inflates a tab strip and content frame,
 * collects tabs from the subclass's addTab into a GoeTabHost, creates one button per tab and shows
 * the tab at mCurrentIndex. Button i in the strip is added in the same order as spec i in the host
 * list; setCurrentTab and the animation methods rely on this. Tab content views are built on first
 * visit and cached by index, so returning to a tab re-attaches the same view. Subclasses can also
 * flash a tab button, show an empty placeholder or toggle the footer.
 */
package com.lorvorix.empire.common.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.buildings.AbsBuildingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbsTabDialog extends AbsBuildingDialog {
    // ///////////////////////////////////////////////////////
    // constant
    // ///////////////////////////////////////////////////////

    private static final int MAX_TAB_COUNT = 4;

    // ///////////////////////////////////////////////////////
    // variable
    // ///////////////////////////////////////////////////////

    /** widget in common UI */
    private LinearLayout mTabWidget;
    private FrameLayout mTabContent;

    /**
     * Maps tab index to its content view. It is filled lazily in setCurrentTab, and since it is
     * private and nothing removes entries, a tab's view and its state persist for the dialog's
     * life.
     */
    private HashMap<Integer, View> mCache;

    /**
     * Starts at the tab chosen by the constructor, is shown by setMainArea, and is updated by
     * onTabChanged after each switch.
     */
    private int mCurrentIndex = 0;

    protected GoeTabHost mTabHost;

    // ///////////////////////////////////////////////////////
    // Constructor
    // ///////////////////////////////////////////////////////

    public AbsTabDialog(Context context) {
        super(context);

    }
    
    public AbsTabDialog(Context context,int initialTab) {
        super(context);
        // Used when setMainArea selects the first tab. A value past the last tab makes
        // setCurrentTab throw there.
        mCurrentIndex  = initialTab;
    }
    

    @Override
    protected void setMainArea(FrameLayout container) {
    	/**
         * The margin and weight of area_bottom are set manually here.
         */
        View area_bottom = getDialogLayoutRoot().findViewById(R.id.area_bottom);
        // Height 0 with weight 1 lets area_bottom take the space left in its LinearLayout parent,
        // below a top margin read from a dimension resource.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
        params.topMargin = (int) mContext.getResources().getDimension(R.dimen.tab_btn_margin_top);
        params.weight = 1;
        area_bottom.setLayoutParams(params);
    	
        View tabRootView = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_tab_content, null);
        container.addView(tabRootView);
        
        mTabWidget = (LinearLayout) tabRootView.findViewById(R.id.tab_widget);
        mTabContent = (FrameLayout) tabRootView.findViewById(R.id.tab_content);

        mTabHost = new GoeTabHost();
        mCache = new HashMap<Integer, View>();

        // The subclass must add at least one spec. getTabSpecList stays null until the first
        // addTabSpec, which is why both null and empty are checked.
        addTab(mTabHost);

        if (mTabHost.getTabSpecList() == null || mTabHost.getTabSpecList().isEmpty()) {
            throw new IllegalStateException("There are not any tabs be added yet.");
        }

        configViews();


        // Runs after configViews so that the matching button can be marked selected.
        setCurrentTab(mCurrentIndex);
        
        // With auto-hide enabled and a single tab, the tab strip is removed from layout and the
        // content frame loses its tab background.
        if(isAutoHideTabWidget()&&mTabHost.getTabSpecList().size() <=1){
        	mTabWidget.setVisibility(View.GONE);
        	mTabContent.setBackgroundDrawable(null);
        }
    }
    
    protected boolean isAutoHideTabWidget(){
    	return false;
    }

    /**
     * Called when the dialog is closed; stops the tab button animations.
     */

    @Override
    protected void onClose() {
        // Clears the endless tab flashing started by openAnimationTabBtn when the dialog closes.
        super.onClose();
        stopAnimationTabBtn();
    }

    protected void onTabChanged(int index) {
        // An override must call super, otherwise getCurrentIndex keeps the old tab.
        mCurrentIndex = index;
    }

    protected int getCurrentIndex() {
        return mCurrentIndex;
    }

    // ///////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////

    private void configViews() {
        int useTabCount = mTabHost.getTabSpecList().size();
        // The drawable is loaded only to size each button to its minimum width and height.
        Drawable btnDrawable = mContext.getResources().getDrawable(R.drawable.ui_tab_btn);
        for (int i = 0; i < useTabCount; ++i) {
            // A final copy so each click listener selects its own tab rather than the final loop
            // value.
            final int index = i;
            Button btn = new Button(mContext);
            btn.setTextAppearance(mContext, R.style.TabBtnStyle);
            btn.setBackgroundResource(R.drawable.dlg_tab_btn);
            GoeTabSpec spec = mTabHost.getTabSpecList().get(i);
            btn.setText(spec.title);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(btnDrawable.getMinimumWidth(),
                    btnDrawable.getMinimumHeight());
            p.setMargins(2, 0, 0, 0);

            btn.setLayoutParams(p);
            btn.setPadding(6, 0, 6, 0);
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            mTabWidget.addView(btn);
        }
    }

    protected void stopAnimationTabBtn() {
        for (int i = 0; i < mTabWidget.getChildCount(); ++i) {
            Button tabBtn = (Button) (mTabWidget.getChildAt(i));
            tabBtn.clearAnimation();
        }
    }

    public void openAnimationTabBtn(int index) {
        final Button tabBtn = (Button) (mTabWidget.getChildAt(index));
        final int color1 = getContext().getResources().getColor(R.color.white);
        // The tag holds the button's current text colour as an Integer, which the repeat listener
        // reads and flips.
        tabBtn.setTag(color1);

        // Starts after 500 ms an endless alpha pulse between 0.8 and 1.0, lasting 600 ms each way.
        tabBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphAnim = new AlphaAnimation(0.8f, 1.0f);

                alphAnim.setRepeatCount(Animation.INFINITE);
                alphAnim.setRepeatMode(Animation.REVERSE);
                alphAnim.setDuration(600);
                alphAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // toggle the text color between white and green on each repeat
                        int currentColor = (Integer) tabBtn.getTag();
                        // Each repeat swaps the colour. Starting from white, the first repeat
                        // turns the text green, the next back to white, and so on.
                        if (currentColor == Color.GREEN) {
                            tabBtn.setTag(color1);
                            tabBtn.setTextColor(color1);
                        } else {
                            tabBtn.setTag(Color.GREEN);
                            tabBtn.setTextColor(Color.GREEN);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                tabBtn.startAnimation(alphAnim);
            }
        }, 500);

    }

    public void setCurrentTab(int index) {
        // Only an index above the last tab is rejected here; with 3 tabs, index 3 throws.
        if (index > mTabHost.getTabSpecList().size() - 1) {
            throw new IllegalArgumentException("index out of range");
        }

        GoeTabSpec spec = mTabHost.getTabSpecList().get(index);

        final View child;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        // Detaches the previous content. A cached view re-selected on the same tab is still
        // attached, and adding it again without this removal would fail because it already has a
        // parent.
        mTabContent.removeAllViews();

        if (mCache.containsKey(index) && mCache.get(index) != null) {
            child = mCache.get(index);
        } else {
            // Detail text takes precedence: a spec with both detail and a content view shows a
            // TextView with the text.
            if (spec.detail != null) {
                TextView textView = new TextView(mContext);
                textView.setText(spec.detail);
                textView.setTextAppearance(mContext, R.style.DialogTextH1);
                child = textView;
            } else if (spec.content != null) {
                child = spec.content;
            } else {
                throw new IllegalStateException(
                        "tab content is null or empty, please specify the content string or content view.");
            }

            // Caching means later visits reuse this exact view instead of rebuilding it.
            mCache.put(index, child);
        }

        mTabContent.addView(child, params);
        mTabContent.requestLayout();
        onTabChanged(index);
        // Exactly one button, the one at the selected index, ends up in the selected state.
        for (int i = 0; i < mTabWidget.getChildCount(); ++i) {
            Button tabBtn = (Button) (mTabWidget.getChildAt(i));

            if (i == index) {
                tabBtn.setSelected(true);
            } else {
                tabBtn.setSelected(false);
            }
        }

    }

    // ///////////////////////////////////////////////////////
    // abstract interface
    // ///////////////////////////////////////////////////////

    protected abstract void addTab(GoeTabHost tabHost);

    // ///////////////////////////////////////////////////////
    // empty method, should be override by the children.
    // ///////////////////////////////////////////////////////

    protected boolean shouldShowEmpty() {
        return false;
    }

    protected void setEmptyContent(String text) {
        setEmptyContent(text, null, null);
    }

    protected void setEmptyContent(String text, String btnText, View.OnClickListener opListener) {
        // Does nothing unless a subclass makes shouldShowEmpty return true.
        if (shouldShowEmpty()) {
            mTabContent.removeAllViews();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_content, null);
            TextView textView = (TextView) emptyView.findViewById(R.id.text);
            textView.setText(text);
            // The action button is only shown when a listener is given; the two-argument form
            // passes null and leaves it hidden.
            if (opListener != null) {
                Button btn = (Button) emptyView.findViewById(R.id.btn);
                btn.setVisibility(View.VISIBLE);
                btn.setText(btnText);
                btn.setOnClickListener(opListener);
            }
            // The placeholder is not cached, so the next setCurrentTab replaces it with the tab's
            // cached view.
            mTabContent.addView(emptyView, params);
        }
    }

    // ///////////////////////////////////////////////////////
    // internal inner classes.
    // ///////////////////////////////////////////////////////

    protected GoeTabSpec newTabSpec(String tag) {
        GoeTabSpec spec = new GoeTabSpec();
        spec.setTag(tag);
        return spec;
    }

    /**
     * Fluent tab description: each setter returns the same spec so calls can be chained before
     * addTabSpec.
     */
    public static class GoeTabSpec {
        private String title;
        private String detail;
        private String tag;
        private View indicator;
        private View content;

        public GoeTabSpec setTitle(String title) {
            this.title = title;
            return this;
        }

        public GoeTabSpec setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public GoeTabSpec setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public GoeTabSpec setIndicator(View indicator) {
            this.indicator = indicator;
            return this;
        }

        public GoeTabSpec setContent(View content) {
            this.content = content;
            return this;
        }

        /**
         * Writes the same field as setDetail, so a text content takes precedence over a content
         * View set on the same spec.
         */
        public GoeTabSpec setContent(String detailText) {
            this.detail = detailText;
            return this;
        }
    }

    /**
     * An inner class, so instances belong to a dialog instance. Its list is created on the first
     * addTabSpec.
     */
    public class GoeTabHost {
        private ArrayList<GoeTabSpec> mTabs;

        public void addTabSpec(GoeTabSpec spec) {
            if (mTabs == null) {
                mTabs = new ArrayList<GoeTabSpec>();
            }
            mTabs.add(spec);
        }

        public ArrayList<GoeTabSpec> getTabSpecList() {
            return mTabs;
        }
    }
    
    protected void hiddenFooterLayout(){
    	if(getFooterLayout()!=null){
    		getFooterLayout().setVisibility(View.GONE);
    		// Hiding the footer sets the root's bottom padding to 8 px; showFooterLayout sets it
    		// back to 4 px.
    		dialogLayoutRoot.setPadding(dialogLayoutRoot.getPaddingLeft(), dialogLayoutRoot.getPaddingTop(), dialogLayoutRoot.getPaddingRight(), 8);
    	}
    }
    
    protected void showFooterLayout(){
    	if(getFooterLayout()!=null){
    		getFooterLayout().setVisibility(View.VISIBLE);
    		dialogLayoutRoot.setPadding(dialogLayoutRoot.getPaddingLeft(), dialogLayoutRoot.getPaddingTop(), dialogLayoutRoot.getPaddingRight(), 4);
    	}
    }

}
