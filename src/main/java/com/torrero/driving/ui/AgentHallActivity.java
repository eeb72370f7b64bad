package com.torrero.driving.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrero.driving.BaseActivity;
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

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AgentDetailActivity.class);
        switch (v.getId()) {
            case R.id.illegal:
                intent.putExtra("com.example.driving.agent_type", 1);
                intent.putExtra("com.example.driving.agent_name", "违章代办");
                startActivity(intent);
                break;
            case R.id.year:
                intent.putExtra("com.example.driving.agent_type", 2);
                intent.putExtra("com.example.driving.agent_name", "年检代办");
                startActivity(intent);
                break;
            case R.id.other:
                intent.putExtra("com.example.driving.agent_type", 3);
                intent.putExtra("com.example.driving.agent_name", "其他代办");
                startActivity(intent);
                break;
        }
    }
}
