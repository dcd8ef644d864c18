/*
 * Lets the user pick friends from the Facebook friend list and send them an app request that
 * carries the invitation code. setMainArea builds the grid and, when the session is already open,
 * fetches the friends asynchronously, checking a random block of at most five. The send button
 * copies the checked friends into fbSelectedFriendPojs, enforces the limit and opens a requests
 * web dialog. On success, updateView removes the invited friends and checks a new block, or
 * finishes when nobody is left. The adapter holds the same list, so check boxes write straight
 * into the FBFriendPoj entries.
 */
package com.lorvorix.empire.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.lorvorix.empire.R;
import com.lorvorix.empire.common.dialog.CommonProgressDialog;
import com.lorvorix.empire.common.manager.TickManager;
import com.lorvorix.empire.common.util.CloudAnalysisUitl;
import com.lorvorix.empire.common.util.CommonUtil;
import com.lorvorix.empire.common.util.DialogUtil;
import com.lorvorix.empire.data.AppData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FBInviteFriendsActivity extends FBCommonActivity implements View.OnClickListener {

    public static String TAG = FBInviteFriendsActivity.class.getSimpleName();
    /**
     * Caps both how many friends one send may target and how many are checked automatically.
     */
    private static int MaxLimitInviteFriendsNumber = 5;

    /**
     * Friends in the order the friend request returned them; after update the adapter holds this
     * same list instance.
     */
    List<FBFriendPoj> fbAllFriendPojs = new ArrayList<FBInviteFriendsActivity.FBFriendPoj>();
    /**
     * Rebuilt on every send press from the checked entries; after a successful send, updateView
     * removes these from fbAllFriendPojs.
     */
    List<FBFriendPoj> fbSelectedFriendPojs = new ArrayList<FBInviteFriendsActivity.FBFriendPoj>();
    FBFriendAdapter friendsAdapter;
    GridView friendsGridView;
    View mMainView;
    /**
     * The publish permission that postFeed needs before it may post to the feed.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.fb_invite_send_btn) {
        	CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","SendInvite");
            // The grid is created in setMainArea; until then no friends can have been loaded.
            if (friendsGridView == null) {
                return;
            }
            // Cleared first so repeated presses do not pile up; contains compares by identity
            // because FBFriendPoj does not override equals.
            clearSelectedFriends();
            for (FBFriendPoj friend : fbAllFriendPojs) {
                if (friend.isChecked() && (!fbSelectedFriendPojs.contains(friend))) {
                    fbSelectedFriendPojs.add(friend);
                }
            }
            // Example: six checked friends exceed the limit of five, so a toast is shown and
            // nothing is sent until one is unchecked.
            if (fbSelectedFriendPojs.size() > MaxLimitInviteFriendsNumber) {
                DialogUtil.showToast(R.string.fb_invite_send_more);
                return;
            }
            if (fbSelectedFriendPojs.size() > 0) {
                sendFriendRequest(fbSelectedFriendPojs);
            } else {
            	 DialogUtil.showToast(R.string.frd_invite_no_choice);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers a session before the base onStart runs, so the getActiveSession call in
        // setMainArea finds one.
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
    }

    @Override
    protected void setMainArea(FrameLayout container) {
        // Inflated without a parent and then added to the base class container; this runs from the
        // base onStart.
        mMainView = LayoutInflater.from(this).inflate(R.layout.fb_invite_friends_dlg, null);
        container.addView(mMainView);
        Button receiveReward = (Button) mMainView.findViewById(R.id.fb_invite_send_btn);
        receiveReward.setOnClickListener(this);
        friendsGridView = (GridView) mMainView.findViewById(R.id.fb_invite_frd_gridview);

        friendsAdapter = new FBFriendAdapter(this);

        friendsGridView.setAdapter(friendsAdapter);
        Session session = Session.getActiveSession();
        // Friends are fetched only when the session is already open; otherwise the grid stays
        // empty. The progress dialog shown here is closed in the request callback.
        if (session != null && session.isOpened()) {
            CommonProgressDialog.showProgess();
            makeFriendsRequest(session);
        }
    }

    private void sendFriendRequest(List<FBFriendPoj> fbSelectedFriendPojs) {
        Bundle params = new Bundle();
        // The format string takes two arguments: the invitation code, then the download URL.
        String msg = CommonUtil.getStringName(R.string.fb_invite_send_msg);
		String mShareMsg = String.format(msg,
				AppData.getInstance().getInvitation_code(),
				CommonUtil.getStringName(R.string.sns_share_download_apk_url));
		Log.i(TAG, mShareMsg);
        params.putString("message", mShareMsg);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < fbSelectedFriendPojs.size(); i++) {
            ids.add(fbSelectedFriendPojs.get(i).getUserid());
        }
        // Recipients go as one comma-separated id list, e.g. ids 101 and 202 become "101,202".
        params.putString("to", TextUtils.join(",", ids));
        // The invitation code also travels in the request data, prefixed with "invite_code:".
        params.putString("data", "invite_code:" + AppData.getInstance().getInvitation_code());
        // The outcome of this dialog decides whether the friend list is refreshed.
        showDialogWithoutNotificationBar("apprequests", params);
    }

    /**
     * Returns true for an empty subset; each element costs one contains lookup in the superset.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    private void postFeed() {
        Session session = Session.getActiveSession();
        if (session != null) {
            // Check for publish permissions
            List<String> permissions = session.getPermissions();
            // When the permission is missing, this call only asks for it and ends; posting needs
            // another call after it is granted.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
            } else {
                Bundle postParams = new Bundle();
                String msg = CommonUtil.getStringName(R.string.fb_invite_send_msg);
        		String mShareMsg = String.format(msg,
        				AppData.getInstance().getInvitation_code(),
        				CommonUtil.getStringName(R.string.sns_share_download_apk_url));
                postParams.putString("name", CommonUtil.getStringName(R.string.app_name));
                postParams.putString("caption", CommonUtil.getStringName(R.string.frd_invite_title));
                postParams.putString("description", mShareMsg);
                postParams.putString("link", CommonUtil.getStringName(R.string.sns_share_download_apk_url));

                Request.Callback callback = new Request.Callback() {
                    public void onCompleted(Response response) {
                        JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                        String postId = null;
                        try {
                            // On success the response JSON's "id" is the new post's id; a missing
                            // id is logged and leaves postId null.
                            postId = graphResponse.getString("id");
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON error " + e.getMessage());
                        }
                        FacebookRequestError error = response.getError();
                        // The error message takes precedence over the post id in the toast.
                        if (error != null) {
                            DialogUtil.showToast(error.getErrorMessage());
                        } else {
                            DialogUtil.showToast(postId);
                        }
                    }
                };

                Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

                // Runs the request asynchronously so the network call stays off the calling
                // thread.
                RequestAsyncTask task = new RequestAsyncTask(request);
                task.execute();
            }

        }
    }

    private void updateView() {
        // removeAll compares by identity here, so exactly the objects just sent are dropped.
        fbAllFriendPojs.removeAll(fbSelectedFriendPojs);
        clearSelectedFriends();
        if (fbAllFriendPojs.size() > 0) {

            int beginSelected = 0;
            // Example: 20 friends left gives ranArea 15, so the start is drawn from 0 to 14 and up
            // to five entries from there are checked. Entries outside that block keep their
            // current checked state.
            if (fbAllFriendPojs.size() > MaxLimitInviteFriendsNumber) {
                int ranArea = fbAllFriendPojs.size() - MaxLimitInviteFriendsNumber;
                Random random = new Random();
                beginSelected = random.nextInt(ranArea);
                // Keeps the start at 50 or below; e.g. with 100 friends a draw of 72 becomes 45.
                if (beginSelected > 50) {
                    beginSelected = 45;
                }
            }

            for (int i = beginSelected; i < fbAllFriendPojs.size(); i++) {
                // Stops after five entries; with five or fewer friends the start is 0 and every
                // entry is checked.
                if (i >= beginSelected + MaxLimitInviteFriendsNumber) {
                    break;
                }
                FBFriendPoj requestFriend = (FBFriendPoj) fbAllFriendPojs.get(i);
                requestFriend.setChecked(true);
            }

            // Passes the same list object and tells the grid to redraw.
            friendsAdapter.update(fbAllFriendPojs);
        } else {
            // Nobody is left to invite, so the activity closes.
            finish();
        }

    }

    private void clearSelectedFriends() {
         fbSelectedFriendPojs.clear();

    }

    private void showDialogWithoutNotificationBar(String action, Bundle params) {
        // The dialog uses whichever session is active when it is built; the listener runs once the
        // user sends or dismisses it.
        WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this, Session.getActiveSession(), params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    // Cancellation and other errors get different toasts and analytics labels.
                    if (error instanceof FacebookOperationCanceledException) {
                      DialogUtil.showToast(R.string.fb_invite_send_cancel);
                      CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","SendInvite_Cancel");
                    } else {
                        DialogUtil.showToast(R.string.fb_invite_send_error);
                        CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","SendInvite_Err");
                    }
                } else {
                    final String requestId = values.getString("request");
                    // A result without a "request" id counts as cancelled for the toast but is
                    // tracked with the error label.
                    if (requestId != null) {
                        CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","SendInvite_Sucess");
                        DialogUtil.showToast(R.string.fb_invite_send_sucess);
						// The task completion is reported before the list is refreshed, so it is
						// recorded even if updateView then finishes the activity.
						TickManager.getInstance().getGameDataLogic().csOnCompleteFBTask("issendrequest");
                        updateView(); 
                    } else {
                        CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","SendInvite_Err");
                        DialogUtil.showToast(R.string.fb_invite_send_cancel);
                    }
                }

            }

        }).build();
        requestsDialog.show();
    }

    private void makeFriendsRequest(final Session session) {

        // Fetch the friend list and preselect a random block of friends
        Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                // A result is ignored if the active session was replaced after the request was
                // made; the progress dialog is still closed below.
                if (session == Session.getActiveSession()) {
                    CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","RecvFbFrdList_ok");
                    if (users != null && users.size() > 0) {
                        int beginSelected = 0;
                        int selectedCount = 0;
                        // Same block choice as updateView. Example: eight friends give ranArea 3;
                        // a start of 2 checks indices 2 through 6.
                        if (users.size() > MaxLimitInviteFriendsNumber) {
                            int ranArea = users.size() - MaxLimitInviteFriendsNumber;
                            Random random = new Random();
                            beginSelected = random.nextInt(ranArea);
                            if (beginSelected > 50) {
                                beginSelected = 45;
                            }
                        }

                        for (int i = 0; i < users.size(); i++) {
                            FBFriendPoj poj = new FBFriendPoj();
                            poj.setUserid(((GraphUser) users.get(i)).getId());
                            poj.setUsername(((GraphUser) users.get(i)).getName());
                            // Entries before the start, or after five have been checked, stay
                            // unchecked.
                            if (i < beginSelected || selectedCount >= MaxLimitInviteFriendsNumber) {
                                poj.setChecked(false);
                            } else {
                                poj.setChecked(true);
                                selectedCount++;
                            }
                            // Appended to fbAllFriendPojs without clearing it first.
                            fbAllFriendPojs.add(poj);
                        }

                        friendsAdapter.update(fbAllFriendPojs);

                    }
                }
                // Closed whether or not the session matched or any users came back.
                CommonProgressDialog.clseProgresss();
                if (response.getError() != null) {
                	CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","RecvFbFrdList_Err");
                }
            }

        });
        request.executeAsync();
    }

    /**
     * Grid adapter; each check box is tagged with its FBFriendPoj, so toggling it updates the
     * shared list directly.
     */
    public class FBFriendAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        List<FBFriendPoj> friends = new ArrayList<FBFriendPoj>();
        private Context mContext;
        protected LayoutInflater mInflater;

        public class ViewHolder {
            CheckBox friendCheckBox;
            TextView friendNameTextView;
        }

        public FBFriendAdapter(Context c) {
            this.mContext = c;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // Handles a null list by reporting zero items.
            return friends == null ? 0 : friends.size();
        }

        public void update(List<FBFriendPoj> friendPojs) {
            // Keeps a reference rather than a copy, so later changes to fbAllFriendPojs appear
            // after the next notify.
            this.friends = friendPojs;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled; the ViewHolder in the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fb_friends_grid_item, parent, false);

                holder = new ViewHolder();
                holder.friendCheckBox = (CheckBox) convertView.findViewById(R.id.fb_frd_check);
                holder.friendNameTextView = (TextView) convertView.findViewById(R.id.fb_frd_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FBFriendPoj fbFriendPoj = friends.get(position);
            // The listener is removed first because the box's tag still points to the friend shown
            // before recycling; setChecked would otherwise write this row's state into that old
            // friend.
            holder.friendCheckBox.setOnCheckedChangeListener(null);
            if (fbFriendPoj.isChecked()) {
                holder.friendCheckBox.setChecked(true);
            } else {
                holder.friendCheckBox.setChecked(false);
            }
            // The tag is moved to the current friend before the listener is attached again.
            holder.friendCheckBox.setTag(fbFriendPoj);
            holder.friendCheckBox.setOnCheckedChangeListener(this);
            holder.friendNameTextView.setText(fbFriendPoj.getUsername());
            return convertView;
        }

        @Override
        public Object getItem(int position) {

            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, so ids are not stable across updates.
            return position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag set in getView tells which friend was toggled.
            FBFriendPoj fbFriendPoj = (FBFriendPoj) buttonView.getTag();
            fbFriendPoj.setChecked(isChecked);
        }
    }

    @Override
    protected String getMyTitle() {
        return getString(R.string.fb_invite_frd_title);
    }

    @Override
    protected void viewDidLoad() {


    }

    /**
     * Row model; isChecked is the selection state that onClick reads when building the recipient
     * list.
     */
    public class FBFriendPoj {

        private boolean isChecked;
        private String userid;
        private String username;

        public FBFriendPoj() {
        }

        public FBFriendPoj(String userid, String username) {
            this.userid = userid;
            this.username = username;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(this);
            Session.setActiveSession(session);
        }
        // A session with a cached token is opened for reading with no extra permission request.
        // super.onStart has already run setMainArea, so the open-session check there saw the state
        // from before this call.
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())) {
            session.openForRead(null);
        }
		CloudAnalysisUitl.trackClickEvent("UI_Menu", "Friends","Invite", "Facebook","ShowFB_InviteFrd");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.e(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.e(TAG, "onDetachedFromWindow");
    }

}
