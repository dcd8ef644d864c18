/*
 * Dialog with X and Y text fields and a button that moves the map controller to the entered
 * coordinates, then closes.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.view.MapControlView;

public class MapLocateDialog extends AbstractGoeDialog {

    private View contentView;

    private MapControlView mController;

    public MapLocateDialog(Context context, MapControlView controller) {
        super(context);
        mController = controller;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.locate_text);
    }

    @Override
    protected void setMainArea(FrameLayout container) {
        // The layout is inflated without a parent, added to the container, and then searched for
        // its two fields and the button.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.map_locate, null);
        container.addView(contentView);

        final EditText locateX = (EditText) contentView.findViewById(R.id.locate_x);
        final EditText locateY = (EditText) contentView.findViewById(R.id.locate_y);
        Button locateBtn = (Button) contentView.findViewById(R.id.locate_btn);
        locateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String x = locateX.getText().toString();
                String y = locateY.getText().toString();
                // Both fields must be filled; an empty one only shows a short toast and the dialog
                // stays open.
                if (TextUtils.isEmpty(x) || TextUtils.isEmpty(y)) {
                    Toast.makeText(getContext(), R.string.locate_cannot_empty, Toast.LENGTH_SHORT).show();
                } else {
                    int pointX;
                    int pointY;
                    try {
                        pointX = Integer.parseInt(x);
                        pointY = Integer.parseInt(y);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The dialog closes only after a successful parse has handed both coordinates
                    // to the controller.
                    mController._mapLocate(pointX, pointY);
                    dismiss();
                }
            }
        });
    }
}
