/*
 * Runs one screen of a Pisti card game against the computer, with a PistiGame object holding the
 * deck, table, turn and scores while this activity animates every move. A Handler with message
 * codes 0 to 5 drives the play: 0 lays the opening table cards, 1 and 2 deal one card to the user
 * or the CPU, 3 makes the CPU play, and 4 and 5 move captured table cards to the CPU or user pile.
 * Each animation's end callback posts the next message or calls nextTurn, which calls
 * continueRound, so the game moves forward one animation at a time. Only one animation can run at
 * once, because all of them share the movingCard overlay and the sourceCard, targetCard,
 * destinationCard and cardValue fields. Finished hands open ScoreBoard (request 2 or 3) and the
 * user's first take opens ClosedCardView (request 1), and onActivityResult picks the game up again
 * from there.
 */
package com.solvenor.game.pisti;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.solvenor.android.library.ads.BannerManager;
import com.solvenor.android.library.util.ResourceUtils;

import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the click listener for the four user card slots; the sound button and house banner get
 * their own anonymous listeners.
 */
public class GameActivity extends android.support.v7.app.AppCompatActivity implements OnClickListener {
	private static final String TAG = GameActivity.class.getSimpleName();
	/**
	 * Static so the static cardResource and backgroundResource helpers can resolve drawable ids;
	 * both fields are set in onCreate, so those helpers must not be called before it runs.
	 */
	private static Resources resources;
	private static String packageName;

	private LayoutInflater inflater;

	/**
	 * One inflated card view, reused as the animated overlay for every deal, throw and take. It is
	 * added to rootLayout when an animation starts and removed in its onAnimationEnd, so finding
	 * it in rootLayout means an animation is still running.
	 */
	private CardView movingCard;

	/**
	 * sourceCard, targetCard and destinationCard are set by a handler case and read later by that
	 * case's listener at animation start or end, so no new message may overwrite them while that
	 * animation runs.
	 */
	private CardView sourceCard;
	private CardView targetCard;
	private CardView destinationCard;

	/**
	 * Value of the card currently moving; each handler case overwrites it and its listener reads
	 * it back when the animation ends.
	 */
	private int cardValue;

	private AdView adView;
	private BannerManager adManager;
	private ImageView houseAdView;

	private SoundPlayer cardSound;
	private SoundPlayer clappingSound;

	private Button soundButton;

    /**
     * Card value passed to cardResource whenever a face-down card is drawn; loadSettings replaces
     * it with the stored card image setting.
     */
    private int cardBackIndex = 53;
    private int backgroundIndex = 1;

    /**
     * Durations in milliseconds for deal, throw and take animations, passed to
     * Animation.setDuration; the defaults match speed setting "2", and loadSettings replaces them.
     */
    private long dealDelay = 200;
    private long throwDelay = 250;
    private long takeDelay = 100;

    /**
     * When a hand ends with unequal scores and either side has reached this value, the game ends
     * (request 3) instead of starting a new hand.
     */
    private int finishScore = 101;
    /**
     * Selects the CPU strategy in message 3: 1 picks at random, 2 uses pickCardNormal, and any
     * other value uses pickCardHard.
     */
    private int difficulty = 2;

	/**
	 * False from the start of a user throw animation until its end, so a second click cannot
	 * launch another throw in the meantime.
	 */
	private boolean idle = true;
	/**
	 * Set when it becomes the user's move, either after the last card of a deal or in
	 * continueRound, and cleared by the click that throws a card, so a single user turn allows
	 * only one throw.
	 */
	private boolean userTurn = false;
	private Random random = new Random();

	/**
	 * Collects every card drawn by message 0; its first four entries are handed to ClosedCardView
	 * on the user's first take.
	 */
	private List<Integer> takenCardValues = new CopyOnWriteArrayList<>();

	/**
	 * Created in onCreate with the no-argument constructor, so it is bound to the main thread's
	 * looper and every case runs on the UI thread.
	 */
	private Handler handler;

    private PistiGame game = new PistiGame();
	
	private boolean audioEnabled = true;
	
    // Layouts
    private RelativeLayout rootLayout;
    
    // Card slots
    private CardView userCard1, userCard2, userCard3, userCard4;
    private CardView cpuCard1, cpuCard2, cpuCard3, cpuCard4;
    private CardView dealCard1, dealCard2, dealCard3, dealCard4, dealCard5, dealCard6, openDealCard;
    private CardView throwCards, takenUserCard, takenCpuCard;
    
    // Score views
    private TextView userPoints, computerPoints;
    
    private void disableUserCards() {
        userCard1.setEnabled(false);
        userCard2.setEnabled(false);
        userCard3.setEnabled(false);
        userCard4.setEnabled(false);
    }
    
    private void enableUserCards() {
        userCard1.setEnabled(true);
        userCard2.setEnabled(true);
        userCard3.setEnabled(true);
        userCard4.setEnabled(true);
    }
    
    /**
     * Copies the model's running totals into the two score labels; called after every capture and
     * at the end of each hand.
     */
    private void updateScores() {
        userPoints.setText(String.valueOf(game.getUserScore()));
        computerPoints.setText(String.valueOf(game.getCpuScore()));
    }
    
    private void resetScores() {
        userPoints.setText("0");
        computerPoints.setText("0");
    }
    
    
    /**
     * Reads every setting with a string default from resources. A speed value other than "1", "2"
     * or "3" leaves the current delay as it is, and a larger number means a shorter animation. The
     * four numeric settings go through Integer.parseInt, which throws NumberFormatException if a
     * stored string is not a number.
     */
    private void loadSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this); 
        String cardDealSpeed = settings.getString("cardDealSpeed",getString(R.string.cardDealSpeedDefault));
        String cardThrowSpeed = settings.getString("cardThrowSpeed",getString(R.string.cardThrowSpeedDefault));
        String cardTakeSpeed = settings.getString("cardTakeSpeed",getString(R.string.cardTakeSpeedDefault));
        String gameDifficulty = settings.getString("gameDifficulty",getString(R.string.gameDifficultyDefault));
        String finishScr = settings.getString("finishScore",getString(R.string.finishScoreDefault));
        String cardIndex = settings.getString("cardImage",getString(R.string.cardImageDefault));
        String backgroundImageIndex = settings.getString("backgroundImage",getString(R.string.backgroundImageDefault));
        // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
        // default string turns audio off.
        audioEnabled = settings.getBoolean("audio", Boolean.parseBoolean(getString(R.string.audioDefault)));
    
        if (cardDealSpeed.equals("1")) {
            dealDelay = 300;
        } else if (cardDealSpeed.equals("2")) {
            dealDelay = 200;
        } else if (cardDealSpeed.equals("3")) {
            dealDelay = 100;
        }
        
        if (cardThrowSpeed.equals("1")) {
            throwDelay = 500;
        } else if (cardThrowSpeed.equals("2")) {
            throwDelay = 250;
        } else if (cardThrowSpeed.equals("3")) {
            throwDelay = 100;
        }
        
        if (cardTakeSpeed.equals("1")) {
            takeDelay = 150;
        } else if (cardTakeSpeed.equals("2")) {
            takeDelay = 100;
        } else if (cardTakeSpeed.equals("3")) {
            takeDelay = 50;
        }

        difficulty = Integer.parseInt(gameDifficulty);
        finishScore = Integer.parseInt(finishScr);
        cardBackIndex = Integer.parseInt(cardIndex);
        backgroundIndex = Integer.parseInt(backgroundImageIndex);
    }
    
    /**
     * Flips audio, saves it with commit (a synchronous write) and passes the new state to both
     * sound players; the caller refreshes the button icon afterwards.
     */
    private void toggleSound() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        
        audioEnabled = !audioEnabled;
        editor.putBoolean("audio", audioEnabled);
        editor.commit();
        
        cardSound.setEnabled(audioEnabled);
        clappingSound.setEnabled(audioEnabled);
    }
    
    
    /**
     * Moves movingCard, not sourceView, from sourceView's window position to targetView's. The
     * caller must already have laid out movingCard at the source position and added it to
     * rootLayout. The status bar height is estimated as display height minus rootLayout's measured
     * height and is subtracted from the target y only. Example: source at (100, 900), target at
     * (300, 500), estimated bar 60 gives a translation of (200, 440 - 900 = -460).
     */
    private void animateCard(CardView sourceView, CardView targetView, AnimationListener listener, long duration, long delay) {
        // calculate status bar height
        DisplayMetrics dim = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dim);
        int statusBarHeight = dim.heightPixels - rootLayout.getMeasuredHeight();

        // get locations on the screen
        int[] cardViewLoc = new int[2];
        sourceView.getLocationInWindow(cardViewLoc);
        int[] throwLoc = new int[2];
        targetView.getLocationInWindow(throwLoc);

        // set x and y coordinates for animation
        int xcoord = throwLoc[0];
        int ycoord = throwLoc[1] - statusBarHeight;
        Animation a = new TranslateAnimation(0, xcoord - cardViewLoc[0], 0, ycoord - cardViewLoc[1]); 

        // set animation parameters
        a.setDuration(duration);
        // fillAfter keeps the overlay drawn at the target until the listener removes it from
        // rootLayout, so the card does not jump back to the source for a frame.
        a.setFillAfter(true);
        a.setStartOffset(delay);
        a.setAnimationListener(listener);
        movingCard.startAnimation(a);
    }
    
    /**
     * Linear scan; values.elementAt(i) == value unboxes the Integer, so card values are compared,
     * not object identities. An empty vector returns false.
     */
    private boolean containsValue(Vector<Integer> values, int value) {
        boolean result = false;
        
        for (int i=0; i < values.size(); i++) {
            if (values.elementAt(i) == value) {
                result = true;
                break;
            }
        }
        return result;
    }
    
    /**
     * Builds the drawable name from the value, for example 5 becomes "c5", and looks it up through
     * the static resources and packageName set in onCreate.
     */
    public static int cardResource(int value) {
        String resource = "c" + String.valueOf(value);
        return ResourceUtils.getResourceId(resources, packageName, resource, "drawable");
    }

    /**
     * Same lookup as cardResource, using the "background" prefix, so setting 1 resolves
     * "background1".
     */
    public static int backgroundResource(int value) {
        String resource = "background" + String.valueOf(value);
        return ResourceUtils.getResourceId(resources, packageName, resource, "drawable");
    }

    /**
     * Resets the model, shows the full deck piles, then queues message 0 to start the table deal.
     * The message runs only after this method returns, so the score labels are already reset when
     * dealing begins.
     */
    private void startNewGame() {
        game.startNewGame();

        showDealCards();
        handler.sendMessage(handler.obtainMessage(0));
        resetScores();
    }
    
    private void updateSoundButton() {
        if (audioEnabled) {
            soundButton.setBackgroundResource(R.drawable.sound_ok);
        } else {
            soundButton.setBackgroundResource(R.drawable.sound_no);
        }
    }

    /**
     * Shows the deck's next card face up on openDealCard and the card back on the six other pile
     * views, so the deck looks full at the start of each hand.
     */
    private void showDealCards() {
        int tempValue = game.peekDeckTop();

        // Display
        openDealCard.setImageResource(cardResource(tempValue));
        dealCard6.setImageResource(cardResource(cardBackIndex));
        dealCard5.setImageResource(cardResource(cardBackIndex));
        dealCard4.setImageResource(cardResource(cardBackIndex));
        dealCard3.setImageResource(cardResource(cardBackIndex));
        dealCard2.setImageResource(cardResource(cardBackIndex));
        dealCard1.setImageResource(cardResource(cardBackIndex));

        openDealCard.setVisibility(View.VISIBLE);
        dealCard6.setVisibility(View.VISIBLE);
        dealCard5.setVisibility(View.VISIBLE);
        dealCard4.setVisibility(View.VISIBLE);
        dealCard3.setVisibility(View.VISIBLE);
        dealCard2.setVisibility(View.VISIBLE);
        dealCard1.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every card lands on the table, once game.playCard has recorded it. On a capture
     * the side that just played (game.getTurn) collects through message 4 or 5. With no capture,
     * empty hands and an empty deck, the remaining table cards go to the last taker through the
     * same messages. Otherwise play moves on through continueRound.
     */
    private void nextTurn() {
        if (game.canCapture()) {
            disableUserCards();

            // awardTurnPoints returning true is the only thing that plays the clapping sound.
            if (game.awardTurnPoints()) {
                clappingSound.play();
            }

            updateScores();

            if (game.getTurn() == PistiGame.Turn.CPU) {
                handler.sendMessage(handler.obtainMessage(4));
            } else {
                handler.sendMessage(handler.obtainMessage(5));
            }
        } else {
            if (allHandCardsHidden() && game.getDeckSize() == 0) {
                disableUserCards();
                game.awardRemainingCards();

                if (game.getLastTaker() == PistiGame.LastTaker.CPU) {
                    handler.sendMessage(handler.obtainMessage(4));
                } else {
                    handler.sendMessage(handler.obtainMessage(5));
                }
            } else {
                continueRound();
            }
        }
    }

    /**
     * Passes the turn to the other side and chooses what comes next. When all eight hand slots are
     * empty, either the hand is over (the deck is empty) or a new four-card deal starts. Otherwise
     * the CPU plays through message 3, or userTurn opens the user's move. It is called from
     * nextTurn, from the end of a take, and from onActivityResult after ClosedCardView.
     */
    private void continueRound() {
        game.switchTurn();

        enableUserCards();

        if (allHandCardsHidden()) {
            if (game.getDeckSize() == 0) {
                game.finishHand();
                updateScores();

                // Both score histories go to ScoreBoard; what happens when it returns depends on
                // the request code chosen below.
                Intent intent = new Intent(getBaseContext(), ScoreBoard.class);
                intent.putIntegerArrayListExtra("cpuScores", game.getCpuScoreHistory());
                intent.putIntegerArrayListExtra("userScores", game.getUserScoreHistory());

                // A tie always continues with a new hand (request 2), even when both scores are
                // past finishScore; only unequal scores with one side at finishScore or more end
                // the game (request 3).
                if (game.getCpuScore() == game.getUserScore()) {
                    startActivityForResult(intent, 2);
                } else if (game.getCpuScore() >= finishScore || game.getUserScore() >= finishScore) {
                    startActivityForResult(intent, 3);
                } else {
                    startActivityForResult(intent, 2);
                }
            } else {
                // The side now on turn is dealt its four cards first; the deal cases then let
                // whichever side was dealt first play first.
                if (game.getTurn() == PistiGame.Turn.CPU) {
                    disableUserCards();
                    handler.sendMessage(handler.obtainMessage(2));
                } else {
                    disableUserCards();
                    handler.sendMessage(handler.obtainMessage(1));
                }
            }
        } else {
            if (game.getTurn() == PistiGame.Turn.CPU) {
                handler.sendMessage(handler.obtainMessage(3));
            } else if (game.getTurn() == PistiGame.Turn.USER) {
                userTurn = true;
            }
        }
    }

    /**
     * Counts a slot as played when it is INVISIBLE or GONE; played cards are set INVISIBLE when
     * their throw animation starts.
     */
    private boolean allHandCardsHidden() {
        return userCard1.getVisibility() != View.VISIBLE &&
                userCard2.getVisibility() != View.VISIBLE &&
                userCard3.getVisibility() != View.VISIBLE &&
                userCard4.getVisibility() != View.VISIBLE &&
                cpuCard1.getVisibility() != View.VISIBLE &&
                cpuCard2.getVisibility() != View.VISIBLE &&
                cpuCard3.getVisibility() != View.VISIBLE &&
                cpuCard4.getVisibility() != View.VISIBLE;
    }

    /**
     * Chooses which pile view a dealt card flies from, based on the deck size before drawing: each
     * back pile covers eight cards. For example, 45 gives dealCard1, 20 gives dealCard4 and 5
     * gives dealCard6, and a deck of one or zero uses the face-up openDealCard.
     */
    private CardView getDealCardView() {
        int deckSize = game.getDeckSize();
        return deckSize >= 40 ? dealCard1
                : deckSize >= 32 ? dealCard2
                        : deckSize >= 24 ? dealCard3
                                : deckSize >= 16 ? dealCard4
                                        : deckSize >= 8 ? dealCard5
                                                : deckSize > 1 ? dealCard6
                                                        : openDealCard;
    }

    /**
     * Fills user slots in order during a four-card deal, using the deck size before the draw.
     * Starting from 48: 48 gives slot 1, 47 slot 2, 46 slot 3 and 45 slot 4, since 45 % 4 is 1.
     * This depends on each deal starting at a multiple of four.
     */
    private CardView getUserCardSlot() {
        int deckSize = game.getDeckSize();
        return deckSize % 4 == 0 ? userCard1
                : deckSize % 4 == 3 ? userCard2
                        : deckSize % 4 == 2 ? userCard3
                                : userCard4;
    }

    /**
     * Same mapping as getUserCardSlot, applied to the CPU slots.
     */
    private CardView getCpuCardSlot() {
        int deckSize = game.getDeckSize();
        return deckSize % 4 == 0 ? cpuCard1
                : deckSize % 4 == 3 ? cpuCard2
                        : deckSize % 4 == 2 ? cpuCard3
                                : cpuCard4;
    }

    /**
     * Returns a position within cardIndices, not a slot index, so callers must look it up with
     * elementAt. Jacks are skipped, and the highest game.getRankCount wins; with a strict
     * comparison the earliest card keeps a tie. The result is -1 when every listed card is a jack.
     */
    int findBestCardIndex(Vector<Integer> cardIndices) {
        int bestCardIndex = -1;
        int bestCardRank = -1;

        for (int i = 0; i < cardIndices.size(); i++) {
            CardView cv = getCardView(cardIndices.elementAt(i));
            if (cv != null) {
                // Jacks are left out of the ranking
                if (cv.getCardValue() % 13 != 11) {
                    int nextRank = game.getRankCount(cv.getCardValue());
                    if (bestCardRank < nextRank) {
                        bestCardRank = nextRank;
                        bestCardIndex = i;
                    }
                }
            }
        }

        return bestCardIndex;
    }

    /**
     * Rejection sampling over the four CPU slots. Precondition: at least one listed slot index
     * must be visible, or the loop never ends; callers pass only non-empty jack or match lists
     * built from visible slots.
     */
    CardView pickRandomCardIn(Vector<Integer> cardIndices) {
        int cardIndex;
        CardView cardView;

        // Choose a card from vector
        do {
            cardIndex = random.nextInt(4);
            cardView  = getCardView(cardIndex);
        } while (cardView == null || cardView.getVisibility() != View.VISIBLE ||
                !containsValue(cardIndices, cardIndex));

        return cardView;
    }

    /**
     * Rejection sampling for a visible CPU slot outside cardIndices. With an empty vector any
     * visible CPU card qualifies; callers that exclude jacks first check hasNonJackVisibleCard, so
     * a valid pick exists.
     */
    public CardView pickRandomCardNotIn(Vector<Integer> cardIndices) {
        int cardIndex;
        CardView cardView;

        // Choose a card not in vector
        do {
            cardIndex = random.nextInt(4);
            cardView  = getCardView(cardIndex);
        } while (cardView == null || cardView.getVisibility() != View.VISIBLE ||
                containsValue(cardIndices, cardIndex));

        return cardView;
    }

    /**
     * Maps 0 to 3 onto the CPU slots only; it never returns a user slot, and any index outside 0
     * to 3 gives null.
     */
    public CardView getCardView(int cardIndex) {
        return (cardIndex < 0 || cardIndex >= 4) ? null
                : cardIndex == 0 ? cpuCard1
                        : cardIndex == 1 ? cpuCard2
                                : cardIndex == 2 ? cpuCard3 : cpuCard4;
    }

    /**
     * Visible CPU slots whose value differs from value by a multiple of 13; for example 3 matches
     * 3 and 16, but not 4.
     */
    public Vector<Integer> getMatchingCardIndices(int value) {
        Vector<Integer> cardIndices = new Vector<Integer>();

        for (int i = 0; i < 4; i++) {
            CardView cv = getCardView(i);

            if (cv != null && cv.getVisibility() == View.VISIBLE &&
                    Math.abs(cv.getCardValue() - value) % 13 == 0) {
                cardIndices.add(i);
            }
        }

        return cardIndices;
    }

    /**
     * A uniform random pick among the visible CPU cards; it needs at least one CPU card still in
     * hand.
     */
    public CardView pickAnyCard() {
        return pickRandomCardNotIn(new Vector<Integer>());
    }

    /**
     * Normal strategy: on a non-empty table, play a jack if the CPU holds one, otherwise any card;
     * on an empty table, keep jacks back unless the CPU holds nothing else.
     */
    public CardView pickCardNormal() {
        Vector<Integer> jackCards = getJackIndices();

        if (game.getTableCardCount() > 0) {
            if (jackCards.size() > 0) {
                return pickRandomCardIn(jackCards);
            } else {
                return pickAnyCard();
            }
        } else {
            if (!hasNonJackVisibleCard()) {
                return pickAnyCard();
            } else {
                // Choose a card not in the jack ones
                return pickRandomCardNotIn(jackCards);
            }
        }
    }

    /**
     * Hard strategy, in order: if there is only one card, play it; on a non-empty table, match the
     * top card, then play a jack, then play the best non-jack by rank count; on an empty table,
     * play the best non-jack. The hasNonJackVisibleCard check at the top means findBestCardIndex
     * never returns -1 in the lower branches.
     */
    public CardView pickCardHard() {
        if (!hasNonJackVisibleCard()) {
            return pickAnyCard();
        } else {
            Vector<Integer> visibleCardIndices = getVisibleCardIndices();
            Vector<Integer> matchingCards;
            Vector<Integer> jackCards;
            int bestCardIndex;

            if (visibleCardIndices.size() == 1) {
                bestCardIndex = visibleCardIndices.elementAt(0);
                return getCardView(bestCardIndex);
            }

            if (game.getTableCardCount() > 0) { // Second card and after
                matchingCards = getMatchingCardIndices(game.peekTableCard());

                if (matchingCards.size() > 0) {
                    // Play a matching card if possible
                    return pickRandomCardIn(matchingCards);
                } else {
                    // Play a jack if possible
                    jackCards = getJackIndices();
                    if (jackCards.size() > 0) {
                        return pickRandomCardIn(jackCards);
                    }
                    // Play the card with highest rank that's not a jack
                    bestCardIndex = findBestCardIndex(visibleCardIndices);
                    return getCardView(visibleCardIndices.elementAt(bestCardIndex));
                }
            } else { // First card
                // Play the card with highest rank that's not a jack
                bestCardIndex = findBestCardIndex(visibleCardIndices);
                return getCardView(visibleCardIndices.elementAt(bestCardIndex));
            }
        }
    }

    /**
     * Visible CPU slot indices in ascending order, so positions returned by findBestCardIndex map
     * back through elementAt.
     */
    Vector<Integer> getVisibleCardIndices() {
        Vector<Integer> visibleCardIndices = new Vector<Integer>();

        for (int i = 0; i < 4; i++) {
            CardView cv = getCardView(i);

            if (cv != null && cv.getVisibility() == View.VISIBLE)
                visibleCardIndices.add(i);
        }

        return visibleCardIndices;
    }

    /**
     * True as soon as any visible CPU card is not a jack; with an empty hand it returns false.
     */
    public boolean hasNonJackVisibleCard() {
        boolean result = false;
        int i = 0;

        while (i < 4) {
            CardView cv = getCardView(i);

            if (cv != null && cv.getVisibility() == View.VISIBLE && cv.getCardValue() % 13 != 11) {
                result = true;
                break;
            }
            i++;
        }

        return result;
    }

    /**
     * resultCode and data are ignored; only the request code matters. Request 1 resumes the round
     * that case 5 paused for ClosedCardView. Request 2 starts a new hand with a fresh table deal.
     * Request 3 shows the end-of-game dialog, where a tie cannot happen because continueRound
     * sends ties to request 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            continueRound();
        } else {
            if (requestCode == 2) {
                game.startNewHand();
                showDealCards();
                handler.sendMessage(handler.obtainMessage(0));
            } else if (requestCode == 3) {
                Builder dialog = new Builder(this);
                dialog.setTitle(getString(R.string.endOfGame));
                if (game.getCpuScore() > game.getUserScore()) {
                    dialog.setMessage(R.string.cpuWon);
                } else {
                    dialog.setMessage(getString(R.string.congratulations) + ", " + getString(R.string.userWon));
                }
                dialog.setPositiveButton(R.string.newGame, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        startNewGame();
                    }
                });
                dialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int arg1) {
                        finish();
                    }
                });
                // Dismissing the dialog without a button, for example with back, closes the
                // activity just like the exit button.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface di) {
                        finish();
                    }
                });
                dialog.create().show();
            }
        }
    }

    /**
     * Asks before leaving. Only the cancel button keeps the game; cancelling the dialog with back
     * or a tap outside also finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Builder alert = new Builder(this);
        
        alert.setTitle(R.string.confirm);
        alert.setMessage(R.string.confirmExit);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
                finish();
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        
        alert.create().show();
    }

    /**
     * The four branches are identical apart from the slot. A throw starts only when the game is
     * idle, the slot is visible, the model says it is the user's turn, no overlay is attached and
     * userTurn is still set. Clearing userTurn right away stops a second throw before the
     * animation starts.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(userCard1)) {
            if (idle && userCard1.getVisibility() == View.VISIBLE && game.getTurn() == PistiGame.Turn.USER) {
                // movingCard attached to rootLayout means a deal or take animation is still
                // running, so clicks are ignored until it ends.
                if (rootLayout.findViewById(movingCard.getId()) == null) {
                    if (userTurn) {
                        userTurn = false;

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // idle becomes false only when the animation actually starts, so
                                // the slot is hidden at the same moment the overlay begins moving.
                                idle = false;
                                userCard1.setVisibility(View.INVISIBLE);
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                throwCards.setImageResource(cardResource(userCard1.getCardValue()));
                                throwCards.setVisibility(View.VISIBLE);
                                // game.playCard must record the card before nextTurn runs, because
                                // nextTurn asks the model whether this card captures.
                                game.playCard(userCard1.getCardValue());
                                rootLayout.removeView(movingCard);
                                idle = true;
                                nextTurn();
                                cardSound.stop();
                            }
                        };

                        movingCard.setLayoutParams(userCard1);
                        movingCard.setImageResource(cardResource(userCard1.getCardValue()));

                        rootLayout.addView(movingCard);
                        animateCard(userCard1, throwCards, listener, throwDelay, 0);
                    }
                }
            }
        } else if (v.equals(userCard2)) {
            if (idle && userCard2.getVisibility() == View.VISIBLE && game.getTurn() == PistiGame.Turn.USER) {
                if (rootLayout.findViewById(movingCard.getId()) == null) {
                    if (userTurn) {
                        userTurn = false;

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                idle = false;
                                userCard2.setVisibility(View.INVISIBLE);
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                throwCards.setImageResource(cardResource(userCard2.getCardValue()));
                                throwCards.setVisibility(View.VISIBLE);
                                game.playCard(userCard2.getCardValue());
                                rootLayout.removeView(movingCard);
                                idle = true;
                                nextTurn();
                                cardSound.stop();
                            }
                        };

                        movingCard.setLayoutParams(userCard2);
                        movingCard.setImageResource(cardResource(userCard2.getCardValue()));

                        rootLayout.addView(movingCard);
                        animateCard(userCard2, throwCards, listener, throwDelay, 0);
                    }
                }
            }
        }  else if (v.equals(userCard3)) {
            if (idle && userCard3.getVisibility() == View.VISIBLE && game.getTurn() == PistiGame.Turn.USER) {
                if (rootLayout.findViewById(movingCard.getId()) == null) {
                    if (userTurn) {
                        userTurn = false;

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                idle = false;
                                userCard3.setVisibility(View.INVISIBLE);
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                throwCards.setImageResource(cardResource(userCard3.getCardValue()));
                                throwCards.setVisibility(View.VISIBLE);
                                game.playCard(userCard3.getCardValue());
                                rootLayout.removeView(movingCard);
                                idle = true;
                                nextTurn();
                                cardSound.stop();
                            }
                        };

                        movingCard.setLayoutParams(userCard3);
                        movingCard.setImageResource(cardResource(userCard3.getCardValue()));

                        rootLayout.addView(movingCard);
                        animateCard(userCard3, throwCards, listener, throwDelay, 0);
                    }
                }
            }
        } else if (v.equals(userCard4)) {
            if (idle && userCard4.getVisibility() == View.VISIBLE && game.getTurn() == PistiGame.Turn.USER) {
                if (rootLayout.findViewById(movingCard.getId()) == null) {
                    if (userTurn) {
                        userTurn = false;

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                idle = false;
                                userCard4.setVisibility(View.INVISIBLE);
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                throwCards.setImageResource(cardResource(userCard4.getCardValue()));
                                throwCards.setVisibility(View.VISIBLE);
                                game.playCard(userCard4.getCardValue());
                                rootLayout.removeView(movingCard);
                                idle = true;
                                nextTurn();
                                cardSound.stop();
                            }
                        };

                        movingCard.setLayoutParams(userCard4);
                        movingCard.setImageResource(cardResource(userCard4.getCardValue()));

                        rootLayout.addView(movingCard);
                        animateCard(userCard4, throwCards, listener, throwDelay, 0);
                    }
                }
            }
        }
    }

    /**
     * Order matters here: movingCard is inflated and the static resources and packageName are set
     * before any cardResource or backgroundResource call, the sound players and handler are
     * created before startNewGame posts the first message, and the settings are loaded before the
     * background and sound button are shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        movingCard = (CardView) inflater.inflate(R.layout.card,null,false);
        
        resources = getResources();
        packageName = getPackageName();
        loadSettings();
     
        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.setBackgroundResource(backgroundResource(backgroundIndex));

        soundButton = findViewById(R.id.soundButton);
        
        // Get all user and computer card locations
        userCard1 = findViewById(R.id.userCard1);
        userCard2 = findViewById(R.id.userCard2);
        userCard3 = findViewById(R.id.userCard3);
        userCard4 = findViewById(R.id.userCard4);
        cpuCard1 = findViewById(R.id.cpuCard1);
        cpuCard2 = findViewById(R.id.cpuCard2);
        cpuCard3 = findViewById(R.id.cpuCard3);
        cpuCard4 = findViewById(R.id.cpuCard4);
        // Get thrown cards, taken cards and score text locations
        throwCards = findViewById(R.id.throwCards);
        // Get deal card locations
        dealCard1 = findViewById(R.id.dealCard1);
        dealCard2 = findViewById(R.id.dealCard2);
        dealCard3 = findViewById(R.id.dealCard3);
        dealCard4 = findViewById(R.id.dealCard4);
        dealCard5 = findViewById(R.id.dealCard5);
        dealCard6 = findViewById(R.id.dealCard6);
        openDealCard = findViewById(R.id.openDealCard);
        takenUserCard = findViewById(R.id.takenUserCard);
        takenCpuCard = findViewById(R.id.takenCpuCard);
        userPoints = findViewById(R.id.userPoints);
        computerPoints = findViewById(R.id.computerPoints);

        // Set listeners for user card clicks
        userCard1.setOnClickListener(this);
        userCard2.setOnClickListener(this);
        userCard3.setOnClickListener(this);
        userCard4.setOnClickListener(this);
        updateSoundButton();
        soundButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSound();
                updateSoundButton();
            }
        });
        
        // AdMob loads only when BannerManager reports no banner; otherwise its bitmap is shown in
        // the house view and a tap opens its link.
        adManager = new BannerManager(this);
        adView = findViewById(R.id.adView);
        houseAdView = findViewById(R.id.solvenorAdsView);
        
        if (!adManager.hasBanner()) {
            adView.setVisibility(View.VISIBLE);
            houseAdView.setVisibility(View.GONE);

            AdRequest adRequest = new AdRequest.Builder().build();
            if (adView != null && adRequest != null)
                adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
            houseAdView.setVisibility(View.VISIBLE);
            houseAdView.setImageBitmap(adManager.getBannerBitmap());
            houseAdView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adManager.openBannerLink();
                }
            });
        }
        
        // Initialize audio
        cardSound = new SoundPlayer(this, R.raw.card_shuffle, audioEnabled);
        clappingSound = new SoundPlayer(this, R.raw.clapping, audioEnabled);
    
        // Drives dealing, playing and taking of cards
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 table deal, 1 deal to user, 2 deal to CPU, 3 CPU plays, 4 CPU
                // takes, 5 user takes. Each case starts one animation, and its listener posts the
                // next code.
                switch (msg.what) {
                    case 0: {
                        // Every table card is drawn face down from dealCard1 and repeated until
                        // the deck holds 48 cards.
                        cardValue = game.drawCard();

                        // The first four entries are the table deal. They are read back by index
                        // when the user makes the first take of the hand; either side's first take
                        // empties the list for the next hand.
                        takenCardValues.add(cardValue);

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rootLayout.removeView(movingCard);
                                cardSound.stop();
                                
                                // A deck size of 48 after the draw marks the last table card,
                                // which is shown face up before the first four-card deal starts
                                // for whichever side is on turn; earlier cards show the back.
                                // sendMessage only queues the next message, so game.playCard below
                                // still runs before that message is handled.
                                if (game.getDeckSize() == 48) {
                                    throwCards.setImageResource(cardResource(cardValue));

                                    if (game.getTurn() == PistiGame.Turn.USER) {
                                        disableUserCards();
                                        handler.sendMessage(handler.obtainMessage(1));
                                    } else {
                                        disableUserCards();
                                        handler.sendMessage(handler.obtainMessage(2));
                                    }
                                } else { 
                                    throwCards.setImageResource(cardResource(cardBackIndex));
                                    throwCards.setVisibility(View.VISIBLE);
                                    handler.sendMessage(handler.obtainMessage(0));
                                }

                                game.playCard(cardValue);
                            }
                        };

                        movingCard.setCardLayout(dealCard1.getLayoutParams(), cardValue);
                        movingCard.setImageResource(cardResource(cardBackIndex));

                        rootLayout.addView(movingCard);
                        animateCard(dealCard1, throwCards, listener, dealDelay, 0);

                        break;
                    }
                    case 1: { // Deal 1 card to the user
                        // The source pile and target slot are chosen before drawCard, because both
                        // mappings expect the deck size from before the draw.
                        sourceCard = getDealCardView();
                        targetCard = getUserCardSlot();
                        cardValue = game.drawCard();

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Hides a pile view once the draw leaves the deck at a multiple of
                                // eight or at one, because that pile's share of cards has been
                                // dealt.
                                if (game.getDeckSize() == 1) {
                                    sourceCard.setVisibility(View.INVISIBLE);
                                } else if (game.getDeckSize() % 8 == 0) {
                                    sourceCard.setVisibility(View.INVISIBLE);
                                }
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                targetCard.setCardImage(cardResource(cardValue), cardValue);
                                targetCard.setVisibility(View.VISIBLE);
                                rootLayout.removeView(movingCard);
                                cardSound.stop();
                                // The deck size after the draw says where the deal stands. A
                                // multiple of four means this side now has four cards. With 44, 28
                                // and so on (% 8 == 4) the other side still needs its cards, so
                                // the deal switches to the CPU. With 40, 32 and so on, the CPU was
                                // dealt first and plays first through message 3.
                                if (game.getDeckSize() % 4 == 0) {
                                    if (game.getDeckSize() % 8 == 4) {
                                        handler.sendMessage(handler.obtainMessage(2));
                                    } else {
                                        enableUserCards();
                                        handler.sendMessage(handler.obtainMessage(3));
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(1));
                                }
                            }
                        };

                        movingCard.setCardLayout(sourceCard.getLayoutParams(), cardValue);
                        movingCard.setImageResource(cardResource(cardValue));

                        rootLayout.addView(movingCard);
                        animateCard(sourceCard, targetCard, listener, dealDelay, 0);
                        break;
                    }
                    case 2: { // Deal 1 card to the CPU
                        sourceCard = getDealCardView();
                        destinationCard = getCpuCardSlot();
                        cardValue = game.drawCard();
                        
                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (game.getDeckSize() == 1) {
                                    sourceCard.setVisibility(View.INVISIBLE);
                                } else if (game.getDeckSize() % 8 == 0) {
                                    sourceCard.setVisibility(View.INVISIBLE);
                                }

                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // CPU cards show the back image while the view keeps the real
                                // value for the strategy methods.
                                destinationCard.setCardImage(cardResource(cardBackIndex), cardValue);
                                destinationCard.setVisibility(View.VISIBLE);
                                rootLayout.removeView(movingCard);
                                cardSound.stop();
                                // Mirror of the user case: starting at 48 with the user first, the
                                // user's four cards leave 44, then the CPU's four leave 40 (% 8 ==
                                // 0), and the user gets the move.
                                if (game.getDeckSize() % 4 == 0) {
                                    if (game.getDeckSize() % 8 == 4) {
                                        handler.sendMessage(handler.obtainMessage(1));
                                    } else {
                                        userTurn = true;
                                        enableUserCards();
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(2));
                                }
                            }
                        };

                        movingCard.setLayoutParams(sourceCard.getLayoutParams());
                        movingCard.setImageResource(cardResource(cardBackIndex));

                        rootLayout.addView(movingCard);
                        animateCard(sourceCard, destinationCard, listener, dealDelay, 0);
                        break;
                    }
                    case 3: { // CPU's turn
                        // Pick a card depending on the selected difficulty
                        if (difficulty == 1) {
                            destinationCard = pickAnyCard();
                        } else if (difficulty == 2) {
                            destinationCard = pickCardNormal();
                        } else {
                            destinationCard = pickCardHard();
                        }

                        cardValue = destinationCard.getCardValue();

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) { }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                destinationCard.setVisibility(View.INVISIBLE);
                                cardSound.play();
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                throwCards.setImageResource(cardResource(cardValue));
                                throwCards.setVisibility(View.VISIBLE);
                                // As with user throws, the model records the card before nextTurn
                                // checks for a capture.
                                game.playCard(cardValue);
                                rootLayout.removeView(movingCard);
                                nextTurn();
                                cardSound.stop();
                            }
                        };

                        movingCard.setLayoutParams(destinationCard);
                        movingCard.setImageResource(cardResource(destinationCard.getCardValue()));
                        rootLayout.addView(movingCard);

                        animateCard(destinationCard, throwCards, listener, throwDelay, 0);
                        break;
                    }
                    case 4: { // CPU takes the table cards one by one
                        sourceCard = throwCards;
                        destinationCard = takenCpuCard;
                        // Takes one table card per message; the listener posts 4 again until the
                        // table is empty, so a capture of n cards runs n short animations.
                        cardValue = game.popTableCard();

                        // firstTakeDone stays false until the first take of the hand. This flag is
                        // captured now, because the listener may set it before the last
                        // card of this take animates.
                        final boolean firstTakeDone = game.isFirstTakeDone();

                        AnimationListener listener = new AnimationListener() {
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                                cardSound.play();

                                // Shows the card now on top of the pile. Before the hand's first
                                // take, a count of three or fewer means only closed table-deal
                                // cards remain, so the back is shown. For example, from six cards
                                // the counts 5 and 4 show faces, 3, 2 and 1 show the back, and 0
                                // hides the pile.
                                if (game.getTableCardCount() == 0) {
                                    sourceCard.setVisibility(View.INVISIBLE);
                                } else {
                                    int tableTopValue = game.peekTableCard();
                                    if (!firstTakeDone) {
                                        if (game.getTableCardCount() <= 3) {
                                            sourceCard.setImageResource(cardResource(cardBackIndex));
                                        } else {
                                            sourceCard.setImageResource(cardResource(tableTopValue));
                                        }
                                    } else {
                                        sourceCard.setImageResource(cardResource(tableTopValue));
                                    }
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                rootLayout.removeView(movingCard);
                                cardSound.stop();

                                if (game.getTableCardCount() != 0) {
                                    handler.sendMessage(handler.obtainMessage(4));
                                } else {
                                    // Only the first take sets firstTakeDone. Clearing the list
                                    // here means the CPU's first take never shows the closed
                                    // cards.
                                    if (!firstTakeDone) {
                                        game.setFirstTakeDone(true);
                                        takenCardValues.clear();
                                    }

                                    continueRound();
                                }
                            }
                        };

                        // The moving card follows the same rule, using the table count after
                        // popTableCard.
                        if (!firstTakeDone) {
                            if (game.getTableCardCount() <= 3) {
                                movingCard.setImageResource(cardResource(cardBackIndex));
                            } else {
                                movingCard.setImageResource(cardResource(cardValue));
                            }
                        } else {
                            movingCard.setImageResource(cardResource(cardValue));
                        }

                        movingCard.setLayoutParams(sourceCard.getLayoutParams());
                        rootLayout.addView(movingCard);
                        animateCard(sourceCard, destinationCard, listener, takeDelay, 0);
                        break;
                    }
                    case 5: { // User takes the table cards one by one
                        // Unlike case 4, this checks for an attached overlay; while one is present
                        // it logs and re-posts 5, so the take starts once the overlay has been
                        // removed.
                        if (rootLayout.findViewById(movingCard.getId()) == null) {
                            sourceCard = throwCards;
                            destinationCard = takenUserCard;
                            cardValue = game.popTableCard();

                            final boolean firstTakeDone = game.isFirstTakeDone();

                            AnimationListener listener = new AnimationListener() {
                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    cardSound.play();

                                    if (game.getTableCardCount() == 0) {
                                        sourceCard.setVisibility(View.INVISIBLE);
                                    } else {
                                        int tableTopValue = game.peekTableCard();
                                        sourceCard.setImageResource(cardResource(tableTopValue));
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rootLayout.removeView(movingCard);
                                    cardSound.stop();

                                    if (game.getTableCardCount() != 0) {
                                        handler.sendMessage(handler.obtainMessage(5));
                                    } else {
                                        // On the user's first take of the hand, the round pauses
                                        // and ClosedCardView shows the four recorded table-deal
                                        // cards, and onActivityResult with request 1 then calls
                                        // continueRound. takenCardValues must hold at least four
                                        // entries here.
                                        if (!firstTakeDone) {
                                            Intent intent = new Intent(getBaseContext(), ClosedCardView.class);
                                            intent.putExtra("Card1", takenCardValues.get(0));
                                            intent.putExtra("Card2", takenCardValues.get(1));
                                            intent.putExtra("Card3", takenCardValues.get(2));
                                            intent.putExtra("Card4", takenCardValues.get(3));
                                            takenCardValues.clear();

                                            game.setFirstTakeDone(true);

                                            startActivityForResult(intent, 1);
                                        } else {
                                            continueRound();
                                        }
                                    }
                                }
                            };

                            movingCard.setLayoutParams(sourceCard.getLayoutParams());
                            movingCard.setImageResource(cardResource(cardValue));
                            rootLayout.addView(movingCard);
                            animateCard(sourceCard, destinationCard, listener, takeDelay, 0);
                        } else {
                            Log.e(TAG, "user take card rootlayout not null");
                            handler.sendMessage(handler.obtainMessage(5));
                        }
                        break;
                    }
                }
            }
        };

        startNewGame();
    }

    @Override
    protected void onDestroy() {
        // Releases the AdMob view before the activity goes away; the card sound player is stopped
        // as well.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        
        cardSound.stop();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Visible CPU slot indices whose value % 13 is 11, the same jack test used by
     * findBestCardIndex and hasNonJackVisibleCard.
     */
    public Vector<Integer> getJackIndices() {
        Vector<Integer> jackCards = new Vector<Integer>();

        for (int i = 0; i < 4; i++) {
            CardView cardView = getCardView(i);
            if (cardView != null && cardView.getVisibility() == View.VISIBLE) {
                if (cardView.getCardValue() % 13 == 11) {
                    jackCards.add(i);
                }
            }
        }

        return jackCards;
    }
}
