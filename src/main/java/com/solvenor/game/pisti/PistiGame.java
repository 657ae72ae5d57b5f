/*
 * Keeps the deck, table, piles, scores and turn for a two-player card game between the user and
 * the CPU, with cards as values 1 to 52 and rank (value - 1) % 13. startNewGame resets everything,
 * while startNewHand keeps only the game totals; drawCard and playCard move cards from deck to
 * table. awardTurnPoints and awardRemainingCards credit a side with the table's points and copy
 * the table into its pile, and finishHand adds the pile bonus and records the totals.
 */
package com.solvenor.game.pisti;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class PistiGame {
    public enum Turn {NONE, CPU, USER}

    public enum LastTaker {NONE, CPU, USER}

    /**
     * Game totals after each finished hand, newest first; the getters return these lists
     * themselves.
     */
    ArrayList<Integer> cpuScoreHistory = new ArrayList<Integer>();
    ArrayList<Integer> userScoreHistory = new ArrayList<Integer>();

    private int userScore;
    private int cpuScore;
    private int handCpuScore;
    private int handUserScore;
    private Vector<Integer> deck = new Vector<Integer>();
    private Vector<Integer> tableCards = new Vector<Integer>();
    public Vector<Integer> cpuPile = new Vector<Integer>();
    public Vector<Integer> userPile = new Vector<Integer>();
    /**
     * Thirteen counters by rank, so values 1, 14, 27 and 40 share index 0; initDeck must fill them
     * before playCard or getRankCount runs.
     */
    public Vector<Integer> rankCounts = new Vector<Integer>();
    private Turn turn = Turn.NONE;
    private LastTaker lastTaker = LastTaker.NONE;
    private Random random = new Random();
    private boolean firstTakeDone = false;

    /**
     * Value 2 scores 2, value 36 scores 3, and values with value % 13 of 1 or 11 score 1 each:
     * table [1, 2, 24, 36, 7] gives 1 + 2 + 1 + 3 = 7.
     */
    private int countPoints() {
        int points = 0;
        for (int i = 0; i < tableCards.size(); ++i) {
            int v = tableCards.elementAt(i);
            if (v == 2)
                points += 2;
            else if (v % 13 == 1)
                points += 1;
            else if (v % 13 == 11)
                points += 1;
            else if (v == 36)
                points += 3;
        }
        return points;
    }

    /**
     * Uses the first of two same-rank table cards: 20 if its value % 13 is 11, 30 if 3, else 10,
     * so [5, 18] gives 10 and [11, 24] gives 20.
     */
    private int getPistiBonus() {
        int points = 0;
        if (isTwoCardMatch() && tableCards.size() != 0) {
            int v = tableCards.elementAt(0);
            if (v % 13 == 11)
                points = 20;
            else if (v % 13 == 3)
                points = 30;
            else
                points = 10;
        }
        return points;
    }

    private void setUserScore(int n) {
        this.userScore = n;
    }

    /**
     * Also marks the user as last taker and appends each table card to userPile; the table is not
     * cleared here.
     */
    private void increaseUserScore(int n) {
        Log.d("Game", "increaseUserScore");
        this.userScore += n;
        this.handUserScore += n;
        lastTaker = LastTaker.USER;
        for (int c : tableCards)
            userPile.add(c);
    }

    private void setCpuScore(int n) {
        this.cpuScore = n;
    }

    private void increaseCpuScore(int n) {
        Log.d("Game", "increaseCpuScore");
        this.cpuScore += n;
        this.handCpuScore += n;
        lastTaker = LastTaker.CPU;
        for (int c : tableCards)
            cpuPile.add(c);
    }

    /**
     * Three points go to the larger pile; on equal piles, to the higher hand score; on a full tie,
     * to nobody.
     */
    private void addMoreCardsBonus() {
        Log.d("Game", "increaseMoreCardScore");
        if (cpuPile.size() > userPile.size()) {
            cpuScore += 3;
            handCpuScore += 3;
        } else if (cpuPile.size() < userPile.size()) {
            userScore += 3;
            handUserScore += 3;
        } else if (handUserScore > handCpuScore) {
            userScore += 3;
            handUserScore += 3;
        } else if (handUserScore < handCpuScore) {
            cpuScore += 3;
            handCpuScore += 3;

        }
        Log.d("Game", "More Cards: CpuScore: " + String.valueOf(cpuScore) + " UserScore: " + String.valueOf(userScore));
        Log.d("Game", "More Cards: HandCpuScore: " + String.valueOf(handCpuScore) + " HandUserScore: " + String.valueOf(handUserScore));
    }

    public ArrayList<Integer> getUserScoreHistory() {
        return userScoreHistory;
    }

    public void playCard(int cardValue) {
        tableCards.add(cardValue);
        // Value 27 gives index 0; value 0 gives index -1 and throws.
        int count = rankCounts.elementAt((cardValue - 1) % 13);
        rankCounts.setElementAt(count + 1, (cardValue - 1) % 13);
    }

    public void setFirstTakeDone(boolean value) {
        this.firstTakeDone = value;
    }

    public int getRankCount(int cardValue) {
        if (cardValue < 1 || cardValue > 52)
            return -1;
        else
            return rankCounts.elementAt((cardValue - 1) % 13);
    }

    public ArrayList<Integer> getCpuScoreHistory() {
        return cpuScoreHistory;
    }


    /**
     * Returns -1 on an empty table; the rank count is not lowered.
     */
    public int popTableCard() {
        int count = getTableCardCount();
        int result = -1;
        if (count == 0)
            return -1;
        result = tableCards.elementAt(count - 1);
        tableCards.remove(count - 1);
        return result;
    }

    public int getTableCardCount() {
        return tableCards.size();
    }

    public int peekTableCard() {
        int count = getTableCardCount();
        if (count == 0) {
            return -1;
        } else
            return tableCards.elementAt(count - 1);
    }

    /**
     * Takes from the end of the vector; an empty deck makes elementAt(-1) throw.
     */
    public int drawCard() {
        int size = deck.size();
        int deckTop = deck.elementAt(size - 1);
        deck.remove(size - 1);
        return deckTop;
    }

    public void switchTurn() {
        if (getTurn() == Turn.CPU)
            turn = Turn.USER;
        else
            turn = Turn.CPU;
    }

    /**
     * Needs two or more table cards and a top card with value % 13 of 11, or one whose value
     * differs from the card below by a multiple of 13: [4, 17] captures, [4, 5] does not.
     */
    public boolean canCapture() {
        int count = tableCards.size();
        if (count <= 1)
            return false;
        else {
            if (tableCards.elementAt(count - 1) % 13 == 11)
                return true;
            else
                return Math.abs(tableCards.elementAt(count - 1) - tableCards.elementAt(count - 2)) % 13 == 0;
        }
    }

    /**
     * Exactly two cards of one rank; a top card with value % 13 of 11 on a different rank captures
     * without matching.
     */
    public boolean isTwoCardMatch() {
        int count = tableCards.size();
        if (tableCards.size() != 2)
            return false;
        else {
            return Math.abs(tableCards.elementAt(count - 1) - tableCards.elementAt(count - 2)) % 13 == 0;
        }
    }

    public int peekDeckTop() {
        return deck.elementAt(0);
    }

    public int getDeckSize() {
        return deck.size();
    }

    public void resetGame() {
        setUserScore(0);
        setCpuScore(0);
        handCpuScore = 0;
        handUserScore = 0;
        cpuScoreHistory.clear();
        userScoreHistory.clear();
        initDeck();
        tableCards.clear();
        cpuPile.clear();
        userPile.clear();
    }

    /**
     * Leaves the deck in order 1 to 52, so shuffleDeck must follow.
     */
    public void initDeck() {
        deck.clear();
        rankCounts.clear();
        for (int i = 1; i <= 52; ++i)
            deck.add(i);
        for (int i = 1; i <= 13; ++i)
            rankCounts.add(0);
    }

    /**
     * Makes 52 × 52 = 2704 swaps of two random positions, which may coincide; the deck must hold
     * 52 cards.
     */
    public void shuffleDeck() {//Aşağıdaki metot kartları dağıtmadan önce datayı karıştırmak için yazıldı
        for (int count = 0; count < 52; ++count) {
            for (int i = 0; i < 52; ++i) {
                int source = random.nextInt(52);
                int target = random.nextInt(52);
                int c = deck.elementAt(source);
                deck.setElementAt(deck.elementAt(target), source);
                deck.setElementAt(c, target);
            }
        }
    }

    public void startNewGame() {
        setFirstTakeDone(false);
        resetGame();
        shuffleDeck();
        chooseRandomTurn();
    }

    /**
     * Keeps game totals and history, rebuilds deck, table and piles, and hands the first turn to
     * the other side.
     */
    public void startNewHand() {
        handCpuScore = 0;
        handUserScore = 0;
        setFirstTakeDone(false);
        initDeck();
        tableCards.clear();
        cpuPile.clear();
        userPile.clear();
        shuffleDeck();
        switchTurn();
    }

    /**
     * Leftover cards go to the last taker before the pile bonus, as they change pile sizes. Both
     * branches insert at the front, so totals 10 then 25 read [25, 10].
     */
    public void finishHand() {
        awardRemainingCards();
        addMoreCardsBonus();
        if (cpuScoreHistory.size() != 0) {
            cpuScoreHistory.add(0, cpuScore);
            userScoreHistory.add(0, userScore);
        } else {
            cpuScoreHistory.add(cpuScore);
            userScoreHistory.add(userScore);
        }
        Log.d("Game", "handfinish");
    }

    public void chooseRandomTurn() {
        if (random.nextBoolean())
            turn = Turn.USER;
        else
            turn = Turn.CPU;
    }


    public int getUserScore() {
        return userScore;
    }

    public int getCpuScore() {
        return cpuScore;
    }

    /**
     * A two-card match earns only the pisti bonus; returns true only for a user match.
     */
    public boolean awardTurnPoints() {
        boolean isPisti = isTwoCardMatch();
        int points = isPisti ? getPistiBonus() : countPoints();
        boolean isCpuTurn = getTurn() == Turn.CPU;

        if (isCpuTurn)
            increaseCpuScore(points);
        else
            increaseUserScore(points);
        Log.d("Game", "CpuScore: " + String.valueOf(cpuScore) + " UserScore: " + String.valueOf(userScore));
        Log.d("Game", "HandCpuScore: " + String.valueOf(handCpuScore) + " HandUserScore: " + String.valueOf(handUserScore));
        return isPisti && !isCpuTurn;
    }

    /**
     * With no taker yet, the else branch gives the table to the user.
     */
    public void awardRemainingCards() {
        Log.d("Game", "increaseLastScores");
        int points = countPoints();
        if (getLastTaker() == LastTaker.CPU)
            increaseCpuScore(points);
        else
            increaseUserScore(points);
        Log.d("Game", "CpuScore: " + String.valueOf(cpuScore) + " UserScore: " + String.valueOf(userScore));
        Log.d("Game", "HandCpuScore: " + String.valueOf(handCpuScore) + " HandUserScore: " + String.valueOf(handUserScore));
    }

    public Turn getTurn() {
        return turn;
    }

    public LastTaker getLastTaker() {
        return lastTaker;
    }

    public boolean isFirstTakeDone() {
        return firstTakeDone;
    }
}
