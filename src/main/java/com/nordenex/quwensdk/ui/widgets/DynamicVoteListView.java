/*
 * Draws a moment's multiple-choice vote by rebuilding its children on each bindData. If the vote
 * is done, it lists each option's votes and percentage plus the number of voters. Otherwise it
 * adds one CheckBox per option and a submit button. The box listeners and the button share one
 * chosen-id list per bind, and the button passes a copy of that list to the listener.
 */
package com.nordenex.quwensdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenex.quwensdk.entity.json.resp.DynamicListItemRespEntity;
import com.nordenex.quwensdk.entity.json.resp.VoteListInfoRespEntity;
import com.nordenex.quwensdk.entity.json.resp.VoteListItemInfoRespEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A moment's multiple-choice vote: before voting, one check box per option (at most "maximum" of them) and a
 * "投票" button that hands the chosen option ids to the listener; after voting, each option with its votes and
 * share of all votes.
 */
public class DynamicVoteListView extends LinearLayout {

    public interface ItemActionListener {
        void onVoteResult(int position, DynamicListItemRespEntity entity, List<Integer> voteIds);
    }

    private ItemActionListener listener;

    public DynamicVoteListView(Context context) {
        this(context, null);
    }

    public DynamicVoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVoteListResultCallBack(ItemActionListener listener) {
        this.listener = listener;
    }

    public void bindData(final int position, final DynamicListItemRespEntity entity, boolean fromDetail) {
        // Clearing first lets a recycled row be bound again without stacking the previous vote's
        // views.
        removeAllViews();
        VoteListInfoRespEntity voteInfo = entity == null ? null : entity.getListVoteInfo();
        // The whole view hides when the entity, its vote or its option list is missing.
        if (voteInfo == null || voteInfo.getListVoteOptions() == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        List<VoteListItemInfoRespEntity> options = voteInfo.getListVoteOptions();
        if (voteInfo.getVoteDone() == 1) {
            // Clamping the total to 1 avoids division by zero. Integer division truncates, so 3 of
            // 7 votes shows 42% and the shares can add up to less than 100.
            int total = Math.max(1, voteInfo.getCount());
            for (VoteListItemInfoRespEntity option : options) {
                TextView result = new TextView(getContext());
                result.setText(option.getOption() + "  " + option.getOptionCount() + "票  " + (option.getOptionCount() * 100 / total) + "%");
                addView(result);
            }
            TextView voters = new TextView(getContext());
            // Shows the voter count, which comes from a field separate from the vote total used
            // for percentages.
            voters.setText(voteInfo.getVoteCount() + "人参与");
            addView(voters);
            return;
        }
        // A maximum of 0 or less means no limit, so every option may be chosen.
        final int maximum = voteInfo.getMaximum() > 0 ? voteInfo.getMaximum() : options.size();
        // A fresh list for each bind, captured by every box listener and by the submit button.
        final List<Integer> chosen = new ArrayList<Integer>();
        for (final VoteListItemInfoRespEntity option : options) {
            CheckBox box = new CheckBox(getContext());
            box.setText(option.getOption());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With a maximum of 2 and two boxes checked, a third box bounces back
                    // unchecked. That uncheck runs this listener again with isChecked false, and
                    // since the id was never added, there is nothing to remove when option ids are
                    // unique.
                    if (isChecked && chosen.size() >= maximum) {
                        buttonView.setChecked(false);
                        return;
                    }
                    if (isChecked) {
                        chosen.add(option.getId());
                    } else {
                        // Integer.valueOf makes this remove the id by value. Passing a bare int
                        // would call remove(int) and delete by index instead.
                        chosen.remove(Integer.valueOf(option.getId()));
                    }
                }
            });
            addView(box);
        }
        Button submit = new Button(getContext());
        submit.setText("投票");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A submit with nothing chosen does nothing. The copy keeps later box changes out
                // of the list the listener received.
                if (!chosen.isEmpty() && listener != null) {
                    listener.onVoteResult(position, entity, new ArrayList<Integer>(chosen));
                }
            }
        });
        addView(submit);
    }
}
