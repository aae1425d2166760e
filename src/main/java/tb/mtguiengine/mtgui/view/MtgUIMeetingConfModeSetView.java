/*
 * Adds a titled radio pair to a settings view and mirrors the meeting's sync type in it. A user's
 * choice goes to the engine's control interface as sync type 0 or 2. Each host, presenter or sync
 * notification calls update, which checks the matching radio and enables the pair only for the
 * host. The mUpdating flag marks these programmatic checks, so a refresh never sends a change back
 * to the engine.
 */
package tb.mtguiengine.mtgui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import tb.mtgengine.mtg.MtgControlKit;
import tb.mtgengine.mtg.MtgEngine;
import tb.mtguiengine.mtgui.R;
import tb.mtguiengine.mtgui.module.MtgEngineMgr;
import tb.mtguiengine.mtgui.module.userlist.model.MtgUIUser;

/**
 * The conference-mode part of the settings panel: free (each user chooses their layout, sync
 * type 2) or follow the presenter (sync type 0). Only the host may change it.
 */
public class MtgUIMeetingConfModeSetView {
    private ViewGroup mSection;
    private RadioGroup mGroup;
    private MtgUIUser mUserInfo;
    private boolean mUpdating;

    /** Adds the section to the settings panel's view. */
    public void initView(View setView) {
        Context context = setView.getContext();
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(R.string.mtgui_conf_mode_title);
        section.addView(title);
        mGroup = new RadioGroup(context);
        mGroup.addView(radio(context, R.id.mtgui_conf_mode_free, R.string.mtgui_conf_mode_free));
        mGroup.addView(radio(context, R.id.mtgui_conf_mode_follow, R.string.mtgui_conf_mode_follow));
        // The follow radio sends sync type 0, and any other checked id sends 2.
        mGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // This skips checks made by update; without it, each refresh would resend the current
            // type to the engine.
            if (!mUpdating) {
                ((MtgControlKit) MtgEngine.shareInstance().getInterface(5))
                        .setMeetingSyncType(checkedId == R.id.mtgui_conf_mode_follow ? 0 : 2);
            }
        });
        section.addView(mGroup);
        // A setView that is not a ViewGroup leaves the section unattached, though it is still kept
        // and updated.
        if (setView instanceof ViewGroup) {
            ((ViewGroup) setView).addView(section);
        }
        mSection = section;
        update();
    }

    private static RadioButton radio(Context context, int id, int text) {
        RadioButton r = new RadioButton(context);
        r.setId(id);
        r.setText(text);
        return r;
    }

    public void setUserInfo(MtgUIUser user) {
        mUserInfo = user;
    }

    /** The settings panel was shown: refresh from the meeting's state. */
    public void addContentView() {
        update();
    }

    public void removeContentView() {
    }

    private void update() {
        if (mGroup == null) {
            return;
        }
        MtgEngineMgr mgr = MtgEngineMgr.getInstance();
        mUpdating = true;
        // Any sync type other than 2 shows as follow; type 1, for example, selects the follow
        // radio.
        mGroup.check(mgr.meetingSyncType() == 2 ? R.id.mtgui_conf_mode_free : R.id.mtgui_conf_mode_follow);
        mUpdating = false;
        // Each child radio is enabled only for the host, so other users can see the mode but not
        // change it.
        for (int i = 0; i < mGroup.getChildCount(); i++) {
            mGroup.getChildAt(i).setEnabled(mgr.isSelfHost());
        }
    }

    public void onModifyHost(int oldHost, int newHost) {
        update();
    }

    public void onModifyPresenter(int oldPresenter, int newPresenter) {
        update();
    }

    public void onModifyMeetingSynchr(int type) {
        update();
    }

    public void onModifyFollowPresenter(int type) {
        update();
    }

    public void destroyView() {
        if (mSection != null && mSection.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSection.getParent()).removeView(mSection);
        }
        // With the group cleared, later update calls return early.
        mSection = null;
        mGroup = null;
    }
}
