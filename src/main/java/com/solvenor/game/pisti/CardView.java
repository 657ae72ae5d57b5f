/*
 * An ImageView that also stores an int card value, set along with its image or layout params, so
 * code can read back which card a view shows.
 */
package com.solvenor.game.pisti;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CardView extends ImageView {
    /**
     * Stays -1 until a value is set; every constructor starts it there.
     */
    private int cardValue;

    public CardView(Context context) {
        super(context);
        cardValue = -1;
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardValue = -1;
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cardValue = -1;
    }

    /**
     * Sets image resource and value of card
     *
     * @param resid image resource id
     * @param value card value
     */
    public void setCardImage(int resid, int value) {
        super.setImageResource(resid);
        setCardValue(value);
    }

    public void setCardLayout(ViewGroup.LayoutParams params, int value) {
        super.setLayoutParams(params);
        setCardValue(value);
    }

    public int getCardValue() {
        return cardValue;
    }

    public void setCardValue(int value) {
        this.cardValue = value;
    }

    /**
     * Takes another card view's layout params and card value, so this view can stand in for it at
     * the same spot.
     */
    public void setLayoutParams(CardView source) {
        super.setLayoutParams(source.getLayoutParams());
        setCardValue(source.getCardValue());

    }


}
