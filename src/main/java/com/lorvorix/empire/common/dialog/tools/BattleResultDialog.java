/*
 * Shows the outcome of a finished battle in a dialog. It sets a WIN or LOSE title with matching
 * music, adds a header row with both side names, and adds one row per troop slot with each side's
 * dead and recovered counts. The result comes either from the given BattleData or, with the
 * one-argument constructor, from parsing the embedded JSON constant. The replay button and
 * onDismiss share the shouldReplay flag. Replay sets it before dismissing, so the attached
 * BattleView is replayed rather than closed.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.manager.GameMusic;
import com.lorvorix.empire.common.view.battle.BattleView;
import com.lorvorix.empire.data.BattleData;
import com.lorvorix.empire.debug.DeviceUtil;

public class BattleResultDialog extends AbstractGoeDialog implements android.view.View.OnClickListener {

    /**
     * Parsed only by the one-argument constructor; the three-argument constructor never reads it.
     */
    private static final String TEST_JSON = "[[0,[\"test_player\",\"\",[3,24,2,24,1,24,2,24]],[\"NPC\",\"\",[4,10,2,30,3,30,1,30]]],[[0,0,0,2,624,90,0],[0,1,1,2,672,72,12],[1,1,1,2,168,94,22],[0,2,2,2,552,53,11],[1,2,2,2,121,93,23],[0,3,3,2,672,37,14],[1,3,3,2,140,92,23],[0,0,1,3,861,25,0],[0,1,2,2,523,14,0],[0,2,3,2,460,2,2],[0,3,3,2,644,0,0]],[0,\"test_player\",\"NPC\",[3,24,0,0,2,24,2,0,1,24,1,0,2,24,1,0],[4,10,10,0,2,30,30,0,3,30,30,0,1,30,30,0]]]";

    private LinearLayout mContentView;
    private BattleData.BattleResult mResult;

    /**
     * Null when built with the one-argument constructor, so onDismiss then has no view to close.
     */
    private BattleView mBattleView;

    /**
     * Set only by the replay button and read by onDismiss, which leaves the battle view open while
     * it is true.
     */
    private boolean shouldReplay;

	public BattleResultDialog(Context context) {
		super(context);
        BattleData data = BattleData.parseJson(TEST_JSON);
        mResult = data.getBattleResult();
	}

	public BattleResultDialog(Context context, BattleData result, BattleView view) {
		super(context);
        mResult = result.getBattleResult();
        mBattleView = view;
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Any dismissal other than a replay also closes the battle view behind the dialog.
        if (!shouldReplay && mBattleView != null) {
            mBattleView.close();
        }
    }


    @Override
	protected void setMainArea(FrameLayout container) {
		View rootView = LayoutInflater.from(mContext).inflate(R.layout.battle_scene_result_content,null);
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        // Over-scroll effects are turned off only when the API level is at least 10 and the
        // reported available memory is at or below 48 * 1024 * 1024 (50,331,648).
        if(Build.VERSION.SDK_INT >= 10 && DeviceUtil.getDeviceAvaiableMemory(mContext) <= 48 * 1024 * 1024) {
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        mContentView = (LinearLayout) rootView.findViewById(R.id.result_content);

        // Both buttons go to this dialog's onClick, which tells them apart by view id.
        rootView.findViewById(R.id.battle_share).setOnClickListener(this);
        rootView.findViewById(R.id.battle_replay).setOnClickListener(this);
		container.addView(rootView);

	}

	@Override
	protected String getTitle() {
		return "WIN";
	}

	@Override
	protected void viewDidLoad() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
		// Replaces the fixed text from getTitle with the real outcome once the views exist.
		getTitleView().setText(mResult.isWin() ? "WIN" : "LOSE");
        if (mResult.isWin()) {
            GameMusic.getInstance().playMBattleWin();
        } else {
            GameMusic.getInstance().playMBattleLose();
        }

        // The header reuses the per-troop row layout, hiding both icons and showing the two name
        // fields in their place.
        View titleItem = inflater.inflate(R.layout.battle_result, null);
        TextView attackNameText = (TextView) titleItem.findViewById(R.id.attack_name);
        TextView defenseNameText = (TextView) titleItem.findViewById(R.id.defense_name);

        titleItem.findViewById(R.id.attack_icon).setVisibility(View.GONE);
        titleItem.findViewById(R.id.defense_icon).setVisibility(View.GONE);
        attackNameText.setVisibility(View.VISIBLE);
        defenseNameText.setVisibility(View.VISIBLE);

        attackNameText.setText(mResult.getAttackName());
        if (mResult.isBoss()) {
            defenseNameText.setText("BOSS");
        } else {
            defenseNameText.setText(mResult.getDefenseName());
        }

        mContentView.addView(titleItem);
        // Read once here and shared by every row's recovery text.
        int greenColor = getContext().getResources().getColor(R.color.green);
        // One row per troop slot, attacker on the left, defender on the right
        int size = mResult.size();
        for (int i = 0; i < size; i++) {
            View item = inflater.inflate(R.layout.battle_result, null);
            ImageView attackIcon = (ImageView) item.findViewById(R.id.attack_icon);
            ImageView defenseIcon = (ImageView) item.findViewById(R.id.defense_icon);

            TextView attackDead = (TextView) item.findViewById(R.id.attack_dead);
            attackDead.setTextColor(Color.RED);

            TextView attackRecovery = (TextView) item.findViewById(R.id.attack_recovery);
            attackRecovery.setTextColor(greenColor);

            TextView defenseDead = (TextView) item.findViewById(R.id.defense_dead);
            defenseDead.setTextColor(Color.RED);

            TextView defenseRecovery = (TextView) item.findViewById(R.id.defense_recovery);
            defenseRecovery.setTextColor(greenColor);

            // Either side may have fewer troops than size(). Its cells in that row are then made
            // INVISIBLE rather than GONE, so they keep their space and the other side's column
            // stays aligned.
            if (mResult.getAttackTroops().size() > i) {
                BattleData.Troops troop = (BattleData.Troops) mResult.getAttackTroops().get(i);
                attackIcon.setImageResource(getTroopDrawable(troop.type));
                attackDead.setText(String.valueOf(troop.dead));
                attackRecovery.setText(String.valueOf(troop.recovery));
            } else {
                attackIcon.setVisibility(View.INVISIBLE);
                attackDead.setVisibility(View.INVISIBLE);
                attackRecovery.setVisibility(View.INVISIBLE);
            }

            if (mResult.getDefenseTroops().size() > i) {
                BattleData.Troops troop = (BattleData.Troops) mResult.getDefenseTroops().get(i);
                // Against a boss, every defender row shows the same fixed boss image, and that
                // image is not mirrored.
                if (mResult.isBoss()) {
                    defenseIcon.setImageResource(R.drawable.boss_dragon_0_2);
                } else {
                    defenseIcon.setImageResource(getTroopDrawable(troop.type));
                    int drawableWidth = defenseIcon.getDrawable().getMinimumWidth();
                    int drawableHeight = defenseIcon.getDrawable().getMinimumHeight();

                    // The matrix math below uses these layout sizes directly, so it relies on the
                    // icon having explicit pixel width and height in its layout.
                    int w = defenseIcon.getLayoutParams().width;
                    int h = defenseIcon.getLayoutParams().height;

                    // Mirror the defender icon horizontally so it faces the attacker
                    Matrix matrix = new Matrix();
                    // Scaling x by a negative factor flips the image, and the translate shifts it
                    // back into view. For example, with a 50 px wide drawable in a 100 px wide
                    // view, x is scaled by -2: drawable x 0 maps to 0 + 100 = 100 and x 50 maps to
                    // -100 + 100 = 0, so the flipped image fills 0..100.
                    matrix.postScale(-1.0f * w / drawableWidth, 1.0f * h / drawableHeight);
                    matrix.postTranslate(w, 0);
                    defenseIcon.setImageMatrix(matrix);
                    // MATRIX scale type is needed, or the ImageView ignores the matrix set above.
                    defenseIcon.setScaleType(ImageView.ScaleType.MATRIX);
                }
                defenseDead.setText(String.valueOf(troop.dead));
                defenseRecovery.setText(String.valueOf(troop.recovery));
            } else {
                defenseIcon.setVisibility(View.INVISIBLE);
                defenseDead.setVisibility(View.INVISIBLE);
                defenseRecovery.setVisibility(View.INVISIBLE);
            }
            mContentView.addView(item);
        }

    }

    /**
     * Troop types 1 to 4 map to their own drawables; any other value, such as 0 or 7, falls back
     * to troop1.
     */
    private int getTroopDrawable(int type) {
        int drawableRes;
        switch (type) {
            case 1:
                drawableRes = R.drawable.troop1;
                break;
            case 2:
                drawableRes = R.drawable.troop2;
                break;
            case 3:
                drawableRes = R.drawable.troop3;
                break;
            case 4:
                drawableRes = R.drawable.troop4;
                break;
            default:
                drawableRes = R.drawable.troop1;
                break;
        }
        return drawableRes;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.battle_share) {

        } else if (view.getId() == R.id.battle_replay) {
            // The flag must be set before dismiss(), because dismiss() triggers onDismiss, which
            // would otherwise close the view that was just told to replay.
            shouldReplay = true;
            mBattleView.replay();
            dismiss();
        }
    }
}
