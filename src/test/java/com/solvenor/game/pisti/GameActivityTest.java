/*
 * Drives the game screen through Robolectric. Card speeds are preset, and the Random objects of
 * the activity and its PistiGame are swapped by reflection for seeded ones before setup. Play
 * loops idle the main looper and click the first user card that can be thrown. Screens started for
 * a result are answered with RESULT_OK: request code 1 is the closed-cards screen, 2 a score board
 * within the game and 3 the last score board. Other tests set the CPU's hand and the table
 * directly to check its card choice at each difficulty.
 */
package com.solvenor.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static final int[] USER_CARDS = {R.id.userCard1, R.id.userCard2, R.id.userCard3, R.id.userCard4};
    private static final int[] HAND_CARDS = {R.id.userCard1, R.id.userCard2, R.id.userCard3, R.id.userCard4,
            R.id.cpuCard1, R.id.cpuCard2, R.id.cpuCard3, R.id.cpuCard4};

    private SharedPreferences prefs;
    private GameActivity activity;

    @Before
    public void fastCards() {
        // These speed values are what lets startGame assume the cards move at once; commit writes
        // them before any activity is built.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("cardDealSpeed", "3").putString("cardThrowSpeed", "3")
                .putString("cardTakeSpeed", "3").commit();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Opens the game screen; the seed makes its shuffles and the CPU's picks repeat. The cards
     * move at once: the game runs on until the user may throw or another screen is started.
     */
    private void startGame(long seed) throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // The activity and its game object exist before setup, so both Randoms are replaced before
        // the first shuffle.
        activity = controller.get();
        setField(activity, "random", new Random(seed));
        setField(field(activity, "game"), "random", new Random(seed));
        controller.setup();
    }

    private static int shownResId(View view) {
        // Works only for an ImageView whose drawable was created from a resource id; the shadow
        // reports that id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static int cardShownBy(View view) {
        // Searches card values 1 to 52 for the one whose image is shown; a card back or any other
        // image gives 0.
        for (int value = 1; value <= 52; value++) {
            if (GameActivity.cardResource(value) == shownResId(view)) {
                return value;
            }
        }
        return 0;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the game for up to the given number of the user's throws, the user throwing the first
     * card it may; returns the first screen started for a result, or null.
     */
    private IntentForResult play(int throwsAtMost) {
        for (int step = 0; step < throwsAtMost; step++) {
            // Idling lets queued game steps run until the user may throw or a screen is started.
            ShadowLooper.idleMainLooper();
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            for (int id : USER_CARDS) {
                View card = activity.findViewById(id);
                // Hidden or disabled slots are skipped; if no card qualifies, the step only idles.
                if (card.isEnabled() && card.getVisibility() == View.VISIBLE) {
                    card.performClick();
                    break;
                }
            }
        }
        return null;
    }

    private IntentForResult playUntilScreen() {
        // The cap of 1000 steps makes the test fail instead of hanging if no screen ever starts.
        IntentForResult started = play(1000);
        assertNotNull("no screen was started", started);
        return started;
    }

    /** Plays on, closing the closed-cards screens, until a score board is started. */
    private IntentForResult playUntilScoreBoard() {
        IntentForResult started = playUntilScreen();
        // Request code 1 is the closed-cards screen; it is answered and play goes on until a
        // ScoreBoard starts.
        while (started.requestCode == 1) {
            answer(started);
            started = playUntilScreen();
        }
        assertEquals(ScoreBoard.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private void answer(IntentForResult started) {
        // Returns OK with no data, as the finished screen would, then idles so the game carries on
        // from onActivityResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void handIsPlayedToScoreBoardAndNextHandIsDealt() throws Exception {
        startGame(1);
        // The table's top card is face up, the user's cards show their faces, the CPU's their backs.
        assertNotEquals(0, cardShownBy(activity.findViewById(R.id.throwCards)));
        int cpuCards = 0;
        for (int i = 0; i < 4; i++) {
            CardView user = activity.findViewById(HAND_CARDS[i]);
            assertEquals(GameActivity.cardResource(user.getCardValue()), shownResId(user));
            View cpu = activity.findViewById(HAND_CARDS[4 + i]);
            if (cpu.getVisibility() == View.VISIBLE) {
                assertEquals(R.drawable.c53, shownResId(cpu));
                cpuCards++;
            }
        }
        // At most one CPU slot may be hidden here, since play has run on until the user may throw.
        assertTrue(cpuCards >= 3);

        IntentForResult first = playUntilScoreBoard();
        // While the first score board is open the deal pile is hidden; after it is answered a new
        // hand is dealt and the pile shows again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.openDealCard).getVisibility());
        // Index 0 of each score list is the newest running total, which must match the points
        // shown on screen.
        int userTotal = first.intent.getIntegerArrayListExtra("userScores").get(0);
        int cpuTotal = first.intent.getIntegerArrayListExtra("cpuScores").get(0);
        assertEquals(String.valueOf(userTotal), text(R.id.userPoints));
        assertEquals(String.valueOf(cpuTotal), text(R.id.computerPoints));
        // The card points (13) and the more-cards bonus (3) are shared out; pistis score instead.
        assertTrue(userTotal + cpuTotal >= 13);

        answer(first);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openDealCard).getVisibility());
        IntentForResult second = playUntilScoreBoard();
        ArrayList<Integer> users = second.intent.getIntegerArrayListExtra("userScores");
        ArrayList<Integer> cpus = second.intent.getIntegerArrayListExtra("cpuScores");
        // The first hand's total moves to index 1 once the second hand's total is added at index
        // 0.
        assertEquals(userTotal, (int) users.get(1));
        assertEquals(String.valueOf(users.get(0)), text(R.id.userPoints));

        // The score board lists the running totals, newest first, and OK returns.
        ScoreBoard board = Robolectric.buildActivity(ScoreBoard.class, second.intent).setup().get();
        ListView list = board.findViewById(R.id.scoreBoard);
        // Three rows for two hands: row 1 is hand 2 and row 2 is hand 1. For example, a user total
        // of 20 and a CPU total of 5 in hand 2 format as "   2 :        20      5".
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(String.format("%4d : %9d %6d", 2, users.get(0), cpus.get(0)), list.getAdapter().getItem(1));
        assertEquals(String.format("%4d : %9d %6d", 1, users.get(1), cpus.get(1)), list.getAdapter().getItem(2));
        board.findViewById(R.id.okButton).performClick();
        assertTrue(board.isFinishing());
    }

    @Test
    public void closedCardsShowEachHandsTableDeal() throws Exception {
        // With this seed the user makes the first take in hands 1 and 2. A game on the same seed
        // deals the same cards: the first four it draws in a hand are the table deal.
        startGame(12);
        // sameDeal uses the same seed, so its startNewGame and, for hand 2, startNewHand must
        // shuffle in the same order as the screen's game for the card checks below to hold.
        PistiGame sameDeal = new PistiGame();
        setField(sameDeal, "random", new Random(12));
        sameDeal.startNewGame();
        Intent closed = null;
        for (int hand = 1; hand <= 2; hand++) {
            if (hand == 2) {
                sameDeal.startNewHand();
            }
            IntentForResult started = playUntilScreen();
            // The first screen of each hand must be the closed-cards screen, and its Card1 to
            // Card4 extras must equal the first four draws.
            assertEquals(1, started.requestCode);
            closed = started.intent;
            for (int i = 1; i <= 4; i++) {
                assertEquals(sameDeal.drawCard(), closed.getIntExtra("Card" + i, 0));
            }
            answer(started);
            // After the closed-cards screen, the hand is played to its score board, and answering
            // that board deals the next hand.
            answer(playUntilScoreBoard());
        }

        // Built from hand 2's intent, the closed-cards screen must show its four cards in slot
        // order.
        ClosedCardView view = Robolectric.buildActivity(ClosedCardView.class, closed).setup().get();
        int[] slots = {R.id.card1, R.id.card2, R.id.card3, R.id.card4};
        for (int i = 0; i < 4; i++) {
            assertEquals(GameActivity.cardResource(closed.getIntExtra("Card" + (i + 1), 0)),
                    shownResId(view.findViewById(slots[i])));
        }
        view.findViewById(R.id.okButton).performClick();
        assertTrue(view.isFinishing());
    }

    /** Plays to the end of the game; its score boards list one row for each hand of it. */
    private AlertDialog playToEndOfGame() {
        IntentForResult started = playUntilScoreBoard();
        int hands = 1;
        // Request code 2 is a score board within the game; the loop counts hands until code 3, the
        // last board.
        while (started.requestCode == 2) {
            answer(started);
            started = playUntilScoreBoard();
            hands++;
        }
        assertEquals(3, started.requestCode);
        assertEquals(hands, started.intent.getIntegerArrayListExtra("userScores").size());
        answer(started);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        int user = Integer.parseInt(text(R.id.userPoints));
        int cpu = Integer.parseInt(text(R.id.computerPoints));
        // The test needs a winner; the message is the CPU-won text, or the congratulation joined
        // to the user-won text.
        assertNotEquals(user, cpu);
        String expected = cpu > user ? activity.getString(R.string.cpuWon)
                : activity.getString(R.string.congratulations) + ", " + activity.getString(R.string.userWon);
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void gameEndsAtFinishScoreWithNewGameExitOrCancel() throws Exception {
        // A finish score of 1 keeps each game short; it is stored before startGame so the new
        // activity reads it.
        prefs.edit().putString("finishScore", "1").commit();
        startGame(3);
        AlertDialog dialog = playToEndOfGame();
        // The positive button starts a new game in the same activity, which is then played to its
        // end again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        dialog = playToEndOfGame();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        startGame(4);
        // Cancelling the end dialog finishes the activity, the same as the negative button.
        playToEndOfGame().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        startGame(1);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirmExit), shadowOf(dialog).getMessage().toString());
        // Negative keeps the game; positive, and cancelling the dialog, both finish the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());

        startGame(1);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    private void throwCards(int count) {
        // Each pass is one step of play; a screen started on the way is answered so the following
        // throws can happen.
        for (int i = 0; i < count; i++) {
            IntentForResult started = play(1);
            if (started != null) {
                answer(started);
            }
        }
    }

    @Test
    public void soundButtonTurnsCardSoundsOffAndOn() throws Exception {
        String uri = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        // The shadow media player needs data registered for each resource URI it is given; each
        // sound is registered as 100 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri + R.raw.card_shuffle), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri + R.raw.clapping), new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> played = new ArrayList<>();
        // Each MediaPlayer the game creates is recorded, so every sound played shows as a new
        // entry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(player));

        startGame(1);
        // Starting the game must create at least one player while sound is on.
        assertFalse(played.isEmpty());

        View soundButton = activity.findViewById(R.id.soundButton);
        soundButton.performClick();
        // The button flips the stored audio preference and the button's image; with audio off,
        // five throws create no player.
        assertFalse(prefs.getBoolean("audio", true));
        assertEquals(R.drawable.sound_no, shadowOf(soundButton.getBackground()).getCreatedFromResId());
        played.clear();
        throwCards(5);
        assertTrue(played.isEmpty());

        soundButton.performClick();
        // A second press turns audio back on, and a single throw creates a player again.
        assertTrue(prefs.getBoolean("audio", false));
        throwCards(1);
        assertFalse(played.isEmpty());
    }

    /** Shows the values in the CPU's slots from the first; the other slots are hidden. */
    private void cpuHolds(int... values) {
        for (int i = 0; i < 4; i++) {
            // getCardView(i) gives the CPU's slot i; setCardImage sets both the shown image and
            // the value that the picks read.
            CardView slot = activity.getCardView(i);
            if (i < values.length) {
                slot.setCardImage(GameActivity.cardResource(values[i]), values[i]);
            }
            // Slots past the given values are hidden, so the pick methods see only the listed
            // cards.
            slot.setVisibility(i < values.length ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Puts a fresh game in place whose table has had the given cards played on it. */
    private PistiGame tablePlayed(int... values) throws Exception {
        // A fresh game with a full deck; each playCard puts a value on its table, and setField
        // makes the activity's picks read this game.
        PistiGame game = new PistiGame();
        game.initDeck();
        for (int value : values) {
            game.playCard(value);
        }
        setField(activity, "game", game);
        return game;
    }

    @Test
    public void cpuChoosesItsCardByDifficulty() throws Exception {
        startGame(1);
        // Difficulty 1: any card that it holds.
        cpuHolds(5, 11);
        Set<Integer> picked = new HashSet<>();
        // Thirty picks with the seeded Random must reach both held cards.
        for (int i = 0; i < 30; i++) {
            picked.add(activity.pickAnyCard().getCardValue());
        }
        assertEquals(Set.of(5, 11), picked);

        // Difficulty 2: a jack on a covered table, anything but a jack on an empty one.
        tablePlayed();
        // On the empty table from tablePlayed(), with 5 and 11 held, the pick is 5, the card that
        // is not a jack.
        assertEquals(5, activity.pickCardNormal().getCardValue());
        cpuHolds(11, 24);
        // Both held cards are jacks, as value % 13 == 11 shows, so either is accepted.
        assertEquals(11, activity.pickCardNormal().getCardValue() % 13);
        tablePlayed(7);
        cpuHolds(5, 11);
        assertEquals(11, activity.pickCardNormal().getCardValue());

        // Difficulty 3: the table top's rank, then a jack, then the rank most played.
        tablePlayed(30, 8);
        cpuHolds(11, 9, 21);
        // Table 30 then 8 has 8 on top; 21 shares its rank (21 % 13 = 8), so it is picked over the
        // jack 11.
        assertEquals(21, activity.pickCardHard().getCardValue());
        cpuHolds(9, 11, 43);
        // With no card of rank 8, the jack 11 comes before 43, whose rank (43 % 13 = 4) matches
        // the played 30.
        assertEquals(11, activity.pickCardHard().getCardValue());
        cpuHolds(9, 43);
        // Without a jack, 43 is picked for the rank of 30, the most played.
        assertEquals(43, activity.pickCardHard().getCardValue());
        // popTableCard empties the table while 30 still counts as played; on the empty table 43 is
        // picked over the jack.
        tablePlayed(30).popTableCard();
        cpuHolds(11, 9, 43);
        assertEquals(43, activity.pickCardHard().getCardValue());
        cpuHolds(24);
        assertEquals(24, activity.pickCardHard().getCardValue());
    }
}
