/*
 * Shows four cards whose values come from the Card1 to Card4 intent extras, and closes when OK is
 * tapped.
 */
package com.solvenor.game.pisti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ClosedCardView extends AppCompatActivity implements View.OnClickListener {
    Button okButton;
    CardView card1, card2, card3, card4;

    @Override
    public void onClick(View v) {
        // okButton is the only view given this listener, so other taps never arrive here.
        if (v.equals(okButton)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_cards);
        okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);
        card4 = findViewById(R.id.card4);

        // A missing extra falls back to 1, so each of the four slots still gets an image.
        int card1value = getIntent().getIntExtra("Card1", 1);
        int card2value = getIntent().getIntExtra("Card2", 1);
        int card3value = getIntent().getIntExtra("Card3", 1);
        int card4value = getIntent().getIntExtra("Card4", 1);

        // cardResource maps a value to its image; setImageResource bypasses setCardImage, so each
        // view's card value stays -1.
        card1.setImageResource(GameActivity.cardResource(card1value));
        card2.setImageResource(GameActivity.cardResource(card2value));
        card3.setImageResource(GameActivity.cardResource(card3value));
        card4.setImageResource(GameActivity.cardResource(card4value));
        setTitle(getString(R.string.closeCards));

    }

}
