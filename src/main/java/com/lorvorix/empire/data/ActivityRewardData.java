/*
 * Converts several shapes of server reward payload into flat lists of type/count entries that are
 * exposed through ICommonItem. Most factories walk an array of objects and differ only in which
 * key pair they read: prize/count, item_id/item_count, or type/count. Each of these three, and
 * setUpgradeRes, returns an empty list for null or empty input. setUpgradeRes instead reads a
 * positional resource array and also sets a drawable id. setGemRankRewardData merges a "gems"
 * array with optional scalar keys that map to fixed type codes.
 */
package com.lorvorix.empire.data;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.lorvorix.empire.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityRewardData implements Serializable, ICommonItem {
    private static final long serialVersionUID = 4772187735796529517L;
    private int type;
    private int heroHead;
    private int count;
    /**
     * Only setUpgradeRes sets this field; entries built by the other factories keep 0.
     */
    private int imageId;

    /**
     * Index 0 to 3 map to types 1 to 4 and the wood, stone, iron and crop images. For example, [0,
     * 500, 0, 20] yields two entries: type 2 with count 500 and type 4 with count 20. A nonzero
     * value past index 3 is still added, with type and imageId left at 0.
     */
    public static List<ActivityRewardData> setUpgradeRes(SFSArray ary) {
        List<ActivityRewardData> resource = new ArrayList<ActivityRewardData>();
        if (ary == null || ary.size() == 0) {
            return resource;
        }
        for (int i = 0; i < ary.size(); i++) {
            ActivityRewardData data = new ActivityRewardData();
            // A zero amount means no reward for that slot, so the list holds only nonzero
            // resources.
            if (ary.getInt(i) != 0) {
                switch (i) {
                    case 0:
                        data.setType(1);
                        data.setImageId(R.drawable.res_wood);
                        break;
                    case 1:
                        data.setType(2);
                        data.setImageId(R.drawable.res_stone);
                        break;
                    case 2:
                        data.setType(3);
                        data.setImageId(R.drawable.res_iron);
                        break;
                    case 3:
                        data.setType(4);
                        data.setImageId(R.drawable.res_crop);
                        break;
                }
                data.setCount(ary.getInt(i));
                resource.add(data);
            }
        }
        return resource;
    }
    /**
     * The type is read from "prize" here, not from "type".
     */
    public static List<ActivityRewardData> setRewardData(SFSArray sfsAry) {
        List<ActivityRewardData> rewards = new ArrayList<ActivityRewardData>();
        if (sfsAry == null || sfsAry.size() == 0) { return rewards; }
        for (int i = 0; i < sfsAry.size(); i++) {
            ActivityRewardData data = new ActivityRewardData();
            SFSObject obj = (SFSObject)sfsAry.getSFSObject(i);
            int type = obj.getInt("prize");
            data.setType(type);
            data.setCount(obj.getInt("count"));
            rewards.add(data);
        }
        return rewards;
    }
    /**
     * Reads the "item_id" and "item_count" keys.
     */
    public static List<ActivityRewardData> setLoginRewardData(SFSArray sfsAry) {
        List<ActivityRewardData> rewards = new ArrayList<ActivityRewardData>();
        if (sfsAry == null || sfsAry.size() == 0) { return rewards; }
        for (int i = 0; i < sfsAry.size(); i++) {
            ActivityRewardData data = new ActivityRewardData();
            SFSObject obj = (SFSObject)sfsAry.getSFSObject(i);
            int type = obj.getInt("item_id");
            data.setType(type);
            data.setCount(obj.getInt("item_count"));
            rewards.add(data);
        }
        return rewards;
    }
    public static List<ActivityRewardData> setTaskRewardData(SFSArray sfsAry) {
        List<ActivityRewardData> rewards = new ArrayList<ActivityRewardData>();
        if (sfsAry == null || sfsAry.size() == 0) { return rewards; }
        for (int i = 0; i < sfsAry.size(); i++) {
            ActivityRewardData data = new ActivityRewardData();
            SFSObject obj = (SFSObject)sfsAry.getSFSObject(i);
            data.setType(obj.getInt("type"));
            data.setCount(obj.getInt("count"));
            rewards.add(data);
        }
        return rewards;
    }

    /**
     * obj must be non-null because it is not checked. Entries come out in a fixed order: all gems
     * first, then gold, money, totem1 and totem2, each only if its key is present.
     */
    public static List<ActivityRewardData> setGemRankRewardData(ISFSObject obj) {
        List<ActivityRewardData> rewards = new ArrayList<ActivityRewardData>();
        if (obj.containsKey("gems")) {
            ISFSArray array = obj.getSFSArray("gems");
            for (int i = 0, len = array.size(); i < len; i++) {
                ActivityRewardData data = new ActivityRewardData();
                ISFSObject o = array.getSFSObject(i);
                data.setType(o.getInt("itemid"));
                data.setCount(o.getInt("count"));
                rewards.add(data);
            }
        }
        if (obj.containsKey("gold")) {
            ActivityRewardData data = new ActivityRewardData();
            // The scalar keys carry only a count, so each one is given a fixed type code here
            // instead of a type from the payload.
            data.setType(37);
            data.setCount(obj.getInt("gold"));
            rewards.add(data);
        }
        if (obj.containsKey("money")) {
            ActivityRewardData data = new ActivityRewardData();
            data.setType(29);
            data.setCount(obj.getInt("money"));
            rewards.add(data);
        }
        if (obj.containsKey("totem1")) {
            ActivityRewardData data = new ActivityRewardData();
            data.setType(90001);
            data.setCount(obj.getInt("totem1"));
            rewards.add(data);
        }
        if (obj.containsKey("totem2")) {
            ActivityRewardData data = new ActivityRewardData();
            data.setType(90002);
            data.setCount(obj.getInt("totem2"));
            rewards.add(data);
        }
        return rewards;
    }

    @Override
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getHeroHead() {
        return heroHead;
    }
    public void setHeroHead(int heroHead) {
        this.heroHead = heroHead;
    }
    @Override
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public int getImageId() {
        return imageId;
    }
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    @Override
    public int getId() {
        // Returns the constant 0 for every instance, so entries can only be told apart by type and
        // count.
        return 0;
    }


}
