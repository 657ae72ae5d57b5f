package com.solvenor.game.pisti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PistiGameTest {
    /** A game whose table has had the given cards played on it; the user holds the turn. */
    private static PistiGame table(int... cards) {
        PistiGame game = new PistiGame();
        game.initDeck();
        for (int card : cards) {
            game.playCard(card);
        }
        return game;
    }

    /** Takes the table the way the game screen does: points first, then the cards leave it. */
    private static boolean take(PistiGame game) {
        boolean userPisti = game.awardTurnPoints();
        while (game.popTableCard() != -1) {
        }
        return userPisti;
    }

    @Test
    public void capturesBySameRankOrByJack() {
        assertFalse(table(5).canCapture());
        assertTrue(table(5, 31).canCapture());
        assertFalse(table(5, 6).canCapture());
        assertTrue(table(5, 6, 24).canCapture());
        assertFalse(table(11, 6).canCapture());
    }

    @Test
    public void takesScoreCardPointsOrPistiBonus() {
        // Ace 1, two of clubs 2, ten of diamonds 3, and the taking jack 1.
        PistiGame game = table(1, 2, 36, 37);
        assertFalse(take(game));
        assertEquals(7, game.getUserScore());
        assertEquals(Arrays.asList(1, 2, 36, 37), game.userPile);

        int[][] pistis = {{4, 17, 10}, {11, 24, 20}, {3, 16, 30}};
        for (int[] pisti : pistis) {
            game = table(pisti[0], pisti[1]);
            assertTrue(take(game));
            assertEquals(pisti[2], game.getUserScore());
        }

        // A jack on one other card is no pisti; the CPU's pisti scores, but only the user's claps.
        game = table(5, 24);
        assertFalse(take(game));
        assertEquals(1, game.getUserScore());
        game = table(4, 17);
        game.switchTurn();
        assertEquals(PistiGame.Turn.CPU, game.getTurn());
        assertFalse(take(game));
        assertEquals(10, game.getCpuScore());
        assertEquals(0, game.getUserScore());
    }

    /** The user takes a pisti of fours (10), then the CPU takes the two cards it plays. */
    private static PistiGame userPistiThenCpuTakes(int first, int second) {
        PistiGame game = table(4, 17);
        take(game);
        game.switchTurn();
        game.playCard(first);
        game.playCard(second);
        take(game);
        return game;
    }

    @Test
    public void handEndGivesLeftoversAndMoreCardsBonus() {
        // Nobody took: the leftovers go to the user, with the bonus for more cards.
        PistiGame game = table(1, 5);
        game.finishHand();
        assertEquals(1 + 3, game.getUserScore());

        // The CPU took last, so the leftovers make its pile the larger.
        game = userPistiThenCpuTakes(6, 19);
        game.playCard(40);
        game.finishHand();
        assertEquals(10, game.getUserScore());
        assertEquals(10 + 1 + 3, game.getCpuScore());

        // Equal piles: the higher hand score gets the bonus; a full tie gives it to nobody.
        game = userPistiThenCpuTakes(6, 24);
        game.finishHand();
        assertEquals(10 + 3, game.getUserScore());
        assertEquals(1, game.getCpuScore());
        game = userPistiThenCpuTakes(6, 19);
        game.finishHand();
        assertEquals(10, game.getUserScore());
        assertEquals(10, game.getCpuScore());
    }

    @Test
    public void historyKeepsRunningTotalsNewestFirst() {
        PistiGame game = table(4, 17);
        take(game);
        game.finishHand();
        game.startNewHand();
        assertEquals(52, game.getDeckSize());
        game.playCard(1);
        game.finishHand();
        assertEquals(Arrays.asList(10 + 3 + 1 + 3, 10 + 3), game.getUserScoreHistory());
        assertEquals(Arrays.asList(0, 0), game.getCpuScoreHistory());

        game.startNewGame();
        assertEquals(0, game.getUserScore());
        assertTrue(game.getUserScoreHistory().isEmpty());
    }
}
