/*
 * Lists the per-hand totals from the cpuScores and userScores intent extras under a header row,
 * each item at text size 15, and closes on OK.
 */
package com.solvenor.game.pisti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScoreBoard extends AppCompatActivity implements View.OnClickListener {
    ScoreAdapter adapter;
    Button okButton;
    ListView scoreList;
    ArrayList<Integer> cpuScores;
    ArrayList<Integer> userScores;
    List<String> lines = new ArrayList<>();


    @Override
    public void onClick(View v) {
        if (v.equals(okButton)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_board);
        setTitle(R.string.scoreBoard);
        scoreList = findViewById(R.id.scoreBoard);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        String header = String.format("%4s : %10s  %6s", getString(R.string.hand), getString(R.string.userName), getString(R.string.cpuName));
        // cpuScores sets the row count, so userScores needs at least as many entries.
        cpuScores = getIntent().getIntegerArrayListExtra("cpuScores");
        userScores = getIntent().getIntegerArrayListExtra("userScores");
        lines.add(header);
        for (int i = 0; i < cpuScores.size(); ++i) {
            // Lists arrive newest first, so row i is hand size - i: with three entries the rows
            // read hands 3, 2, 1.
            lines.add(String.format("%4d : %9d %6d", cpuScores.size() - i, userScores.get(i), cpuScores.get(i)));
        }
        adapter = new ScoreAdapter(this, lines, false);
        for (int i = 0; i < adapter.getCount(); ++i) {
            adapter.setItemTextSize(i, 15);
        }
        scoreList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
