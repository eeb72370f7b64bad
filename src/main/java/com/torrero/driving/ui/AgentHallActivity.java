/*
 * Lists the three agent services and opens AgentDetailActivity for the tapped one, passing its
 * type number and title as extras.
 */
package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrero.driving.BaseActivity;
import com.torrero.driving.Constants;
import com.torrero.driving.R;

/**
 * 代办流程
 */
public class AgentHallActivity extends BaseActivity implements View.OnClickListener {
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_hall);
        initView();
        setCustomTitle(R.string.title_activity_agent_hall);
    }

    private void initView() {
        findViewById(R.id.illegal).setOnClickListener(this);
        findViewById(R.id.year).setOnClickListener(this);
        findViewById(R.id.other).setOnClickListener(this);
    }

    /**
     * Each button sets type 1, 2 or 3 with its matching title; these numbers must match the cases
     * in AgentDetailActivity.getAgentPageUrl and are also sent with its request. A view id not in
     * the switch starts nothing, though the intent is still built.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AgentDetailActivity.class);
        switch (v.getId()) {
            case R.id.illegal:
                intent.putExtra(Constants.INTENT_AGENT_TYPE, 1);
                intent.putExtra(Constants.INTENT_AGENT_NAME, "违章代办");
                startActivity(intent);
                break;
            case R.id.year:
                intent.putExtra(Constants.INTENT_AGENT_TYPE, 2);
                intent.putExtra(Constants.INTENT_AGENT_NAME, "年检代办");
                startActivity(intent);
                break;
            case R.id.other:
                intent.putExtra(Constants.INTENT_AGENT_TYPE, 3);
                intent.putExtra(Constants.INTENT_AGENT_NAME, "其他代办");
                startActivity(intent);
                break;
        }
    }
}
