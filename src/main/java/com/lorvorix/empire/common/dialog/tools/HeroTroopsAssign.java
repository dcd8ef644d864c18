/*
 * Lets the player choose one of four troop types for a hero and how many soldiers to assign, then
 * hands the choice back through the callback. Available soldiers per type come from the city's
 * unused counts, with the hero's current troops added back to its current type. The assignable
 * maximum is the smaller of that figure and the hero's leadership. The seek bar and the count
 * field mirror each other, and tapping a troop tile moves the highlight, resets the seek bar's
 * maximum and fills in that cap. Done reports the selected index and the seek bar progress, while
 * close only dismisses.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.data.AppData;
import com.lorvorix.empire.data.HeroData;

public class HeroTroopsAssign extends Dialog {
    /**
     * Receives a two-element array holding the troop type index and the soldier count when Done is
     * pressed.
     */
    private AbstractGoeDialog.DialogCallBackInterface<Integer[]> callBack;
    private View rootView;
    private HeroData heroData;
    /**
     * Index 0 to 3 of the chosen troop type; it indexes both troops and the unused soldier counts,
     * and makeSelected relies on it staying in that range.
     */
    private int mSelected;
    /**
     * Troop tiles in type order, so tile i matches unused soldier count i and the hero's troop
     * type value.
     */
    View[] troops = new View[4];

    public HeroTroopsAssign(Context context, AbstractGoeDialog.DialogCallBackInterface<Integer[]> callBack, HeroData heroData) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.callBack = callBack;
        this.heroData = heroData;
        initUI();
    }

    private void clearFocus() {
        final EditText countText = (EditText) rootView.findViewById(R.id.soldier_count_text);
        countText.clearFocus();
    }

    /**
     * Clears focus from the count field after the base show, so the dialog does not open with that
     * field focused.
     */
    @Override
    public void show() {
        super.show();
        clearFocus();
    }

    private void initUI() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.hero_config_soldiers_dialog_new_ui, null);
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.soldier_count_seek);
        final EditText countText = (EditText) rootView.findViewById(R.id.soldier_count_text);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are copied to the text; the watcher's own setProgress calls
                // arrive with fromUser false, so the two listeners don't loop.
                if (fromUser) {
                    countText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Keeps the text in sync with the seek bar, clamping typed values to its range
        countText.addTextChangedListener(new TextWatcher() {
            private boolean isModifyByCode = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text leaves the seek bar at its previous progress, so Done still reports
                // that value.
                if (s.toString().length() > 0) {
                    // setProgress clamps to the seek bar's range; with max 50, typing 80 gives
                    // progress 50, and the text is then rewritten to 50 below.
                    seekBar.setProgress(Integer.valueOf(s.toString()));
                    // Rewriting the Editable triggers this callback again; the flag makes that
                    // nested call only set the progress and skip another rewrite.
                    if (!isModifyByCode) {
                        isModifyByCode = true;
                        s.clear();
                        s.append(String.valueOf(seekBar.getProgress()));
                        isModifyByCode = false;
                    }
                }
            }
        });
        troops[0] = rootView.findViewById(R.id.troop_type_1);
        troops[1] = rootView.findViewById(R.id.troop_type_2);
        troops[2] = rootView.findViewById(R.id.troop_type_3);
        troops[3] = rootView.findViewById(R.id.troop_type_4);
        final int[] unusedSoldierCount = AppData.getInstance().getCityInfo().getUnusedSoldierCount();
        // The hero's existing troops count as available again for its current type, e.g. 40 unused
        // plus 60 held gives 100 to reassign.
        unusedSoldierCount[heroData.getTrooptype()] += heroData.getTroopcount();
        mSelected = heroData.getTrooptype();
        makeSelected();
        // Cap is the smaller of available soldiers and leadership: with 100 available and
        // leadership 80, the bar tops out at 80.
        int max = Math.min(unusedSoldierCount[mSelected], heroData.getLeadership());
        seekBar.setMax(max);
        for (int i = 0; i < unusedSoldierCount.length; i++) {
            TextView soldierNumTextView = (TextView) troops[i].findViewById(R.id.count);
            // Negative counts are shown as 0.
            soldierNumTextView.setText(String.valueOf(unusedSoldierCount[i] > 0 ? unusedSoldierCount[i] : 0));
        }
        ((TextView) troops[0].findViewById(R.id.troop_attr)).setText(heroData.getAddInfValue());
        ((TextView) troops[1].findViewById(R.id.troop_attr)).setText(heroData.getAddCavValue());
        ((TextView) troops[2].findViewById(R.id.troop_attr)).setText(heroData.getAddArcValue());
        ((TextView) troops[3].findViewById(R.id.troop_attr)).setText(heroData.getAddCatValue());

        ((ImageView) troops[0].findViewById(R.id.image)).setBackgroundResource(R.drawable.troop1);
        ((ImageView) troops[1].findViewById(R.id.image)).setBackgroundResource(R.drawable.troop2);
        ((ImageView) troops[2].findViewById(R.id.image)).setBackgroundResource(R.drawable.troop3);
        ((ImageView) troops[3].findViewById(R.id.image)).setBackgroundResource(R.drawable.troop4);
        troops[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 0;
                makeSelected();
                // The maximum is updated before the text is set, so the watcher clamps the new
                // count against this type's cap rather than the previous one.
                int max = Math.min(unusedSoldierCount[0], heroData.getLeadership());
                seekBar.setMax(max);
                // Fills the field with the cap, min(leadership, available), which the watcher then
                // pushes to the seek bar.
                if (heroData.getLeadership() <= unusedSoldierCount[0]) {
                    countText.setText(String.valueOf(heroData.getLeadership()));
                } else {
                    countText.setText(String.valueOf(unusedSoldierCount[0]));
                }
            }
        });
        troops[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 1;
                makeSelected();
                int max = Math.min(unusedSoldierCount[1], heroData.getLeadership());
                seekBar.setMax(max);
                if (heroData.getLeadership() <= unusedSoldierCount[1]) {
                    countText.setText(String.valueOf(heroData.getLeadership()));
                } else {
                    countText.setText(String.valueOf(unusedSoldierCount[1]));
                }
            }
        });
        troops[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 2;
                makeSelected();
                int max = Math.min(unusedSoldierCount[2], heroData.getLeadership());
                seekBar.setMax(max);
                if (heroData.getLeadership() <= unusedSoldierCount[2]) {
                    countText.setText(String.valueOf(heroData.getLeadership()));
                } else {
                    countText.setText(String.valueOf(unusedSoldierCount[2]));
                }
            }
        });
        troops[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelected = 3;
                makeSelected();
                int max = Math.min(unusedSoldierCount[3], heroData.getLeadership());
                seekBar.setMax(max);
                if (heroData.getLeadership() <= unusedSoldierCount[3]) {
                    countText.setText(String.valueOf(heroData.getLeadership()));
                } else {
                    countText.setText(String.valueOf(unusedSoldierCount[3]));
                }
            }
        });
        // Initial count for the hero's current type, chosen the same way as in the tile handlers;
        // it runs after setMax so the watcher clamps against the right range.
        if (heroData.getLeadership() <= unusedSoldierCount[heroData.getTrooptype()]) {
            countText.setText(String.valueOf(heroData.getLeadership()));
        } else {
            countText.setText(String.valueOf(unusedSoldierCount[heroData.getTrooptype()]));
        }

        Button done = (Button) rootView.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the seek bar's progress, not the field text, so an empty field sends the
                // last clamped value.
                callBack.onCallBack(new Integer[]{mSelected, seekBar.getProgress()});
                // The dismiss listener is cleared before dismissing, so whatever listener was set
                // does not also run after a confirmed choice.
                setOnDismissListener(null);
                dismiss();
            }
        });
        Button close = (Button) rootView.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only while showing; no result is sent on this path.
                if (HeroTroopsAssign.this.isShowing()) {
                    dismiss();
                }
            }
        });

        setContentView(rootView);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        // Transparent window background so only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
    }

    /**
     * Resets all four tiles to their normal backgrounds, then marks the tile at mSelected as
     * pressed, so exactly one tile is highlighted.
     */
    protected void makeSelected() {
        for (int i = 0; i < 4; i++) {
            troops[i].findViewById(R.id.selected_border).setBackgroundResource(R.drawable.ui_rect_0_normal);
            troops[i].findViewById(R.id.selected_bg).setBackgroundResource(R.drawable.ui_rect_1_normal);
        }
        troops[mSelected].findViewById(R.id.selected_border).setBackgroundResource(R.drawable.ui_rect_0_pressed);
        troops[mSelected].findViewById(R.id.selected_bg).setBackgroundResource(R.drawable.ui_rect_1_pressed);
    }

}
