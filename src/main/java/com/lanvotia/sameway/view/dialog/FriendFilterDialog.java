/*
 * Shows a bottom sheet with three single-choice rows, for sex, state and authentication, and turns
 * the choices into a FilterMode posted on the default EventBus. Each option is a container whose
 * first child is a RadioButton; clicking one updates it and its siblings and stores the chosen
 * radio's id as the tag of the parent row. onStart preselects options from the current FilterMode,
 * and OK reads the three row tags back into that same object before posting it.
 */
package com.lanvotia.sameway.view.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanvotia.sameway.R;
import com.lanvotia.sameway.model.FilterMode;
import com.lanvotia.sameway.util.Utils;

import de.greenrobot.event.EventBus;

public class FriendFilterDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Starts empty, which preselects the first option of each row, until setFilterMode replaces
     * it; OK writes into this object, so a mode passed in is changed in place.
     */
    private FilterMode filterMode = new FilterMode();
    LinearLayout sexContainer;
    LinearLayout stateContainer;
    LinearLayout authContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Window w = dialog.getWindow();
            // Full screen width, keeping the window's current height, anchored at the bottom.
            w.setLayout(Utils.getInstance().getScreenWidth(getActivity()),
                    getDialog().getWindow().getAttributes().height);
            w.setGravity(Gravity.BOTTOM);
            w.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            //初始化默认选项
            onClick(w.findViewById(TextUtils.isEmpty(filterMode.getSex()) ? R.id.sex_container_0 : "M".equals(filterMode.getSex()) ? R.id.sex_container_1 : R.id.sex_container_2));
            // Any non-empty state or authen value selects the second option of its row.
            onClick(w.findViewById(TextUtils.isEmpty(filterMode.getState()) ? R.id.state_container_0 : R.id.state_container_1));
            onClick(w.findViewById(TextUtils.isEmpty(filterMode.getAuthen()) ? R.id.auth_container_0 : R.id.auth_container_1));
        }
    }

    /**
     * Affects the preselection only if called before onStart runs.
     */
    public void setFilterMode(FilterMode filterMode) {
        this.filterMode = filterMode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_friend_filter, null);
        init(v);
        return v;
    }

    private void init(View v) {
        sexContainer = (LinearLayout) v.findViewById(R.id.sex_container);
        stateContainer = (LinearLayout) v.findViewById(R.id.state_container);
        authContainer = (LinearLayout) v.findViewById(R.id.auth_container);

        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);

        v.findViewById(R.id.sex_container_0).setOnClickListener(this);
        v.findViewById(R.id.sex_container_1).setOnClickListener(this);
        v.findViewById(R.id.sex_container_2).setOnClickListener(this);

        v.findViewById(R.id.state_container_0).setOnClickListener(this);
        v.findViewById(R.id.state_container_1).setOnClickListener(this);

        v.findViewById(R.id.auth_container_0).setOnClickListener(this);
        v.findViewById(R.id.auth_container_1).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sex_container_0:
            case R.id.sex_container_1:
            case R.id.sex_container_2:
            case R.id.state_container_0:
            case R.id.state_container_1:
            case R.id.auth_container_0:
            case R.id.auth_container_1:
                // Every child of the clicked option's parent must be a ViewGroup whose first child
                // is a RadioButton, or the casts fail.
                ViewGroup p = (ViewGroup) view.getParent();
                for (int i = 0; i < p.getChildCount(); i++) {
                    View c = p.getChildAt(i);
                    boolean checked = c.getId() == view.getId();
                    c.setSelected(checked);
                    RadioButton rb = (RadioButton) ((ViewGroup) c).getChildAt(0);
                    // The parent's tag ends up holding the id of the checked radio, which is what
                    // the OK branch reads.
                    if (checked) p.setTag(rb.getId());
                    rb.setChecked(checked);
                    // Only the checked option shows the icon; the others get a transparent button
                    // drawable.
                    rb.setButtonDrawable(checked ? getResources().getDrawable(R.drawable.travel_plan_icon_27) : new ColorDrawable(Color.TRANSPARENT));
                }
                break;
            case R.id.btn_ok:
                Integer temp = (Integer) sexContainer.getTag();
                String sex = "";
                if (temp != null) {
                    // With no tag the sex stays empty; radio_sex_no gives empty, radio_mail gives
                    // M, and any other radio id gives F.
                    if (temp == R.id.radio_sex_no) {
                        sex = "";
                    } else if (temp == R.id.radio_mail) {
                        sex = "M";
                    } else {
                        sex = "F";
                    }
                }
                filterMode.setSex(sex);
                temp = (Integer) stateContainer.getTag();
                String state = "";
                // State and auth each have two outcomes: any tagged radio other than the matching
                // "no" radio gives 1 or Y, otherwise the value stays empty.
                if (temp != null && temp != R.id.radio_state_no) {
                    state = "1";
                }
                filterMode.setState(state);

                temp = (Integer) authContainer.getTag();
                String auth = "";
                if (temp != null && temp != R.id.radio_auth_no) {
                    auth = "Y";
                }

                filterMode.setAuthen(auth);
                // No break follows, so OK runs on into the cancel branch and dismisses the dialog
                // after posting.
                EventBus.getDefault().post(filterMode);
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }
}
