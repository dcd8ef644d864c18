/*
 * Lists the map favorites saved in SharedPreferences, each row with a button to jump there and a
 * button to delete it. viewDidLoad first reads the per-server file "map_fav_<serverId>" and then
 * appends the entries of the shared "map_fav" file into favList, which backs the adapter. Each row
 * map holds the stored key as "mapid", the stored text as "display", and a "version" tag that
 * records which file the entry came from. Deleting uses that tag to choose the file to edit, then
 * removes the row from favList so the list matches the file.
 */
package com.lorvorix.empire.common.dialog.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.AbstractGoeDialog;
import com.lorvorix.empire.common.dialog.CommonAdapterDataBinder;
import com.lorvorix.empire.common.dialog.CommonListAdapter;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.common.view.MapControlView;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapFavoriteDialog extends AbstractGoeDialog implements CommonAdapterDataBinder {

    private static final String VERSION_1 = "1";
    private static final String VERSION_2 = "2";

    private MapControlView mController;

    private ListView mListView;

    /**
     * One map per row with keys "mapid", "display" and "version"; the adapter is built on this
     * same list, so removals here show up after notifyDataSetChanged.
     */
    private List<Map<String, String>> favList;

    private CommonListAdapter mAdapter;

    public MapFavoriteDialog(Context context, MapControlView controller) {
        super(context);
        mController = controller;
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.map_add_fav);
    }

    @Override
    protected void setMainArea(FrameLayout container) {

        // The list is inflated without a parent and then added to the container the base dialog
        // supplies.
        mListView = (ListView) LayoutInflater.from(mContext).inflate(R.layout.common_dialog_list_content, null);
        container.addView(mListView);
    }

    /**
     * Always replaces favList with a new list, so it must run before readOldData or the older
     * entries would be lost.
     */
    private void readSharedPreferenceData() {
        int server_id = AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences shared = mContext.getSharedPreferences("map_fav_" + server_id, Context.MODE_PRIVATE);
        Map map = shared.getAll();
        favList = new ArrayList<Map<String, String>>();
        if (map != null || !map.isEmpty()) {
            Set set = map.keySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) map.get(key);
                Map<String, String> favMap = new HashMap<String, String>();
                favMap.put("mapid", key);
                favMap.put("display", value);
                favMap.put("version", VERSION_2);
                favList.add(favMap);
            }
        }
    }

    @Override
    protected void viewDidLoad() {
        // Per-server favorites come first in the list, followed by the older shared ones.
        readSharedPreferenceData();
        readOldData();
        mAdapter = new CommonListAdapter<Map<String, String>>(R.layout.map_fav_item, this, favList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * The delete handler captures this row's position; after a deletion notifyDataSetChanged
     * rebinds the rows, so each handler picks up its new position.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void bindView(View view, final int position, Object data) {
        TextView name = (TextView) view.findViewById(R.id.name);
        Button gotoBtn = (Button) view.findViewById(R.id.goto_btn);
        Button deleteBtn = (Button) view.findViewById(R.id.delete_btn);
        final Map<String, String> favMap = (Map<String, String>) data;
        name.setText(favMap.get("display"));
        // The stored key is the map id as decimal text; mapIdToPoint turns it into the x/y used
        // for locating.
        final int mapid = Integer.parseInt(favMap.get("mapid"));
        final Point p = CommonUtil.mapIdToPoint(mapid);
        gotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mController._mapLocate(p.x, p.y);
                dismiss();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtil.showConfrimAlert(R.string.delete_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The stored entry and the list row are removed first, then the adapter is
                        // refreshed to redraw the shorter list.
                        deleteFav(position, mapid);
                        mAdapter.notifyDataSetChanged();
                    }
                }, null);
            }
        });
    }

    /**
     * Every row built in this class carries version "1" or "2", which selects the shared "map_fav"
     * file or the per-server file respectively.
     */
    private void deleteFav(int index, int mapid) {
        int server_id = AppData.getInstance().getCityInfo().getServerId();
        String shareFileName = "";
        String version = favList.get(index).get("version");
        if (TextUtils.equals(VERSION_1, version)) {
            shareFileName = "map_fav";
        } else if (TextUtils.equals(VERSION_2, version)) {
            shareFileName = "map_fav_" + server_id;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences(shareFileName, Context.MODE_PRIVATE).edit();
        editor.remove(String.valueOf(mapid));
        // commit writes the removal synchronously before the row is dropped from the list.
        editor.commit();
        // Removing by index shifts later rows up by one, which is why the adapter must be notified
        // afterwards.
        favList.remove(index);
    }

    private void readOldData() {
        // Reads favorites stored in the older file that is not bound to a server
        AppData.getInstance().getCityInfo().getServerId();
        SharedPreferences shared = mContext.getSharedPreferences("map_fav", Context.MODE_PRIVATE);
        Map map = shared.getAll();
        // favList is normally already created by readSharedPreferenceData; this guard only matters
        // if readOldData is called on its own.
        if (favList == null) {
            favList = new ArrayList<Map<String, String>>();
        }
        if (map != null || !map.isEmpty()) {
            Set set = map.keySet();
            Iterator it = set.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = (String) map.get(key);
                Map<String, String> favMap = new HashMap<String, String>();
                favMap.put("mapid", key);
                favMap.put("display", value);
                // Version "1" marks entries from the shared file so deleteFav removes them from
                // "map_fav" rather than from the per-server file.
                favMap.put("version", VERSION_1);
                favList.add(favMap);
            }
        }
    }
}
